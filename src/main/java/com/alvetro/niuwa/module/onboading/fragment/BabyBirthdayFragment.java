/*
 * Onboarding step where the baby's birthday is chosen. A date picker drives onDateChange, which
 * writes the date into a text field, derives an age, shows an age caption and icon, and enables
 * Next. Next hands the age (as the "SOURCE" argument) and the birthday text to a
 * BabyNickNameFragment, reused by tag or newly built, and asks the host callback to show it. The
 * has-account link opens sign-in for a result, and an OK result ends onboarding through the same
 * callback.
 */
package com.alvetro.niuwa.module.onboading.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseView;
import com.alvetro.niuwa.common.util.AppUtils;
import com.alvetro.niuwa.common.util.DateUtils;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.common.util.ViewUtils;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.module.onboading.BabyInfoUtil;
import com.alvetro.niuwa.module.onboading.base.OnBoardBaseMvpFragment;
import com.alvetro.niuwa.module.onboading.presenter.BabyBirthdayPresenter;
import com.alvetro.niuwa.module.settings.login.SignInActivity;
import com.alvetro.log.JlglLog;

import java.util.Calendar;

import net.simonvt.datepicker.DatePicker;

public class BabyBirthdayFragment extends OnBoardBaseMvpFragment<BabyBirthdayPresenter, BabyBirthdayFragment>
        implements View.OnClickListener, BaseView {
    public static final String TAG = "BabyBirthdayFragment";
    public static final String BIRTHDAY_FRAGMENT = "birthday_fragment";

    private View mBtnNext;
    private TextView mHasAccount;
    private DatePicker mDatePicker;
    private View mRootView;
    private EditText mEditText;
    private TextView mBabyAgeTxt;
    private ImageView mBabyBirthdayIcon;
    private int mType;
    private int mBabyAge;
    /**
     * Request code that ties the startActivityForResult call in onClick to the check in
     * onActivityResult.
     */
    private static final int LEGACY_USER_REQUEST_LOGIN = 0x1000;
    /**
     * Starting date for the picker. initData fills these fields before initView passes them to
     * DatePicker.init.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private ClickManager mClickManager = new ClickManager();

    public void setType(int type) {
        mType = type;
    }

    @Override
    protected BabyBirthdayPresenter createPresenter() {
        return new BabyBirthdayPresenter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        AmplitudeTracker.getInstance().logEvent("Baby Age View");
        mRootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_babybirthday, container, false);
        // initData must run before initView, because initView reads mYear, mMonth and mDay when it
        // initialises the picker.
        initData();
        initView();
        setViewListener();
        // Blocks focus from reaching the picker's child views, so its inner fields cannot take
        // focus.
        mDatePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        return mRootView;
    }

    private void initData() {
        Calendar c = Calendar.getInstance();
        // The picker opens three years back. If the current year is Y and the month is m, it
        // starts at Y-3, month m, day 1.
        mYear = c.get(Calendar.YEAR) - 3;
        mMonth = c.get(Calendar.MONTH);
        // Zero here becomes day 1, because initView passes mDay + 1 to the picker.
        mDay = 0;
    }

    private void setViewListener() {
        mHasAccount.setOnClickListener(this);
    }

    private void initView() {
        mBtnNext = mRootView.findViewById(R.id.btn_next);
        mBtnNext.setOnClickListener(this);
        ViewUtils.setEnabled(mBtnNext, false);

        mHasAccount = (TextView) mRootView.findViewById(R.id.has_account);

        mDatePicker = (DatePicker) mRootView.findViewById(R.id.date_picker);
        mBabyBirthdayIcon = (ImageView) mRootView.findViewById(R.id.birthday_icon);

        // The month is zero-based, as Calendar.MONTH gives it, so onDateChange adds 1 before it
        // builds the text.
        mDatePicker.init(mYear, mMonth, mDay + 1, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                onDateChange(year, monthOfYear, dayOfMonth);
            }
        });
        mEditText = (EditText) mRootView.findViewById(R.id.edit);
        mEditText.setSelection(mEditText.getText().length());
        mBabyAgeTxt = (TextView) mRootView.findViewById(R.id.baby_age);
        mBabyAgeTxt.setVisibility(View.INVISIBLE);
    }

    private void onDateChange(int year, int monthOfYear, int dayOfMonth) {
        // The date is built without zero padding, e.g. year 2020, monthOfYear 2 and day 5 give
        // "2020-3-5". This text is what Next later passes on as the birthday.
        String date = "" + year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
        mEditText.setText(date);
        mEditText.setSelection(mEditText.getText().length());
        // Reset first, so a parse failure leaves the age at 0 rather than the previous pick's
        // value.
        mBabyAge = 0;
        try {
            // Stored as one less than what getYearsSince returns. A negative result picks the
            // first caption branch.
            mBabyAge = AppUtils.getYearsSince(DateUtils.parseDate(date, "yyyy-MM-dd")) - 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        String caption;
        // Ages below 0 get a fixed text with no number, 0 to 4 show the number, exactly 5 shows 5,
        // and anything above 5 shows "5+". For example, an age of 7 shows "5+".
        if (mBabyAge < 0) {
            caption = "备孕中";
        } else if (mBabyAge > 4) {
            if (mBabyAge == 5) {
                caption = "您宝贝<font color='#2FCA89'>5</font>岁了";
            } else {
                caption = "您宝贝<font color='#2FCA89'>5+</font>岁了";
            }
        } else {
            caption = "您宝贝<font color='#2FCA89'>" + mBabyAge + "</font>岁了";
        }
        mBabyAgeTxt.setVisibility(View.VISIBLE);
        // Html.fromHtml renders the font tag, so only the number is drawn in green.
        mBabyAgeTxt.setText(Html.fromHtml(caption));
        // Next stays disabled from initView until the first date change, so a birthday has always
        // been picked before Next can be pressed.
        ViewUtils.setEnabled(mBtnNext, true);
        BabyInfoUtil.showBabyIcon(mBabyAge, mBabyBirthdayIcon);
        JlglLog.logInfo(TAG, "year:%s,month:%s,day:%s,mBabyAge:%s", year, (monthOfYear + 1), dayOfMonth, mBabyAge);
    }

    @Override
    public void onClick(View v) {
        // Taps too close together are dropped for both the sign-in link and Next.
        if (mClickManager.isFastDoubleClick()) return;
        switch (v.getId()) {
            case R.id.has_account: {
                Intent intent = SignInActivity.makeIntent(getActivity());
                startActivityForResult(intent, LEGACY_USER_REQUEST_LOGIN);
                break;
            }
            case R.id.btn_next: {
                FragmentManager fragmentManager = getFragmentManager();
                Fragment fragment = fragmentManager.findFragmentByTag(BabyNickNameFragment.FRAGMENT_TAG);

                Bundle bundle = new Bundle();
                bundle.putInt("SOURCE", mBabyAge);

                // A fragment found by tag keeps its arguments bundle, so its SOURCE age is updated
                // in place. The birthday is also set again on every tap.
                if (fragment == null) {
                    fragment = new BabyNickNameFragment();
                    fragment.setArguments(bundle);
                } else if (fragment.getArguments() != null) {
                    fragment.getArguments().putInt("SOURCE", mBabyAge);
                }
                ((BabyNickNameFragment) fragment).setBirthday(mEditText.getText().toString());
                if (getCallBack() != null) {
                    // Without a host callback the tap does nothing visible.
                    getCallBack().switchContent(fragment);
                }
                break;
            }
            default: {

                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for this request code exits onboarding. Cancelled sign-in keeps the
        // user on this screen.
        if (requestCode == LEGACY_USER_REQUEST_LOGIN && resultCode == Activity.RESULT_OK) {
            getCallBack().exitDirectly(true);
        }
    }

    @Override
    protected BabyBirthdayFragment getUi() {
        return this;
    }
}
