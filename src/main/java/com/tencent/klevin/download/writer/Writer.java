package com.tencent.klevin.download.writer;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Writes one download's bytes into its temp file and moves the file to its final name.
 */
public interface Writer {

    void setTempFilePath(File filePath);

    /**
     * Writes the buffer's bytes at the given byte offset of the temp file.
     */
    int write(ByteBuffer byteBuffer, long position);

    void flush();

    void close();

    boolean renameFile(String newName);
}
