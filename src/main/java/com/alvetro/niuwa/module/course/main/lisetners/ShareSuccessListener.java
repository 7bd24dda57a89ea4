package com.alvetro.niuwa.module.course.main.lisetners;

/** The outcome of a share to another app. */
public interface ShareSuccessListener {
    void shareComplete();

    void shareCancel();

    void shareError();
}
