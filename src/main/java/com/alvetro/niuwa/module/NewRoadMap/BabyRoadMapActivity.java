/*
 * Adapts the NewRoadMapActivity roadmap screen to a parenting course track by overriding the hooks
 * the parent calls: reshaping template data, supplying six background drawables, building the item
 * adapter and next-level footer, and routing purchases. converData puts the template's unit
 * roadmap entries into data.roadmap as a new list. A tapped item leads to a locked notice, a
 * not-yet-available notice, a purchase, or the course detail screen, checked in that order.
 * Purchases go to BuyUtil.goPurchaseRoadMap with the parenting purchase page template unless the
 * template supplies its own button URL.
 */
package com.alvetro.niuwa.module.NewRoadMap;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.PreferenceHelper;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.deeplink.UrlRouter;
import com.alvetro.niuwa.logic.network.json.McTemplete;
import com.alvetro.niuwa.logic.network.json.RodamapBgItem;
import com.alvetro.niuwa.module.NewRoadMap.adapter.BabyRoadMapItemAdapter;
import com.alvetro.niuwa.module.NewRoadMap.adapter.RoadMapBgItemAdapter;
import com.alvetro.niuwa.module.mcphonics.parentcourse.ParentCourseDetailActivity;
import com.alvetro.niuwa.services.SystemMsgService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BabyRoadMapActivity extends NewRoadMapActivity {

    @Override
    protected void updateLevelContainer(int visibility) {
        // The visibility argument is ignored, so this screen always shows the level container.
        mLevelContainer.setVisibility(View.VISIBLE);
    }


    @Override
    protected void converData(McTemplete mcTemplete) {
        mLevel.setVisibility(View.VISIBLE);
        PreferenceHelper.getBoolean("SHOW_ROADMAP_LEVEL_TIPS", false);

        List<McTemplete.DataBean.UnitRoadMap> unitRoadMaps = mcTemplete.getUnitRoadMap();
        List<McTemplete.RoadmapBean> roadmapBeans = new ArrayList<>();
        // Copying into a fresh list keeps data.roadmap separate from the unit roadmap list; a null
        // unit roadmap makes addAll throw NullPointerException.
        roadmapBeans.addAll(unitRoadMaps);
        mcTemplete.data.roadmap = roadmapBeans;
    }

    @Override
    protected void initMCRoadMapBgData() {
        // Replaces any earlier list, and keeps the six backgrounds in order 1 to 6.
        mBgs = new ArrayList<>();

        mBgs.add(new RodamapBgItem(R.drawable.rd_gua_seed_1));
        mBgs.add(new RodamapBgItem(R.drawable.rd_gua_seed_2));
        mBgs.add(new RodamapBgItem(R.drawable.rd_gua_seed_3));
        mBgs.add(new RodamapBgItem(R.drawable.rd_gua_seed_4));
        mBgs.add(new RodamapBgItem(R.drawable.rd_gua_seed_5));
        mBgs.add(new RodamapBgItem(R.drawable.rd_gua_seed_6));
    }

    @Override
    protected void initBgAdapter(float aspectRatio) {
        // The aspect ratio passed in is ignored; this screen always uses 0.89.
        super.initBgAdapter(RoadMapBgItemAdapter.NEW_ASPECT_RATIO);
    }

    @Override
    protected void initAdapter() {
        // The adapter and its listeners are set up once; later calls reuse it and only hand it the
        // new list and template.
        if (mRoadMapAdapter == null) {
            mRoadMapAdapter = new BabyRoadMapItemAdapter(this, mData, mcTemplete, this);
            mRoadMapAdapter.setCallBack(this);
            mRoadMapAdapter.setOnItemChildClickListener(this);
            mRecyclerView.setAdapter(mRoadMapAdapter);
        } else {
            mRoadMapAdapter.updateData(mData, mcTemplete);
            mRoadMapAdapter.setNewData(mData);
        }
    }

    @Override
    protected void addFooterView() {
        // The footer is attached only when an adapter exists, so calling this before initAdapter
        // adds nothing.
        if (mRoadMapAdapter != null) {
            mFooterView = View.inflate(this, R.layout.view_level_change, null);
            // Without a next level the footer is still attached, but with no image set and no
            // click handler.
            final LevelItem.LevelInfo nextLevelInfo = LevelItem.getNextLevelInfo(mServerLV);
            if (nextLevelInfo != null) {
                ImageView levelChangeImg = (ImageView) mFooterView.findViewById(R.id.level_change);
                levelChangeImg.setImageDrawable(getResources().getDrawable(R.drawable.btn_roadsign_gua_seed_next));
                levelChangeImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getPresenter().switchLevel(nextLevelInfo.lv, false);
                    }
                });
            }
            mRoadMapAdapter.setFooterView(mFooterView, 0, LinearLayout.HORIZONTAL);
        }
    }

    @Override
    protected void buyAllCourse() {
        reportPurchase();
        // An empty lesson id is passed, so the page's lid parameter stays empty; BuyUtil fills the
        // five placeholders with baby id, level, lesson id, plan and consultation flag.
        BuyUtil.goPurchaseRoadMap(this, "", mType, mcTemplete.data.plan, mcTemplete.data.lv, isLv1(), "parenting-purchase.html?baby_id=%s&type=%s&lid=%s&plan=%s&canconsultation=%s", isOnlyBundle());
    }

    private void reportPurchase() {
        Map<String, Object> properties = new HashMap<>();
        properties.put("Type", mServerLV);
        AmplitudeTracker.getInstance().logEventWithProperties("Purchase Button Click", properties);
    }

    private void buyCourse(final String lessonId) {

        // 新路书中courseView里面有一个button字段，网页购买跳转到这个指定的地址
        McTemplete.DataBean.Button btn = mcTemplete.data.button;
        // The template's own button wins only when the button, its text and its URL are all
        // present; otherwise the purchase page opens only when a plan is set, and with neither
        // nothing happens.
        if (btn != null && !TextUtils.isEmpty(btn.button) && !TextUtils.isEmpty(btn.url)) {
            UrlRouter.route(this, btn.url);
        } else if (!TextUtils.isEmpty(mcTemplete.data.plan)) {
            BuyUtil.goPurchaseRoadMap(this, lessonId, mType, mcTemplete.data.plan, mcTemplete.data.lv, isLv1(), "parenting-purchase.html?baby_id=%s&type=%s&lid=%s&plan=%s&canconsultation=%s", isOnlyBundle());
        }
    }

    @Override
    public void doOnItemClick(int position) {
        if (mcTemplete == null || mcTemplete.data == null || !mcTemplete.hasRoadMapData()) {
            return;
        }
        McTemplete.RoadmapBean itemV = mcTemplete.getRoadMapData().get(position);
        // Checks run in this order, so an item that is both locked and payable plays the locked
        // sound and shows the message without opening a purchase.
        if (itemV.isLocked()) {
            // 未解锁
            playAudio(R.raw.lessondisavailable2);
            SystemMsgService.showMessage("学完前面的课程才可以学习哦～");
        } else if (itemV.isStop()) {
            SystemMsgService.showMessage("课程将在2.14前上线，陪您和宝贝过好年!");
        } else if (itemV.enablePay()) {
            buyCourse(itemV._id);
        } else {
            //跳转lesson页面
            Intent intent = new Intent(this, ParentCourseDetailActivity.class);
            intent.putExtra("id", itemV._id);
            startActivity(intent);
        }

    }
}
