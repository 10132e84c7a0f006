/*
 * Summarizes a file's state in one string for error messages: path, existence, kind, length and
 * read/write rights; null gives "{null}". A path that does not exist reports kind none, length 0
 * and rights "--".
 */
package com.tencent.klevin.download.engine.util;

import java.io.File;

/**
 * File facts for error messages.
 */
public class FileUtils {

    /**
     * For example "{path=/a/b.apk, exists=true, kind=file, length=10, rights=rw}".
     */
    public static String describe(File file) {
        if (file == null) {
            return "{null}";
        }
        String kind = file.isDirectory() ? "dir" : file.isFile() ? "file" : "none";
        String rights = (file.canRead() ? "r" : "-") + (file.canWrite() ? "w" : "-");
        return "{path=" + file.getAbsolutePath() + ", exists=" + file.exists() + ", kind=" + kind
                + ", length=" + file.length() + ", rights=" + rights + "}";
    }
}
