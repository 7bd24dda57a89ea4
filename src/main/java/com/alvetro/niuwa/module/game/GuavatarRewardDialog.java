/*
 * Shows a full-screen reward dialog for a Guavatar gift: a title and one or two gift images, a
 * chime, and one analytics event. The constructor builds the dialog and finds its views.
 * setGuavatar stores the gift and ticket, then picks the one-gift or two-gift layout and the
 * background. show() displays the dialog, loads the images through Glide and fades each one in
 * when it arrives, logs the event, plays the sound and starts a timer. A tap on the content or the
 * end of the timer only notifies the DismissListener, once at most; dismiss() closes the dialog
 * and releases the timer, animations, sound pool and image request.
 */
package com.alvetro.niuwa.module.game;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.Glide;
import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.DensityUtils;
import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.common.util.RxUtils;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.analytics.EventUtils;
import com.alvetro.niuwa.logic.network.json.Guavatar;
import com.alvetro.niuwa.logic.network.json.Lessons;
import com.alvetro.niuwa.module.mcphonics.detail.Model.McPcSubTaskTicket;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.Observable;
import rx.subscriptions.CompositeSubscription;

public class GuavatarRewardDialog {
    private static final String TAG = "GuavatarRewardDialog";

    /**
     * Milliseconds the timer in delayDismiss waits before it notifies the listener; only used when
     * the dialog is not opened from share.
     */
    private static final int DISMISS_DELAY = 3000;

    public interface DismissListener {
        void onDismiss();
    }

    private Activity mActivity;
    private Dialog mDialog;
    private View mRootView;
    private ImageView mBg;
    private View mIconGuagua;
    private TextView mTitle;
    private ImageView mRewardIcon;
    private ImageView mReward1;
    private ImageView mReward2;
    private View mContainer;

    /**
     * Holds the auto-dismiss timer, so dismiss() can unsubscribe it before it fires.
     */
    private CompositeSubscription mSubscriptions;
    private DismissListener mDismissListener;

    private Guavatar guavatar;
    private McPcSubTaskTicket ticket;
    /**
     * When true, showData uses the share background and hides the mascot icon, and show() starts
     * neither the background animation nor the timer.
     */
    private boolean mFromShare;

    /**
     * Set only in show() for the non-share case, so it stays null from share; dismiss() checks it
     * for that reason.
     */
    private AnimationDrawable bgAnination;

    /**
     * Created by each playSound call and released in dismiss().
     */
    private SoundPool soundPool;

    /**
     * ID for the analytics event, used only when the ticket gives no usable ID.
     */
    private String reportId;

    public GuavatarRewardDialog(Activity activity) {
        mActivity = activity;
        mSubscriptions = RxUtils.getOrCreateCompositeSubscription(mSubscriptions);

        initDialog();
    }

    private void initDialog() {
        mDialog = new Dialog(mActivity, R.style.GuavatarDialog);
        Window window = mDialog.getWindow();
        if (window != null) {
            // 去掉Dialog默认的padding
            window.getDecorView().setPadding(0, 0, 0, 0);
            // 设置Dialog宽高
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);

            // Runs after MATCH_PARENT is applied: over a full-screen activity the dialog is made
            // full-screen too.
            if (DeviceUtil.isImmersive(mActivity)) {
                DeviceUtil.setImmersiveFlags(mDialog.getWindow());
            }
        }
        // The back key and touches outside the dialog cannot close it; the only ways out are a
        // content tap or the timer, which go through callback, and then dismiss().
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mRootView = LayoutInflater.from(mActivity).inflate(R.layout.layout_guavatar_reward, null);
        mDialog.setContentView(mRootView);

        mBg = (ImageView) mRootView.findViewById(R.id.bottom);
        mTitle = (TextView) mRootView.findViewById(R.id.title);
        mRewardIcon = (ImageView) mRootView.findViewById(R.id.reward);
        mReward1 = (ImageView) mRootView.findViewById(R.id.reward1);
        mReward2 = (ImageView) mRootView.findViewById(R.id.reward2);
        mIconGuagua = mRootView.findViewById(R.id.icon_guagua);
        mContainer = mRootView.findViewById(R.id.guavatar_gift_container);

        // A tap anywhere on the content only notifies the listener, the same path the timer uses;
        // it does not close the dialog itself.
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback();
            }
        });
    }

    public void show() {
        Window window = mDialog.getWindow();
        if (window != null) {
            // The window is shown while it is not focusable and becomes focusable right after
            // show(), so the dialog does not take focus while it appears; in immersive mode that
            // focus change could bring back the system bars.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        mDialog.show();
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        if (!mFromShare) {
            // The cast is safe here only because showData set reward_bg for the non-share case;
            // the share background is never treated as an animation.
            bgAnination = (AnimationDrawable) mContainer.getBackground();
            bgAnination.start();
        }

        // Images load asynchronously, so the event, the sound and the timer start without waiting
        // for them.
        showGuavatarReward();
        reportRewardPage();

        playSound();
        delayDismiss();
    }

    /**
     * guavatar must not be null here, because showData calls hasTwoGift, which reads guavatar.gift
     * at once; call this before show(), which also reads guavatar.
     */
    public void setGuavatar(Guavatar guavatar, McPcSubTaskTicket ticket, boolean fromShare) {
        this.guavatar = guavatar;
        this.ticket = ticket;
        mFromShare = fromShare;
        showData();
    }

    private void showData() {
        if (mFromShare) {
            mIconGuagua.setVisibility(View.INVISIBLE);
            mContainer.setBackgroundResource(R.drawable.img_report_light);
        } else {
            mIconGuagua.setVisibility(View.VISIBLE);
            mContainer.setBackgroundResource(R.drawable.reward_bg);
        }

        // Example: thmbvec with two URLs shows the two-food container with top margin 0; null or a
        // single URL shows the one-food container pushed down by 64dp.
        boolean isTwo = hasTwoGift();
        View oneView = mRootView.findViewById(R.id.one_foods_container);
        View twoView = mRootView.findViewById(R.id.two_foods_container);
        View contentView = mRootView.findViewById(R.id.content);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
        if (isTwo) {
            oneView.setVisibility(View.GONE);
            twoView.setVisibility(View.VISIBLE);
            lp.topMargin = 0;

        } else {
            oneView.setVisibility(View.VISIBLE);
            twoView.setVisibility(View.GONE);
            lp.topMargin = DensityUtils.dp2px(64.0F);
        }
    }

    private boolean hasTwoGift() {
        // True only when there are at least two thumbnail URLs; showGuavatarReward uses just the
        // first two.
        return guavatar.gift != null && guavatar.gift.thmbvec != null && guavatar.gift.thmbvec.size() > 1;
    }

    /**
     * Same as the three-argument form with fromShare false, so the animated background and
     * auto-dismiss are used.
     */
    public void setGuavatar(Guavatar guavatar, McPcSubTaskTicket ticket) {
        setGuavatar(guavatar, ticket, false);
    }

    /**
     * Picks the ID for the "Guavatar Reward Page" event. For SUPER or SINGLE tickets the lesson ID
     * is used when this is the last sub (position 4 of 5 subs) and that sub is neither completed
     * nor a book. Otherwise SUPER uses the sub ID with a suffix and SINGLE the plain sub ID. Other
     * ticket types use the sub ID.
     */
    private void reportRewardPage() {
        String subId = null;
        if (ticket != null) {
            if ("SUPER".equals(ticket.type) || "SINGLE".equals(ticket.type)) {
                Lessons.SubsBean subsBean = ticket.getSub();
                if (ticket.position == ticket.lesson.subs.size() - 1 && !subsBean.isCompleted() && !subsBean.isBook()) {
                    subId = ticket.lesson._id;
                } else if ("SUPER".equals(ticket.type)) {
                    subId = EventUtils.addSubSuffix(subsBean._id);
                } else {
                    subId = subsBean._id;
                }
            } else {
                subId = ticket.getSub()._id;
            }
        }

        // reportId is a fallback only; with no ticket and no reportId the event is logged with a
        // null ID.
        if (TextUtils.isEmpty(subId) && !TextUtils.isEmpty(reportId)) {
            subId = reportId;
        }

        Map<String, Object> properties = new HashMap<>();
        properties.put("ID", subId);
        properties.put("Source", guavatar.source);
        AmplitudeTracker.getInstance().logEventWithProperties("Guavatar Reward Page", properties);
    }

    private void delayDismiss() {
        if (!mFromShare) {
            // The timer emits off the main thread; observeOn moves the callback to the main thread
            // before the listener runs.
            mSubscriptions.add(Observable.timer(DISMISS_DELAY, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1() {
                        @Override
                        public void call(Object o) {
                            onDelayElapsed((Long) o);
                        }

                        public void onDelayElapsed(Long aLong) {
                            callback();
                        }
                    }));
        }
    }

    /**
     * The timer is unsubscribed right after the dialog closes, so the listener cannot fire
     * afterwards. The load listener is detached before the pool is released, so a sample that
     * finishes loading late does not try to play. Any exception during teardown is printed and
     * swallowed.
     */
    public void dismiss() {
        try {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            RxUtils.unsubscribeQuietly(mSubscriptions);

            mRewardIcon.clearAnimation();
            mReward1.clearAnimation();
            mReward2.clearAnimation();
            if (bgAnination != null) {
                bgAnination.stop();
            }

            if (soundPool != null) {
                soundPool.setOnLoadCompleteListener(null);
                soundPool.release();
            }

            // Only the single-gift image request is cleared; the two-gift views are left as they
            // are.
            Glide.clear(mRewardIcon);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The listener is cleared after its first call, so a tap and the timer together still notify
     * only once; later triggers do nothing unless a new listener is set.
     */
    private void callback() {
        if (mDismissListener != null) {
            mDismissListener.onDismiss();
            mDismissListener = null;
        }
    }

    private void showGuavatarReward() {
        // With no gift, the title and images stay as inflated, but the event, sound and timer in
        // show() still run.
        if (guavatar != null && guavatar.gift != null) {
            mTitle.setText(guavatar.gift.ttl);

            if (hasTwoGift()) {
                String foodUrl1 = guavatar.gift.thmbvec.get(0);
                String foodUrl2 = guavatar.gift.thmbvec.get(1);
                loadImage(mReward1, foodUrl1);
                loadImage(mReward2, foodUrl2);

            } else {
                String rewardIcon = guavatar.gift.thmb;
                loadImage(mRewardIcon, rewardIcon);
            }
        }
    }

    private void loadImage(final ImageView imageView, String url) {
        // dontAnimate turns off Glide's own transition, so only the expand-fade-in from animGift
        // plays. The custom ViewTarget sets the drawable itself before starting that animation.
        Glide.with(mActivity)
                .load(url)
                .dontAnimate()
                .priority(Priority.HIGH)
                .into(new ViewTarget(imageView) {
                    @Override
                    public void onResourceReady(Object resource, com.bumptech.glide.request.animation.GlideAnimation animation) {
                        showResource((com.bumptech.glide.load.resource.drawable.GlideDrawable) resource, animation);
                    }

                    public void showResource(final com.bumptech.glide.load.resource.drawable.GlideDrawable bitmap,
                            com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> transition) {
                        imageView.setImageDrawable(bitmap);

                        animGift(imageView);
                    }
                });
    }

    public void playSound() {
        try {
            // A fresh pool with up to 10 streams on the music stream; the sample plays only once
            // its asynchronous load completes.
            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
            soundPool.load(mActivity, R.raw.ding, 1);
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    AudioManager mgr = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
                    float volume = 0.5f;
                    if (mgr != null) {
                        int streamMaxVolume = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        // The volume follows the current music volume as a fraction, e.g. 6 of 15
                        // gives 0.4 on both channels; it stays 0.5 when there is no AudioManager.
                        volume = (float) mgr.getStreamVolume(AudioManager.STREAM_MUSIC) / streamMaxVolume;
                    }
                    soundPool.play(sampleId, volume, volume, 1, 0, 1.0f);
                }
            });

        } catch (Exception e) {
            JlglLog.logWarnWithThrowable(TAG, "Exception", e);
        }
    }

    private void animGift(final ImageView icon) {
        try {
            Animation inAnim = AnimationUtils.loadAnimation(mActivity, R.anim.expand_fade_in);
            inAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The icon becomes visible only when its fade-in starts, so it is never shown
                    // before its image is set.
                    icon.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            icon.startAnimation(inAnim);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setDismissListener(DismissListener dismissListener) {
        mDismissListener = dismissListener;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }
}
