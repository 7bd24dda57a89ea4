package com.alvetro.niuwa.module;

import static org.robolectric.Shadows.shadowOf;

/** The lesson players' tests: the device's part of the downloads they ask for. */
public final class PlayerFixture {

    private PlayerFixture() {
    }

    /** Does the device's part for the downloads the app asked for: runs each in DownloadService, on a device with free space. */
    public static void runDownloads() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        org.robolectric.shadows.ShadowStatFs.registerStats(app.getFilesDir(), 100000, 100000, 100000);
        for (android.content.Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (com.alvetro.niuwa.services.DownloadService.class.getName().equals(i.getComponent().getClassName())) {
                org.robolectric.Robolectric.buildService(com.alvetro.niuwa.services.DownloadService.class, i).create().startCommand(0, 1);
            }
        }
    }
}
