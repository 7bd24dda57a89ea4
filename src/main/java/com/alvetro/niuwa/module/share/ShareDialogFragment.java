/*
 * Shows a centered share dialog whose content is set through setters (title, abstract, thumbnail,
 * ids, a bitmask of enabled channels, an optional circle image URL and QR text) before show adds
 * it under one fixed tag. ShareItemAdapter builds a grid with one cell per set bit of switcher,
 * and onCreateView hides or shows the fixed channel buttons by the same bits. A tap logs a "Share
 * Click" event to Amplitude, checks that the target app is installed, passes the fields to
 * ShareFacade or SinaWeiboShareActivity, then dismisses. Saving loads the circle image with Glide,
 * draws a QR code onto it and writes it to disk on io threads, then has the media scanner index
 * the file. Rx work goes into mSubscriptions, which onDestroy unsubscribes.
 */
package com.alvetro.niuwa.module.share;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.net.Uri;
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
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.AppInstallChecker;
import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.common.util.FileUtils;
import com.alvetro.niuwa.common.util.RxUtils;
import com.alvetro.niuwa.common.util.StringUtils;
import com.alvetro.niuwa.common.util.misc.QrCodeGenerator;
import com.alvetro.niuwa.common.util.storage.StorageDirs;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.permission.PermissionUtilsKt;
import com.alvetro.niuwa.logic.share.ShareFacade;
import com.alvetro.niuwa.logic.share.ShareImageTask;
import com.alvetro.niuwa.module.course.main.fragment.CourseCompleteShareFragment;
import com.alvetro.niuwa.module.course.main.lisetners.ShareSuccessListener;
import com.alvetro.niuwa.services.SystemMsgService;
import com.yanzhenjie.permission.Action;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ShareDialogFragment extends DialogFragment {
    private int mType;
    private String mThmbUrl;
    private String mTitle;
    private String mAbst;
    private String mPid;
    private String mAge;
    private String mCat;
    private String mSource;
    /**
     * Image URL used in two places: ShareImageTask builds the moments share image from it in the
     * "circleImg" case, and doSave downloads it. Its QR text is mQrcodeInner, set together with it
     * in setCircle.
     */
    private String mCircle;
    private String mQrcodeInner;
    private String mShareUrl;
    private String mShareThmbUrl;
    private String mContentType;
    private String mUnit;
    private String mCheckInButton;
    private ShareSuccessListener mShareListener;
    private CompositeSubscription mSubscriptions = new CompositeSubscription();
    private GridView mShareGroup;
    private CourseCompleteShareFragment.OnDismissListener dismissListener;
    private static final String TAG = "ShareDialogFragment";
    /**
     * Set by show and cleared in onDismiss, so repeated show calls while the dialog is up do not
     * add a second transaction.
     */
    private boolean isShowing = false;
    /**
     * Channel bitmask read with getBitValue and by the adapter. The default 0x3F sets bits 0 to 5,
     * so six grid cells appear, and the seventh entry (save image) needs bit 6.
     */
    private long switcher = 0x3F;

    public static void clickReportToAmp(int type, int viewId, String source, String pid) {
        clickReportToAmp(type, viewId, source, pid, null, null);
    }

    /**
     * Builds the event properties step by step: ID only when pid is non-empty, Type from the
     * tapped view id, Source always (even when null), Unit and CheckInButton only when non-empty.
     * For example, viewId share_to_qq with source "course" and empty pid, unit and from gives
     * {Type: "QQ", Source: "course"}. An id outside the six cases adds no Type.
     */
    public static void clickReportToAmp(int type, int viewId, String source, String pid, String unit, String from) {
        Map<String, Object> args = new HashMap<>();
        if (!TextUtils.isEmpty(pid)) {
            args.put("ID", pid);
        }
        switch (viewId) {
            case R.id.outer_browser_open:
                args.put("Type", TYPE_ARRAY.TYPE_BROWSER);
                break;
            case R.id.share_to_pengyouquan:
                args.put("Type", TYPE_ARRAY.TYPE_CIRCLE);
                break;
            case R.id.share_to_qq:
                args.put("Type", TYPE_ARRAY.TYPE_QQ);
                break;
            case R.id.share_to_wechat:
                args.put("Type", TYPE_ARRAY.TYPE_FRIEND);
                break;
            case R.id.share_to_weibo:
                args.put("Type", TYPE_ARRAY.TYPE_WEIBO);
                break;
            case R.id.share_to_qzone:
                args.put("Type", TYPE_ARRAY.TYPE_QZONE);
                break;
            default:
                break;
        }
        args.put("Source", source);
        if (!TextUtils.isEmpty(unit)) {
            args.put("Unit", unit);
        }
        if (!TextUtils.isEmpty(from)) {
            args.put("CheckInButton", from);
        }
        AmplitudeTracker.getInstance().logEventWithProperties("Share Click", args);
    }

    /**
     * The single tag shared by show, findOrCreateFragment and dismissNoAnim, so the static helpers
     * find the instance that show added.
     */
    private static final String FRAGMENT_TAG = ShareDialogFragment.class.getCanonicalName();

    /**
     * Returns the instance already registered under FRAGMENT_TAG, or a new one that has no data
     * set yet.
     */
    public static ShareDialogFragment findOrCreateFragment(FragmentManager fm) {
        ShareDialogFragment df = (ShareDialogFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        return df == null ? new ShareDialogFragment() : df;
    }

    /**
     * Only replaces the window animation style with the no-animation style while the dialog is
     * showing; it does not dismiss anything. onStart restores the bottom-up style the next time
     * the dialog starts.
     */
    public static void dismissNoAnim(FragmentManager fm) {
        ShareDialogFragment df = (ShareDialogFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (df != null && df.getDialog() != null && df.getDialog().isShowing()) {
            JlglLog.logDebug(TAG, "dismissNoAnim");
            df.getDialog().getWindow().setWindowAnimations(R.style.FullScreenNoAnimationStyle);
        }
    }

    public void setUnit(String unit) {
        this.mUnit = unit;
    }

    public void setCheckInButton(String from) {
        this.mCheckInButton = from;
    }

    public void setShareListener(ShareSuccessListener shareListener) {
        this.mShareListener = shareListener;
    }

    /**
     * Goes through RxUtils.getOrCreateCompositeSubscription and stores the result back, so
     * ShareImageTask and doSave add their work to the same field that onDestroy unsubscribes.
     */
    public CompositeSubscription getSubscriptions() {
        mSubscriptions = RxUtils.getOrCreateCompositeSubscription(mSubscriptions);
        return mSubscriptions;
    }

    public void setSource(String source) {
        this.mSource = source;
    }

    public void setSwitch(long v) {
        this.switcher = v;
    }

    public void setShareUrl(String pic, String url) {
        this.mShareThmbUrl = pic;
        this.mShareUrl = url;
    }

    public void setData(String mThmbUrl, String mTitle, String mAbst, String pid, int type) {
        this.mThmbUrl = mThmbUrl;
        this.mTitle = mTitle;
        this.mAbst = mAbst;
        this.mPid = pid;
        this.mType = type;
    }

    public void setContentType(String type) {
        this.mContentType = type;
    }

    public void setCircle(String circle, String qr) {
        this.mCircle = circle;
        this.mQrcodeInner = qr;
    }

    public void setClassData(String cat, String age) {
        this.mCat = cat;
        this.mAge = age;
    }

    /**
     * The add runs only if this instance is neither marked as showing nor already attached. commit
     * throws IllegalStateException once the activity state is saved; that is caught and logged,
     * and isShowing then stays false so a later call can retry.
     */
    public void show(FragmentManager manager) {
        try {
            FragmentTransaction ft = manager.beginTransaction();
            if (!isShowing && !isAdded()) {
                ft.add(this, FRAGMENT_TAG);
                ft.commit();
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
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any pending share-image or save pipeline, so their callbacks do not dismiss or
        // touch the activity after destruction.
        RxUtils.unsubscribeQuietly(mSubscriptions);
        if (sMediaScannerConnection != null) {
            sMediaScannerConnection.disconnect();
        }
        // Drops the listener so it is not passed to ShareFacade after destruction.
        mShareListener = null;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // A cancel also notifies the dismiss listener, the same way onDismiss does.
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    private void setOnDismissListener(CourseCompleteShareFragment.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FullScreenBottomUpDialogStyle);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The value is used as the window width. A 1080 px wide portrait screen gives 972, and a
        // 1080 px high landscape screen gives 864. Multiplying before dividing keeps the integer
        // division from dropping the fraction early. The check reads the current configuration
        // orientation.
        int dHeight;
        // 竖屏取屏宽的 9/10，横屏取屏高的 4/5，居中显示。
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            dHeight = DeviceUtil.getScreenWidth() * 9 / 10;
        } else {
            dHeight = DeviceUtil.getScreenHeight() * 4 / 5;
        }
        // Only the width is fixed; the height wraps the content.
        getDialog().getWindow().setLayout(dHeight,
                WindowManager.LayoutParams.WRAP_CONTENT);
        getDialog().getWindow().setGravity(Gravity.CENTER);
        getDialog().setCanceledOnTouchOutside(true);
        // Set again on every start because dismissNoAnim may have switched this window to the
        // no-animation style.
        getDialog().getWindow().setWindowAnimations(R.style.FullScreenBottomUpDialogStyle);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dia = super.onCreateDialog(savedInstanceState);
        // Applies the enter animation on the dialog's first display, before onStart runs.
        dia.getWindow().getAttributes().windowAnimations = R.style.FullScreenBottomUpDialogStyle;
        return dia;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.share_dialog_fragment_layout, container);
        mShareGroup = (GridView) rootView.findViewById(R.id.share_group);
        mShareGroup.setAdapter(new ShareItemAdapter());


        // The visibility calls below read fixed bits: 0 for WeChat friend (also the logo
        // placeholder), 1 for moments, 2 for Qzone, 3 for QQ, 4 for Weibo and 5 for the browser.
        // The group button is always hidden.
        JlglLog.logDebug(TAG, "switcher = %x", switcher);
        rootView.findViewById(R.id.share_to_wechat).setVisibility(getBitValue(switcher, 0) == 1 ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.logo_place_holder).setVisibility(getBitValue(switcher, 0) == 1 ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.share_to_pengyouquan).setVisibility(getBitValue(switcher, 1) == 1 ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.share_to_qzone).setVisibility(getBitValue(switcher, 2) == 1 ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.share_to_qq).setVisibility(getBitValue(switcher, 3) == 1 ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.share_to_weibo).setVisibility(getBitValue(switcher, 4) == 1 ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.outer_browser_open).setVisibility(getBitValue(switcher, 5) == 1 ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.share_to_group).setVisibility(View.GONE);
        return rootView;
    }

    // 在图片左下角绘制二维码
    private Bitmap createShareBitmap(Bitmap origin) {
        // Both the QR side and the margin come from the width. For a 1000x1500 image the QR is 230
        // px, the margin is 50 px, and the top-left corner goes at (50, 1220), so the code ends 50
        // px above the bottom.
        int orgHeight = origin.getHeight();
        int btWidth = (int) (origin.getWidth() * 0.23);
        int spaceTick = (int) (origin.getWidth() * 0.05);
        // Draws straight into the passed bitmap and returns that same object, not a copy.
        Canvas canvas = new Canvas(origin);
        Paint btp = new Paint();
        Bitmap qCodeBitmap = QrCodeGenerator.createQrCodeWithSize(mQrcodeInner, btWidth);
        // When the generator gives null, the image is returned without a QR code.
        if (qCodeBitmap != null) {
            canvas.drawBitmap(qCodeBitmap, spaceTick, orgHeight - btWidth - spaceTick, btp);
        }
        return origin;
    }

    /**
     * The grid is driven only by position. getItem and getItemId return placeholders, and each
     * cell's meaning comes from shareIds, shareIcons and shareLabels, which must stay
     * index-aligned.
     */
    class ShareItemAdapter extends BaseAdapter {

        public ShareItemAdapter() {
        }

        @Override
        public int getCount() {
            // Counts the set bits among the low 16 bits and caps the result at the number of
            // entries. With 0x3F the string is "111111", giving six cells.
            String binary = Long.toBinaryString(0xFFFF & switcher);
            int count = StringUtils.countOccurrences(binary, "1");
            return Math.min(count, shareIds.length);
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        final int[] shareIds = {R.id.share_to_pengyouquan, R.id.share_to_wechat, R.id.share_to_qq,
                R.id.share_to_qzone, R.id.outer_browser_open,
                R.id.share_to_weibo, R.id.save_image};

        final int[] shareIcons = {R.drawable.logo_weixin_friends, R.drawable.logo_weixin,
                R.drawable.logo_qq, R.drawable.logo_qq_space,
                R.drawable.logo_browser, R.drawable.logo_xinlang, R.drawable.icon_share_explorer};

        final String[] shareLabels = {"朋友圈", "微信好友",
                "QQ", "QQ空间", "浏览器打开", "新浪微博", "保存图片"};
        /**
         * One listener serves every cell and switches on the view id that getView copied from
         * shareIds. Branches that hit a missing client app return without dismissing so the user
         * can pick another channel; the others fall through to dismissAllowingStateLoss, which
         * does not throw after the activity state is saved.
         */
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                switch (view.getId()) {
                    case R.id.share_to_pengyouquan://朋友圈
                        clickReportToAmp(mType, view.getId(), mSource, mPid, mUnit, mCheckInButton);
                        if (!AppInstallChecker.getInstance().isWeChatInstalled()) {
                            SystemMsgService.showMessage("分享失败，请先安装微信客户端");
                            return;
                        } else {
                            // For "circleImg" content the dialog stays open until ShareImageTask
                            // reports the prepared image path. Then the share uses the fixed type
                            // 14 with that path and dismisses from inside the callback, which is
                            // why this branch returns early.
                            if ("circleImg".equals(mContentType)) {
                                ShareImageTask shareImageTask = new ShareImageTask(getActivity(), getSubscriptions(), mCircle, mQrcodeInner);
                                shareImageTask.load(new ShareImageTask.ShareImageCallback() {
                                    @Override
                                    public void onShareImageReady(final String imgPath) {
                                        ShareFacade.share(view.getId(), mTitle, mAbst, mThmbUrl, mPid, 14,
                                                mCat, mAge, getActivity(), mShareThmbUrl, mShareUrl, mSource, mUnit, imgPath, mCheckInButton);
                                        ShareFacade.setShareSuccessListener(mShareListener);
                                        dismissAllowingStateLoss();
                                    }
                                });
                                return;
                            } else {
                                ShareFacade.share(view.getId(), mTitle, mAbst, mThmbUrl, mPid, mType,
                                        mCat, mAge, getActivity(), mShareThmbUrl, mShareUrl, mSource, mUnit, null, mCheckInButton);
                                ShareFacade.setShareSuccessListener(mShareListener);
                            }
                        }
                        break;
                    case R.id.share_to_wechat:
                        clickReportToAmp(mType, view.getId(), mSource, mPid, mUnit, mCheckInButton);
                        if (!AppInstallChecker.getInstance().isWeChatInstalled()) {
                            SystemMsgService.showMessage("分享失败，请先安装微信客户端");
                            return;
                        } else {
                            ShareFacade.share(view.getId(), mTitle, mAbst, mThmbUrl, mPid, mType,
                                    mCat, mAge, getActivity(), mShareThmbUrl, mShareUrl, mSource, mUnit, null, mCheckInButton);
                            ShareFacade.setShareSuccessListener(mShareListener);
                        }
                        break;
                    case R.id.share_to_qq:
                    case R.id.share_to_qzone:
                        clickReportToAmp(mType, view.getId(), mSource, mPid, mUnit, mCheckInButton);
                        if (!AppInstallChecker.getInstance().isQQInstalled()) {
                            SystemMsgService.showMessage("分享失败，请先安装QQ客户端");
                            return;
                        } else {
                            ShareFacade.share(view.getId(), mTitle, mAbst, mThmbUrl, mPid, mType,
                                    mCat, mAge, getActivity(), mShareThmbUrl, mShareUrl, mSource, mUnit);
                            ShareFacade.setShareSuccessListener(mShareListener);
                        }
                        break;
                    // The browser path needs no installed app and registers no success listener.
                    case R.id.outer_browser_open:
                        clickReportToAmp(mType, view.getId(), mSource, mPid, mUnit, mCheckInButton);
                        ShareFacade.share(view.getId(), mTitle, mAbst, mThmbUrl, mPid, mType,
                                mCat, mAge, getActivity(), mShareThmbUrl, mShareUrl, mSource, mUnit);
                        break;
                    case R.id.share_to_weibo:
                        clickReportToAmp(mType, view.getId(), mSource, mPid, mUnit, mCheckInButton);
                        if (!AppInstallChecker.getInstance().isWeiboInstalled()) {
                            SystemMsgService.showMessage("分享失败，请先安装新浪微博客户端");
                            return;
                        } else {
                            Intent intent = new Intent(getActivity(), SinaWeiboShareActivity.class);
                            intent.putExtra("key_abst", mAbst);
                            // Uses the share thumbnail when no main thumbnail was set.
                            intent.putExtra("key_thmb_url", mThmbUrl == null ? mShareThmbUrl : mThmbUrl);
                            intent.putExtra("key_title", mTitle);
                            intent.putExtra("key_plat", view.getId());
                            intent.putExtra("key_pid", mPid);
                            intent.putExtra("key_type", mType);
                            intent.putExtra("key_age", mAge);
                            intent.putExtra("key_cat", mCat);
                            intent.putExtra("share_url_thmb", mShareUrl);
                            intent.putExtra("share_source", mSource);
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                        }
                        break;
                    case R.id.save_image:
                        // Returns without dismissing; doSave dismisses only once the file has been
                        // written.
                        save();
                        return;
                }
                dismissAllowingStateLoss();
            }
        };

        // 返回 switcher 低 16 位中第 nth 个置位的位序号
        public int findNthSetBit(int nth) {
            // The recursion first finds the previous set bit and then searches just past it. With
            // switcher 0x15 ("10101"), nth 0 gives 0, nth 1 gives 2 and nth 2 gives 4. Only
            // positions below getCount are requested, so each lookup finds a bit.
            if (nth == 0) {
                String b = Long.toBinaryString(0xFFFF & switcher);
                String sb = new StringBuilder(b).reverse().toString();
                return sb.indexOf('1', 0);
            }
            String b = Long.toBinaryString(0xFFFF & switcher);
            String sb = new StringBuilder(b).reverse().toString();
            // The recursion recomputes every earlier bit, but with at most 16 bits the cost stays
            // small.
            return sb.indexOf('1', findNthSetBit(nth - 1) + 1);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The first child of the inflated RelativeLayout is used as the label, so that child
            // must be a TextView.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.share_item_in_group, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.label = (TextView) (((RelativeLayout) convertView).getChildAt(0));
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.position = position;

            String b = Long.toBinaryString(switcher);
            int idx = b.indexOf('1', 0);


            // Turns the grid position into a bit index, and that bit index picks the entry in all
            // three arrays. With 0x3F, position 0 is moments and position 5 is Weibo.
            int nth = findNthSetBit(position);
            holder.label.setText(shareLabels[nth]);
            // Gives the label the channel id so the shared clickListener can tell which channel
            // was tapped.
            holder.label.setId(shareIds[nth]);
            holder.label.setCompoundDrawablesWithIntrinsicBounds(0, shareIcons[nth], 0, 0);
            holder.label.setOnClickListener(clickListener);
            return convertView;
        }
    }

    /**
     * Shifts the wanted bit down to position 0 and masks it, so the result is always 0 or 1. For
     * example, getBitValue(0x3F, 5) is 1 and getBitValue(0x3F, 6) is 0.
     */
    public static int getBitValue(long value, int bit) {
        return (int) ((value >> bit) & 1L);
    }

    static class ViewHolder {
        int position;
        TextView label;
    }

    /**
     * Asks for WRITE_EXTERNAL_STORAGE before writing to the share directory. The Action passed
     * here forwards to doSave, and no handler is given for the other outcome.
     */
    public void save() {
        PermissionUtilsKt.checkPermission(this, getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE, new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        onGranted(data);
                    }

                    public void onGranted(List<String> data) {
                        doSave();
                    }
                }, null);

    }

    private void doSave() {
        // Without a circle image URL there is nothing to save, and the dialog stays open.
        if (TextUtils.isEmpty(mCircle)) {
            return;
        }
        Glide.with(this).load(mCircle).asBitmap().into(new SimpleTarget<Bitmap>() {

            public void onBitmapReady(final Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                if (bitmap == null) {
                    return;
                }
                // Drawing and writing run off the main thread. Only scanAndNotify switches back to
                // the main thread, because it shows a message and dismisses the dialog.
                getSubscriptions().add(
                        Observable.just(bitmap)
                                .subscribeOn(Schedulers.io())
                                .observeOn(Schedulers.io())
                                .map(new Func1<Bitmap, Bitmap>() {
                                    public Bitmap toShareBitmap(Bitmap bitmap) {
                                        return createShareBitmap(bitmap);
                                    }

                                    @Override
                                    public Bitmap call(Bitmap bitmap) {
                                        return toShareBitmap(bitmap);
                                    }
                                })
                                .observeOn(Schedulers.io())
                                .map(new Func1<Bitmap, String>() {
                                    public String saveToFile(Bitmap bp) {
                                        // RxJava 1 lets a map return null, so a missing share
                                        // directory produces a null path. scanAndNotify then skips
                                        // the scan and the dismiss.
                                        File shareDir = StorageDirs.getShareDir(MyApplication.getInstance());
                                        if (shareDir == null || !shareDir.exists()) {
                                            return null;
                                        }
                                        // The encoded name mixes the image URL with the current
                                        // time, so saving the same image twice produces two
                                        // separate files.
                                        File image = FileUtils.saveBitmap(bp, shareDir.getAbsolutePath(),
                                                new com.alvetro.niuwa.common.util.xutils.codec.StringEncoder()
                                                        .encode(mCircle + String.valueOf(System.currentTimeMillis())));
                                        return image.getAbsolutePath();
                                    }

                                    @Override
                                    public String call(Bitmap bitmap) {
                                        return saveToFile(bitmap);
                                    }
                                })
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<String>() {
                                    @Override
                                    public void call(String imgPath) {
                                        scanAndNotify(imgPath);
                                    }

                                    public void scanAndNotify(final String imgPath) {
                                        if (imgPath == null) {
                                            return;
                                        }
                                        // Asks the media scanner to index the new file so gallery
                                        // apps can see it. The callback does nothing.
                                        MediaScannerConnection.scanFile(MyApplication.getInstance(),
                                                new String[]{imgPath}, new String[]{"image/*"}, new MediaScannerConnection.OnScanCompletedListener() {
                                                    @Override
                                                    public void onScanCompleted(String path, Uri uri) {

                                                    }
                                                });
                                        SystemMsgService.showMessage("保存成功！");
                                        dismissAllowingStateLoss();
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable e) {
                                        // Any failure while drawing or writing only gets logged;
                                        // no message is shown and the dialog stays open.
                                        JlglLog.logErrorWithThrowable(TAG, "save image", e);
                                    }
                                })
                );
            }

            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                onBitmapReady(resource, glideAnimation);
            }
        });
    }

    private MediaScannerConnection sMediaScannerConnection;

    /**
     * String values for the "Type" property of the Share Click event. clickReportToAmp uses six of
     * them, one for each share button.
     */
    public interface TYPE_ARRAY {
        String TYPE_ANY = "Any";
        String TYPE_FRIEND = "Friend";
        String TYPE_CIRCLE = "Circle";
        String TYPE_QQ = "QQ";
        String TYPE_BROWSER = "Browser";
        String TYPE_WEIBO = "Weibo";
        String TYPE_QZONE = "Qzone";
        String TYPE_SAVE_IMAGE = "SaveImage";
        String TYPE_CLASS = "Class";
    }
}
