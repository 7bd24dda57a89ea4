/*
 * Hosts one course screen, picked from intent extras, inside a white root layout. A course type
 * equal to the single-lesson link string loads a QualityCourseDetailFragment for the course id;
 * any other type wraps the id and unlock value in a relay Units object and loads a UnitFragment.
 * The chosen fragment is added to the back stack in one transaction, and a null intent finishes at
 * once. Back clears MainActivity's sub-course visibility flag and finishes.
 */
package com.alvetro.niuwa.module.course.main;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.logic.network.json.BabyIntiationTemplete;
import com.alvetro.niuwa.module.mainentrance.MainActivity;
import com.alvetro.niuwa.module.unit.fragment.QualityCourseDetailFragment;
import com.alvetro.niuwa.module.unit.fragment.UnitFragment;

public class CoursePeekerActivity extends BaseActivity {
    private static final String TAG = CoursePeekerActivity.class.getSimpleName();
    public static final String KEY_SUBCOURSE_INDEX = "KEY_SUB_COURSE_INDEX";
    public static final String KEY_COURSE_ID = "KEY_COURSE_ID";
    public static final String KEY_UNLOCK = "KEY_UNLOCK";
    public static final String KEY_COURSE_TYPE = "KEY_COURSE_TYPE";
    private String courseId;
    private String courseType;
    private String unlock;
    private QualityCourseDetailFragment mQualityFragment;
    private UnitFragment mUnitFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getIntent() != null) {
            // Inflated with no parent, so the root's layout params are dropped; the white
            // background is set on the view itself.
            View v = LayoutInflater.from(this).inflate(R.layout.activity_main, null);
            v.setBackgroundColor(getResources().getColor(R.color.white));
            setContentView(v);
            courseId = getIntent().getStringExtra(KEY_COURSE_ID);
            courseType = getIntent().getStringExtra(KEY_COURSE_TYPE);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            if ("jlgl://singlelesson".equals(courseType)) {
                JlglLog.logDebug(TAG, "go to single lesson %s", courseId);
                mQualityFragment = QualityCourseDetailFragment.newInstance(courseId, true);
                if(mQualityFragment.isAdded()) {
                    transaction.show(mQualityFragment);
                } else {
                    transaction.add(R.id.root_container, mQualityFragment, "QualityCourseDetailFragment");
                    transaction.addToBackStack("QualityCourseDetailFragment");
                }
            } else {
                unlock = getIntent().getStringExtra(KEY_UNLOCK);
                // The unit holds only relay, the course id and the unlock value, and is handed to
                // the fragment under the UNIT_OBJ argument.
                BabyIntiationTemplete.Units units = new BabyIntiationTemplete.Units();
                units.relay = true;
                units.curcourse = new BabyIntiationTemplete.Curcourse();
                units.curcourse._id = courseId;
                units.curcourse.unlock = unlock;
                Bundle args = new Bundle();
                args.putSerializable("UNIT_OBJ", units);
                mUnitFragment = (UnitFragment) UnitFragment.instantiate(CoursePeekerActivity.this, UnitFragment.class.getCanonicalName(), args);
                // Slide animations apply only to this branch; the single-lesson fragment is added
                // without them.
                transaction.setCustomAnimations(R.anim.right_slide_in,R.anim.right_slide_out,R.anim.right_slide_in,R.anim.right_slide_out);
                if (!mUnitFragment.isAdded()) {
                    transaction.add(R.id.root_container, mUnitFragment, UnitFragment.FRAGMENT_TAG);
                    transaction.addToBackStack(UnitFragment.FRAGMENT_TAG);
                } else {
                    transaction.show(mUnitFragment);
                }
            }
            
            // Allowing state loss lets the commit go through even after the state has been saved,
            // at the cost of the transaction not being kept in that state.
            transaction.commitAllowingStateLoss();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back skips the fragment back stack and finishes directly, resetting the static flag
        // first.
        MainActivity.S_IS_SUB_COURSE_VISIBLE = false;
        this.finish();
    }
}
