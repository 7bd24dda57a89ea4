/*
 * Callbacks through which MainPresenter drives the main screen. The presenter reads
 * getSubscriptions to hold its Rx requests and getContext for re-login navigation. It calls the
 * rest to report the launch type, APK download progress, upgrade offers and the badges or panels
 * filled from the globe response.
 */
package com.alvetro.niuwa.module.mainentrance.presenter;

import android.content.Context;

import com.alvetro.niuwa.logic.network.json.GlobeTemplate;

import java.util.ArrayList;

import rx.subscriptions.CompositeSubscription;

public interface MainView {
    CompositeSubscription getSubscriptions();

    void onFinishMigration();

    void onFinishUserMigration();

    void onDataMigration();

    void handleUpdate(String downloadUrl, ArrayList<String> newFeatures);

    void apkDownloadComplete(String desFile);

    void apkDownloadFailed();

    void updateApkDownloadProgress(int progress);

    void showApkDownloadProgress();

    void hideRedDot();

    void showRedDot();

    void newStart();

    void normalStart();

    void updateStart();

    /**
     * letUserReLogin casts this to Activity, so implementations must return an Activity.
     */
    Context getContext();

    void setYouzanSharePrefix(ArrayList<String> prefixUrls);

    void showRecommendRedDot(boolean recommendRedDot);


    void showVoucherRedDot(boolean coupon);

    void showBindMobile(boolean isShow);

    void showTreasure(GlobeTemplate.Treasure treasure);
}
