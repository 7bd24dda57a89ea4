/*
 * Dialog that lets the user share a finished story to WeChat, with a separate QQ branch in
 * onClick. The caller gets an instance from findOrCreateFragment, fills the share payload with
 * setData, and adds it with show. onCreateDialog and onStart shape the window, and onCreateView
 * hooks the share buttons to onClick. onClick checks that the target app is installed, passes the
 * payload to ShareFacade with the clicked view id, and dismisses; if the app is missing, a message
 * is shown and the dialog stays open. Every dismissal is forwarded to the optional
 * OnDismissListener.
 */
package com.alvetro.niuwa.module.story.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.AppInstallChecker;
import com.alvetro.niuwa.logic.share.ShareFacade;
import com.alvetro.niuwa.module.share.ShareDialogFragment;
import com.alvetro.niuwa.services.SystemMsgService;

public class StoryCompleteShareFragment extends DialogFragment implements View.OnClickListener {
  public static final String TAG = StoryCompleteShareFragment.class.getSimpleName();

  private OnDismissListener mOnDismissListener;

  /**
   * Share payload copied in by setData and read only in onClick. The fields stay null or 0 if
   * setData is never called.
   */
  private String mThumbUrl;
  private String mTitle;
  private String mAbstract;
  private String mPid;
  private int mType;
  private String mAge;
  private String mCat;

  /**
   * Looks the fragment up by FRAGMENT_TAG first, so a dialog that is already shown is reused
   * instead of a second copy being stacked.
   */
  public static StoryCompleteShareFragment findOrCreateFragment(FragmentManager fragmentManager) {
    StoryCompleteShareFragment fragment =
        (StoryCompleteShareFragment)fragmentManager.findFragmentByTag(FRAGMENT_TAG);
    if (fragment == null) {
      fragment = new StoryCompleteShareFragment();
    }
    return fragment;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
  }

  /**
   * Returns this so the call can be chained between findOrCreateFragment and show.
   */
  public StoryCompleteShareFragment setData (String thumbUrl, String title, String abs, String id, int type, String age, String cat) {
    mThumbUrl = thumbUrl;
    mTitle = title;
    mAbstract = abs;
    mPid = id;
    mType = type;
    mAge = age;
    mCat = cat;
    return this;
  }

  public interface OnDismissListener {
    void onDismiss();
  }

  public void setOnDismissListener(OnDismissListener listener) {
    mOnDismissListener = listener;
  }

  /**
   * A null manager is ignored. The fragment is added only if it is not already added, so calling
   * show twice does nothing the second time. commitAllowingStateLoss lets the commit go through
   * after the activity has saved its state, and any IllegalStateException still raised is logged
   * and swallowed.
   */
  public void show(FragmentManager manager) {
    if (manager == null) {
      return;
    }

    try {
      FragmentTransaction t = manager.beginTransaction();
      if (!isAdded()) {
        t.add(this, FRAGMENT_TAG);
        t.commitAllowingStateLoss();
      }
    } catch(IllegalStateException ise) {
      JlglLog.logErrorWithThrowable(TAG, "ise", ise);
    }
  }

  @NonNull @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // setStyle must run before super.onCreateDialog, which builds the dialog from the style and
    // theme set here.
    setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FullScreenDialog);
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    dialog.setCancelable(true);
    dialog.setCanceledOnTouchOutside(true);
    Window window = dialog.getWindow();
    WindowManager.LayoutParams params = window.getAttributes();
    // Writes the animation style into the window's own attribute object, which sets the open and
    // close animation.
    params.windowAnimations = R.style.FullScreenExpandCollapseTransDialogStyle;
    return dialog;
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    // Runs on every dismissal, whether from back, an outside tap or the dismiss after a share.
    if (mOnDismissListener != null) {
      mOnDismissListener.onDismiss();
    }
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    super.onCancel(dialog);
  }

  @Override
  public void onStart() {
    super.onStart();
    // Sizing is done in onStart because the dialog window exists by then. The width comes from a
    // dimension resource and the height wraps the content.
    int width = (int)getResources().getDimension(R.dimen.popup_width);
    Dialog dialog = getDialog();
    Window window = dialog.getWindow();
    window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
    window.setGravity(Gravity.CENTER);

  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View mRootView = inflater.inflate(R.layout.layout_story_complete_share, container, false);
    View.OnClickListener listen = this;
    // Only these two buttons get this listener, and both take the WeChat branch in onClick.
    mRootView.findViewById(R.id.share_to_pengyouquan).setOnClickListener(listen);
    mRootView.findViewById(R.id.share_to_wechat).setOnClickListener(listen);

    return mRootView;
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.share_to_pengyouquan:
      case R.id.share_to_wechat:
        if (AppInstallChecker.getInstance().isWeChatInstalled()) {
          ShareDialogFragment.clickReportToAmp(0, v.getId(), "read complete", mPid);
          // The clicked view id is passed on to ShareFacade, so one branch serves both WeChat
          // buttons.
          ShareFacade.share(v.getId(), mTitle, mAbstract, mThumbUrl, mPid, mType, mCat, mAge, getActivity(), null, null, "read complete");
        } else {
          SystemMsgService.showMessageResId(R.string.share_error_for_wechat_not_install);
          // Returning here skips the dismissal below, so the dialog stays open behind the message.
          return;
        }
        break;
      case R.id.share_to_qzone:
        if (AppInstallChecker.getInstance().isQQInstalled()) {
          ShareFacade.share(v.getId(), mTitle, mAbstract, mThumbUrl, mPid, mType, mCat, mAge, getActivity(), null, null, "read complete");
        } else {
          SystemMsgService.showMessageResId(R.string.share_error_for_qq_not_installed);
          return;
        }
        break;
      default:
    }

    // The isAdded check skips the dismiss when the fragment is already removed. The
    // allowing-state-loss variant avoids an exception once state has been saved.
    if (isAdded()) {
      dismissAllowingStateLoss();
    }

  }

  public static final String FRAGMENT_TAG = StoryCompleteShareFragment.class.getCanonicalName();

}
