/*
 * Single shared instance that writes download error messages to a fixed file, download_error.log,
 * in the app's log directory. The printer is set never to back up or clean that file. Each line is
 * formatted by LogFormatter as time, tag and message.
 */
package com.alvetro.niuwa.common.util.logging;

import com.elvishew.xlog.flattener.Flattener2;
import com.elvishew.xlog.printer.file.FilePrinter;
import com.elvishew.xlog.printer.file.backup.NeverBackupStrategy;
import com.elvishew.xlog.printer.file.clean.NeverCleanStrategy;
import com.elvishew.xlog.printer.file.naming.ChangelessFileNameGenerator;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.common.util.storage.StorageDirs;

import java.io.File;

public class DownloadErrorLogger {
    /**
     * Created eagerly when the class loads. The constructor reads the log directory from
     * MyApplication, so the context must be set before anything touches this class.
     */
    private static final DownloadErrorLogger instance = new DownloadErrorLogger();
    private FilePrinter logger;

    private DownloadErrorLogger() {
        File logDir = StorageDirs.getLogDir(MyApplication.getContext());
        logger = new FilePrinter.Builder(logDir.getAbsolutePath())
                .fileNameGenerator(new ChangelessFileNameGenerator("download_error.log"))
                .backupStrategy(new NeverBackupStrategy())
                .cleanStrategy(new NeverCleanStrategy())
                .flattener((Flattener2) new LogFormatter()).build();
    }

    public static DownloadErrorLogger getInstance() {
        return instance;
    }

    /**
     * The level is passed to the printer, but LogFormatter leaves it out of the written line.
     */
    public void log(String tag, String message) {
        logger.println(4, tag, message);
    }
}
