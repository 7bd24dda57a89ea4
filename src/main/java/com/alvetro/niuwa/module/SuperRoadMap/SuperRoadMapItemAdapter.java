/*
 * Renders the lesson road map as a multi-type list. Each row's layout comes from its item type:
 * normal and current lessons, dividers, a certificate row (type 6) and a review row (type 7).
 * convert() fills lesson rows from their LessonsBean: thumbnail, lock mask, background, preview
 * badge, star icon, title and date. The single current row also gets a pulse animation, and only
 * one pulse runs at a time because its AnimatorSet is shared across rows. The first data row may
 * also post a one-time guide image, which is passed to the OnGuideShowListener. Clicks on lesson
 * backgrounds, the certificate and the review icon reach the host through the base adapter's
 * child-click mechanism.
 */
package com.alvetro.niuwa.module.SuperRoadMap;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.AnimationHelper;
import com.alvetro.niuwa.common.util.GuideMaskManager;
import com.alvetro.niuwa.common.util.PreferenceHelper;
import com.alvetro.niuwa.module.NewRoadMap.MultipleItem;
import com.alvetro.niuwa.module.NewRoadMap.OnGuideShowListener;

import java.util.List;

public class SuperRoadMapItemAdapter extends BaseMultiItemQuickAdapter<MultipleItem<SuperRoadMapItem.DataBean.LessonsBean>, BaseViewHolder> implements View.OnClickListener {
    protected Context mContext;
    /**
     * Preference key read for the certificate row. A stored value of 0, which is also the default
     * when the key is missing, selects the looping animation; any other value shows the static
     * open image.
     */
    private String mClickFlag;
    /**
     * Receives the guide ImageView once it has been made visible, so the caller can build its mask
     * around it.
     */
    private OnGuideShowListener mGuideShowListener;

    SuperRoadMapItemAdapter(Context context, List<MultipleItem<SuperRoadMapItem.DataBean.LessonsBean>> data,
                            String clickFlag, final OnGuideShowListener listener) {
        super(data);
        mContext = context;
        mClickFlag = clickFlag;
        mGuideShowListener = listener;

        // Maps each item type to its layout. Types 6 and 7 are raw values, so MultipleItem
        // instances must report exactly these numbers to get the certificate and review layouts.
        addItemType(MultipleItem.NORMAL, R.layout.item_super_roadmap);
        addItemType(MultipleItem.CURRENT, R.layout.item_super_roadmap_current);
        addItemType(MultipleItem.DIVIDER, R.layout.item_super_roadmap_divider);
        addItemType(6, R.layout.roadmap_certificate);
        addItemType(7, R.layout.superroadmap_review);
    }

    @Override
    protected void convert(final BaseViewHolder viewHolder, final MultipleItem<SuperRoadMapItem.DataBean.LessonsBean> multipleItem) {
        // The guide is considered only for the first row after any header views. It also requires
        // GuideMaskManager to allow it and that row's lesson to be current.
        if (viewHolder.getLayoutPosition() == getHeaderLayoutCount()) {
            if (GuideMaskManager.getInstance().shouldShowXxRoadMapGuide()) {
                if (multipleItem.getContent().isCurrent()) {
                    final View itemRoot = viewHolder.getView(R.id.item_root);
                    if (itemRoot != null) {
                        // Posting defers the guide until the row has been attached and laid out.
                        // The listener then gets a view with real bounds.
                        itemRoot.post(new Runnable() {
                            @Override
                            public void run() {
                                showGuaGuide(itemRoot);
                            }
                        });
                    }
                }
            }
        }
        // The normal and current types share one branch, because their layouts use the same view
        // ids. The only difference is which layout was inflated.
        switch (viewHolder.getItemViewType()) {
            case MultipleItem.CURRENT:
            case MultipleItem.NORMAL: {
                SuperRoadMapItem.DataBean.LessonsBean courseCell = multipleItem.getContent();

                ImageView iconImageView = viewHolder.getView(R.id.super_roadmap_lesson_icon);
                Glide.with(mContext).load(courseCell.getThumbnail())
                        .placeholder(R.drawable.unit_icon_placeholder)
                        .dontAnimate()
                        .into(iconImageView);

                // Lock icon and mask are set in both branches, so a recycled row never keeps the
                // previous lesson's lock state.
                View lock = viewHolder.getView(R.id.lock);
                if (courseCell.isLessonLocked()) {
                    lock.setVisibility(View.VISIBLE);
                    viewHolder.getView(R.id.mask_bg).setVisibility(View.VISIBLE);
                } else {
                    lock.setVisibility(View.GONE);
                    viewHolder.getView(R.id.mask_bg).setVisibility(View.GONE);
                }

                // Background, preview badge, status stars and pulse are each derived from the same
                // lesson flags. See the helper methods for the precedence among those flags.
                setBgIcon(viewHolder, courseCell);
                viewHolder.getView(R.id.icon_preview).setVisibility(courseCell.isPreview() ? View.VISIBLE : View.GONE);
                setStatusIcon(viewHolder, courseCell);
                doBgAnim(viewHolder, courseCell);

                TextView titleTextView = viewHolder.getView(R.id.lesson_title);
                // An empty or null title sets "", which clears text left over from a recycled row.
                if (!TextUtils.isEmpty(courseCell.ttl)) {
                    titleTextView.setText(courseCell.ttl);
                } else {
                    titleTextView.setText("");
                }

                TextView dateTextView = viewHolder.getView(R.id.lesson_date);
                // A missing date uses INVISIBLE rather than GONE, so the row keeps its height and
                // alignment.
                if (!TextUtils.isEmpty(courseCell.date)) {
                    dateTextView.setVisibility(View.VISIBLE);
                    dateTextView.setText(courseCell.date);
                } else {
                    dateTextView.setVisibility(View.INVISIBLE);
                }

                // Registers the background for the base adapter's child-click callback. Taps are
                // handled by whoever set that listener, not by onClick below.
                viewHolder.addOnClickListener(R.id.item_bg);
                break;
            }
            // Certificate row with three outcomes. A complete lesson with the flag at 0 loops the
            // animation; a complete lesson with the flag set shows the open image; an incomplete
            // lesson shows the closed image.
            case 6: {
                LottieAnimationView lottieAnimationView = viewHolder.getView(R.id.lottie_view);
                if (multipleItem.getContent().isLessonComplete()) {
                    if (0 == PreferenceHelper.getInt(mClickFlag, 0)) {
                        lottieAnimationView.setImageAssetsFolder("lottie");
                        lottieAnimationView.setAnimation(R.raw.diploma_animate);
                        lottieAnimationView.setRepeatCount(ValueAnimator.INFINITE);
                        lottieAnimationView.playAnimation();
                    } else {
                        // Cancelling before setting a drawable stops an animation that a recycled
                        // view may still be playing.
                        lottieAnimationView.cancelAnimation();
                        Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.img_diploma_open);
                        lottieAnimationView.setImageDrawable(drawable);
                    }
                } else {
                    lottieAnimationView.cancelAnimation();
                    Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.img_diploma_close);
                    lottieAnimationView.setImageDrawable(drawable);
                }
                viewHolder.addOnClickListener(R.id.lottie_view);
                break;
            }
            // Review row icon follows precedence locked, then absent, then completed. If none of
            // the three holds, the image is not set here.
            case 7: {
                ImageView image = viewHolder.getView(R.id.review_icon);
                SuperRoadMapItem.DataBean.Review review = multipleItem.getReview();
                if (review.isLocked()){
                    image.setImageResource(R.drawable.btn_roadmap_test_locked);
                } else if (review.isAbsent()){
                    image.setImageResource(R.drawable.btn_roadmap_test_unlock);
                } else if (review.isCompleted()){
                    image.setImageResource(R.drawable.btn_roadmap_test_finish);
                }
                viewHolder.addOnClickListener(R.id.review_icon);
            }
            break;
        }
    }

    /**
     * Looks up the guide image inside the row. If the layout has no such view, nothing happens:
     * the guide is neither marked as shown nor reported to the listener. Otherwise it marks the
     * guide shown before calling the listener.
     */
    private void showGuaGuide(View itemRoot) {
        ImageView imgGua = (ImageView) itemRoot.findViewById(R.id.img_gua_teacher);
        if (imgGua != null) {
            imgGua.setVisibility(View.VISIBLE);

            GuideMaskManager.getInstance().setXxRoadMapGuideShown();
            mGuideShowListener.OnGuideShow(imgGua);
        }
    }

    /**
     * Only a lesson that is not locked, not absent and is complete gets bg_perfect; every other
     * case uses bg_normal. For example, a locked lesson flagged complete still shows bg_normal,
     * because the locked branch is checked first.
     */
    private void setBgIcon(BaseViewHolder viewHolder, SuperRoadMapItem.DataBean.LessonsBean courseCell) {
        ImageView bgImageView = viewHolder.getView(R.id.item_bg);
        if (courseCell.isLessonLocked()) {
            bgImageView.setBackground(mContext.getResources().getDrawable(R.drawable.bg_normal));
        } else if (courseCell.isLessonAbsent()) {
            bgImageView.setBackground(mContext.getResources().getDrawable(R.drawable.bg_normal));
        } else if (courseCell.isLessonComplete()) {
            bgImageView.setBackground(mContext.getResources().getDrawable(R.drawable.bg_perfect));
        } else {
            bgImageView.setBackground(mContext.getResources().getDrawable(R.drawable.bg_normal));
        }
    }

    /**
     * Precedence is preview, complete, locked, absent. Preview hides stars even for a finished
     * lesson. Absent shows zero stars, and any other state hides the icon.
     */
    private void setStatusIcon(BaseViewHolder viewHolder, SuperRoadMapItem.DataBean.LessonsBean courseCell) {
        ImageView statusIconImageView = viewHolder.getView(R.id.status_icon);
        if (courseCell.isPreview()) {
            statusIconImageView.setVisibility(View.GONE);
        } else if (courseCell.isLessonComplete()) {
            statusIconImageView.setVisibility(View.VISIBLE);

            // The first matching grade wins. For example, a lesson reporting both good and
            // excellent shows one star.
            if (courseCell.isGood()) {
                statusIconImageView.setImageResource(R.drawable.roadmap_star1);
            } else if (courseCell.isVeryGood()) {
                statusIconImageView.setImageResource(R.drawable.roadmap_star2);
            } else if (courseCell.isExcellent()) {
                statusIconImageView.setImageResource(R.drawable.roadmap_star3);
            } else {
                statusIconImageView.setImageResource(R.drawable.roadmap_star0);
            }
        } else if (courseCell.isLessonLocked()) {
            statusIconImageView.setVisibility(View.GONE);
        } else if (courseCell.isLessonAbsent()) {
            statusIconImageView.setVisibility(View.VISIBLE);
            statusIconImageView.setImageResource(R.drawable.roadmap_star0);
        } else {
            statusIconImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Only a current lesson starts a pulse. Any pulse already running is cancelled first, so at
     * most one AnimatorSet is active. That is the one most recently bound.
     */
    private void doBgAnim(BaseViewHolder viewHolder, SuperRoadMapItem.DataBean.LessonsBean courseCell) {
        if (courseCell.isCurrent()) {
            View animBg = viewHolder.getView(R.id.anim_bg);
            if (null != mAnimationSet) {
                mAnimationSet.cancel();
            }
            mAnimationSet = AnimationHelper.createPulseAnimator(animBg);
        } else {
            return;
        }
    }

    /**
     * Shared across all rows and replaced whenever a current row is bound. This is the animation
     * cancelAnim stops.
     */
    private com.nineoldandroids.animation.AnimatorSet mAnimationSet;

    /**
     * Lets the owner stop the pulse, for example when the list leaves the screen. It does nothing
     * if no current row has been bound yet.
     */
    public void cancelAnim() {
        if (null != mAnimationSet) {
            mAnimationSet.cancel();

            JlglLog.logInfo(TAG, "cancelAnim...");
        }
    }

    protected int getIcon() {
        return R.drawable.tip_img2;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }
}
