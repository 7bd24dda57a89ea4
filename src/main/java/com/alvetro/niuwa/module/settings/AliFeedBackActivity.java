/*
 * Shows the feedback fragment from FeedbackAPI inside this activity's container and restyles its
 * back button once it appears. onCreate registers the activity with FeedbackAPI, gives it a
 * callback that swaps the fragment in, and attaches user info when someone is logged in. It then
 * polls every 100 ms until the fragment is added. onDestroy clears the fragment and activity from
 * FeedbackAPI and removes any pending poll.
 */
package com.alvetro.niuwa.module.settings;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.logic.login.UserManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;

public class AliFeedBackActivity extends BaseActivity {

    private Handler handler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        // Registered before the fragment is fetched; onDestroy undoes this with cleanActivity.
        FeedbackAPI.activity = this;

        FragmentManager fm = getSupportFragmentManager();
        final FragmentTransaction transaction = fm.beginTransaction();
        final Fragment feedback = FeedbackAPI.getFeedbackFragment();
        // The replace and commit happen only when FeedbackAPI invokes this callback. They use the
        // transaction and fragment captured above.
        FeedbackAPI.setFeedbackFragment(
                new Callable() {
                    @Override
                    public Object call() throws Exception {
                        transaction.replace(R.id.container, feedback);
                        transaction.commit();
                        return null;
                    }
                },
                null);

        // User id and nickname are attached only when the user is logged in.
        if (UserManager.getInstance().isLoggedIn()) {
            String userUID = UserManager.getInstance().getUserId();
            String nickName = UserManager.getInstance().getNickname();

            Map<String, String> map = new HashMap<>();
            map.put("uid", userUID);
            map.put("username", nickName);
            FeedbackAPI.setAppExtInfo(new JSONObject(map));
        }

        // OK is set every time, before any feedback is sent.
        setResult(RESULT_OK);

        handler = new Handler();
        // 等待反馈页面加载完成后替换返回按钮样式
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Clears pending posts so at most one poll is queued. Each run either styles the
                // back button and stops, or reposts itself for another 100 ms while the fragment
                // is not yet added.
                handler.removeCallbacksAndMessages(null);
                if(feedback.isAdded()) {
                    View view = feedback.getView();
                    if (view != null) {
                        // Looks up title_back in the fragment's view, zeroes its padding on all
                        // sides and swaps in this app's back icon.
                        ImageView backImg = (ImageView) view.findViewById(R.id.title_back);
                        backImg.setPadding(0, 0, 0, 0);
                        backImg.setImageResource(R.drawable.nav_icon_back);
                    }
                } else {
                    handler.postDelayed(this, 100);
                }
            }
        }, 100);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FeedbackAPI.cleanFeedbackFragment();
        FeedbackAPI.cleanActivity();
        // Drops any poll still queued, so it cannot run after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
