/*
 * Shows a single road-map button and, when it is tapped, opens a StudyCourseFragment tagged with a
 * "source" argument. The fragment is placed into the R.id.root_container view through the
 * FragmentManager handed to the constructor. The fragment slides in and out with the right-slide
 * animations and goes on the back stack. Any exception thrown while the transaction is built or
 * committed is logged through CrashReporter, not rethrown.
 */
package com.alvetro.niuwa.module.qualitycourse.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.module.babyintiation.StudyCourseFragment;

public class OtherCatLooperView extends RelativeLayout implements View.OnClickListener {

    public static final String TAG = "OtherCatLooperView";

    private ClickManager mClickManager = new ClickManager();

    private FragmentManager fm;
    public OtherCatLooperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OtherCatLooperView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Only this constructor sets fm, which goRoadMap needs in order to begin its transaction.
     */
    public OtherCatLooperView(Context context, FragmentManager fm) {
        super(context);
        this.fm = fm;
        init(context);
    }

    private Context mContext;

    /**
     * Keeps the context, inflates item_other_category into this layout and routes the road-map
     * button's clicks to onClick.
     */
    public void init(Context themedContext) {
        mContext = themedContext;
        View.inflate(getContext(), R.layout.item_other_category, this);
        findViewById(R.id.action_road_map).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_road_map:
                goRoadMap();
                break;
        }
    }

    private void goRoadMap() {
        try {
            Fragment fragment = StudyCourseFragment.instantiate(getContext(), StudyCourseFragment.class.getCanonicalName());
            Bundle arguments = fragment.getArguments();
            // Any arguments already present are wiped, so the fragment receives only the "source"
            // entry.
            if (arguments != null) {
                arguments.clear();
            } else {
                arguments = new Bundle();
            }
            arguments.putString("source", "Lesson list view");
            fragment.setArguments(arguments);
            FragmentTransaction ft = fm.beginTransaction();
            // The same slide pair is given for the pop direction, so pressing back reverses the
            // entry animation.
            ft.setCustomAnimations(R.anim.right_slide_in, R.anim.right_slide_out, R.anim.right_slide_in, R.anim.right_slide_out);
            if (!fragment.isAdded()) {
                ft.add(R.id.root_container, fragment, StudyCourseFragment.FRAGMENT_TAG);
                // Back-stack entries use the fragment tag as their name, so a back press removes
                // the fragment again.
                ft.addToBackStack(StudyCourseFragment.FRAGMENT_TAG);
            } else {
                ft.show(fragment);
            }
            // Allowing state loss lets the transaction run even after the host has saved its
            // state, a case where commit() would throw.
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }
}
