/*
 * Hosts one web-page fragment in R.id.root and decides which URL it shows. onCreate installs or
 * reattaches the fragment, then after 500 ms passes the launching intent to requestServer. There,
 * the mode extra either supplies the URL directly, or leads to a bundled error page when offline,
 * or to a getEsUrl lookup whose result is loaded. Every path sets the sign URL, loads the page and
 * re-commits the fragment under FRAGMENT_TAG. Back presses go to the fragment first.
 */
package com.alvetro.niuwa.module.youzan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.common.util.NetworkUtil;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.YzData;
import com.alvetro.niuwa.module.youzan.fragment.YzH5Fragment;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class YzH5Activity extends BaseActivity {
    private static final String KEY_PARAM_A = "KEY_PARAM_A";
    private static final String KEY_PARAM_URL = "KEY_PARAM_URL";
    private static final String TAG = "YzH5Activity";
    private YzH5Fragment fragment;
    /**
     * Set from the KEY_PARAM_A extra when requestServer runs, and stays null until then.
     */
    private String mode = null;

    /**
     * param_a selects the mode: "-relay-" loads param_url directly, and any other value, including
     * null, is sent to getEsUrl while param_url is ignored.
     */
    public static Intent makeIntent(Context context, String param_a, String param_url) {
        Intent tIntent = new Intent(context, YzH5Activity.class);
        tIntent.putExtra(KEY_PARAM_A, param_a);
        tIntent.putExtra(KEY_PARAM_URL, param_url);
        return tIntent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = LayoutInflater.from(this).inflate(R.layout.activity_listen_module_layout, null);
        setContentView(rootView);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        fragment = (YzH5Fragment) fm.findFragmentByTag(YzH5Fragment.FRAGMENT_TAG);
        // A fragment that exists but is not added counts as missing, so a fresh one replaces
        // whatever occupies R.id.root.
        if (fragment == null || !fragment.isAdded()) {
            fragment = YzH5Fragment.findOrCreateFragment(fm);
            ft.replace(R.id.root, fragment, YzH5Fragment.FRAGMENT_TAG);
            ft.commit();
        } else if (fragment.isDetached()) {
            ft.attach(fragment);
        }

        // commit() runs asynchronously. The delay gives the transaction a chance to execute before
        // the isAdded checks in loadErrorPage and handleYzData, which would otherwise find the
        // fragment not yet added and load nothing.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = getIntent();
                if (intent != null) {
                    requestServer(intent);
                }
            }
        }, 500);
    }

    @Override
    public void onBackPressed() {
        FragmentManager mFragmentManager = getSupportFragmentManager();
        fragment = (YzH5Fragment) mFragmentManager.findFragmentByTag(YzH5Fragment.FRAGMENT_TAG);
        if (fragment != null) {
            // The fragment returns true when it handled the press itself (for example by going
            // back in its own page history), so the activity only finishes when it returns false.
            if (!fragment.onBackPressed()) {
                finish();
            }
        } else {
            finish();
        }
    }

    private void requestServer(Intent intent) {
        mode = intent.getStringExtra(KEY_PARAM_A);
        // relay mode: load the URL passed in the intent directly
        if (mode != null && mode.equals("-relay-")) {
            String param_url = intent.getStringExtra(KEY_PARAM_URL);
            fragment = YzH5Fragment.findOrCreateFragment(getSupportFragmentManager());
            try {
                fragment.setSignUrl(param_url);
                fragment.loadPage(param_url);
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction t = fm.beginTransaction();
                t.replace(R.id.root, fragment, YzH5Fragment.FRAGMENT_TAG);
                t.commit();
            } catch (Exception e) {
                JlglLog.logErrorWithThrowable(TAG, "error", e);
            }
        } else if (!NetworkUtil.isNetworkAvailable()) {
            loadErrorPage();
        } else {
            // The request runs on the io scheduler and delivers on the main thread, because
            // handleYzData touches the fragment and FragmentManager. The subscription is kept in
            // getSubscriptions().
            getSubscriptions().add(ApiClient.getInstance().getApiService().getEsUrl(mode)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // Any failure of the lookup, whether network or parsing, ends on the
                            // same local error page.
                            loadErrorPage();
                        }

                        @Override
                        public void onNext(Object o) {
                            // The Subscriber is raw, so the result arrives as Object and is cast
                            // here. A response of another type would throw ClassCastException.
                            handleYzData((YzData) o);
                        }

                        public void handleYzData(YzData data) {
                            // A null response, a null data.data or an unattached fragment all fall
                            // through silently, with no page load and no error page.
                            if (data != null) {
                                fragment = YzH5Fragment.findOrCreateFragment(getSupportFragmentManager());
                                if (fragment != null && fragment.isAdded()) {
                                    if (data.data != null) {
                                        try {
                                            fragment.setSignUrl(data.data.url);
                                            fragment.loadPage(data.data.url);
                                            FragmentManager fm = getSupportFragmentManager();
                                            FragmentTransaction t = fm.beginTransaction();
                                            t.replace(R.id.root, fragment, YzH5Fragment.FRAGMENT_TAG);
                                            t.commit();
                                        } catch (Exception e) {
                                            JlglLog.logErrorWithThrowable(TAG, "error", e);
                                        }
                                    }
                                }
                            }
                        }
                    })
            );
        }
    }

    private void loadErrorPage() {
        fragment = YzH5Fragment.findOrCreateFragment(getSupportFragmentManager());
        if (fragment != null && fragment.isAdded()) {
            // A page bundled in the APK assets, so it loads without a network connection.
            String errorUrl =  "file:///android_asset/local_error.html";
            try {
                fragment.setSignUrl(errorUrl);
                fragment.loadPage(errorUrl);
                // The fragment is replaced under the same tag, so later findFragmentByTag calls in
                // onCreate and onBackPressed keep finding it.
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction t = fm.beginTransaction();
                t.replace(R.id.root, fragment, YzH5Fragment.FRAGMENT_TAG);
                t.commit();
            } catch (Exception e) {
                JlglLog.logErrorWithThrowable(TAG, "error", e);
            }
        }
    }
}
