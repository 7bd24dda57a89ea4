/*
 * Action sheet for one baby: open the naming web page, edit the baby, make it the current baby, or
 * cancel. Before show, the caller supplies the baby's fields through setData and a
 * SwitchBabyClickedListener; onSaveInstanceState and onCreate carry the fields across recreation.
 * initUI fills in the nickname and shows the switch row only when the account has more than one
 * baby and this one is not the current baby. Every click runs its action and then dismisses.
 * Editing and switching are handed to the listener rather than done here.
 */
package com.alvetro.niuwa.module.settings.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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
import android.view.WindowManager;
import android.widget.TextView;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.config.AppConfig;
import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.module.forum.detail.ForumSortingDlg;
import com.alvetro.niuwa.module.webview.InternalWebActivity;

public class BabySwitchDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Both tags come from ForumSortingDlg's class, and findOrCreateFragment and show use the same
     * one for lookup and add.
     */
    private static final String TAG = ForumSortingDlg.class.getSimpleName();
    private static final String FRAGMENT_TAG = ForumSortingDlg.class.getCanonicalName();
    private boolean isShowing = false;
    private String bid;
    private String nick;
    private String bd;
    private String ava;
    private String gender;
    private int index;
    private LayoutInflater mInflater;
    /**
     * The listener is not saved. A dialog recreated by the manager has no listener until
     * setClickSwitchBabyListener is called again, and until then the edit and switch buttons only
     * dismiss.
     */
    private SettingPageFragment.SwitchBabyClickedListener listener;

    public static BabySwitchDialog findOrCreateFragment(FragmentManager fm) {
        BabySwitchDialog frag = (BabySwitchDialog) fm.findFragmentByTag(FRAGMENT_TAG);
        return frag == null ? new BabySwitchDialog() : frag;
    }

    /**
     * Values are kept in fields, not in arguments; they are saved with the instance state so a
     * fragment recreated by the manager gets them back.
     */
    public void setData(String bid, String nick, String bd, String ava, String gender, int index) {
        this.bid = bid;
        this.nick = nick;
        this.bd = bd;
        this.ava = ava;
        this.index = index;
        this.gender = gender;
    }

    public void setClickSwitchBabyListener(SettingPageFragment.SwitchBabyClickedListener l) {
        listener = l;
    }

    public void show(FragmentManager fm) {
        try {
            FragmentTransaction trans = fm.beginTransaction();
            // isShowing covers the time before the asynchronous commit, when isAdded is still
            // false, so a double call adds a single fragment; onDismiss resets it.
            if (!isShowing && !isAdded()) {
                trans.add(this, FRAGMENT_TAG);
                trans.commitAllowingStateLoss();
            }
            isShowing = true;
        } catch (IllegalStateException e) {
            JlglLog.logErrorWithThrowable(TAG, "ise", e);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        isShowing = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FullScreenDialog);
        // This runs only on recreation, because a fresh instance already holds the values given to
        // setData before show. A missing key gives a null string or an index of 0.
        if (savedInstanceState != null) {
            bid = savedInstanceState.getString("bid");
            nick = savedInstanceState.getString("nick");
            bd = savedInstanceState.getString("bd");
            ava = savedInstanceState.getString("ava");
            gender = savedInstanceState.getString("gender");
            index = savedInstanceState.getInt("index");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("bid", bid);
        outState.putString("nick", nick);
        outState.putString("bd", bd);
        outState.putString("ava", ava);
        outState.putString("gender", gender);
        outState.putInt("index", index);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Nine tenths of the screen width, multiplied before dividing: for 1080 px, 9720 / 10 =
        // 972 px.
        int dialogWidth = DeviceUtil.getScreenWidth() * 9 / 10;
        int dialogHeight = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
        getDialog().getWindow().setGravity(Gravity.CENTER);
        getDialog().setCanceledOnTouchOutside(true);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mInflater = inflater;
        View layout = mInflater.inflate(R.layout.baby_switch_dialog_layout, container);
        initUI(layout);
        return layout;
    }

    private void initUI(View layout) {
        TextView mName = (TextView) layout.findViewById(R.id.name_for_baby);
        mName.setOnClickListener(this);
        ((TextView)layout.findViewById(R.id.modify_personal_tv)).setText(nick);
        TextView mModify = (TextView) layout.findViewById(R.id.modify_baby);
        mModify.setOnClickListener(this);
        TextView mSetAsCurrent = (TextView) layout.findViewById(R.id.set_as_current_baby);
        UserManager um = UserManager.getInstance();
        // Switching only makes sense with several babies and when this one is not the current one
        boolean shouldShow = um.getBabyCount() > 1 && bid != null && !bid.equals(um.getCurrentBabyId());
        mSetAsCurrent.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
        mSetAsCurrent.setOnClickListener(this);
        // The divider follows the same flag, so no stray separator remains when the switch row is
        // gone.
        layout.findViewById(R.id.divider_3).setVisibility(shouldShow ? View.VISIBLE : View.GONE);
        layout.findViewById(R.id.cancel_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each branch, including cancel, which has no action of its own, falls through to the
        // dismiss at the end.
        switch(view.getId()) {
            case R.id.name_for_baby:
                // crashReportEnabled (the development build) selects the development host; the baby id goes in as the naming_bid
                // query parameter, which Uri.Builder encodes.
                Uri uri = Uri.parse("https://" + (AppConfig.crashReportEnabled ? "dev." : "")
                        + "kidsapp.example/babyname.html");
                Uri.Builder b = uri.buildUpon();
                b.appendQueryParameter("naming_bid", bid);
                String targetUrl = b.toString();
                // The URL is built in any case, but the event is logged and the page opened only
                // while the fragment is added, since getContext is null after detach.
                if (isAdded()) {
                    AmplitudeTracker.getInstance().logEvent("Baby Nickname View");
                    Intent iweb = new Intent(getContext(), InternalWebActivity.class);
                    iweb.putExtra("key_url", targetUrl);
                    startActivity(iweb);
                }
                break;
            case R.id.modify_baby:
                if (listener != null) {
                    // The listener receives every setData value except index.
                    listener.onClickModifyBaby(bid, nick, bd, ava, gender);
                }
                break;
            case R.id.set_as_current_baby:
                if (listener != null) {
                    // Only the id is passed, and this button is reachable only when initUI's
                    // condition made it visible.
                    listener.onClickSwitchBaby(bid);
                }
                break;
            case R.id.cancel_btn:
                break;
        }
        // The state-loss variant avoids an exception when the click arrives after the host has
        // saved its state.
        dismissAllowingStateLoss();
    }
}
