/*
 * Hosts a single InteractCourseFragment for the course category named by the "course_cat" intent
 * extra. onCreate reads the extra, copies it into the fragment's arguments and then adds or shows
 * the fragment in the container. The fragment later sets the top bar through RefreshTopBarTitle.
 */
package com.alvetro.niuwa.module.qualitycourse;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseMvpActivity;
import com.alvetro.niuwa.logic.network.json.CourseEntranceTemplete;
import com.alvetro.niuwa.module.hotsubject.HotSubjectFragment;

public class InteractActivity extends BaseMvpActivity<InteractPresenter, InteractView>
         implements View.OnClickListener, InteractView {

    private CourseEntranceTemplete.CourseCat mCourseCat;

    private RelativeLayout mContainer;
    private TextView mTopBar;
    private ImageView mBackIcon;

    @Override
    protected InteractPresenter createPresenter() {
        return new InteractPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interact_page);
        // Must run before setArguments below, or the fragment would receive a null category and
        // the presenter would send no requests.
        handleIntent();
        mContainer = (RelativeLayout) findViewById(R.id.fragment_container);
        mTopBar = (TextView) findViewById(R.id.top_bar_title);
        mBackIcon = (ImageView) findViewById(R.id.btn_back);
        mBackIcon.setOnClickListener(this);
        InteractCourseFragment fragment = InteractCourseFragment.findOrCreateFragment(getSupportFragmentManager());
        setArguments(fragment);
        replaceFragment(fragment);
    }


    /**
     * A fragment that is not yet added is added with a back stack entry, and one that is already
     * added is only shown. commitAllowingStateLoss lets the commit go through even after state has
     * been saved, at the cost of possibly losing this transaction on restore.
     */
    private void replaceFragment(InteractCourseFragment hotSubjectFragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        transaction.setCustomAnimations(R.anim.right_slide_in, R.anim.right_slide_out, R.anim.right_slide_in, R.anim.right_slide_out);
        if (!hotSubjectFragment.isAdded()) {
            transaction.add(R.id.fragment_container, hotSubjectFragment, HotSubjectFragment.FRAGMENT_TAG);
            transaction.addToBackStack(InteractCourseFragment.FRAGMENT_TAG);
        } else {
            transaction.show(hotSubjectFragment);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * An added fragment cannot take a new arguments Bundle, so its existing Bundle is cleared and
     * refilled in place. If that fragment has no Bundle, the category is not passed at all.
     */
    private void setArguments(InteractCourseFragment fragment) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("course_cat", mCourseCat);

        if (fragment.isAdded()) {
            Bundle arguments = fragment.getArguments();
            if (arguments != null) {
                arguments.clear();
                arguments.putAll(bundle);
            }
        } else {
            fragment.setArguments(bundle);
        }
    }

    private void handleIntent() {
        mCourseCat = (CourseEntranceTemplete.CourseCat) getIntent().getSerializableExtra("course_cat");
    }

    @Override
    protected InteractView getUi() {
        return this;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            InteractActivity.this.finish();
        }
    }

    /**
     * super pops the fragment's back stack entry, and finish then closes the activity, so one back
     * press leaves the screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Called by the fragment after a refresh; the null check covers calls made before onCreate has
     * bound the title view.
     */
    public void RefreshTopBarTitle (String title) {
        if (mTopBar != null) {
            mTopBar.setText(title);
        }
    }

}
