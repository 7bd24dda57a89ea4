/*
 * Hosts the story course list. It reads a serialized course category from the intent, reports a
 * category view event and sets the top bar title. It then places a QualityStoryCourseFragment
 * under a fixed tag, with the category as its argument. onCreate must read the intent before
 * reporting or titling, since both use mCourseCat. It must also set the arguments before the
 * fragment transaction. The back button and the system back key both finish the activity.
 */
package com.alvetro.niuwa.module.story;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseMvpActivity;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.network.json.CourseEntranceTemplete;

import java.util.HashMap;
import java.util.Map;

public class QualityStoryLessonActivity extends BaseMvpActivity<QualityStoryActivityPresenter, QualityStoryActivityView>
        implements View.OnClickListener, QualityStoryActivityView {

    /**
     * Null when the intent carries no course_cat extra; the title then keeps its layout text and
     * the event is sent with no properties.
     */
    private CourseEntranceTemplete.CourseCat mCourseCat;
    private TextView mTopBar;

    @Override
    protected QualityStoryActivityPresenter createPresenter() {
        return new QualityStoryActivityPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent();
        reportAmplitude();
        setContentView(R.layout.activity_interact_page);
        mTopBar = (TextView) findViewById(R.id.top_bar_title);
        if (mCourseCat != null && !TextUtils.isEmpty(mCourseCat.ttl)) {
            mTopBar.setText(mCourseCat.ttl);
        }
        findViewById(R.id.backbtn).setOnClickListener(this);
        QualityStoryCourseFragment qscf = QualityStoryCourseFragment.findOrCreateFragment(getSupportFragmentManager());
        setArguments(qscf);
        replaceFragment(qscf);
    }

    private void handleIntent() {
        mCourseCat = (CourseEntranceTemplete.CourseCat) getIntent().getSerializableExtra("course_cat");
    }

    private void replaceFragment(QualityStoryCourseFragment qscf) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // The same slide animations serve enter, exit, pop-enter and pop-exit.
        transaction.setCustomAnimations(R.anim.right_slide_in, R.anim.right_slide_out, R.anim.right_slide_in, R.anim.right_slide_out);
        // An already added fragment is shown instead of added twice; a new one also goes on the
        // back stack under its tag.
        if (!qscf.isAdded()) {
            transaction.add(R.id.fragment_container, qscf, QualityStoryCourseFragment.FRAGMENT_TAG);
            transaction.addToBackStack(QualityStoryCourseFragment.FRAGMENT_TAG);
        } else {
            transaction.show(qscf);
        }
        // Allows committing after state is saved, at the cost of losing this transaction if that
        // state is later restored.
        transaction.commitAllowingStateLoss();
    }

    private void reportAmplitude() {
        final Map<String, Object> propsMap = new HashMap<>();
        // Adds the Category property from cat only when a title exists; otherwise the event has no
        // properties.
        if (mCourseCat != null && !TextUtils.isEmpty(mCourseCat.ttl)) {
            propsMap.put("Category", mCourseCat.cat);
        }
        AmplitudeTracker.getInstance().logEventWithProperties(
                "Lesson Category View",
                propsMap);
    }

    private void setArguments(QualityStoryCourseFragment cardViewFragment) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("course_cat", mCourseCat);
        // For an added fragment the existing Bundle is cleared and refilled, because setArguments
        // cannot be called once the fragment is active; a missing Bundle is left alone.
        if (cardViewFragment.isAdded()) {
            Bundle arguments = cardViewFragment.getArguments();
            if (arguments != null) {
                arguments.clear();
                arguments.putAll(bundle);
            }
        } else {
            cardViewFragment.setArguments(bundle);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backbtn) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // super pops the fragment back stack first if it has an entry; finish then closes the
        // activity in either case.
        super.onBackPressed();
        finish();
    }

    /**
     * Does nothing if called before onCreate has bound mTopBar.
     */
    public void refreshTopBarTitle(String title) {
        if (mTopBar != null){
            mTopBar.setText(title);
        }
    }

    @Override
    protected QualityStoryActivityView getUi() {
        return this;
    }
}
