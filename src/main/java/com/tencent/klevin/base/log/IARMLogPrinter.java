package com.tencent.klevin.base.log;

/**
 * A destination for Logger's lines, one method per level.
 */
public interface IARMLogPrinter {

    /**
     * Logger never calls s or v; it uses d, i, w and both e forms.
     */
    void s(String tag, String msg);

    void e(String tag, String msg);

    void e(String tag, String msg, Throwable throwable);

    void w(String tag, String msg);

    void i(String tag, String msg);

    void d(String tag, String msg);

    void v(String tag, String msg);
}
