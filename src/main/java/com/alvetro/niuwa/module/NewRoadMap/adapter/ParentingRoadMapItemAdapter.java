/*
 * Binds the road map rows for a RecyclerView. Each item's type picks one of five layouts, and
 * convert() sizes the row as a fraction of the longest screen side. It also fills in the
 * thumbnail, title, status dots and unit label, and starts the pulse or gift animation. The
 * McTemplete passed to the constructor or to updateData supplies the unit records and the level
 * used for labels and analytics. When the guide is due, binding the first data row plays the intro
 * video and, after layout, shows the guide teacher image and hands it to the OnGuideShowListener.
 * dismissGuideView later logs how the guide ended.
 */
package com.alvetro.niuwa.module.NewRoadMap.adapter;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.AnimationHelper;
import com.alvetro.niuwa.common.util.DensityUtils;
import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.common.util.GuideMaskManager;
import com.alvetro.niuwa.common.util.xutils.CollectionUtils;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.deeplink.UrlRouter;
import com.alvetro.niuwa.logic.network.json.McTemplete;
import com.alvetro.niuwa.module.NewRoadMap.MultipleItem;
import com.alvetro.niuwa.module.NewRoadMap.NewRoadMapCallBack;
import com.alvetro.niuwa.module.NewRoadMap.OnGuideShowListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParentingRoadMapItemAdapter extends BaseMultiItemQuickAdapter<MultipleItem<McTemplete.RoadmapBean>, BaseViewHolder> implements View
        .OnClickListener {
    List<MultipleItem<McTemplete.RoadmapBean>> mData;
    public McTemplete mcTemplete;
    private Context mContext;
    private NewRoadMapCallBack mCallBack;
    /**
     * Holds the pulse started for the most recent CURRENT row, so that cancelAnim and the next
     * doBgAnim can stop it.
     */
    private com.nineoldandroids.animation.AnimatorSet mAnimationSet;
    private final int mRealScreenWidth;
    /**
     * Width of DIVIDER rows, fixed at construction. With a 2000 px screen side it is (int)(0.28 *
     * 2000) = 560.
     */
    private final int dividerWidth;
    /**
     * Adapter positions, including header views, where -1 means unset. Nothing in this class
     * assigns them, so callers write them directly.
     */
    public int mHeaderPos = -1;
    public int mFooterPos = -1;
    private OnGuideShowListener mGuideShowListener;

    /**
     * The listener is used later without a null check, so it must be non-null. Item type 6 is the
     * gift row. All widths come from the screen side read once here, so a change in screen size
     * needs a new adapter.
     */
    public ParentingRoadMapItemAdapter(Context context, List<MultipleItem<McTemplete.RoadmapBean>> data, McTemplete
                                              mcTemplete, OnGuideShowListener guideShowListener) {
        super(data);
        this.mContext = context;
        this.mData = data;
        this.mcTemplete = mcTemplete;
        this.mGuideShowListener = guideShowListener;
        mRealScreenWidth = DeviceUtil.getMaxScreenSide();
        addItemType(MultipleItem.HEADER, R.layout.view_parenting_roadmap_header);
        addItemType(MultipleItem.NORMAL, R.layout.item_parenting_road_map);
        addItemType(MultipleItem.CURRENT, R.layout.item_parenting_road_map_current);
        addItemType(MultipleItem.DIVIDER, R.layout.item_divider);
        addItemType(6, R.layout.parenting_roadmap_gift);
        dividerWidth = (int) (0.28f * mRealScreenWidth);
    }

    /**
     * Replaces only this class's references. It calls no notify method and does not hand the list
     * to the base adapter, so the caller must trigger any rebind.
     */
    public void updateData(List<MultipleItem<McTemplete.RoadmapBean>> data, McTemplete
            mcTemplete) {
        this.mcTemplete = mcTemplete;
        this.mData = data;
    }

    /**
     * Returns without logging or navigating when the template, its data or the video URL is
     * missing. Otherwise it logs the view event with the level as Type and then routes to the URL.
     */
    private void autoPlayVideo() {
        if (null == mcTemplete || null == mcTemplete.data || TextUtils.isEmpty(mcTemplete.data.videointro))
            return;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("Step", "IntroVideo");
        params.put("Type", mcTemplete.data.lv);
        AmplitudeTracker.getInstance().logEventWithProperties("Beginner\u2018s Guide View", params);
        UrlRouter.route(mContext, mcTemplete.data.videointro);
    }

    @Override
    protected void convert(final BaseViewHolder helper, MultipleItem<McTemplete.RoadmapBean> item) {
        final McTemplete.RoadmapBean roadmapBean = item.getContent();

        // getHeaderLayoutCount() is the number of header views, so this matches the first data row
        // only.
        if (helper.getLayoutPosition() == getHeaderLayoutCount()) {
            if (GuideMaskManager.getInstance().shouldShowXxRoadMapGuide() && roadmapBean.isCurrent()) {
                autoPlayVideo();
                final View itemRoot = helper.getView(R.id.item_root);
                if (itemRoot != null) {
                    // Posting defers the lookup of the teacher image until the row has been laid
                    // out.
                    itemRoot.post(new Runnable() {
                        @Override
                        public void run() {
                            showGuaGuide(itemRoot);
                        }
                    });
                }

            }
        }


        // The unit label applies only to lesson rows. Because views are recycled, its alpha and
        // visibility are set on every bind.
        if (item.getItemType() == MultipleItem.CURRENT || item.getItemType() == MultipleItem.NORMAL) {
            final View flatview = helper.getView(R.id.floating_view_container);
            helper.addOnClickListener(R.id.floating_view_container);
            helper.addOnClickListener(R.id.item_bg);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) flatview.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.leftMargin = 0;
                // Fixes the label at 42% of the screen side, for example 840 px on a 2000 px side,
                // with no left margin.
                layoutParams.width = (int) (0.42f * mRealScreenWidth);
            }

            if (mcTemplete != null && mcTemplete.data != null && !CollectionUtils.isEmpty(mcTemplete.data.unitroadmap)) {
                McTemplete.DataBean.UnitRoadMap unitRoadMap = mcTemplete.getUnitRoadMapById(roadmapBean);
                // Attaches the unit record to the label view as its tag.
                flatview.setTag(unitRoadMap);

                boolean isLocked = unitRoadMap.isLocked();
                boolean isStop = unitRoadMap.isStop();
                // Locked or stopped units get the grey background and no arrow; all others get the
                // white background and the arrow.
                flatview.setBackground(mContext.getResources().getDrawable(isLocked || isStop ? R.drawable.btn_round_grey_25 : R.drawable.btn_round_white_25));
                TextView tv = (TextView) helper.getView(R.id.floatview_txt);
                tv.setText(unitRoadMap.ttl);

                helper.getView(R.id.arrow_iv).setVisibility(isLocked || isStop ? View.GONE : View.VISIBLE);
                View unitPay = helper.getView(R.id.unit_pay);
                if (unitRoadMap.enablePay() && mcTemplete != null) {
                    mcTemplete.isPlanA();
                }
                unitPay.setVisibility(View.GONE);
                Glide.with(mContext).load(unitRoadMap.thmb).placeholder
                        (R.drawable.unit_icon_placeholder).dontAnimate().into((ImageView) helper.getView(R.id.floatview_icons));
            }
            flatview.setAlpha(1);
            // The label shows only on the row that opens a group.
            flatview.setVisibility(roadmapBean.isGroupHeader() ? View.VISIBLE : View.GONE);
        }

        switch (helper.getItemViewType()) {

            case MultipleItem.NORMAL:
            case MultipleItem.CURRENT: {
                ImageView itemBg = (ImageView) helper.getView(R.id.item_bg);
                Glide.with(mContext)
                        .load(roadmapBean.thmb).placeholder(R.drawable.unit_icon_placeholder).dontAnimate().into(itemBg);
                setStatusIcon(helper, roadmapBean);
                doBgAnim(helper, roadmapBean);
                TextView txt = (TextView) helper.getView(R.id.txt);
                if (!TextUtils.isEmpty(roadmapBean.ttl)) {
                    txt.setText(roadmapBean.ttl);
                }

                // The three checks run in order, so a bean matching several ends with the last
                // match: completed overrides locked, which overrides current. When none matches,
                // the dots keep the backgrounds they already had.
                if (roadmapBean.isCurrent()) {
                    View leftFirstDot = helper.getView(R.id.left_first_dot);
                    leftFirstDot.setBackground(mContext.getResources().getDrawable(R.drawable.shape_bg_white));
                    View leftSecondDot = helper.getView(R.id.left_second_dot);
                    leftSecondDot.setBackground(mContext.getResources().getDrawable(R.drawable.shape_bg_white));
                    View leftThirdDot = helper.getView(R.id.left_third_dot);
                    leftThirdDot.setBackground(mContext.getResources().getDrawable(R.drawable.shape_bg_white));

                    View rightFirstDot = helper.getView(R.id.right_first_dot);
                    rightFirstDot.setBackground(mContext.getResources().getDrawable(R.drawable.shape_bg_disable));

                    View rightSecondtDot = helper.getView(R.id.right_second_dot);
                    rightSecondtDot.setBackground(mContext.getResources().getDrawable(R.drawable.shape_bg_disable));

                    View rightThirdtDot = helper.getView(R.id.right_third_dot);
                    rightThirdtDot.setBackground(mContext.getResources().getDrawable(R.drawable.shape_bg_disable));

                }
                if (roadmapBean.isLocked()) {
                    View leftFirstDot = helper.getView(R.id.left_first_dot);
                    leftFirstDot.setBackground(mContext.getResources().getDrawable(R.drawable.shape_bg_disable));
                    View leftSecondDot = helper.getView(R.id.left_second_dot);
                    leftSecondDot.setBackground(mContext.getResources().getDrawable(R.drawable.shape_bg_disable));
                    View leftThirdDot = helper.getView(R.id.left_third_dot);
                    leftThirdDot.setBackground(mContext.getResources().getDrawable(R.drawable.shape_bg_disable));

                    View rightFirstDot = helper.getView(R.id.right_first_dot);
                    rightFirstDot.setBackground(mContext.getResources().getDrawable(R.drawable.shape_bg_disable));

                    View rightSecondtDot = helper.getView(R.id.right_second_dot);
                    rightSecondtDot.setBackground(mContext.getResources().getDrawable(R.drawable.shape_bg_disable));

                    View rightThirdtDot = helper.getView(R.id.right_third_dot);
                    rightThirdtDot.setBackground(mContext.getResources().getDrawable(R.drawable.shape_bg_disable));

                }

                if (roadmapBean.isCompleted()) {
                    View leftFirstDot = helper.getView(R.id.left_first_dot);
                    leftFirstDot.setBackground(mContext.getResources().getDrawable(R.drawable.shape_bg_white));
                    View leftSecondot = helper.getView(R.id.left_second_dot);
                    leftSecondot.setBackground(mContext.getResources().getDrawable(R.drawable.shape_bg_white));
                    View leftThirdDot = helper.getView(R.id.left_third_dot);
                    leftThirdDot.setBackground(mContext.getResources().getDrawable(R.drawable.shape_bg_white));

                    View rightFirstDot = helper.getView(R.id.right_first_dot);
                    rightFirstDot.setBackground(mContext.getResources().getDrawable(R.drawable.shape_bg_white));

                    View rightSecondtDot = helper.getView(R.id.right_second_dot);
                    rightSecondtDot.setBackground(mContext.getResources().getDrawable(R.drawable.shape_bg_white));

                    View rightThirdtDot = helper.getView(R.id.right_third_dot);
                    rightThirdtDot.setBackground(mContext.getResources().getDrawable(R.drawable.shape_bg_white));
                }

                // A group's first row shows only its right dots and its last row only its left
                // dots, so no dots stick out past the group.
                if (roadmapBean.isGroupHeader()) {
                    helper.getView(R.id.right_dot_container).setVisibility(View.VISIBLE);
                    helper.getView(R.id.left_dot_container).setVisibility(View.GONE);
                } else if (roadmapBean.isGroupFooter()) {
                    helper.getView(R.id.left_dot_container).setVisibility(View.VISIBLE);
                    helper.getView(R.id.right_dot_container).setVisibility(View.GONE);
                } else {
                    helper.getView(R.id.right_dot_container).setVisibility(View.VISIBLE);
                    helper.getView(R.id.left_dot_container).setVisibility(View.VISIBLE);
                }

                if (helper.getItemViewType() == MultipleItem.CURRENT || helper.getItemViewType() == MultipleItem.NORMAL) {
                    // Worked example with a 2000 px side, assuming dp2px doubles its input. A
                    // CURRENT group header gets itemWidth = 560 - 84 = 476 and unitContainerWidth
                    // = 476 - 84 - 72 + 84 = 404. A CURRENT middle row gets 560 - 84 - 72 = 404.
                    int itemWidth = 0, dotWidth = 0, unitContainerWidth = 0;
                    int unitContainerShape = 42, unitContainerIcon = 36;
                    if (helper.getItemViewType() == MultipleItem.CURRENT) {
                        itemWidth = (int) (0.28f * mRealScreenWidth);
                    } else if (helper.getItemViewType() == MultipleItem.NORMAL) {
                        // NORMAL rows are narrower: 480 px on a 2000 px side, which gives a 324 px
                        // square unit in a middle row.
                        itemWidth = (int) (0.24f * mRealScreenWidth);
                    }
                    // Group edges drop one dot row from the item, but the unit container keeps its size
                    if (roadmapBean.isGroupHeader()) {
                        dotWidth = DensityUtils.dp2px(3 * 14);
                    } else if (roadmapBean.isGroupFooter()) {
                        dotWidth = DensityUtils.dp2px(36);
                    }
                    itemWidth = itemWidth - dotWidth;
                    unitContainerWidth = itemWidth - DensityUtils.dp2px(unitContainerShape) - DensityUtils.dp2px
                            (unitContainerIcon) + dotWidth;
                    JlglLog.logInfo(TAG, "currentItemWidth:%s,unitContainerWidth:%s", itemWidth, unitContainerWidth);
                    ViewGroup.LayoutParams itemParams = helper.getConvertView().getLayoutParams();
                    if (itemParams != null) {
                        itemParams.width = itemWidth;
                    }
                    // The unit container and its background image are both set to the same square
                    // side.
                    RelativeLayout unitContainer = helper.getView(R.id.unit_container);
                    ViewGroup.LayoutParams unitContainerParams = unitContainer.getLayoutParams();
                    if (unitContainerParams != null) {
                        unitContainerParams.width = unitContainerWidth;
                        unitContainerParams.height = unitContainerWidth;
                    }

                    ImageView unitBg = helper.getView(R.id.item_bg);
                    ViewGroup.LayoutParams unitBgParams = unitBg.getLayoutParams();
                    if (unitBgParams != null) {
                        unitBgParams.width = unitContainerWidth;
                        unitBgParams.height = unitContainerWidth;
                    }
                }
                break;
            }
            // Gift row, 10% of the screen side. On a 2000 px side w = 200, and with dp2px(6) = 12
            // the icon is 188 wide.
            case 6: {
                int w = (int) ((0.10f) * mRealScreenWidth);
                ViewGroup.LayoutParams itemParams = helper.getConvertView().getLayoutParams();
                if (itemParams != null) {
                    itemParams.width = w;
                }
                int iconWidth = w - DensityUtils.dp2px(6);
                FrameLayout giftContainer = helper.getView(R.id.gift_container);
                RelativeLayout.LayoutParams giftContainerParams = (RelativeLayout.LayoutParams) giftContainer.getLayoutParams();
                if (giftContainerParams != null) {
                    giftContainerParams.width = iconWidth;
                }

                LottieAnimationView lottieAnimationView = helper.getView(R.id.lottie_view);
                FrameLayout.LayoutParams lottieParams = (FrameLayout.LayoutParams) lottieAnimationView.getLayoutParams();
                if (lottieParams != null) {
                    lottieParams.width = iconWidth;
                    // Height is width * 1.38 rounded to the nearest pixel: 188 * 1.38 = 259.44,
                    // plus 0.5 and truncated, gives 259.
                    lottieParams.height = (int) (iconWidth * 1.38 + 0.5);
                }

                McTemplete.RoadmapBean data = item.getContent();
                helper.addOnClickListener(R.id.lottie_view);
                lottieAnimationView.setRepeatCount(ValueAnimator.INFINITE);
                lottieAnimationView.setAnimation(R.raw.roadmap_gift);
                lottieAnimationView.setImageAssetsFolder("lottie");
                // The loop plays only while the gift is complete. Cancelling otherwise stops a
                // recycled view from carrying on an animation from an earlier binding.
                if (data.isGiftComplete()) {
                    lottieAnimationView.playAnimation();
                } else {
                    lottieAnimationView.cancelAnimation();
                }
                break;
            }
            case MultipleItem.DIVIDER:
                ViewGroup.LayoutParams layoutParams = helper.getConvertView().getLayoutParams();
                if (layoutParams != null) {
                    // Only the width is set; the height comes from the item_divider layout.
                    layoutParams.width = dividerWidth;
                }
                break;
        }
    }


    /**
     * Converts the adapter position to an index in the data list by subtracting header views. For
     * example, 5 with one header gives 4. Unset (-1) returns 0, which cannot be told apart from a
     * real first item.
     */
    public int getHeaderPosInDataSet() {
        return mHeaderPos != -1 ? mHeaderPos - getHeaderLayoutCount() : 0;
    }

    public int getFooterPosInDataSet() {
        return mFooterPos != -1 ? mFooterPos - getHeaderLayoutCount() : 0;
    }

    private McTemplete.DataBean.UnitRoadMap getUnitRoadMap(McTemplete.RoadmapBean bean, List<McTemplete.DataBean
            .UnitRoadMap> data) {
        for (McTemplete.DataBean.UnitRoadMap u : data) {
            if (bean.prt.equals(u._id)) {
                return u;
            }
        }
        return null;
    }

    /**
     * Called from convert for every NORMAL and CURRENT row, after the status icon is set.
     */
    private void doBgAnim(BaseViewHolder helper, McTemplete.RoadmapBean roadmapBean) {
        // Only the current item gets the pulse. The one field holds the latest pulse set, and any
        // earlier set is passed to cancel() before being replaced.
        if (!roadmapBean.isCurrent()) {
            return;
        }
        View roundAnimBg = helper.getView(R.id.anim_bg);
        if (mAnimationSet != null) {
            mAnimationSet.cancel();
        }
        mAnimationSet = AnimationHelper.createPulseAnimator(roundAnimBg);
    }

    private void setStatusIcon(BaseViewHolder helper, McTemplete.RoadmapBean roadmapBean) {
        ImageView iconUnitPay = (ImageView) helper.getView(R.id.pay_status);
        if (roadmapBean.enablePay() && mcTemplete != null && mcTemplete.isPlanA()) {
            iconUnitPay.setImageResource(R.drawable.course_type_buy);
            iconUnitPay.setVisibility(View.INVISIBLE);
        } else {
            iconUnitPay.setVisibility(View.INVISIBLE);
        }

        // Checks run in order: completed hides the icon, locked shows the lock, and current hides
        // it. Any other state leaves the icon as the previous binding set it.
        ImageView unitStatus = (ImageView) helper.getView(R.id.status_icon);
        if (roadmapBean.isCompleted()) {
            unitStatus.setVisibility(View.GONE);
            return;
        }
        if (roadmapBean.isLocked()) {
            unitStatus.setVisibility(View.VISIBLE);
            unitStatus.setImageResource(R.drawable.sicon_locked);
            return;
        }
        if (roadmapBean.isCurrent()) {
            unitStatus.setVisibility(View.GONE);
            return;
        }

    }

    public void setCallBack(NewRoadMapCallBack callBack) {
        this.mCallBack = callBack;
    }

    /**
     * Does nothing when no pulse has been started. The field keeps its reference after cancelling.
     */
    public void cancelAnim() {
        if (mAnimationSet != null) {
            mAnimationSet.cancel();
            JlglLog.logInfo(TAG, "cancelAnim...");
        }
    }

    /**
     * Only the class_icon id is handled, and only once a callback has been set through
     * setCallBack.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.class_icon) {
            if (mCallBack != null) {
                mCallBack.onClassIconClick();
            }
        }
    }


    /**
     * Does nothing when the row has no teacher image. Otherwise it shows the image, records with
     * GuideMaskManager that the guide was shown, and passes the view to the listener.
     */
    private void showGuaGuide(View parent) {


        ImageView imgGuaTeacher = (ImageView) parent.findViewById(R.id.img_gua_teacher);
        if (imgGuaTeacher != null) {
            imgGuaTeacher.setVisibility(View.VISIBLE);
            GuideMaskManager.getInstance().setXxRoadMapGuideShown();
            mGuideShowListener.OnGuideShow(imgGuaTeacher);
        }
    }

    private void reportBeginnerGuideView() {
        if (null == mcTemplete || null == mcTemplete.data || TextUtils.isEmpty(mcTemplete.data.lv))
            return;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("Step", "LessonView");
        params.put("Type", mcTemplete.data.lv);
        AmplitudeTracker.getInstance().logEventWithProperties("Beginner\u2018s Guide View", params);
    }

    /**
     * Same guard and properties as the view report, but logs the exit event.
     */
    private void reportBeginnerGuideExit() {
        if (null == mcTemplete || null == mcTemplete.data || TextUtils.isEmpty(mcTemplete.data.lv))
            return;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("Step", "LessonView");
        params.put("Type", mcTemplete.data.lv);
        AmplitudeTracker.getInstance().logEventWithProperties("Beginner\u2018s Guide Exit", params);
    }

    /**
     * Same guard and properties as the view report, but logs the completion event.
     */
    private void reportBeginnerGuideComplete() {
        if (null == mcTemplete || null == mcTemplete.data || TextUtils.isEmpty(mcTemplete.data.lv))
            return;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("Step", "LessonView");
        params.put("Type", mcTemplete.data.lv);
        AmplitudeTracker.getInstance().logEventWithProperties("Beginner\u2019s Guide Complete", params);
    }

    /**
     * Completion also turns on GuideMaskManager's maskEnabled flag before logging. Exit only logs.
     */
    public void dismissGuideView(boolean completed) {
        if (completed) {
            GuideMaskManager.getInstance().maskEnabled = true;
            reportBeginnerGuideComplete();
        } else {
            reportBeginnerGuideExit();
        }
    }

}
