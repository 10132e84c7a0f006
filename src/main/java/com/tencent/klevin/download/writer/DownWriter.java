/*
 * Writes downloaded data at given offsets into a temporary file, then moves that file to its final
 * name when asked. setTempFilePath must run first: it opens the file in read-write mode and
 * creates the FileChannel that write, flush and close use. Each failure becomes a
 * DownloadException with its own negative code, except unexpected write errors, which surface as
 * an IOException. Every error message is built by buildErrorMessage and carries the temp file
 * path. renameFile closes both handles before moving the file.
 */
package com.tencent.klevin.download.writer;

import android.text.TextUtils;

import com.tencent.klevin.download.engine.exception.DownloadException;
import com.tencent.klevin.download.engine.util.DownloadLog;
import com.tencent.klevin.download.engine.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.FileChannel;
import java.nio.channels.NonWritableChannelException;

public class DownWriter implements Writer {
    private final int taskId;
    /**
     * randomAccessFile and channel are always replaced together by setTempFilePath; tempFile stays
     * null until then, and renameFile returns false in that case.
     */
    private RandomAccessFile randomAccessFile;
    private FileChannel channel;
    private File tempFile;

    public DownWriter(int taskId) {
        this.taskId = taskId;
    }

    @Override
    public void flush() {
        DownloadLog.log("KLEVINSDK_DOWNLOAD::DownWriter", "flush TASK_ID=[" + taskId + "]");
        // force(false) pushes file content to storage without also forcing metadata; a channel
        // that is already closed is skipped rather than reported.
        if (channel.isOpen()) {
            try {
                channel.force(false);
            } catch (Exception e) {
                throw new DownloadException(-300007, buildErrorMessage(e, null));
            }
        }
    }

    @Override
    public void close() {
        DownloadLog.log("KLEVINSDK_DOWNLOAD::DownWriter", "close TASK_ID=[" + taskId + "]");
        // The file is closed before its channel; each failure uses code -300008 with a tag naming
        // the step, and a failure in the first step keeps the second from running.
        try {
            randomAccessFile.close();
        } catch (Exception e) {
            e.printStackTrace();
            throw new DownloadException(-300008, buildErrorMessage(e, "RAF_CLOSE_ERR"));
        }
        try {
            channel.close();
        } catch (Exception e) {
            e.printStackTrace();
            throw new DownloadException(-300008, buildErrorMessage(e, "CHANNEL_CLOSE_ERR"));
        }
    }

    @Override
    public boolean renameFile(String newName) {
        // Closing first releases both handles before the move; renameTo signals failure only by
        // returning false, which is turned into an exception describing both paths and rethrown
        // with code -300001.
        close();
        if (tempFile != null) {
            try {
                File dest = new File(newName);
                boolean rename = tempFile.renameTo(dest);
                DownloadLog.log("KLEVINSDK_DOWNLOAD::DownWriter", "renameFile TASK_ID=[" + taskId + "], rename=[" + tempFile.getAbsolutePath() + "]=>[" + newName + "], result=[" + rename + "]");
                if (!rename) {
                    throw new Exception("Err=[" + tempFile.getAbsolutePath() + "]=>[" + newName + "] Detail=["
                            + FileUtils.describe(tempFile) + FileUtils.describe(dest) + "]");
                }
                return true;
            } catch (Exception e) {
                throw new DownloadException(-300001, buildErrorMessage(e, "Rename To=[" + newName + "]"));
            }
        }
        return false;
    }

    @Override
    public int write(ByteBuffer byteBuffer, long position) {
        try {
            // Positional write: the channel's own position is not changed, so byte ranges can be
            // written in any order; the result is the byte count written, which can be less than
            // what the buffer holds.
            return channel.write(byteBuffer, position);
        } catch (Exception e) {
            // A negative position raises IllegalArgumentException; any other unmatched exception
            // is rethrown through sneakyThrow as a checked IOException, although write declares
            // none.
            if (e instanceof IllegalArgumentException) {
                throw new DownloadException(-300003, buildErrorMessage(e, "Position err, position=" + position));
            } else if (e instanceof NonWritableChannelException) {
                throw new DownloadException(-300004, buildErrorMessage(e, "Channel Read Only"));
            } else if (e instanceof ClosedChannelException) {
                throw new DownloadException(-300005, buildErrorMessage(e, "Channel Closed"));
            } else {
                throw sneakyThrow(new IOException(buildErrorMessage(e, null)));
            }
        }
    }

    @Override
    public void setTempFilePath(File filePath) {
        tempFile = filePath;
        // Handles from an earlier file are closed first; errors while closing are only printed, so
        // switching to the new file goes ahead.
        if (randomAccessFile != null) {
            try {
                randomAccessFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (channel != null) {
            try {
                channel.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            // Mode rw creates the file if it does not exist; on failure the message describes both
            // the parent folder and the file, with code -300009.
            randomAccessFile = new RandomAccessFile(tempFile, "rw");
        } catch (Exception e) {
            String fold = "Folder[" + FileUtils.describe(filePath.getParentFile()) + "]";
            String file = "File[" + FileUtils.describe(filePath) + "]";
            throw new DownloadException(-300009, buildErrorMessage(e, fold + "," + file));
        }
        channel = randomAccessFile.getChannel();
        DownloadLog.log("KLEVINSDK_DOWNLOAD::DownWriter", "setTempFilePath TASK_ID=[" + taskId + "], file=[" + tempFile.getAbsolutePath() + "]");
    }

    private String buildErrorMessage(Exception e, String extraMessage) {
        if (TextUtils.isEmpty(extraMessage)) {
            // A null or empty extraMessage drops the Err section, giving for example Ori:{msg}
            // Detail:{/abs/path}; both forms read tempFile's path.
            return "Ori:{" + e.getMessage() + "} Detail:{" + tempFile.getAbsolutePath() + "}";
        } else {
            return "Ori:{" + e.getMessage() + "} Err:{" + extraMessage + "} Detail:{" + tempFile.getAbsolutePath() + "}";
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the given Throwable is thrown as is; the
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
