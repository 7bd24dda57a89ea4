/*
 * Started through startActivity with a serialized splash. onCreate shows the picture from its
 * local path, records a show, and schedules mClose to finish after SHOW_MILLIS. The timer, the
 * skip button and a tap on the picture all call finish, but only the tap records a click and
 * routes the link. onDestroy removes the pending close, so the handler does not run it after the
 * activity is gone.
 */
package com.alvetro.niuwa.module.splash;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.logic.deeplink.UrlRouter;
import com.alvetro.niuwa.logic.network.json.HomeTemplate;
import com.alvetro.niuwa.logic.splash.SplashCache;

/**
 * The splash picture shown over the home screen after start: it closes by itself after a few
 * seconds or on "skip"; a tap opens the splash's link. Each show and click is recorded so that
 * SplashCache stops offering it.
 */
public class SplashViewActivity extends BaseActivity {

    private static final String EXTRA_SPLASH = "splash";
    /**
     * 3000 ms, so the screen closes by itself after three seconds.
     */
    private static final long SHOW_MILLIS = 3000;

    /**
     * Created while the activity is constructed on the main thread, so mClose runs on that thread.
     */
    private final Handler mHandler = new Handler();
    private final Runnable mClose = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    public static void startActivity(Activity from, HomeTemplate.DataBean.Splash splash) {
        Intent intent = new Intent(from, SplashViewActivity.class);
        intent.putExtra(EXTRA_SPLASH, splash);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_view);
        final HomeTemplate.DataBean.Splash splash =
                (HomeTemplate.DataBean.Splash) getIntent().getSerializableExtra(EXTRA_SPLASH);
        // Without a splash there is nothing to show, so the screen closes without recording
        // anything.
        if (splash == null) {
            finish();
            return;
        }
        ImageView image = (ImageView) findViewById(R.id.splash_image);
        // A file that cannot be decoded gives a null bitmap and leaves the image empty, but the
        // show is still recorded.
        image.setImageBitmap(BitmapFactory.decodeFile(splash.path));
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SplashCache.recordClick(splash);
                if (!TextUtils.isEmpty(splash.url)) {
                    // With an empty url, the click is recorded but nothing opens.
                    UrlRouter.route(SplashViewActivity.this, splash.url);
                }
                finish();
            }
        });
        findViewById(R.id.splash_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Recorded once the picture and listeners are set, just before the timer starts.
        SplashCache.recordShow(splash);
        mHandler.postDelayed(mClose, SHOW_MILLIS);
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending close when skip or a tap ended the screen early.
        mHandler.removeCallbacks(mClose);
        super.onDestroy();
    }
}
