/*
 * Shows the roadmap levels as a horizontal carousel of cards, centres the card for the user's
 * server level, and switches level when a card is tapped. onCreate reads the arguments, resolves
 * mLevelInfo, then builds mData and the current index, so handleIntent must run before
 * getLevelInfo and processData. onCreateView binds the views, sets up the adapter with eight card
 * images and the scale helper, and after the first layout scrolls to the current card. When
 * scrolling settles, onScrollIdle swaps the background for that position; card taps come back
 * through onLevelItemClick, which looks the position up in mData.
 */
package com.alvetro.niuwa.module.NewRoadMap;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.FragmentCommunicator;
import com.alvetro.niuwa.common.base.BaseFragment;
import com.alvetro.niuwa.common.util.DensityUtils;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.common.util.xutils.CollectionUtils;
import com.alvetro.niuwa.common.widget.BannerRecyclerView;
import com.alvetro.niuwa.common.widget.BannerScaleHelper;
import com.alvetro.niuwa.common.widget.ItemLayoutHelper;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.network.JsonUtil;
import com.alvetro.niuwa.logic.network.json.LevelTemplete;
import com.alvetro.niuwa.logic.network.request.RequestBodies;
import com.alvetro.niuwa.logic.sound.SoundPlayer;
import com.alvetro.niuwa.module.CardAdapter;
import com.alvetro.niuwa.module.SuperRoadMap.OnLevelSwitchListener;
import com.alvetro.niuwa.services.SystemMsgService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

public class LevelChoiceFragment extends BaseFragment implements BaseQuickAdapter.OnItemChildClickListener, CardAdapter.CallBack, ScrollCallBack {
    public static final String TAG = LevelChoiceFragment.class.getSimpleName();
    public static final String NEED_SHOW_ANIM = "need_show_anim";
    private LevelItem.LevelInfo mLevelInfo;
    private String mType;
    private String mServerLv;
    @BindView(R.id.content2)
    public BannerRecyclerView mRecyclerView;

    /**
     * Throttle for the "not yet available" cards, checked with a 3000 interval; kept apart from
     * mClickManager so the two throttles do not block each other.
     */
    private ClickManager clickManager = new ClickManager();

    private BannerScaleHelper mBannerScaleHelper = null;
    /**
     * Throttle for real level switches in switchLevel, using the ClickManager default interval.
     */
    ClickManager mClickManager = new ClickManager();
    @BindView(R.id.btn_back)
    public View mBtnBack;
    @BindView(R.id.icon_close)
    public View mBtnClose;

    private int mPagePadding = ItemLayoutHelper.itemSpacing; //卡片的padding
    private int mShowLeftCardWidth = ItemLayoutHelper.sideWidth; //左边卡片显示的大小

    /**
     * Width of the RecyclerView in pixels, captured once after the first layout in initWidth.
     */
    private int mCardGalleryWidth;

    private int mCardWidth;
    private int mOnePageWidth;
    /**
     * Card images in display order; index i here is adapter position i, which onScrollIdle and
     * onLevelItemClick also rely on.
     */
    private List<Integer> mList = new ArrayList<>();
    private View mRootView;
    private SoundPlayer mSoundPoolWrapper;
    /**
     * Maps a local key (9) to the sound id returned by loadSound, so playWaitSound can find the
     * loaded clip.
     */
    private SparseIntArray mSoundArray;
    @BindView(R.id.bg)
    ImageView mBg;

    private BannerScaleHelper.BannerLinearSnapHelper mLinearSnapHelper = new BannerScaleHelper.BannerLinearSnapHelper();
    /**
     * Levels for the current type, in the same order as the cards; its size is 6, 4 or 8 depending
     * on mType while the adapter always has 8 cards.
     */
    private List<LevelItem> mData;
    private OnLevelSwitchListener mSwitchListener;
    private String mSource;

    public static final String FRAGMENT_TAG = LevelChoiceFragment.class.getCanonicalName();

    /** The level chooser for a roadmap type ("MC", "PH" or "SUPER") at the given server level. */
    public static LevelChoiceFragment newInstance(String type, String serverLv, String source) {
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putString("server_lv", serverLv);
        args.putString("SOURCE", source);
        LevelChoiceFragment fragment = new LevelChoiceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Loads the single wait clip under key 9; called from onCreate, so the clip is ready before
     * any card can be tapped.
     */
    private void initSoundPool() {
        mSoundPoolWrapper = new SoundPlayer(getContext());
        mSoundArray = new SparseIntArray();
        mSoundArray.put(9, mSoundPoolWrapper.loadSound(R.raw.lessondisavailable1));
    }

    /**
     * The null check covers calls before onCreate; if key 9 were missing, SparseIntArray.get would
     * return 0.
     */
    public void playWaitSound() {
        if (mSoundPoolWrapper != null) {
            mSoundPoolWrapper.playSound(mSoundArray.get(9));
        }
    }

    public void releaseSound() {
        if (mSoundPoolWrapper != null) {
            mSoundPoolWrapper.release();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent();
        mLevelInfo = LevelItem.getLevelInfo(mServerLv);
        processData();
        initSoundPool();
    }

    public void setOnLevelSwitchListener(OnLevelSwitchListener lister) {
        this.mSwitchListener = lister;
    }


    /**
     * Fills mData for the resolved type and logs one view event; it needs mServerLv, mType and
     * mLevelInfo to be set already.
     */
    private void processData() {
        // A B1MC or B2MC server level forces the SUPER list whatever type was passed in, because
        // only the MC and SUPER lists contain the B1 and B2 cards.
        if (LevelItem.isB1MC(mServerLv) || LevelItem.isB2MC(mServerLv)) {
            this.mType = "SUPER";
        }
        mData = new ArrayList<>();
        // Computed once and shared by every item, so each LevelItem knows which index is the
        // current one.
        int current = getCurrent();
        switch (mType) {
            case "MC":
                mData.add(new LevelItem("B1MC", current).setLV("B1"));
                mData.add(new LevelItem("B2MC", current).setLV("B2"));
                mData.add(new LevelItem("L1MC", current).setLV("Lv1"));
                mData.add(new LevelItem("L2MC", current).setLV("Lv2"));
                mData.add(new LevelItem("L3MC", current).setLV("Lv3"));
                mData.add(new LevelItem("L4MC", current).setLV("Lv4"));
                break;
            case "PH":
                mData.add(new LevelItem("L1PH", current).setLV("Lv1"));
                mData.add(new LevelItem("L2PH", current).setLV("Lv2"));
                mData.add(new LevelItem("L3PH", current).setLV("Lv3"));
                mData.add(new LevelItem("L4PH", current).setLV("Lv4"));
                break;
            case "SUPER":
                mData.add(new LevelItem("B1MC", current).setLV("B1"));
                mData.add(new LevelItem("B2MC", current).setLV("B2"));
                mData.add(new LevelItem("L1XX", current).setLV("Lv1"));
                mData.add(new LevelItem("L2XX", current).setLV("Lv2"));
                mData.add(new LevelItem("L3XX", current).setLV("Lv3"));
                mData.add(new LevelItem("L4XX", current).setLV("Lv4"));
                mData.add(new LevelItem("L5XX", current).setLV("Lv5"));
                mData.add(new LevelItem("L6XX", current).setLV("Lv6"));
                break;

        }
        reportAmplitude(mServerLv);
    }

    /**
     * Logs "Roadmap Change View" with the server level and the source from the arguments; it runs
     * once per onCreate.
     */
    private void reportAmplitude(String serverLv) {
        Map<String, Object> map = new HashMap<>();
        map.put("Type", serverLv);
        map.put("Source", mSource);
        AmplitudeTracker.getInstance().logEventWithProperties("Roadmap Change View", map);
    }

    /**
     * Without arguments, all three fields stay null.
     */
    private void handleIntent() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mType = bundle.getString("type");
            mServerLv = bundle.getString("server_lv");
            mSource = bundle.getString("SOURCE");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_level_choice, container, false);
        ButterKnife.bind(this, mRootView);
        // The adapter is set before the scale helper is attached, so the helper works on a list
        // that already has its cards.
        setAdapter();

        mBannerScaleHelper = new BannerScaleHelper();
        // Cards beside the centred one are drawn at 0.8 scale, and scrolling starts from position
        // 0.
        mBannerScaleHelper.setScale(0.8f);
        mBannerScaleHelper.setFirstItemPos(0);
        // Passing this registers the fragment as the ScrollCallBack, which is how onScrollIdle
        // gets called.
        mBannerScaleHelper.attachToRecyclerView(mRecyclerView, this);
        initWidth();
        // Scrolling must wait until the list has been laid out; the listener removes itself first
        // so the scroll happens only once. For example, an MC server level of "Level 2" gives
        // getCurrent() 3, the Lv2 card.
        mRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mRecyclerView.smoothScrollToPosition(getCurrent());
            }
        });
        return mRootView;
    }

    @Override
    public void onScrollIdle(int position) {
        switch (position) {
            case 0:
                mBg.setImageResource(R.drawable.bg_seed);
                break;
            case 1:
                mBg.setImageResource(R.drawable.bg_burgeon);
                break;
            case 2:
                mBg.setImageResource(R.drawable.bg_level1);
                break;
            case 3:
                mBg.setImageResource(R.drawable.bg_level2);
                break;
            case 4:
                mBg.setImageResource(R.drawable.bg_level3);
                break;
            case 5:
                mBg.setImageResource(R.drawable.bg_level4);
                break;
            case 6:
                mBg.setImageResource(R.drawable.bg_level5);
                break;
            case 7:
                mBg.setImageResource(R.drawable.bg_level6);
                break;
        }
    }

    /**
     * mList is cleared first, so calling this again does not duplicate the eight images.
     */
    private void setAdapter() {
        mList.clear();
        mList.add(R.drawable.img_seed);
        mList.add(R.drawable.img_burgeon);
        mList.add(R.drawable.img_level1);
        mList.add(R.drawable.img_level2);
        mList.add(R.drawable.img_level3);
        mList.add(R.drawable.img_level4);
        mList.add(R.drawable.img_level5);
        mList.add(R.drawable.img_level6);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        CardAdapter adapter = new CardAdapter(mList);
        // The adapter gets the same current index that processData gave each LevelItem, so the
        // list and the cards agree on which level is current.
        adapter.setCurrentLevel(getCurrent());
        // Card taps come back to this fragment through onLevelItemClick.
        adapter.setmCallBack(this);
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Card width is the list width minus both side margins, each made of padding plus the visible
     * part of the neighbouring card, converted from dp. For example, a 1080 px list with 2 *
     * (padding + side) equal to 120 px after conversion gives 960 px cards.
     */
    private void initWidth() {
        mRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself so the widths are measured only once, on the first
                // layout.
                mRecyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                mCardGalleryWidth = mRecyclerView.getWidth();
                mCardWidth = mCardGalleryWidth - DensityUtils.dp2px(2 * (mPagePadding + mShowLeftCardWidth));
                mOnePageWidth = mCardWidth;
            }
        });

    }

    private void setBg() {
        switch (mType) {
            case "MC":
                mRootView.setBackground(getResources().getDrawable(R.drawable.bg_mc));
                break;
            case "PH":
                mRootView.setBackground(getResources().getDrawable(R.drawable.bg_ph));
                break;
            default:
                mRootView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_transparent_85));
                mBtnBack.setVisibility(View.GONE);
                mBtnClose.setVisibility(View.VISIBLE);
                mBtnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBack();
                    }
                });
                break;
        }
    }


    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
    }

    /**
     * Maps mLevelInfo.lv to a card index, and each branch's numbering follows the list that
     * processData builds for that kind of level. MC and the other branch that starts at B1 put B1
     * and B2 at 0 and 1 and "Level n" at n + 1. The last branch has no B cards, so "Level n" is at
     * n - 1. An empty server level or an unknown label gives 0.
     */
    private int getCurrent() {
        if (TextUtils.isEmpty(mServerLv)) {
            return 0;
        }
        // This branch reads mLevelInfo, so onCreate has to resolve it before processData calls
        // this method.
        if (LevelItem.isMc(mServerLv)) {
            switch (mLevelInfo.lv) {
                case "B1":
                    return 0;
                case "B2":
                    return 1;
                case "Level 1":
                    return 2;
                case "Level 2":
                    return 3;
                case "Level 3":
                    return 4;
                case "Level 4":
                    return 5;
                case "Level 5":
                    return 6;
                case "Level 6":
                    return 7;
                default:
                    return 0;

            }
        } else if (LevelItem.isGuaMei(mServerLv)) {
            switch (mLevelInfo.lv) {
                case "B1":
                    return 0;
                case "B2":
                    return 1;
                case "Level 1":
                    return 2;
                case "Level 2":
                    return 3;
                case "Level 3":
                    return 4;
                case "Level 4":
                    return 5;
                default:
                    return 0;

            }
        } else {
            switch (mLevelInfo.lv) {
                case "Level 1":
                    return 0;
                case "Level 2":
                    return 1;
                case "Level 3":
                    return 2;
                case "Level 4":
                    return 3;
                case "Level 5":
                    return 4;
                case "Level 6":
                    return 5;
                default:
                    return 0;

            }

        }
    }

    @OnClick({R.id.btn_back})
    public void onBack() {
        // Pops only while the fragment is attached to an activity that is not finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            getFragmentManager().popBackStack();
        }
    }

    @OnClick({R.id.icon_close})
    public void onClose() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            getFragmentManager().popBackStack();
        }
    }


    /**
     * A fast second tap is dropped before any lookup. The fragment's mType is what goes to
     * choiceLevel, not the type argument.
     */
    private void switchLevel(String typeLV, String type) {
        if (mClickManager.isFastDoubleClick()) {
            return;
        }

        LevelItem.LevelInfo current = LevelItem.getLevelInfo(typeLV);
        if (current != null) {
            if (LevelItem.isMc(typeLV)) {
                if (!LevelItem.isB1MC(typeLV) && !LevelItem.isB2MC(typeLV)) {
                    String msg = "您已切换到主线课程 " + current.lv;
                }
            } else if (LevelItem.isPH(typeLV)) {
                String msg = "您已切换到自然拼读 " + current.lv;
            }
        }
        LevelChoiceUtilsKt.choiceLevel(getActivity(), typeLV, mType);
    }

    /**
     * Logs "Roadmap Change Click" with the tapped item's type and the source; it is called for
     * every tapped card that maps into mData.
     */
    private void reportClickAmplitude(String serverLv) {
        Map<String, Object> map = new HashMap<>();
        map.put("Type", serverLv);
        map.put("Source", mSource);
        AmplitudeTracker.getInstance().logEventWithProperties("Roadmap Change Click", map);
    }


    /**
     * Serialises the template to JSON, logs it and wraps it as a JSON request body.
     */
    private RequestBody generateRequestBody(LevelTemplete templete) {
        String json = JsonUtil.toJson(templete);
        JlglLog.logInfo(TAG, "post json:%s", json);
        return RequestBodies.createJsonBody(json);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /** Tells a host that waits for the level chooser to close (home, the super road) that it has. */
    @Override
    public void onDetach() {
        super.onDetach();
        if (getActivity() instanceof FragmentCommunicator) {
            ((FragmentCommunicator) getActivity()).onFragmentDetached("LevelPagerFragment");
        }
    }

    @Override
    public void onLevelItemClick(int position) {
        JlglLog.logInfo(TAG, "position:%s", position);
        if (CollectionUtils.isEmpty(mData) || position < 0 || position >= mData.size()) {
            return;
        }
        LevelItem item = mData.get(position);
        if (item == null) {
            return;
        }
        // L4MC, L5XX and L6XX cannot be switched to; any other type goes through switchLevel.
        if (!"L4MC".equals(item.type) && !"L5XX".equals(item.type) && !"L6XX".equals(item.type)) {
            switchLevel(item.type, mType);
        } else {
            // The wait sound and message play at most once per 3000 interval, so repeated taps
            // stay quiet.
            if (!clickManager.isFastDoubleClick(3000)) {
                playWaitSound();

                SystemMsgService.showMessage("敬请期待");
            }
        }
        // The click is reported even when the switch or the message was throttled.
        reportClickAmplitude(item.type);


    }
}
