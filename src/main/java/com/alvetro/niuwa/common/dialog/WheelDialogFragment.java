/*
 * Presents a list of strings on a wheel picker inside a dialog, and reports the chosen index, a
 * cancel and the final dismissal to a Listener. Callers fill a Builder, pass it to newInstance,
 * which packs it into the arguments bundle, and then call show. onCreate unpacks the bundle into a
 * fresh Builder kept as args, and onCreateView builds the wheel, title, optional remaining-time
 * subtitle and optional buttons from it. selectIndex is the shared state: seeded from args,
 * updated by each wheel selection and read by the confirm button. The showing flag, set by show
 * and cleared in onDismiss, stops a second show call from adding the fragment again.
 */
package com.alvetro.niuwa.common.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.common.widget.wheelview.WheelView;
import com.alvetro.niuwa.logic.timelimit.VideoTimeControl;

import java.util.ArrayList;
import java.util.List;

/**
 * 必须通过builder构造
 */
public class WheelDialogFragment extends DialogFragment {
    /**
     * Keys written by newInstance and read back in onCreate; the remaining-time value uses the
     * literal key remaining_time instead of a constant.
     */
    public static final String KEY_HAS_BUTTONS = "HAS_BUTTONS";
    public static final String KEY_TITLE = "TITLE";
    public static final String KEY_SUBTITLE = "SUBTITLE";
    public static final String KEY_DATA_SOURCE = "DATA_SOURCE";
    public static final String KEY_SELECT_INDEX = "INT_SELECT_INDEX";
    public static final String KEY_GRAVITY = "GRAVITY";
    private static final String TAG = "l";
    private static final String KEY_SHOW_TOP_TITLES = "KEY_SHOW_TOP_TITLES";
    /**
     * Shared tag, so findFragment returns the one instance registered under it and newInstance
     * reuses that instance.
     */
    private static final String FRAGMENT_TAG = WheelDialogFragment.class.getCanonicalName();

    private TextView titleView, subtitleView;
    private ViewGroup wheelContainer, buttonGroup;
    private Button confirmButton, cancelButton;
    private WheelView wheelView;


    /**
     * Options rebuilt from arguments in onCreate; every view-building step reads from here, not
     * from the caller's Builder.
     */
    private Builder args;
    // 是否正在显示
    private boolean showing = false;
    /**
     * Zero-based index reported on confirm; it starts at the builder's select index and changes
     * only when the wheel reports a selection.
     */
    private int selectIndex;
    private Listener listener;


    /**
     * Both buttons notify the listener first and then dismiss. dismissSafely does not trigger
     * onCancel, so the listener's onCancel fires once per cancel click.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks from any other view id fall through with no effect.
            switch (v.getId()) {
                case R.id.btn_cancel:
                    if (listener != null) {
                        listener.onCancel();
                    }
                    dismissSafely();
                    break;
                case R.id.btn_confirm:
                    if (listener != null) {
                        listener.onItemSelected(selectIndex);
                    }
                    dismissSafely();
                    break;
            }
        }
    };

    /**
     * 根据FragmentManager获取WheelDialogFragment的实例
     *
     * @param fragmentManager {@link FragmentManager}
     * @return 实例（可能为空）
     */
    @Nullable
    public static WheelDialogFragment findFragment(@NonNull FragmentManager fragmentManager) {
        // The cast assumes that any fragment under this tag is a WheelDialogFragment; returns null
        // when none is registered.
        return (WheelDialogFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
    }

    /**
     * 创建实例
     * <p>
     * 先调用
     *
     * @param fm @see {@link FragmentManager}
     */
    public static WheelDialogFragment newInstance(@NonNull FragmentManager fm, @NonNull Builder builder) {
        // An existing fragment is returned unchanged and the given builder is ignored, so new
        // options only take effect once nothing is registered under the tag.
        WheelDialogFragment fragment = findFragment(fm);
        if (fragment == null) {
            fragment = new WheelDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean(KEY_HAS_BUTTONS, builder.isHasButtons());
            bundle.putString(KEY_TITLE, builder.getTitle());
            bundle.putString(KEY_SUBTITLE, builder.getSubtitle());
            // Copies the list into an ArrayList for the bundle, so the builder's data source must
            // be non-null, and later changes to it do not reach the dialog.
            bundle.putStringArrayList(KEY_DATA_SOURCE, new ArrayList<>(builder.getDataSource()));
            bundle.putInt(KEY_SELECT_INDEX, builder.getSelectIndex());
            bundle.putInt(KEY_GRAVITY, builder.getGravity());
            bundle.putString("remaining_time",builder.getRemainingTime());
            bundle.putBoolean(KEY_SHOW_TOP_TITLES, builder.isShowTopTitles());
            fragment.setArguments(bundle);
        }
        return fragment;
    }


    /**
     * 显示对话框
     * <p>
     * 请在newInstance之后，必须通过FragmentManager对象调用
     */
    public void show(@NonNull FragmentManager fm) {
        // A transaction is begun on every call but committed only when not already showing or
        // added; if commit throws, showing stays false so a later call can retry.
        try {
            FragmentTransaction ft = fm.beginTransaction();
            if (!showing && !isAdded()) {
                ft.add(this, FRAGMENT_TAG);
                ft.commit();
            }
            showing = true;
        } catch (IllegalStateException e) {
            JlglLog.logErrorWithThrowable(TAG, "IllegalStateException", e);
        }
    }

    /**
     * 安全地关闭
     */
    public void dismissSafely() {
        // Does nothing if the fragment was never added or is already removed, and tolerates a host
        // whose state is saved.
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.FullScreenDialog);

        // getArguments is null for an instance not made by newInstance, and the chained reads
        // below then throw NullPointerException.
        Bundle bundle = getArguments();

        //根据bundle获取参数
        args = new Builder()
                .setDataSource(bundle.getStringArrayList(KEY_DATA_SOURCE))
                .setTitle(bundle.getString(KEY_TITLE))
                .setSubtitle(bundle.getString(KEY_SUBTITLE))
                .setHasButtons(bundle.getBoolean(KEY_HAS_BUTTONS, false))
                .setSelectIndex(bundle.getInt(KEY_SELECT_INDEX, 0))
                .setGravity(bundle.getInt(KEY_GRAVITY, Gravity.CENTER))
                .setRemainingTime(bundle.getString("remaining_time"))
                .setShowTopTitles(bundle.getBoolean(KEY_SHOW_TOP_TITLES));
        // Seeds the confirm result, so confirming without touching the wheel reports the builder's
        // select index.
        selectIndex = args.getSelectIndex();
    }

    @Override
    public void onStart() {
        super.onStart();

        // 屏幕宽度的十分之九
        int width = DeviceUtil.getScreenWidth() * 9 / 10;
        Dialog dialog = getDialog();

        if (dialog == null) return;

        Window window = dialog.getWindow();

        if (window == null) return;

        // 配置dialog窗口的大小、位置
        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Builder gravity, Gravity.CENTER unless set.
        window.setGravity(args.getGravity());
        dialog.setCanceledOnTouchOutside(true);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // 设置动画效果
        dialog.getWindow().getAttributes().windowAnimations = R.style.FullScreenExpandCollapseTransDialogStyle;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.layout_wheelview_dialog, container, false);

        wheelContainer = (LinearLayout) contentView.findViewById(R.id.content);
        confirmButton = (Button) contentView.findViewById(R.id.btn_confirm);
        cancelButton = (Button) contentView.findViewById(R.id.btn_cancel);
        buttonGroup = (ViewGroup) contentView.findViewById(R.id.btn_group);
        titleView = (TextView) contentView.findViewById(R.id.title);
        subtitleView = (TextView) contentView.findViewById(R.id.subtitle);

        // The wheel is created in code with offset 1 and fills the content container.
        wheelView = new WheelView(getActivity());
        wheelView.setOffset(1);
        wheelContainer.addView(wheelView, new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        wheelView.setItems(args.getDataSource());
        // The initial selection is applied 500 ms later through the container's message queue;
        // until then selectIndex keeps the value set in onCreate.
        wheelContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                wheelView.setSelection(args.getSelectIndex());
            }
        }, 500L);
        wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                // selectedIndex from 1
                selectIndex = selectedIndex - 1;
            }
        });

        // The subtitle shows only when the time limit is on and showTopTitles is set;
        // remainingTime is concatenated as is, so null appears as the text null.
        if (VideoTimeControl.getInstance().isLimitOn() && args.isShowTopTitles()){
            subtitleView.setText("剩余时间"+args.getRemainingTime()+"分钟");
        }else {
            subtitleView.setVisibility(View.GONE);
        }

        // A null or empty title hides the title view.
        if (TextUtils.isEmpty(args.getTitle())) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(args.getTitle());
        }

        // Without buttons, onItemSelected is never called. Only onCancel and onDismiss reach the
        // listener.
        if (args.isHasButtons()) {
            buttonGroup.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(buttonClickListener);
            confirmButton.setOnClickListener(buttonClickListener);
        } else {
            buttonGroup.setVisibility(View.GONE);
        }

        return contentView;
    }


    public void setListener(Listener listener) {
        this.listener = listener;
    }

    // 以取消处理
    @Override
    public void onCancel(DialogInterface dialog) {
        // Back key or outside touch arrives here. The listener hears onCancel before the dismiss.
        if (listener != null) {
            listener.onCancel();
        }
        dismissSafely();
    }

    /**
     * 最后调用
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (listener != null) {
            listener.onDismiss();
        }

        // Resetting this lets a later show call add the fragment again.
        showing = false;
    }

    /**
     * True from a successful show until onDismiss, whether or not the window is visible yet.
     */
    public boolean isShowing() {
        return showing;
    }

    /**
     * Adds 1, the inverse of the subtraction in onSelected, e.g. selectItem(2) calls
     * setSelection(3); ignored before onCreateView has built the wheel.
     */
    public void selectItem(int index) {
        if (wheelView != null) {
            wheelView.setSelection(index + 1);
        }
    }

    /**
     * 各种条件构造产生dialog
     */
    public static class Builder {
        private String title;
        private String subtitle;
        /**
         * Held by reference until newInstance copies it, and must be non-null by then.
         */
        private List<String> dataSource;
        // 是否显示按钮，包括取消和确定
        private boolean hasButtons;
        // 选中项的index
        private int selectIndex;
        /**
         * Inserted verbatim into the subtitle when showTopTitles is set and the time limit is on.
         */
        private String remainingTime;
        /**
         * Gates the subtitle together with the time-limit flag from VideoTimeControl.
         */
        private boolean showTopTitles;
        /**
         * Keeps the dialog centered when setGravity is never called; onCreate falls back to CENTER
         * as well.
         */
        private int gravity = Gravity.CENTER;



        public String getTitle() {
            return title;
        }

        // 标题
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public String getSubtitle() { return subtitle; }

        // 副标题
        public Builder setSubtitle(String s) {
            this.subtitle = s;
            return this;
        }



        public List<String> getDataSource() {
            return dataSource;
        }

        public Builder setDataSource(List<String> dataSource) {
            this.dataSource = dataSource;
            return this;
        }

        public boolean isHasButtons() {
            return hasButtons;
        }

        public Builder setHasButtons(boolean hasButtons) {
            this.hasButtons = hasButtons;
            return this;
        }

        public int getSelectIndex() {
            return selectIndex;
        }

        public Builder setSelectIndex(int selectIndex) {
            this.selectIndex = selectIndex;
            return this;
        }

        public int getGravity() {
            return gravity;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public String getRemainingTime() {
            return remainingTime;
        }

        public Builder setRemainingTime(String remainingTime) {
            this.remainingTime = remainingTime;
            return this;
        }


        public boolean isShowTopTitles() {
            return showTopTitles;
        }

        public Builder setShowTopTitles(boolean showTopTitles) {
            this.showTopTitles = showTopTitles;
            return this;
        }
    }


    /**
     * A cancel gives onCancel then onDismiss. A confirm gives onItemSelected then onDismiss.
     */
    public interface Listener {
        // 点击外部、返回键或取消按钮等情况
        void onCancel();

        // 点击确定按钮
        void onItemSelected(int index);

        // 消失时
        void onDismiss();
    }
}
