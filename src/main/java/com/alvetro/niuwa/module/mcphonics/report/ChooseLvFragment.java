/*
 * A bottom sheet dialog that lists level names for the user to pick from. The "typ" argument
 * chooses between a five-entry MC list and a four-entry phonics list, and the "index" argument
 * highlights the current pick. Callers get an instance through findOrCreateFragment and display it
 * through show, which keeps an isShowing flag so the dialog is not added twice. Tapping a row
 * passes its position to the OnItemClickListener and dismisses the dialog, while the cancel button
 * only dismisses it.
 */
package com.alvetro.niuwa.module.mcphonics.report;

import android.app.Dialog;
import android.content.Context;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.DeviceUtil;

/**
 * 分级--选择level等级
 */
public class ChooseLvFragment extends DialogFragment implements View.OnClickListener {

    public static final String TAG = "ChooseLvFragment";
    /**
     * This tag is used both to find an existing instance and to add a new one, so there is at most
     * one instance per FragmentManager that findOrCreateFragment can reuse.
     */
    public static final String FRAGMENT_TAG = ChooseLvFragment.class.getCanonicalName();
    private OnItemClickListener mOnItemClickListener;

    /**
     * Row positions map straight onto these arrays. The index given to the listener and the
     * "index" argument both point into the array chosen by type.
     */
    private static final String[] LV_MC_NAMES = new String[]{
            "种子路线0-1岁", "萌芽路线1-3岁", "主线课程 Lv1", "主线课程 Lv2", "主线课程 Lv3"};
    private static final String[] LV_PH_NAMES = new String[]{
            "自然拼读 Lv1", "自然拼读 Lv2", "自然拼读 Lv3", "自然拼读 Lv4"};

    @BindView(R.id.share_cancel)
    TextView shareCancel;
    @BindView(R.id.listView)
    ListView listView;


    /**
     * Reuses a fragment already added under FRAGMENT_TAG, and otherwise returns a new one with no
     * arguments, which shows the phonics list with nothing highlighted.
     */
    public static ChooseLvFragment findOrCreateFragment(FragmentManager fragmentManager) {
        ChooseLvFragment chooseDialogFragment = (ChooseLvFragment) fragmentManager
                .findFragmentByTag(FRAGMENT_TAG);
        if (chooseDialogFragment == null) {
            chooseDialogFragment = new ChooseLvFragment();
        }
        return chooseDialogFragment;
    }


    public interface OnLevelClickListener {
        void onCloseClick();

        void onItemClick(int index);
    }

    private View mRootView;
    private Unbinder bind;
    private String type;
    /**
     * -1 highlights no row. If arguments are present but carry no "index", Bundle.getInt returns
     * 0, so the first row is highlighted.
     */
    private int index = -1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            type = getArguments().getString("typ");
            index = getArguments().getInt("index");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // setStyle runs before super.onCreateDialog so that the dialog is built with the
        // full-screen theme.
        setStyle(STYLE_NO_TITLE, R.style.FullScreenDialog);
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().getAttributes().windowAnimations = R.style.FullScreenBottomUpTransDialogStyle;
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs in onStart, once the dialog window exists. It stretches the window to screen width
        // with content height and pins it to the bottom.
        int width = DeviceUtil.getScreenWidth();
        Window window = getDialog().getWindow();
        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
    }

    private boolean isShowing;

    /**
     * isAdded stays false until the transaction actually runs, so isShowing blocks a second add
     * from rapid repeated calls. commitAllowingStateLoss avoids the exception after state is
     * saved, and any remaining IllegalStateException is only logged.
     */
    public void show(FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            return;
        }
        try {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (!isShowing && !isAdded()) {
                transaction.add(this, FRAGMENT_TAG);
                transaction.commitAllowingStateLoss();
            }
            isShowing = true;
        } catch (IllegalStateException e) {
            JlglLog.logErrorWithThrowable(TAG, "ise", e);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clearing the flag lets a later show add the dialog again.
        isShowing = false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.layout_choose_lv, container, false);

        bind = ButterKnife.bind(this, mRootView);
        init();
        return mRootView;
    }


    private void init() {

        // Any type other than "mc", including null, selects the phonics names.
        NameListAdapter adapter = new NameListAdapter(getActivity(), "mc".equals(type) ? LV_MC_NAMES : LV_PH_NAMES);
        listView.setAdapter(adapter);
        shareCancel.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener is optional. Either way, the dialog is dismissed after a row is
                // tapped.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position);
                }
                dismissAllowingStateLoss();
            }
        });


    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public void onClick(View v) {
        // The isAdded check skips dismissing a dialog that is no longer attached.
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound views, which were set in onCreateView.
        bind.unbind();
    }

    class NameListAdapter extends BaseAdapter {
        private Context context;
        private String[] names;

        public NameListAdapter(Context context, String[] names) {
            this.context = context;
            this.names = names;
        }

        @Override
        public int getCount() {
            return names.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A fresh row is inflated on every call and convertView is ignored, so no old text
            // colour or selected state carries over.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_lv, null);
            TextView textView = (TextView) convertView.findViewById(R.id.text);
            textView.setText(names[position]);
            // The highlighted row gets green text and the selected state, and all other rows get
            // dark grey text.
            if (position == index) {
                textView.setTextColor(context.getResources().getColor(R.color.color_default_green));
            } else {
                textView.setTextColor(context.getResources().getColor(R.color.color_default_dark_gray));
            }
            textView.setSelected(position == index);
            return convertView;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int index);
    }

}
