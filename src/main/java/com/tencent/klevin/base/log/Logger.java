/*
 * Sends every log call to android.util.Log and to each registered IARMLogPrinter at the same
 * level. Printers live in a static CopyOnWriteArrayList, so one thread can add them while others
 * log, and each logging loop walks a snapshot. debug, log, logError and the three-argument log are
 * aliases that forward to d, info, error and exception.
 */
package com.tencent.klevin.base.log;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's log: every line goes to android.util.Log and to each printer added.
 */
public class Logger {

    private static final List<IARMLogPrinter> printers = new CopyOnWriteArrayList<>();

    public static void addPrinter(IARMLogPrinter printer) {
        // contains compares with equals, so adding an equal printer again has no effect; null is
        // ignored.
        if (printer != null && !printers.contains(printer)) {
            printers.add(printer);
        }
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
        for (IARMLogPrinter printer : printers) {
            printer.d(tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
        for (IARMLogPrinter printer : printers) {
            printer.i(tag, msg);
        }
    }

    public static void log(String tag, String msg) {
        info(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
        for (IARMLogPrinter printer : printers) {
            printer.w(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
        for (IARMLogPrinter printer : printers) {
            printer.e(tag, msg);
        }
    }

    public static void logError(String tag, String msg) {
        error(tag, msg);
    }

    public static void exception(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
        for (IARMLogPrinter printer : printers) {
            printer.e(tag, msg, t);
        }
    }

    public static void log(String tag, String msg, Throwable t) {
        exception(tag, msg, t);
    }
}
