/*
 * Shows a full-screen share panel as a fragment over the activity content. A caller gets an
 * instance with findOrCreateFragment, fills the share fields through setData, can set a dismiss
 * listener, and then calls show. Tapping the share target checks that WeChat is installed, reports
 * the click, and passes the stored fields to ShareFacade. Any tap that gets past the install check
 * pops the fragment off the back stack and notifies the dismiss listener.
 */
package com.alvetro.niuwa.module.NewRoadMap;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.AppInstallChecker;
import com.alvetro.niuwa.common.util.FragmentUtils;
import com.alvetro.niuwa.logic.share.ShareFacade;
import com.alvetro.niuwa.module.course.main.lisetners.ShareSuccessListener;
import com.alvetro.niuwa.module.share.ShareDialogFragment;
import com.alvetro.niuwa.services.SystemMsgService;

public class PurchaseShareFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = PurchaseShareFragment.class.getSimpleName();
    public static final String FRAGMENT_TAG = PurchaseShareFragment.class.getCanonicalName();

    private String mThumbUrl;
    private String mTitle;
    private String mAbstract;
    private String mPid;
    private int mType;
    private String mAge;
    private String mCat;
    private String mShareUrl;
    private String mSource;

    protected ShareSuccessListener mShareSuccessListener;

    private OnDismissListener mOnDismissListener;

    /**
     * Returns the instance already registered under FRAGMENT_TAG if there is one, so repeated
     * calls do not stack a second panel. Otherwise it returns a new, unattached fragment whose
     * fields stay empty until setData.
     */
    public static PurchaseShareFragment findOrCreateFragment(FragmentManager manager) {

        PurchaseShareFragment fragment = (PurchaseShareFragment) manager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new PurchaseShareFragment();
        }
        return fragment;
    }

    /**
     * Returns this so the call can be chained with show. The values are kept only in fields, not
     * in arguments, so a fragment the system recreates starts with them unset.
     */
    public PurchaseShareFragment setData(String shareUrl, String thumbUrl, String title, String abstrac, String pid, int type, String age, String cat, String source) {
        this.mThumbUrl = thumbUrl;
        this.mTitle = title;
        this.mAbstract = abstrac;
        this.mPid = pid;
        this.mType = type;
        this.mAge = age;
        this.mCat = cat;
        this.mShareUrl = shareUrl;
        this.mSource = source;
        return this;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    /**
     * A null manager is ignored and nothing is shown.
     */
    public void show(FragmentManager manager) {
        if (manager == null) {
            return;
        }
        try {
            FragmentTransaction fragmentTransaction = manager.beginTransaction();
            // Skipping the add when the fragment is already attached stops a reused instance from
            // being added twice.
            if (!this.isAdded()) {
                fragmentTransaction.add(android.R.id.content, this, FRAGMENT_TAG);
                fragmentTransaction.addToBackStack(FRAGMENT_TAG);
                // Allowing state loss lets show run after the activity has saved its state. In
                // that case the transaction may be dropped on restore rather than throwing.
                fragmentTransaction.commitAllowingStateLoss();
            }
        } catch (IllegalStateException ise) {
            JlglLog.logErrorWithThrowable(TAG, "ise", ise);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_purchase_share, container, false);
        View line1 = view.findViewById(R.id.share_to_wechat);
        line1.setOnClickListener(this);
        View close = view.findViewById(R.id.back_btn);
        close.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.share_to_wechat) {
            // Without WeChat, a message is shown and the method returns before the dismiss step,
            // so the panel stays open.
            if (!AppInstallChecker.getInstance().isWeChatInstalled()) {
                SystemMsgService.showMessageResId(R.string.share_error_for_wechat_not_install);
                return;
            }
            ShareDialogFragment.clickReportToAmp(0, v.getId(), mSource, mPid);
            doShare(v);
        }

        // This is reached for the close button and after a share. The isAdded check avoids popping
        // a fragment that is no longer attached.
        if (isAdded()) {
            FragmentUtils.popBackStack(this);
            if (mOnDismissListener != null) {
                mOnDismissListener.onDismiss();
            }
        }
    }

    private void doShare(View v) {
        ShareFacade.share(v.getId(), mTitle, mAbstract, mThumbUrl, mPid, mType, mCat, mAge, getActivity(), mThumbUrl, mShareUrl, mSource);
    }


    public void setShareSuccessListener(ShareSuccessListener mShareSuccessListener) {
        this.mShareSuccessListener = mShareSuccessListener;
    }

    public interface OnDismissListener {
        void onDismiss();
    }
}
