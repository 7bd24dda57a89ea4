package com.alvetro.niuwa.common.util.logging;

import com.elvishew.xlog.a.d;
import com.elvishew.xlog.d.a.b.c;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.common.util.storage.StorageDirs;

import java.io.File;

public class DownloadErrorLogger {
    /**
     * Created eagerly when the class loads. The constructor reads the log directory from
     * AppContext, so the context must be set before anything touches this class.
     */
    private static final DownloadErrorLogger instance = new DownloadErrorLogger();
    private com.elvishew.xlog.d.a.a_2 logger;

    private DownloadErrorLogger() {
        File logDir = StorageDirs.getLogDir(MyApplication.getContext());
        logger = new com.elvishew.xlog.d.a.a_2.a_3(logDir.getAbsolutePath())
                .a(new com.elvishew.xlog.d.a.c.a_2("download_error.log"))
                .a(new com.elvishew.xlog.d.a.a.c())
                .a(new c())
                .a((d) new LogFormatter()).a();
    }

    public static DownloadErrorLogger getInstance() {
        return instance;
    }

    public void log(String tag, String message) {
        // Every message is written at the same fixed level.
        logger.a(4, tag, message);
    }
}
