/*
 * Checks DownWriter, which writes buffers at given offsets into a temp file and renames that file
 * when done. Each failure must raise a DownloadException with its own code and a message that
 * names the file path involved.
 */
package com.tencent.klevin.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tencent.klevin.download.engine.exception.DownloadException;
import com.tencent.klevin.download.writer.DownWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DownWriterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static ByteBuffer bytes(String text) {
        return ByteBuffer.wrap(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Runs the action and expects a DownloadException whose code matches and whose message
     * contains the absolute path of the named file; returning normally fails the test.
     */
    private static void assertFails(int code, File named, Runnable action) {
        try {
            action.run();
            fail("no DownloadException");
        } catch (DownloadException e) {
            assertEquals(code, e.getCode());
            assertTrue(e.getMessage(), e.getMessage().contains(named.getAbsolutePath()));
        }
    }

    @Test
    public void piecesWrittenAtPositionsEndInTheRenamedFile() throws Exception {
        File temp = new File(folder.getRoot(), "app.apk.tmp");
        File done = new File(folder.getRoot(), "app.apk");
        DownWriter writer = new DownWriter(7);
        writer.setTempFilePath(temp);
        // The pieces are written out of order: "world" at offset 6 before "hello " at 0. Each
        // write returns its byte count (5, then 6), and the renamed file reads "hello world".
        assertEquals(5, writer.write(bytes("world"), 6));
        assertEquals(6, writer.write(bytes("hello "), 0));
        writer.flush();
        assertTrue(writer.renameFile(done.getAbsolutePath()));
        assertArrayEquals("hello world".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(done.toPath()));
    }

    @Test
    public void eachFailureHasItsCode() throws Exception {
        final File temp = new File(folder.getRoot(), "a.tmp");
        final DownWriter writer = new DownWriter(1);
        writer.setTempFilePath(temp);
        // A negative offset gives -300003.
        assertFails(-300003, temp, () -> writer.write(bytes("x"), -1));
        // Renaming into a directory that does not exist gives -300001, and the message names the
        // temp file, not the target.
        assertFails(-300001, temp, () -> writer.renameFile("/proc/no/such/dir/a.apk"));
        // A write at offset 0 made after these failures gives -300005.
        assertFails(-300005, temp, () -> writer.write(bytes("x"), 0));

        final File orphan = new File(folder.getRoot(), "missing/b.tmp");
        // Pointing the writer at a temp file in a missing directory fails at once with -300009.
        assertFails(-300009, orphan, () -> new DownWriter(2).setTempFilePath(orphan));
    }
}
