/*
 * A RecyclerView adapter that binds road map rows of four registered view types, giving content to
 * the unit cards (normal and current) and the gift item, while the header type gets no binding.
 * Each unit card loads its thumbnail, sets its status icon, progress dots and title, and is sized
 * as a fraction of mRealScreenWidth. The current unit also gets a pulse from one animator that the
 * adapter shares across rows. The gift item plays a looping Lottie animation only when its gift is
 * complete. The guide methods show a guide image and send analytics events that read the shared
 * template.
 */
package com.alvetro.niuwa.module.NewRoadMap.adapter;

import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.network.json.McTemplete;
import com.alvetro.niuwa.module.NewRoadMap.MultipleItem;
import com.alvetro.niuwa.module.NewRoadMap.NewRoadMapCallBack;
import com.alvetro.niuwa.module.NewRoadMap.OnGuideShowListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoadMapItemAdapter extends BaseMultiItemQuickAdapter<MultipleItem<McTemplete.RoadmapBean>, BaseViewHolder>
        implements View.OnClickListener {

    /**
     * Receives class_icon clicks from onClick; it stays null, and those clicks are ignored, until
     * setCallBack is called.
     */
    private NewRoadMapCallBack mCallBack;
    /**
     * Read once in the constructor. Every unit and gift width below is a fraction of this value,
     * so it does not change after the adapter is built.
     */
    private final int mRealScreenWidth;

    /**
     * Receives the guide image from showGuaGuide. It is set only in the constructor.
     */
    private OnGuideShowListener mGuideShowListener;
    /**
     * One animator for the whole adapter, not one per row, so only the most recently bound current
     * unit keeps a pulse referenced here.
     */
    private com.nineoldandroids.animation.AnimatorSet mAnimationSet;

    protected Context mContext;

    /**
     * Used only to find the last unit position for dot visibility. updateData replaces this
     * reference.
     */
    List<MultipleItem<McTemplete.RoadmapBean>> mData;
    /**
     * Read by setStatusIcon and by the analytics reports, which both check it for null before use.
     */
    protected McTemplete mcTemplete;

    public RoadMapItemAdapter(Context context, List<MultipleItem<McTemplete.RoadmapBean>> list, McTemplete templete, OnGuideShowListener onGuideShowListener) {
        super(list);
        mContext = context;
        mData = list;
        mcTemplete = templete;
        mGuideShowListener = onGuideShowListener;
        mRealScreenWidth = DeviceUtil.getMaxScreenSide();
        // Each type maps to its own layout. Type 6 is the gift item handled by the case 6 branch
        // of convert.
        addItemType(MultipleItem.NORMAL, R.layout.item_new_road_map);
        addItemType(MultipleItem.CURRENT, R.layout.item_new_road_map_current);
        addItemType(MultipleItem.HEADER, R.layout.view_parenting_roadmap_header);
        addItemType(6, R.layout.roadmap_gift);
    }

    /**
     * Swaps the template and list references without calling any notify method, so rows already
     * bound keep their old state until they are bound again.
     */
    public void updateData(List<MultipleItem<McTemplete.RoadmapBean>> list, McTemplete templete) {
        mcTemplete = templete;
        mData = list;
    }

    @Override
    protected void convert(BaseViewHolder helper, MultipleItem<McTemplete.RoadmapBean> item) {

        // A hook that runs first for every view type, before any type-specific binding.
        processShowGuideView(helper, item);

        switch (helper.getItemViewType()) {
            case MultipleItem.CURRENT:
            case MultipleItem.NORMAL:
                McTemplete.RoadmapBean data = item.getContent();

                ImageView itemBg = helper.getView(R.id.item_bg);
                // The placeholder shows until the thumbnail loads, and dontAnimate stops a fade
                // from replaying each time a recycled view is rebound.
                Glide.with(mContext).load(data.thmb).placeholder(R.drawable.unit_icon_placeholder).dontAnimate().into(itemBg);

                setStatusIcon(helper, data);
                doBgAnim(helper, data);
                TextView textView = helper.getView(R.id.txt);
                // With an empty title the TextView is left as it was, so a recycled view can keep
                // an earlier unit's text.
                if (!TextUtils.isEmpty(data.ttl)) {
                    textView.setText(data.ttl);
                }

                // Registers item_bg as a child click handled through the base adapter's child
                // click listener, not through this class's onClick.
                helper.addOnClickListener(R.id.item_bg);

                // The current unit shows white dots on the left and disabled dots on the right, a
                // locked unit shows all dots disabled, and a completed unit shows all dots white.
                // The three checks are separate ifs, so a unit that matches none of them keeps the
                // dots from its last binding.
                if (data.isCurrent()) {
                    helper.getView(R.id.left_first_dot).setBackground(mContext.getResources().getDrawable(R.drawable.shape_bg_white));
                    helper.getView(R.id.left_second_dot).setBackground(mContext.getResources().getDrawable(R.drawable.shape_bg_white));
                    helper.getView(R.id.left_third_dot).setBackground(mContext.getResources().getDrawable(R.drawable.shape_bg_white));
                    helper.getView(R.id.right_first_dot).setBackground(mContext.getResources().getDrawable(R.drawable.shape_bg_disable));
                    helper.getView(R.id.right_second_dot).setBackground(mContext.getResources().getDrawable(R.drawable.shape_bg_disable));
                    helper.getView(R.id.right_third_dot).setBackground(mContext.getResources().getDrawable(R.drawable.shape_bg_disable));
                }
                if (data.isLocked()) {
                    helper.getView(R.id.left_first_dot).setBackground(mContext.getResources().getDrawable(R.drawable.shape_bg_disable));
                    helper.getView(R.id.left_second_dot).setBackground(mContext.getResources().getDrawable(R.drawable.shape_bg_disable));
                    helper.getView(R.id.left_third_dot).setBackground(mContext.getResources().getDrawable(R.drawable.shape_bg_disable));
                    helper.getView(R.id.right_first_dot).setBackground(mContext.getResources().getDrawable(R.drawable.shape_bg_disable));
                    helper.getView(R.id.right_second_dot).setBackground(mContext.getResources().getDrawable(R.drawable.shape_bg_disable));
                    helper.getView(R.id.right_third_dot).setBackground(mContext.getResources().getDrawable(R.drawable.shape_bg_disable));
                }
                if (data.isCompleted()) {
                    helper.getView(R.id.left_first_dot).setBackground(mContext.getResources().getDrawable(R.drawable.shape_bg_white));
                    helper.getView(R.id.left_second_dot).setBackground(mContext.getResources().getDrawable(R.drawable.shape_bg_white));
                    helper.getView(R.id.left_third_dot).setBackground(mContext.getResources().getDrawable(R.drawable.shape_bg_white));
                    helper.getView(R.id.right_first_dot).setBackground(mContext.getResources().getDrawable(R.drawable.shape_bg_white));
                    helper.getView(R.id.right_second_dot).setBackground(mContext.getResources().getDrawable(R.drawable.shape_bg_white));
                    helper.getView(R.id.right_third_dot).setBackground(mContext.getResources().getDrawable(R.drawable.shape_bg_white));
                }

                // The first unit has no left dots, the last one hides its right dots
                int pos = helper.getLayoutPosition() - getHeaderLayoutCount();
                if (pos == 0) {
                    helper.getView(R.id.left_dot_container).setVisibility(View.GONE);
                } else {
                    helper.getView(R.id.left_dot_container).setVisibility(View.VISIBLE);
                }
                // The last unit is compared against mData, not the base adapter's list. INVISIBLE
                // keeps the right dots' space, while the first unit's left dots use GONE and give
                // their space up.
                if (pos == mData.size() - 1) {
                    helper.getView(R.id.right_dot_container).setVisibility(View.INVISIBLE);
                } else {
                    helper.getView(R.id.right_dot_container).setVisibility(View.VISIBLE);
                }

                if (helper.getItemViewType() == MultipleItem.CURRENT || helper.getItemViewType() == MultipleItem.NORMAL) {
                    int realItemWidth;
                    if (helper.getItemViewType() == MultipleItem.CURRENT) {
                        // The current unit is wider than a normal one. For example, a side of 1920
                        // px gives 537 px for the current unit and 460 px for a normal one.
                        realItemWidth = (int) (mRealScreenWidth * 0.28f);
                    } else {
                        realItemWidth = (int) (mRealScreenWidth * 0.24f);
                    }
                    // The first unit has no left dots, so its item is 42dp narrower.
                    if (pos == 0) {
                        realItemWidth = realItemWidth - DensityUtils.dp2px(42f);
                    }

                    // Taking dp2px(42f) as 126 and dp2px(36f) as 108, a normal unit of 460 px gets
                    // a 226 px container. At pos 0 the item is 334 px and the container is first
                    // 100 px, then 226 px again once 42dp is added back, so the first square
                    // matches the others while its row is narrower.
                    int realUnitContainerWidth = realItemWidth - DensityUtils.dp2px(42f) - DensityUtils.dp2px(36f);
                    if (pos == 0) {
                        realUnitContainerWidth = realUnitContainerWidth + DensityUtils.dp2px(42f);
                    }
                    JlglLog.logInfo(TAG, "currentItemWidth:%s,unitContainerWidth:%s", realItemWidth, realUnitContainerWidth);

                    ViewGroup.LayoutParams itemParams = helper.getConvertView().getLayoutParams();
                    // Params can be null before the view is attached, and then the width is left
                    // unchanged for this bind.
                    if (itemParams != null) {
                        itemParams.width = realItemWidth;
                    }

                    RelativeLayout container = helper.getView(R.id.unit_container);
                    ViewGroup.LayoutParams unitContainerParams = container.getLayoutParams();
                    if (unitContainerParams != null) {
                        unitContainerParams.width = realUnitContainerWidth;
                        // The container and item_bg are both made square at the same edge length.
                        unitContainerParams.height = realUnitContainerWidth;
                    }

                    itemBg = helper.getView(R.id.item_bg);
                    ViewGroup.LayoutParams itemBgParam = itemBg.getLayoutParams();
                    if (itemBgParam != null) {
                        itemBgParam.width = realUnitContainerWidth;
                        itemBgParam.height = realUnitContainerWidth;
                    }
                }

                break;
            case 6:
                // For a side of 1920 px the gift item is 192 px, its container 192 - dp2px(6f),
                // for example 174 px, and the Lottie height is 174 × 1.38 = 240.12, rounded by the
                // +0.5 to 240 px.
                int realGiftItemWidth = (int) (mRealScreenWidth * 0.10f);
                ViewGroup.LayoutParams itemLayoutParams = helper.getConvertView().getLayoutParams();
                if (itemLayoutParams != null) {
                    itemLayoutParams.width = realGiftItemWidth;
                }

                int realGiftContainerWidth = realGiftItemWidth - DensityUtils.dp2px(6f);
                // The cast requires gift_container's params to be RelativeLayout.LayoutParams. Any
                // other parent layout throws ClassCastException here.
                RelativeLayout.LayoutParams containerLayoutParams = (RelativeLayout.LayoutParams) helper.getView(R.id.gift_container).getLayoutParams();
                if (containerLayoutParams != null) {
                    containerLayoutParams.width = realGiftContainerWidth;
                }

                LottieAnimationView lottieView = helper.getView(R.id.lottie_view);
                FrameLayout.LayoutParams lottieLayoutParams = (FrameLayout.LayoutParams) lottieView.getLayoutParams();
                if (lottieLayoutParams != null) {
                    lottieLayoutParams.width = realGiftContainerWidth;
                    lottieLayoutParams.height = (int) (realGiftContainerWidth * 1.38 + 0.5);
                }

                McTemplete.RoadmapBean bean = item.getContent();

                // A tap on the Lottie view is reported as a child click through the base adapter.
                helper.addOnClickListener(R.id.lottie_view);
                // INFINITE loops the animation without end. Its images are looked up under the
                // "lottie" assets folder.
                lottieView.setRepeatCount(ValueAnimator.INFINITE);
                // The animation resource and asset folder are set again on each bind, so a
                // recycled view always shows the gift animation.
                lottieView.setAnimation(R.raw.roadmap_gift);
                lottieView.setImageAssetsFolder("lottie");

                // cancelAnimation on an incomplete gift stops a recycled view from playing a loop
                // left from a completed gift.
                if (bean.isGiftComplete()) {
                    lottieView.playAnimation();
                } else {
                    lottieView.cancelAnimation();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Empty here; subclasses can override it to show guide views while a row is bound.
     */
    protected void processShowGuideView(BaseViewHolder helper, MultipleItem<McTemplete.RoadmapBean> item) {

    }

    /**
     * Only the current unit gets a pulse. Only one animator is held. The previous one gets cancel(),
     * the same call cancelAnim uses, before it is replaced, so rebinding does not leave an older
     * pulse referenced here.
     */
    private void doBgAnim(BaseViewHolder helper, McTemplete.RoadmapBean bean) {
        if (!bean.isCurrent())
            return;

        // The pulse targets this row's anim_bg view.
        View anim = helper.getView(R.id.anim_bg);

        if(mAnimationSet!=null){
            mAnimationSet.cancel();
        }
        mAnimationSet = AnimationHelper.createPulseAnimator(anim);

    }

    /**
     * The buy image is set only when the unit enables pay and the template exists and is plan A.
     * For the status icon, completed is checked before locked and current. A completed unit shows
     * an empty star for normal status or a golden star for perfect status, a locked unit shows a
     * lock, the current unit hides the icon, and any other unit keeps its earlier icon state.
     */
    protected void setStatusIcon(BaseViewHolder helper, McTemplete.RoadmapBean bean) {
        ImageView payStatus = helper.getView(R.id.pay_status);
        if (bean.enablePay() && mcTemplete != null && mcTemplete.isPlanA()) {
            payStatus.setImageResource(R.drawable.course_type_buy);
            payStatus.setVisibility(View.INVISIBLE);
        } else {
            payStatus.setVisibility(View.INVISIBLE);
        }
        ImageView img = helper.getView(R.id.status_icon);
        if (bean.isCompleted()) {
            img.setVisibility(View.VISIBLE);
            if (bean.isNormalStatus()) {
                img.setImageResource(R.drawable.sicon_star_empty);
            } else if (bean.isPerfectStatus()) {
                img.setImageResource(R.drawable.sicon_star_gloden);
            }
        } else if (bean.isLocked()) {
            img.setVisibility(View.VISIBLE);
            img.setImageResource(R.drawable.sicon_locked);
        } else if (bean.isCurrent()) {
            img.setVisibility(View.GONE);
        }
    }

    public void setCallBack(NewRoadMapCallBack callBack) {
        mCallBack = callBack;
    }

    /**
     * Cancels only the animator last stored in mAnimationSet, and does nothing when no current
     * unit has been bound yet.
     */
    public void cancelAnim(){
        if(mAnimationSet != null){
            mAnimationSet.cancel();
            JlglLog.logInfo(TAG,"cancelAnim...");
        }
    }

    @Override
    public void onClick(View view) {
        // Only a view with id class_icon reaches the callback, and only once a callback has been
        // set.
        if (view.getId() == R.id.class_icon && mCallBack != null) {
            mCallBack.onClassIconClick();
        }
    }

    /**
     * Nothing happens when the parent has no img_gua_teacher view. Otherwise the guide is marked
     * as shown in GuideMaskManager before the listener gets the image.
     */
    void showGuaGuide(View parent) {
        ImageView imageView = (ImageView) parent.findViewById(R.id.img_gua_teacher);
        if (imageView != null) {
            imageView.setVisibility(View.VISIBLE);
            GuideMaskManager.getInstance().setXxRoadMapGuideShown();
            mGuideShowListener.OnGuideShow(imageView);
        }
    }

    private void reportBeginnerGuideExit() {
        // No event is sent when the template, its data or its lv value is missing or empty.
        if (null == mcTemplete || null == mcTemplete.data || TextUtils.isEmpty(mcTemplete.data.lv)) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("Step", "LessonView");
        map.put("Type", mcTemplete.data.lv);
        // The event carries the fixed step LessonView and the template's lv value as its type.
        AmplitudeTracker.getInstance().logEventWithProperties("Beginner\u2018s Guide Exit", map);
    }

    private void reportBeginnerGuideComplete() {
        if (null == mcTemplete || null == mcTemplete.data || TextUtils.isEmpty(mcTemplete.data.lv)) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("Step", "LessonView");
        map.put("Type", mcTemplete.data.lv);
        // Same properties as the exit report, under the completion event name.
        AmplitudeTracker.getInstance().logEventWithProperties("Beginner\u2019s Guide Complete", map);
    }

    public void dismissGuideView(boolean isExit) {
        // On exit the guide mask is re-enabled before the exit event is sent, while completion
        // only sends its event.
        if (isExit) {
            GuideMaskManager.getInstance().maskEnabled = true;
            reportBeginnerGuideExit();
        } else {
            reportBeginnerGuideComplete();
        }
    }

}
