/*
 * Full-screen, non-cancelable dialog that shows a course's two titles, its thumbnail and an unlock
 * illustration. Its complete and close buttons report to OnActionListener. Call setData before the
 * view is created, since initView reads the course and the interact flag once. show adds the
 * fragment only when it is not yet added, and ignores an IllegalStateException. Any click handled
 * by onClick dismisses the dialog after the listener has run.
 */
package com.alvetro.niuwa.module.unit.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.imageoptions.ImageOptionsProvider;
import com.alvetro.niuwa.logic.network.json.UnitDataTemplate;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Wechat unlock dialog
 */
public class WxUnlockDlg extends DialogFragment implements View.OnClickListener{

    private static final String TAG = WxUnlockDlg.class.getSimpleName();
    private static final String FRAGMENT_TAG = WxUnlockDlg.class.getCanonicalName();

    public static WxUnlockDlg findOrCreateFragment(FragmentManager fm) {
        WxUnlockDlg fragment = (WxUnlockDlg) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new WxUnlockDlg();
        }
        return fragment;
    }

    private View mView;
    private UnitDataTemplate.CourseData mCourse;
    private OnActionListener mOnActionListener;
    /**
     * When true, initView replaces the layout's illustration with the interactive-lesson image
     * before sizing it.
     */
    private boolean isInteract;

    public void setData(UnitDataTemplate.CourseData courseData, boolean isInteract) {
        mCourse = courseData;
        this.isInteract = isInteract;
    }

    public interface OnActionListener {
        void onComplete();
        void onCancel();
    }

    public void show(FragmentManager fm) {
        try {
            FragmentTransaction transaction = fm.beginTransaction();
            if (!isAdded()) {
                transaction.add(this, FRAGMENT_TAG);
                transaction.commitAllowingStateLoss();
            }
        } catch (IllegalStateException ise) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Cancel is switched off here, so neither back nor an outside touch closes the dialog;
        // only the two buttons do.
        getDialog().setCancelable(false);
        Window win = getDialog().getWindow();
        if (win != null) {
            // Removing the decor padding together with MATCH_PARENT makes the content fill the
            // whole screen.
            win.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams params = win.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            win.setAttributes(params);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.layout_wx_unlock, container);
        initView();
        return mView;
    }

    private void initView() {
        mView.findViewById(R.id.wl_close_dlg_btn).setOnClickListener(this);
        ImageView icon = (ImageView) mView.findViewById(R.id.icon);
        TextView chineseTxt = (TextView) mView.findViewById(R.id.chinese_txt);
        TextView engTxt = (TextView) mView.findViewById(R.id.eng_txt);

        if (mCourse != null) {
            chineseTxt.setText(mCourse.cttl);
            engTxt.setText(mCourse.ttl);

            // The thumbnail loads through the shared image loader with the course image options;
            // with no course set, the texts and icon keep their layout defaults.
            ImageLoader.getInstance().displayImage(mCourse.thmb, icon, ImageOptionsProvider.getInstance().getCourseImageOptions());
        }

        Button button = (Button) mView.findViewById(R.id.action_complete);
        button.setOnClickListener(this);

        ImageView imageView = (ImageView) mView.findViewById(R.id.unlock_image_desc);

        if(isInteract) {
            imageView.setImageResource(R.drawable.unlock_interact);
        }

        // keep the image's aspect ratio at the layout width
        Drawable drawable = imageView.getDrawable();
        int height = drawable.getIntrinsicHeight();
        int width = drawable.getIntrinsicWidth();
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // Scales the height from the layout width by the drawable's proportions. Example: a
        // 600x300 drawable at a width of 900 gives a height of 900 * 300 / 600 = 450.
        params.height = params.width * height / width;
        imageView.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.action_complete) {
            if (mOnActionListener != null) {
                mOnActionListener.onComplete();
            }
        } else if (id == R.id.wl_close_dlg_btn) {
            if (mOnActionListener != null) {
                mOnActionListener.onCancel();
            }
        }
        // Runs for every click routed here, whether or not a listener is set.
        dismissAllowingStateLoss();
    }

    public void setOnActionListener(OnActionListener onActionListener) {
        mOnActionListener = onActionListener;
    }

}
