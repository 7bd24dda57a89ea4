/*
 * Feeds a RecyclerView of sub-lesson cards from one Lessons object: update copies its subs into a
 * private list, getItemViewType classifies each entry by whether it is current and whether it is
 * an interaction game, and onBindViewHolder runs the binding steps for that type. Every card uses
 * the same layout. Binding sets its label, colour, thumbnail, lock state and star rating, sizes it
 * from landscape screen dimensions, and sends clicks to the OnSubCourseClickListener along with
 * the parent position. Interaction cards also configure their PrepareInteractResView, and current
 * cards start a scale animation, of which the adapter keeps only the latest.
 */
package com.alvetro.niuwa.module.SuperRoadMap.subcourse;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.DensityUtils;
import com.alvetro.niuwa.common.util.ViewAnimUtils;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.logic.network.json.Lessons;
import com.alvetro.niuwa.module.interact.course.viewwidget.InteractLessonTypeEnum;
import com.alvetro.niuwa.module.interact.course.viewwidget.loading.PrepareInteractResView;
import com.alvetro.niuwa.module.picturebook.ScoreUtils;
import com.nineoldandroids.animation.AnimatorSet;

import java.util.ArrayList;
import java.util.List;

public class SuperCourseDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Fraction of the landscape width used for side margins; for two cards it is scaled by 2.5.
     */
    public static final float MARGIN_RATIO = 0.03f;
    /**
     * Shared by every card, so the fast-double-click check spans all items, not just one card.
     */
    private ClickManager mClickManager = new ClickManager();

    private Context mContext;
    private OnSubCourseClickListener mClickListener;

    /**
     * Index of this list within its parent list, passed through unchanged to every click callback.
     */
    private int mParentPosition;
    private Lessons mLesson;
    private List<Lessons.SubsBean> mDataList = new ArrayList<>();

    /**
     * Holds only the most recently started animation; starting another or detaching any view
     * cancels this one.
     */
    private AnimatorSet mAnimationSet;

    /**
     * After the constructor swap, this holds the smaller screen dimension and mRealScreenWidth the
     * larger.
     */
    private int mRealScreenHeight = DensityUtils.getRealScreenHeight();
    private int mRealScreenWidth = DensityUtils.getRealScreenWidth();
    private PrepareInteractResView.CallBack mCallBack;

    /**
     * The four view types all inflate the same layout; the type only selects which binding steps
     * run in onBindViewHolder.
     */
    private static final int ITEM_LESSON_DETAIL_CURRENT = 0;
    private static final int ITEM_LESSON_DETAIL_CURRENT_WITH_INTERACT = 1;
    private static final int ITEM_LESSON_DETAIL = 2;
    private static final int ITEM_LESSON_DETAIL_WITH_INTERACT = 3;

    /**
     * Card height as a fraction of the shorter screen side: with 1080 that gives (int) 626.4 = 626
     * px.
     */
    private static final float HEIGHT_RATIO = 0.58f;

    public SuperCourseDetailAdapter(Context context, OnSubCourseClickListener itemClickListener, PrepareInteractResView.CallBack callBack) {
        // Forces landscape orientation of the values: on a 1080 by 2340 portrait reading, width
        // becomes 2340 and height 1080.
        if (mRealScreenHeight >= mRealScreenWidth) {
            int tmp = mRealScreenWidth;
            mRealScreenWidth = mRealScreenHeight;
            mRealScreenHeight = tmp;
        }
        mContext = context;
        mClickListener = itemClickListener;
        mCallBack = callBack;
    }

    public void setParentPosition(int position) {
        mParentPosition = position;
    }

    /**
     * Replaces the whole list and redraws everything; a null subs field leaves the list empty, so
     * the adapter shows no cards.
     */
    public void update(Lessons lesson) {
        mLesson = lesson;
        mDataList.clear();
        if (lesson.subs != null) {
            mDataList.addAll(lesson.subs);
        }
        notifyDataSetChanged();
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public View background;
        public ImageView icon;
        public ImageView roundIcon;
        public TextView descText;
        public ImageView lock;
        public ImageView mask;
        public ImageView ratingBar;
        public ImageView cardShadow;

        PrepareInteractResView prepareView;

        ItemViewHolder(View view) {
            super(view);
            rootView = view;
            icon = view.findViewById(R.id.icon);
            roundIcon = view.findViewById(R.id.round_icon);
            descText = view.findViewById(R.id.title);
            lock = view.findViewById(R.id.lock);
            mask = view.findViewById(R.id.mask_view);
            ratingBar = view.findViewById(R.id.ratingBar);
            cardShadow = view.findViewById(R.id.card_shadow);
            background = view.findViewById(R.id.background);
            prepareView = view.findViewById(R.id.prepareInteractView);
        }
    }

    @Override
    public int getItemViewType(int position) {
        Lessons.SubsBean bean = mDataList.get(position);
        // Either interaction flag counts, and these are the types that get the preparation view
        // set up during binding.
        final boolean isInteraction = bean.isInteractionGame() || bean.isNewInteractionGame();
        if (bean.isCurrent()) {
            if (isInteraction) {
                return ITEM_LESSON_DETAIL_CURRENT_WITH_INTERACT;
            } else {
                return ITEM_LESSON_DETAIL_CURRENT;
            }
        } else {
            if (isInteraction) {
                return ITEM_LESSON_DETAIL_WITH_INTERACT;
            } else {
                return ITEM_LESSON_DETAIL;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(mContext).inflate(R.layout.item_supercourse_detail, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final Lessons.SubsBean bean = mDataList.get(position);
        // Dispatches on the holder's stored type, which getItemViewType derived from this same
        // bean.
        switch (holder.getItemViewType()) {
            case ITEM_LESSON_DETAIL_CURRENT:
                final ItemViewHolder currentHolder = (ItemViewHolder) holder;
                updateUI(bean, currentHolder.descText, currentHolder.lock, currentHolder.mask, currentHolder.background, currentHolder.icon, currentHolder.ratingBar, currentHolder.roundIcon);
                setHolderClickListener(null, bean, position, currentHolder.background);
                doBgAnim(currentHolder.background, bean, currentHolder.cardShadow);
                relayoutItemHeight(currentHolder);
                break;

            case ITEM_LESSON_DETAIL_CURRENT_WITH_INTERACT:
                final ItemViewHolder currentInteractHolder = (ItemViewHolder) holder;
                // Interaction types pass a null round icon, so updateUI always shows the square
                // icon for them.
                updateUI(bean, currentInteractHolder.descText, currentInteractHolder.lock, currentInteractHolder.mask, currentInteractHolder.background, currentInteractHolder.icon, currentInteractHolder.ratingBar, null);
                PrepareInteractResView prepareInteractResView = currentInteractHolder.prepareView;
                // Raised above its siblings so the preparation overlay is drawn on top of the
                // card.
                prepareInteractResView.bringToFront();
                initPrepareInteractResView(bean, prepareInteractResView);
                setHolderClickListener(prepareInteractResView, bean, position, currentInteractHolder.background);
                doBgAnim(currentInteractHolder.background, bean, currentInteractHolder.cardShadow);
                relayoutItemHeight(currentInteractHolder);
                break;

            case ITEM_LESSON_DETAIL:
                final ItemViewHolder lessonHolder = (ItemViewHolder) holder;
                updateUI(bean, lessonHolder.descText, lessonHolder.lock, lessonHolder.mask, lessonHolder.background, lessonHolder.icon, lessonHolder.ratingBar, lessonHolder.roundIcon);
                setHolderClickListener(null, bean, position, lessonHolder.background);
                relayoutItemHeight(lessonHolder);
                break;

            case ITEM_LESSON_DETAIL_WITH_INTERACT:
                final ItemViewHolder interactHolder = (ItemViewHolder) holder;
                updateUI(bean, interactHolder.descText, interactHolder.lock, interactHolder.mask, interactHolder.background, interactHolder.icon, interactHolder.ratingBar, null);
                prepareInteractResView = interactHolder.prepareView;
                prepareInteractResView.bringToFront();
                initPrepareInteractResView(bean, prepareInteractResView);
                setHolderClickListener(prepareInteractResView, bean, position, interactHolder.background);
                relayoutItemHeight(interactHolder);
                break;

            default:
                break;
        }
    }

    /**
     * Only the height and side margins are set; with zero or one item the margins are left as they
     * were.
     */
    private void relayoutItemHeight(ItemViewHolder currentViewHolder) {
        final int currentItemHeight = (int) (mRealScreenHeight * HEIGHT_RATIO);
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) currentViewHolder.background.getLayoutParams();
        layoutParams.height = currentItemHeight;
        int itemCount = getItemCount();
        // For two items on a 2340 px width, each margin is (int)(2340 × 0.03 × 2.5) = 175 px; for
        // three it is (int)70.2 = 70 px; beyond three a fixed 15 dp is used.
        if (itemCount == 2) {
            int width = (int) (mRealScreenWidth * MARGIN_RATIO * 2.5f);
            layoutParams.leftMargin = width;
            layoutParams.rightMargin = width;
        } else if (itemCount == 3) {
            int width = (int) (mRealScreenWidth * MARGIN_RATIO);
            layoutParams.leftMargin = width;
            layoutParams.rightMargin = width;
        } else if (itemCount > 3) {
            int margin = DensityUtils.dp2px(15.0f);
            layoutParams.leftMargin = margin;
            layoutParams.rightMargin = margin;
        }
    }

    private void doBgAnim(View bg, Lessons.SubsBean bean, View cardShadow) {
        // The shadow is hidden on every card that takes this path, whether or not it is current.
        cardShadow.setVisibility(View.GONE);
        if (bean.isCurrent()) {
            // Cancels whichever card was animating before, so only one current card animates at a
            // time.
            cancelAnimation();
            mAnimationSet = ViewAnimUtils.startScaleAnimation(bg, 1.05f, 2000L);
        }
    }

    private void initPrepareInteractResView(Lessons.SubsBean bean, PrepareInteractResView prepareInteractResView) {
        // Each interaction card is configured as the MC_PHONICS type and shows only progress, with
        // the play button hidden.
        prepareInteractResView.setType(InteractLessonTypeEnum.MC_PHONICS.code);
        prepareInteractResView.updateUIOnlyShowProgress();
        prepareInteractResView.hidePlayBtn();

        // The lesson id and the sub-lesson id are concatenated, so "L1" and "S2" give "L1S2".
        String id = mLesson._id + bean._id;
        prepareInteractResView.initData(mLesson._id, bean._id, id, mLesson.unit);

        // bean.resource must be non-null here, since its id and packages are read directly.
        prepareInteractResView.setActionScriptId(bean.resource._id);
        prepareInteractResView.setData(bean.resource.packages);
        prepareInteractResView.setCallBack(mCallBack);
    }

    /**
     * prepareInteractResView is null for non-interaction cards and is handed to the listener as
     * is.
     */
    private void setHolderClickListener(final PrepareInteractResView prepareInteractResView, final Lessons.SubsBean bean, final int position, View bg) {
        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps the click manager reports as a fast double click within 1000 are dropped.
                if (mClickManager.isFastDoubleClick(1000)) {
                    return;
                }
                if (mClickListener != null) {
                    mClickListener.onItemClick(prepareInteractResView, position, mParentPosition, false);
                }
            }
        });

        // Auto-play fires the callback during binding with true as its last argument; clearing the
        // flag first means a later rebind of the same bean does not fire it again.
        if (bean.isAutoPlay()) {
            bean.setAutoPlay(false);
            if (mClickListener != null) {
                mClickListener.onItemClick(prepareInteractResView, position, mParentPosition, true);
            }
        }
    }

    private void updateUI(Lessons.SubsBean bean, TextView descText, ImageView lock, ImageView mask, View bgView, final ImageView icon, final ImageView ratingBar, final ImageView roundIcon) {
        // Fallback label and white colour used for any type the switch does not list.
        String title = "其它";
        int bgColor = R.color.white;
        switch (bean.typ) {
            case "watch":
                title = "看一看";
                bgColor = R.color.watchLessonColor;
                break;
            case "drag":
            case "tap":
                title = "玩一玩";
                bgColor = R.color.color_yellow;
                break;
            case "talk":
                title = "说一说";
                bgColor = R.color.color_orange_4a;
                break;
            case "practicetalk":
                title = "说一说";
                bgColor = R.color.color_orange_4a;
                break;
            case "alphabet":
                title = "写一写";
                bgColor = R.color.color_green_21;
                break;
            case "hit":
                title = "打一打";
                bgColor = R.color.hitGameColor;
                break;
            case "songwatch":
                title = "唱一唱";
                bgColor = R.color.color_purple;
                break;
            case "funwatch":
                title = "乐一乐";
                bgColor = R.color.douLessonColor;
                break;
            case "interaction":
            case "newinteraction":
                title = "互动课堂";
                bgColor = R.color.white;
                // Only interaction types change the text colour, and nothing here resets it, so a
                // recycled holder may keep the gray colour.
                descText.setTextColor(ContextCompat.getColor(mContext, R.color.gray_light));
                break;
            case "listen":
                title = "听绘本";
                bgColor = R.color.color_purple;
                break;
            case "read":
                title = "跟读";
                bgColor = R.color.color_orange_4a;
                break;
            case "point":
                title = "指读";
                bgColor = R.color.color_red;
                break;
            case "practicechoose":
                title = "选一选";
                bgColor = R.color.color_yellow;
                break;
            case "assessment":
                title = "测一测";
                bgColor = R.color.color_green_21;
                break;
            case "outdoorwatch":
                title = "应用课";
                bgColor = R.color.color_green_bd;
                break;
            default:
                break;
        }
        // The background of the card view must be a GradientDrawable, or this cast fails.
        GradientDrawable drawable = (GradientDrawable) bgView.getBackground();
        drawable.setColor(ContextCompat.getColor(mContext, bgColor));
        descText.setText(title);

        // The round icon is used only when the bean reports no thumbnail and a round view was
        // passed; getThumbnail is still loaded into it.
        if (!bean.hasThumbnail() && roundIcon != null) {
            icon.setVisibility(View.GONE);
            roundIcon.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(bean.getThumbnail()).into(roundIcon);
        } else {
            icon.setVisibility(View.VISIBLE);
            if (roundIcon != null) {
                roundIcon.setVisibility(View.GONE);
            }
            Glide.with(mContext).load(bean.getThumbnail()).into(icon);
        }


        if (bean.isLocked()) {
            lock.setVisibility(View.VISIBLE);
            mask.setVisibility(View.VISIBLE);
        } else {
            lock.setVisibility(View.GONE);
            mask.setVisibility(View.GONE);
        }

        // Types that can be scored always show a star image; a locked sub-lesson, or one not
        // completed with a score, shows zero stars.
        if (Lessons.canHasScore(bean.typ)) {
            if (bean.isLocked()) {
                ratingBar.setVisibility(View.VISIBLE);
                ratingBar.setImageResource(R.drawable.sublesson_star0);
            } else {
                ratingBar.setVisibility(View.VISIBLE);
                if (bean.isCompleted() && bean.hasScore()) {
                    setStarRating(bean, ratingBar);
                } else {
                    ratingBar.setImageResource(R.drawable.sublesson_star0);
                }
            }
        } else {
            ratingBar.setVisibility(View.GONE);
        }
    }

    private void setStarRating(Lessons.SubsBean bean, ImageView ratingBar) {
        // The raw score is truncated to int before ScoreUtils maps it to a star count; any count
        // other than 1, 2 or 3 shows zero stars.
        int score = ScoreUtils.INSTANCE.getLessonStarCount((int) bean.score);
        if (score == 3) {
            ratingBar.setImageResource(R.drawable.sublesson_star3);
        } else if (score == 2) {
            ratingBar.setImageResource(R.drawable.sublesson_star2);
        } else if (score == 1) {
            ratingBar.setImageResource(R.drawable.sublesson_star1);
        } else {
            ratingBar.setImageResource(R.drawable.sublesson_star0);
        }
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }


    private void cancelAnimation() {
        if (mAnimationSet != null) {
            mAnimationSet.cancel();
        }
    }

    /**
     * Stops the tracked animation whenever any card leaves the window, even if it is not the card
     * being animated.
     */
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        cancelAnimation();
    }
}
