/*
 * Shows a share prompt whose picture, colors, text and analytics events depend on an integer share
 * type, and reports a share tap or a cancel to a weakly held DialogCallback. A caller gets the
 * instance with findOrCreate, supplies data with setShareData or a parcelable argument under
 * SHARE_RESOURCE_KEY, may set a listener, and then calls show. onCreateView binds content only
 * when share data is present, and logs a 'dialog shown' event at that point. Both share targets go
 * through onShareClicked, which logs a click, dismisses the dialog, and then hands the share info
 * to onResult.
 */
package com.alvetro.niuwa.common.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.widget.RatioImageView;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.imageoptions.ImageOptionsProvider;
import com.alvetro.niuwa.logic.network.json.ShareInfoTemplate;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class ShareDialogFragment2 extends DialogFragment {
    /**
     * Arguments key read in onCreate; a parcelable stored under it replaces whatever setShareData
     * put in shareInfo.
     */
    public static final String SHARE_RESOURCE_KEY = "SHARE_RESOURCE";
    private static final String TAG = "k";
    /**
     * One tag for every instance, so findOrCreate, show and onDismiss all address the same single
     * fragment slot in a FragmentManager.
     */
    private static final String FRAGMENT_TAG = ShareDialogFragment2.class.getCanonicalName();
    private ShareInfoTemplate shareInfo;
    /**
     * Weakly held: if the caller keeps no other reference, the callback can be collected, and
     * onFinish and onResult are then silently skipped.
     */
    private WeakReference<DialogCallback> listenerRef;
    /**
     * Set only through setShareData and not written to arguments, so a fresh instance starts at 0,
     * the announcement layout.
     */
    private int shareType;
    private View rootView;

    /**
     * Returns the fragment already registered under FRAGMENT_TAG, so repeated calls reuse it; a
     * new one has no arguments and no share data until setShareData is called.
     */
    public static ShareDialogFragment2 findOrCreate(FragmentManager fragmentManager) {
        ShareDialogFragment2 fragment = (ShareDialogFragment2) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new ShareDialogFragment2();
        }
        return fragment;
    }

    public void setListener(DialogCallback dialog) {
        listenerRef = new WeakReference<>(dialog);
    }


    /**
     * Adds this fragment under FRAGMENT_TAG only when it is not yet added, so a second call does
     * nothing; a commit after the host saved its state throws IllegalStateException, which is
     * logged instead of propagated.
     */
    public void show(FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            return;
        }
        FragmentTransaction ft;
        try {
            ft = fragmentManager.beginTransaction();
            if (!isAdded()) {
                ft.add(this, FRAGMENT_TAG);
                ft.commit();
            }
        } catch (IllegalStateException ise) {
            JlglLog.logErrorWithThrowable(TAG, "ise", ise);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.FullScreenDialog);
        Bundle arg = getArguments();
        if (arg != null) {
            // Runs whenever arguments exist, even without this key, in which case getParcelable
            // returns null and the data from setShareData is lost.
            shareInfo = arg.getParcelable(SHARE_RESOURCE_KEY);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sizing is skipped when the host activity is gone or finishing, leaving the dialog as
        // created.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            int width = (int) getResources().getDimension(R.dimen.popup_width);
            // Width comes from the popup_width dimension, truncated to whole pixels by the cast;
            // height wraps the content.
            dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            // These undo the non-cancelable setup from onCreateDialog, so back press and outside
            // taps can cancel once the dialog has started.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // When this listener runs, a cancel is forwarded to onFinish; a share tap takes the other
        // path, through onShareClicked and onResult.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (listenerRef != null && listenerRef.get() != null) {
                    listenerRef.get().onFinish();
                }
            }
        });
        return dialog;
    }

    /**
     * Must happen before onCreateView; types 0 to 4 pick a layout and events in bindContent and
     * onShareClicked, while any other value keeps the inflated layout and logs nothing.
     */
    public void setShareData(ShareInfoTemplate info, int type) {
        shareInfo = info;
        shareType = type;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState) {
        // Passes container as root, so the layout is attached to it when it is non-null.
        rootView = inflater.inflate(R.layout.h5_share_dialog, container);
        // Without share data the inflated layout is returned unbound: no text, images, analytics
        // or click handling.
        if (shareInfo != null && shareInfo.data != null) {
            bindContent(rootView);
        }
        return rootView;
    }

    /**
     * Configures views per shareType, logs the matching 'dialog shown' event, then fills text and
     * wires both share targets to onShareClicked.
     */
    private void bindContent(View rootView) {
        TextView content = (TextView) rootView.findViewById(R.id.content);

        final RatioImageView shareIv = (RatioImageView) rootView.findViewById(R.id.share_iv);
        final RoundedImageView roundedShareIv = (RoundedImageView) rootView.findViewById(R.id.rounded_share_iv);
        final TextView shareTv = (TextView) rootView.findViewById(R.id.share_tv);
        final View shareToSinglePengyouquan = rootView.findViewById(R.id.share_to_single_pengyouquan);

        switch (shareType) {
        case 0:
            // Type 0 swaps the plain image for the rounded one and loads data.img into it through
            // ImageLoader with rounded image options.
            shareIv.setVisibility(View.GONE);
            roundedShareIv.setVisibility(View.VISIBLE);
            content.setTextColor(ShareDialogFragment2.this.getResources().getColor(R.color.color_default_dark_gray));
            rootView.setBackground(ShareDialogFragment2.this.getResources().getDrawable(R.drawable.round_corner_white_bg));
            ImageLoader.getInstance().displayImage(shareInfo.data.img,
                    roundedShareIv, ImageOptionsProvider.getInstance().getRoundedImageOptions());
            break;
        case 1:
            // 喜欢的听
            shareIv.setImageResource(R.drawable.popimg_bookmarked_resource);
            break;
        case 2:
            // 喜欢的看
            shareIv.setImageResource(R.drawable.popimg_bookmarked_resource);
            break;
        case 3:
            // Type 3 uses a fixed picture at ratio 0.64, a blue bottom area, a visible title and
            // the single-target share view in place of the text button.
            shareIv.setVisibility(View.VISIBLE);
            roundedShareIv.setVisibility(View.GONE);
            shareIv.setRatio(0.64f);
            rootView.findViewById(R.id.bottom_container).setBackground(
                    getResources().getDrawable(R.drawable.round_corner_blue_bg));
            shareIv.setImageResource(R.drawable.img_pop_download);

            rootView.findViewById(R.id.title).setVisibility(View.VISIBLE);

            shareToSinglePengyouquan.setVisibility(View.VISIBLE);
            shareTv.setVisibility(View.GONE);
            break;
        case 4:
            // 喜欢的话题.
            shareIv.setImageResource(R.drawable.popimg_bookmarked_topic);
            break;
        default:
        }

        // Log Event
        HashMap<String, Object> properties = new HashMap<>();
        // Event names follow the layout switch: type 0 logs the announcement's uuid and target,
        // types 1, 2 and 4 share one event told apart by Type, and type 3 has its own.
        switch (shareType) {
        case 0:
            // 公告分享.
            properties.put("ID", shareInfo.data.uuid);
            properties.put("Source URL", shareInfo.data.target);
            AmplitudeTracker.getInstance().logEventWithProperties("Announcement Dialog", properties);
            break;
        case 1:
            // 喜欢的听.
            properties.put("Type", "Listen");
            AmplitudeTracker.getInstance().logEventWithProperties("Post Fav Share Dialog", properties);
            break;
        case 2:
            // 喜欢的看.
            properties.put("Type", "Watch");
            AmplitudeTracker.getInstance().logEventWithProperties("Post Fav Share Dialog", properties);
            break;
        case 3:
            properties.put("Type", "Listen DL");
            AmplitudeTracker.getInstance().logEventWithProperties("Lock Share Dialog", properties);
            break;
        case 4:
            // 喜欢的话题.
            properties.put("Type", "Post");
            AmplitudeTracker.getInstance().logEventWithProperties("Post Fav Share Dialog", properties);
            break;
        }

        // Applied for every type, including 3, where shareTv is hidden but still gets its label
        // and click handler.
        content.setText(shareInfo.data.text);
        shareTv.setText(shareInfo.data.button);
        shareTv.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onShareClicked();
            }
        });
        shareToSinglePengyouquan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onShareClicked();
            }
        });
    }

    /**
     * Logs the click event for the current shareType, closes the dialog, then passes the same
     * shareInfo to onResult.
     */
    private void onShareClicked() {
        // Log Event
        HashMap<String, Object> properties = new HashMap<>();
        switch (shareType) {
            case 0:
                // 公告分享.
                properties.put("ID", shareInfo.data.uuid);
                properties.put("Source URL", shareInfo.data.target);
                AmplitudeTracker.getInstance().logEventWithProperties("Announcement Dialog Click", properties);
                break;
            case 1:
                // 喜欢的听.
                properties.put("Source", "Post Fav Listen");
                properties.put("Type", "Circle");
                AmplitudeTracker.getInstance().logEventWithProperties("Share Click", properties);
                break;
            case 2:
                // 喜欢的看.
                properties.put("Source", "Post Fav Watch");
                properties.put("Type", "Circle");
                AmplitudeTracker.getInstance().logEventWithProperties("Share Click", properties);
                break;
            case 3:
                properties.put("Source", "Lock Listen DL");
                properties.put("Type", "Circle");
                AmplitudeTracker.getInstance().logEventWithProperties("Share Click", properties);
                break;
            case 4:
                // 喜欢的话题.
                properties.put("Source", "Post Fav Post");
                properties.put("Type", "Circle");
                AmplitudeTracker.getInstance().logEventWithProperties("Share Click", properties);
                break;
        }

        // The state-loss variant keeps a click that arrives after the host saved its state from
        // throwing; the callback runs after dismissal is requested.
        dismissAllowingStateLoss();
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onResult(shareInfo);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            FragmentTransaction ft;
            try {
                // Any exception from the lookup or the transaction is caught and ignored, so
                // onDismiss returns normally.
                Fragment f = fm.findFragmentByTag(FRAGMENT_TAG);
                if (f != null) {
                    ft = fm.beginTransaction();
                    if (ft != null) {
                        ft.remove(f);
                    }
                }
            } catch (Exception e) {
            }
        }


        switch (shareType) {
        case 1:
            // 喜欢的听
            break;
        case 2:
            // 喜欢的看
            break;
        case 3:
            break;
        case 4:
            // 喜欢的话题
            break;
        default:
        }

    }

}
