/*
 * Builds the intents that open OnBoardingActivity for each scenario, writing the bundle keys that
 * parseOnBoardingType reads back: the scenario type, a phone sub type, an optional hint id and an
 * optional flag string. Every builder except makeIntentForBabyEdit targets OnBoardingActivity;
 * that one opens BabyInfoActivity with its own KEY_ extras. A stepTipResId of -1 means no hint,
 * the key is then left out, and the activity reads 0 for it.
 */
package com.alvetro.niuwa.module.onboading;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.alvetro.niuwa.module.register.BabyInfoActivity;

public class OnBoardingIntentHelper {

    /**
     * A plain string constant; no builder here writes it.
     */
    public static final String ONBOARDING = "ONBOARDING";

    // 引入要走onboarding 流程，新增小孩时
    public static Intent newBabyOnBoardIntent(Context context) {
        // The baby scenario makes OnBoardingActivity show the birthday fragment, and the
        // registration sub type is still passed to that fragment through setType.
        Intent intent = new Intent(context, OnBoardingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(OnBoardingActivity.KEY_ONBOARDING_TYPE, OnBoardingActivity
                .OnBoardingType.TYPE_BABY_INFO);
        bundle.putInt(OnBoardingActivity.KEY_SUB_TYPE, OnBoardingActivity
                .PhoneFullFillType.TYPE_PHONE_REGISTRATION);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * 手机号注册
     */
    public static Intent makeIntentForPhoneRegistration(Context context) {
        // The phone scenario with the registration sub type, which the activity reads into
        // mSubType and hands to MobilePhoneFragment.
        Intent intent = new Intent(context, OnBoardingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(OnBoardingActivity.KEY_ONBOARDING_TYPE, OnBoardingActivity.OnBoardingType
                .TYPE_PHONE_INFO);
        bundle.putInt(OnBoardingActivity.KEY_SUB_TYPE, OnBoardingActivity.PhoneFullFillType
                .TYPE_PHONE_REGISTRATION);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * 微信快速注册
     */
    public static Intent makeIntentForWxRegistration(Context context) {
        // Only the scenario type is set, so the activity reads 0 for the sub type and hint and
        // null for the flag; the WeChat fragment receives none of these.
        Intent intent = new Intent(context, OnBoardingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(OnBoardingActivity.KEY_ONBOARDING_TYPE, OnBoardingActivity.OnBoardingType
                .TYPE_WECHAT_INFO);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * 手机信息补全
     */
    public static Intent makeIntentForPhoneInfoCompletion(Context context) {
        // Phone completion is the same as registration except for the sub type.
        Intent intent = new Intent(context, OnBoardingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(OnBoardingActivity.KEY_ONBOARDING_TYPE, OnBoardingActivity
                .OnBoardingType.TYPE_PHONE_INFO);
        bundle.putInt(OnBoardingActivity.KEY_SUB_TYPE, OnBoardingActivity
                .PhoneFullFillType.TYPE_PHONE_INFO_COMPLETION);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * 手机号没有填写，不能进入一些必须有手机号的步骤
     */
    public static Intent makeIntentForPhoneRequiredStep(Context context) {
        // Passes -1, so no hint key is written.
        return makeIntentForPhoneRequiredStep(context, -1);
    }

    /**
     * 手机号没有填写，不能进入一些必须有手机号的步骤
     */
    public static Intent makeIntentForPhoneRequiredStep(Context context, int stepTipResId) {
        Intent intent = new Intent(context, OnBoardingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(OnBoardingActivity.KEY_ONBOARDING_TYPE, OnBoardingActivity.OnBoardingType
                .TYPE_PHONE_INFO);
        bundle.putInt(OnBoardingActivity.KEY_SUB_TYPE, OnBoardingActivity.PhoneFullFillType
                .TYPE_PHONE_REQUIRED_STEP);
        // -1 is the no-hint value; any other value, including 0, is stored.
        if (-1 != stepTipResId) {
            bundle.putInt(OnBoardingActivity.KEY_STEP_HINT, stepTipResId);
        }
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * 手机号没有填写，不能进入一些必须有手机号的步骤
     */
    public static Intent makeIntentForPhoneRequiredStep(Context context,
                                                        int stepTipResId, String flag) {
        // The same as the two-argument overload, plus the flag string, which is stored even when
        // it is null.
        Intent intent = new Intent(context, OnBoardingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(OnBoardingActivity.KEY_ONBOARDING_TYPE, OnBoardingActivity.OnBoardingType
                .TYPE_PHONE_INFO);
        bundle.putInt(OnBoardingActivity.KEY_SUB_TYPE, OnBoardingActivity.PhoneFullFillType
                .TYPE_PHONE_REQUIRED_STEP);
        if (-1 != stepTipResId) {
            bundle.putInt(OnBoardingActivity.KEY_STEP_HINT, stepTipResId);
        }
        bundle.putString(OnBoardingActivity.FLAG, flag);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * 手机号没有填写，不能获得瓜币
     */
    public static Intent makeIntentForGuaCoinInfoCompletion(Context context, int stepTipResId,
                                                            String flag) {
        // The coin variant has the same shape as the three-argument required-step intent and
        // differs only in its sub type.
        Intent intent = new Intent(context, OnBoardingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(OnBoardingActivity.KEY_ONBOARDING_TYPE, OnBoardingActivity.OnBoardingType
                .TYPE_PHONE_INFO);
        bundle.putInt(OnBoardingActivity.KEY_SUB_TYPE, OnBoardingActivity.PhoneFullFillType
                .TYPE_PHONE_REQUIRED_BY_GUA_COIN);
        if (-1 != stepTipResId) {
            bundle.putInt(OnBoardingActivity.KEY_STEP_HINT, stepTipResId);
        }
        bundle.putString(OnBoardingActivity.FLAG, flag);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * 手机号没填写，不能购买课程
     */
    public static Intent makeIntentForPurchaseCompletion(Context context, int stepTipResId,
                                                         String flag) {
        Intent intent = new Intent(context, OnBoardingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(OnBoardingActivity.KEY_ONBOARDING_TYPE, OnBoardingActivity.OnBoardingType
                .TYPE_PHONE_INFO);
        bundle.putInt(OnBoardingActivity.KEY_SUB_TYPE, OnBoardingActivity.PhoneFullFillType
                .TYPE_PHONE_REQUIRED_PURCHASE);
        if (-1 != stepTipResId) {
            bundle.putInt(OnBoardingActivity.KEY_STEP_HINT, stepTipResId);
        }
        bundle.putString(OnBoardingActivity.FLAG, flag);
        // setFlags replaces any existing flags with FLAG_ACTIVITY_SINGLE_TOP. If
        // OnBoardingActivity is already on top, Android delivers this intent to that instance
        // through onNewIntent instead of creating a new one, so onCreate and parseOnBoardingType
        // do not run again.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtras(bundle);
        return intent;
    }


    /**
     * 设置页面绑定手机
     */
    public static Intent makeIntentForPhoneSettingBind(Context context, String flag) {
        // Setting bind writes no hint key, so mHintResId is 0; it is also single top, with the
        // same effect as the purchase intent.
        Intent intent = new Intent(context, OnBoardingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(OnBoardingActivity.KEY_ONBOARDING_TYPE, OnBoardingActivity.OnBoardingType
                .TYPE_PHONE_INFO);
        bundle.putInt(OnBoardingActivity.KEY_SUB_TYPE, OnBoardingActivity.PhoneFullFillType
                .TYPE_PHONE_SETTING_BIND);
        bundle.putString(OnBoardingActivity.FLAG, flag);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtras(bundle);
        return intent;
    }


    /**
     * Plain string constants; OnBoardingActivity passes any flag string it receives unchanged to
     * MobilePhoneFragment.setFlag.
     */
    public static final String JOIN_CREATE_CLASS = "JOIN_CREATE_CLASS";
    public static final String CDKEY_EXCHANGE = "CDKEY EXCHANGE";
    public static final String PURCHASE_ONE_V_ONE_COURSE = "PURCHASE_ONE_V_ONE_COURSE";
    public static final String FORUM_POST_APPLOUD = "FORUM_POST_APPLOUD";
    public static final String PURCHASE_GET_CHARGE = "PURCHASE_GET_CHARGE";
    public static final String REGISTER_ADD_PERSONL_INFO = "REGISTER_ADD_PERSONL_INFO";
    public static final String GUA_COIN_ENTER = "GUA_COIN_ENTER";
    public static final String CLOCKING_RECORD = "CLOCKING_RECORD";
    public static final String SETTING_BIND_PHONE = "SETTING_BIND_PHONE";
    public static final String SEND_REPLY_FORUM_POST = "SEND_REPLY_FORUM_POST";

    //修改手机
    public static Intent makeIntentForPhoneModify(Context context) {
        // Phone modify sets only the sub type, with no hint or flag.
        Intent intent = new Intent(context, OnBoardingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(OnBoardingActivity.KEY_ONBOARDING_TYPE, OnBoardingActivity.OnBoardingType
                .TYPE_PHONE_INFO);
        bundle.putInt(OnBoardingActivity.KEY_SUB_TYPE, OnBoardingActivity.PhoneFullFillType
                .TYPE_PHONE_MODIFY);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * 1 << 12 | 4 is 4096 + 4 = 4100 and TYPE_GUEST_BABY_ADD is 4101; this base differs from the 5
     * << 12 = 20480 base of the OnBoardingActivity types.
     */
    public static final int TYPE_BABY_EDIT = 1 << 12 | 4;
    public static final int TYPE_GUEST_BABY_ADD = TYPE_BABY_EDIT + 1;
    /**
     * Extra keys for BabyInfoActivity, written as individual extras rather than through a bundle.
     */
    public static final String KEY_TYPE = "KEY_TYPE";
    public static final String KEY_ID = "KEY_ID";
    public static final String KEY_NICK = "KEY_NICK";
    public static final String KEY_BIRTHDAY = "KEY_BIRTHDAY";
    public static final String KEY_AVATAR = "KEY_AVATAR";
    public static final String KEY_GENDER = "KEY_GENDER";

    @NonNull
    public static Intent makeIntentForBabyEdit(@NonNull Context context,
                                               @NonNull String id,
                                               @Nullable String nick,
                                               @Nullable String birthday,
                                               @Nullable String avatar,
                                               @Nullable String gender) {
        // Opens BabyInfoActivity, not OnBoardingActivity; the nullable values are put as extras
        // even when null, so every key is always present.
        Intent intent = new Intent(context, BabyInfoActivity.class);
        intent.putExtra(KEY_TYPE, TYPE_BABY_EDIT);
        intent.putExtra(KEY_ID, id);
        intent.putExtra(KEY_NICK, nick);
        intent.putExtra(KEY_BIRTHDAY, birthday);
        intent.putExtra(KEY_AVATAR, avatar);
        intent.putExtra(KEY_GENDER, gender);
        return intent;
    }
}
