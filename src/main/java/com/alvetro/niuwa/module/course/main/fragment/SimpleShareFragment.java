/*
 * Shows a centred share card whose images, colours, texts and button layout all come from a
 * ShareInfoTemplete, and passes the chosen channel to ShareFacade together with the caller's
 * ShareSuccessListener. The template must be set through setShareInfoTemplete before the view is
 * created, because onViewCreated reads it without a null check. onCreate fixes the window size
 * from the requested orientation, and onStart applies it. updateStyle switches between the social
 * buttons and a single text button, and uses AppInstallChecker to choose between the WeChat group
 * and the Weibo button. Both dismissal paths notify an optional OnDismissListener.
 */
package com.alvetro.niuwa.module.course.main.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.AppInstallChecker;
import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.common.widget.RatioImageView;
import com.alvetro.niuwa.logic.network.json.ShareInfoTemplete;
import com.alvetro.niuwa.logic.share.ShareFacade;
import com.alvetro.niuwa.module.course.main.lisetners.ShareSuccessListener;
import com.alvetro.niuwa.module.share.ShareDialogFragment;
import com.alvetro.niuwa.services.SystemMsgService;

public class SimpleShareFragment extends DialogFragment implements View.OnClickListener {

    public static final String TAG = "SimpleShareFragment";

    public static final String FRAGMENT_TAG = SimpleShareFragment.class.getCanonicalName();

    /**
     * Values accepted by updateStyle, read from the template's mShareType. Any other value leaves
     * the visibilities as they were inflated.
     */
    public static final int SOCIAL_GROUP_2 = 0;
    public static final int SINGLE_BTN = 1;

    /**
     * Must be non-null before onViewCreated and before any click, since both dereference it.
     */
    public ShareInfoTemplete mShareInfoTemp;

    private int mTopResId;

    protected View mSocialGroup;
    private View mWeiBoBtn;
    private TextView mSingleBtnTxt;

    private TextView mShareToPengYouQuanTxt;
    private TextView mShareToWeChatTxt;

    private RatioImageView mTopIcon;

    private TextView mTitleTv;

    private TextView mSubTitleTv;

    private int width;
    private int height;
    private boolean mShowTitle = true;

    private View mPengyouquanContainer;
    private View mWeixincontainer;
    private View mBottomContainer;

    /**
     * Returns the instance already added under FRAGMENT_TAG, or a new one, so repeated calls do
     * not stack copies.
     */
    public static SimpleShareFragment findOrCreateFragment(FragmentManager fragmentManager) {
        SimpleShareFragment f = (SimpleShareFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (f == null) {
            f = new SimpleShareFragment();
        }
        return f;
    }

    public void setShareInfoTemplete(ShareInfoTemplete shareInfoTemp) {
        this.mShareInfoTemp = shareInfoTemp;
    }

    /**
     * Touches views bound in onCreateView, so it may only be called after the view exists. In
     * SOCIAL_GROUP_2 the group and the Weibo button exclude each other: with WeChat installed the
     * group shows and Weibo hides, otherwise the reverse. The single button is hidden in that
     * mode.
     */
    public void updateStyle(int type) {
        switch (type) {
            case SOCIAL_GROUP_2:
                mSocialGroup.setVisibility(AppInstallChecker.getInstance().isWeChatInstalled() ? View.VISIBLE : View.GONE);
                mWeiBoBtn.setVisibility(AppInstallChecker.getInstance().isWeChatInstalled() ? View.GONE : View.VISIBLE);
                mSingleBtnTxt.setVisibility(View.GONE);
                break;
            case SINGLE_BTN:
                mSocialGroup.setVisibility(View.GONE);
                mWeiBoBtn.setVisibility(View.GONE);
                mSingleBtnTxt.setVisibility(View.VISIBLE);
                break;
            default:
        }
    }

    private OnDismissListener mOnDismissListener;

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
    }

    /**
     * Adds the fragment unless it is already added. A null manager is ignored, and an
     * IllegalStateException from the transaction is logged.
     */
    public void show(FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            return;
        }
        try {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if (!isAdded()) {
                fragmentTransaction.add(this, FRAGMENT_TAG);
                fragmentTransaction.commitAllowingStateLoss();
            }
        } catch (IllegalStateException e) {
            JlglLog.logErrorWithThrowable(TAG, "ise", e);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Worked numbers: in landscape with a screen width of 1920, the width is (int)(1920 * 2 /
        // 5.0) = 768. In portrait with 1080 it is 1080 * 9 / 10 = 972 in integer arithmetic. The
        // height always wraps the content.
        if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            width = (int) (DeviceUtil.getScreenWidth() * 2 / 5.0);
            height = LayoutParams.WRAP_CONTENT;
        } else {
            width = DeviceUtil.getScreenWidth() * 9 / 10;
            height = LayoutParams.WRAP_CONTENT;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applied in onStart because the dialog window exists by then; subclasses can override
        // setWidthHeight to change the size or gravity.
        setWidthHeight();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style is chosen before super.onCreateDialog, because that call builds the dialog
        // with this theme.
        setStyle(STYLE_NO_TITLE, R.style.FullScreenDialog);
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.getAttributes().windowAnimations = R.style.FullScreenExpandCollapseTransDialogStyle;
        return dialog;
    }

    /**
     * onDismiss and onCancel do the same thing: they remove the fragment if it is still added and
     * then notify mOnDismissListener.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss();
        }
    }

    protected void setWidthHeight() {
        getDialog().getWindow().setLayout(width, height);
        getDialog().getWindow().setGravity(Gravity.CENTER);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRoot = inflater.inflate(R.layout.layout_simeple_share, container, false);

        mPengyouquanContainer = mRoot.findViewById(R.id.pengyouquan_container);
        mBottomContainer = mRoot.findViewById(R.id.bottom_container);
        mWeixincontainer = mRoot.findViewById(R.id.weixin_container);
        mShareToPengYouQuanTxt = (TextView) mRoot.findViewById(R.id.share_to_pengyouquan);
        mShareToPengYouQuanTxt.setOnClickListener(this);

        mShareToWeChatTxt = (TextView) mRoot.findViewById(R.id.share_to_wechat);
        mShareToWeChatTxt.setOnClickListener(this);

        mSocialGroup = mRoot.findViewById(R.id.social_group);
        mTitleTv = (TextView) mRoot.findViewById(R.id.title);
        mSubTitleTv = (TextView) mRoot.findViewById(R.id.subTitle);
        // mShowTitle controls only the subtitle; the title view stays visible either way.
        mSubTitleTv.setVisibility(mShowTitle ? View.VISIBLE : View.GONE);

        mWeiBoBtn = mRoot.findViewById(R.id.share_to_weibo);
        mSingleBtnTxt = (TextView) mRoot.findViewById(R.id.share_tv);
        mSingleBtnTxt.setOnClickListener(this);
        mTopIcon = (RatioImageView) mRoot.findViewById(R.id.topIcon);
        mWeiBoBtn.setOnClickListener(this);

        return mRoot;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each template field below falls back to a default when it is 0 or null. For example,
        // bottomStyle 0 uses the dark red rounded background, a colour of 0 uses white and a null
        // title shows an empty string.
        updateStyle(mShareInfoTemp.mShareType);

        mBottomContainer.setBackground(getResources().getDrawable(mShareInfoTemp.bottomStyle==0?R.drawable.round_corner_drak_red_bottom_15_bg:mShareInfoTemp.bottomStyle));
        mTitleTv.setTextColor(getResources().getColor(mShareInfoTemp.mTitleTxtColor == 0 ? R.color.white : mShareInfoTemp.mTitleTxtColor));
        mTitleTv.setText(mShareInfoTemp.title == null ? "" : mShareInfoTemp.title);

        mSubTitleTv.setTextColor(getResources().getColor(mShareInfoTemp.mTitleTxtColor == 0 ? R.color.white : mShareInfoTemp.mTitleTxtColor));
        mSubTitleTv.setText(mShareInfoTemp.subTitle == null ? "" : mShareInfoTemp.subTitle);

        mPengyouquanContainer.setBackground(getResources().getDrawable(mShareInfoTemp.mShareBtnStyle == 0 ? R.drawable.btn_round_white_25 : mShareInfoTemp.mShareBtnStyle));
        mWeixincontainer.setBackground(getResources().getDrawable(mShareInfoTemp.mShareBtnStyle == 0 ? R.drawable.btn_round_white_25 : mShareInfoTemp.mShareBtnStyle));
        mSingleBtnTxt.setBackground(getResources().getDrawable(mShareInfoTemp.mShareBtnStyle == 0 ? R.drawable.btn_round_white_25 : mShareInfoTemp.mShareBtnStyle));

        mSingleBtnTxt.setTextColor(getResources().getColor(mShareInfoTemp.mShareBtnTxtColor == 0 ? R.color.white : mShareInfoTemp.mShareBtnTxtColor));
        mSingleBtnTxt.setText(mShareInfoTemp.mSignleBtnTxtStr == null ? "" : mShareInfoTemp.mSignleBtnTxtStr);

        mShareToPengYouQuanTxt.setTextColor(getResources().getColor(mShareInfoTemp.mShareBtnTxtColor == 0 ? R.color.white : mShareInfoTemp.mShareBtnTxtColor));
        mShareToWeChatTxt.setTextColor(getResources().getColor(mShareInfoTemp.mShareBtnTxtColor == 0 ? R.color.white : mShareInfoTemp.mShareBtnTxtColor));

        // Without a custom WeChat icon, the label keeps whatever the layout gave it. setBounds is
        // required because setCompoundDrawables, unlike the WithIntrinsicBounds variant, draws
        // nothing without bounds.
        if (mShareInfoTemp.mWeiXinIcon != 0) {
            Drawable weChat = getResources().getDrawable(mShareInfoTemp.mWeiXinIcon);
            weChat.setBounds(0, 0, weChat.getMinimumWidth(), weChat.getMinimumHeight());
            mShareToWeChatTxt.setCompoundDrawables(weChat, null, null, null);
        }

        // A ratio of 0 means unset and becomes 0.73.
        mTopIcon.setRatio(mShareInfoTemp.mRatio == 0 ? 0.73f : mShareInfoTemp.mRatio);

        if (mShareInfoTemp.topImgIcon != 0) {
            mTopIcon.setImageResource(mShareInfoTemp.topImgIcon);
        }

        // When both a resource icon and an image URL are set, the URL wins: Glide first shows
        // topImgIconPlaceHolder and then the loaded image.
        if (!TextUtils.isEmpty(mShareInfoTemp.topImgUrl)) {
            Glide.with(MyApplication.getContext()).load(mShareInfoTemp.topImgUrl).placeholder(mShareInfoTemp.topImgIconPlaceHolder).dontAnimate().into(mTopIcon);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.weixin_container:
            case R.id.share_to_wechat:
                // If WeChat is missing, a message is shown and the method returns before the
                // dismissal at the end, so the card stays open.
                if(!AppInstallChecker.getInstance().isWeChatInstalled()){
                    SystemMsgService.showMessageResId(R.string.share_error_for_wechat_not_install);
                    return;
                }
                // The WeChat entry reports type 0, while the Moments entry below reports the
                // template's mType.
                ShareDialogFragment.clickReportToAmp(0, v.getId(), mShareInfoTemp.mSource, mShareInfoTemp.mPid);
                doShare(v);
                break;
            case R.id.pengyouquan_container:
            case R.id.share_to_pengyouquan:
                if(!AppInstallChecker.getInstance().isWeChatInstalled()){
                    SystemMsgService.showMessageResId(R.string.share_error_for_wechat_not_install);
                    return;
                }
                ShareDialogFragment.clickReportToAmp(mShareInfoTemp.mType, v.getId(), mShareInfoTemp.mSource, mShareInfoTemp.mPid);
                doShare(v);
                break;
            case R.id.share_to_weibo:
                if(!AppInstallChecker.getInstance().isWeiboInstalled()){
                    SystemMsgService.showMessageResId(R.string.share_error_for_weibo_not_install);
                    return;
                }
                // The overridable hook runs before the share. Unlike doShare, this call passes
                // null where doShare repeats mThumbUrl and passes mShareUrl.
                onClickShareWeiBo();
                ShareFacade.share(v.getId(), mShareInfoTemp.mTitle, mShareInfoTemp.mAbstract, mShareInfoTemp.mThumbUrl, mShareInfoTemp.mPid, mShareInfoTemp.mType, mShareInfoTemp.mCat, mShareInfoTemp.mAge, getActivity(), null, null,mShareInfoTemp.mSource);
                ShareFacade.setShareSuccessListener(mShareSuccessListener);
                break;
            case R.id.share_tv:
                dismiss();
                break;
            default:
                break;
        }
        // Reached after a share has been handed to ShareFacade and after share_tv, so the card
        // closes once a channel is chosen.
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }

    public void setResourceId(int resId) {
        this.mTopResId = resId;
    }

    public void showTitle(boolean show) {
        this.mShowTitle = show;
    }

    /**
     * The view id is passed as the channel selector. mShareSuccessListener is then registered on
     * ShareFacade, so it must be set before the click to be used.
     */
    private void doShare(View v) {
        ShareFacade.share(v.getId(), mShareInfoTemp.mTitle, mShareInfoTemp.mAbstract, mShareInfoTemp.mThumbUrl, mShareInfoTemp.mPid, mShareInfoTemp.mType, mShareInfoTemp.mCat, mShareInfoTemp.mAge, getActivity(), mShareInfoTemp.mThumbUrl, mShareInfoTemp.mShareUrl, mShareInfoTemp.mSource);
        ShareFacade.setShareSuccessListener(mShareSuccessListener);
    }

    protected ShareSuccessListener mShareSuccessListener;

    public void setShareSuccessListener(ShareSuccessListener shareSuccessListener) {
        this.mShareSuccessListener = shareSuccessListener;
    }

    //click weibo
    protected void onClickShareWeiBo(){

    }

    /**
     * Notified from both onDismiss and onCancel.
     */
    public interface OnDismissListener {
        void onDismiss();
    }
}
