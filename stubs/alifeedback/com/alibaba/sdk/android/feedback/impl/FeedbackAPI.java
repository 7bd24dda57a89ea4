/*
 * Stand-in for Alibaba feedback (com.alibaba.sdk.android.feedback, not served by any registry):
 * the feedback page. The feedback service is not reachable from this host, so the page is a
 * title bar with a back button (id title_back, as the app expects) over a line saying so.
 */
package com.alibaba.sdk.android.feedback.impl;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

import java.util.concurrent.Callable;

public class FeedbackAPI {
    /** The activity that shows the feedback page. */
    public static Activity activity;

    private static FeedbackFragment fragment;
    private static JSONObject appExtInfo;

    public static Fragment getFeedbackFragment() {
        if (fragment == null) {
            fragment = new FeedbackFragment();
        }
        return fragment;
    }

    /** The SDK calls back to place the page once it is ready, which it is at once here. */
    public static void setFeedbackFragment(Callable<?> onReady, Callable<?> onError) {
        try {
            onReady.call();
        } catch (Exception e) {
            if (onError != null) {
                try {
                    onError.call();
                } catch (Exception ignored) {
                    // nothing more to report
                }
            }
        }
    }

    public static void setAppExtInfo(JSONObject info) {
        appExtInfo = info;
    }

    public static void cleanFeedbackFragment() {
        fragment = null;
    }

    public static void cleanActivity() {
        activity = null;
    }

    public static class FeedbackFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LinearLayout root = new LinearLayout(inflater.getContext());
            root.setOrientation(LinearLayout.VERTICAL);
            ImageView back = new ImageView(inflater.getContext());
            back.setId(com.alvetro.niuwa.R.id.title_back);
            back.setImageResource(android.R.drawable.ic_menu_revert);
            back.setContentDescription("Back");
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                }
            });
            root.addView(back);
            TextView message = new TextView(inflater.getContext());
            message.setText("Feedback service is not available");
            root.addView(message);
            return root;
        }
    }
}
