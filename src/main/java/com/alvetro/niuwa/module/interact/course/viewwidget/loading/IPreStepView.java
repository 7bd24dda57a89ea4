package com.alvetro.niuwa.module.interact.course.viewwidget.loading;

import java.io.File;

/**
 * The resource-preparation view as its controller sees it: progress, text and where the
 * downloaded package is unzipped; it also hears the unzip job.
 */
public interface IPreStepView extends UnzipFileInterface {
    void updateProgress(int progress);

    void updateText(String text);

    String getSaveDir();

    File getDestFile();

    File getSrcFile();

    String getPrefix();
}
