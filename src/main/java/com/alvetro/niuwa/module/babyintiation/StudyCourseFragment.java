/*
 * Shows a baby's course road map as a vertical list of unit rows, with a header that links to the
 * previous age and a footer that links to the next age. A StudyCoursePresenter loads the data and
 * calls back through StudyCourseUi (onSuccess, refreshSuccess, onError, onRefreshCompleted). Each
 * callback rebuilds or updates the header and footer and hands the data to the inner adapter. Each
 * row is placed sideways by a ratio table, and fixed rows also carry a story-lesson icon. Loading
 * starts only after the fragment's enter animation ends, or at once if there is none. A floating
 * button tracks the current unit's row and scrolls back to it, and login events on the event bus
 * trigger a delayed refresh.
 */
package com.alvetro.niuwa.module.babyintiation;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseFragment;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.DensityUtils;
import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.common.util.xutils.CollectionUtils;
import com.alvetro.niuwa.common.widget.CircleImageView;
import com.alvetro.niuwa.common.widget.customview.SuperView;
import com.alvetro.niuwa.common.widget.pulltorefresh.PullToRefreshBase;
import com.alvetro.niuwa.common.widget.pulltorefresh.PullToRefreshListView;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.analytics.PurchaseEvents;
import com.alvetro.niuwa.logic.deeplink.UrlRouter;
import com.alvetro.niuwa.logic.imageoptions.ImageOptionsProvider;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.json.BabyIntiationTemplete;
import com.alvetro.niuwa.logic.rxbus.EventBus;
import com.alvetro.niuwa.logic.rxbus.event.LoginEvent;
import com.alvetro.niuwa.module.babyintiation.helper.PreloadHelper;
import com.alvetro.niuwa.module.story.QualityStoryUnLockedActivity;
import com.alvetro.niuwa.module.unit.fragment.UnitFragment;
import com.alvetro.niuwa.module.webview.InternalWebActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rx.functions.Action1;

/**
 * Lifecycle order matters here. onAttach creates the presenter and measures the screen. onCreate
 * loads the color tables and subscribes to login events. onCreateView builds the views and
 * listeners. The presenter's callbacks need all of these to be in place.
 */
public class StudyCourseFragment extends BaseFragment implements StudyCourseUi {
    private final static String TAG = StudyCourseFragment.class.getSimpleName();
    public final static String FRAGMENT_TAG = StudyCourseFragment.class.getCanonicalName();
    private SuperView mSuperView;
    private PullToRefreshListView mPullToRefreshListView;
    private StudyCourseAdapter mStudyCourseAdapter;
    private StudyCoursePresenter mPresenter;
    private RelativeLayout mBackButton;
    /**
     * Cleared either by onCreateAnimation when no animation is produced or by the animation's end
     * callback. Until then onResumeRefresh makes no request.
     */
    private boolean isAnimation = true;
    /**
     * Unit index of the row holding the current course, written by the adapter's getView. While it
     * equals SELECT_INDEX_EMPTY, the scroll listener leaves the back button alone.
     */
    private int mSelectedIndex = SELECT_INDEX_EMPTY;

    /**
     * Row and footer height as a fraction of screen width. For example, 1080 px wide gives (int)
     * 472.5 = 472 px.
     */
    public static final float HEIGHT_WIDTH_RATIO = 0.4375f;
    /**
     * Header height as a fraction of screen width. For example, 1080 px gives (int) 337.5 = 337
     * px.
     */
    public static final float HEADER_HEIDHT_WIDTH_RATIO = 0.3125f;
    /**
     * Returned by getCurrentUnit when a non-empty unit list has no unit with a current course.
     */
    public static final int NO_CURRENT_POSITION = -1;
    public static final int SELECT_INDEX_EMPTY = -1;
    /**
     * These three values are compared against a unit's status in getStatusDrawable and
     * getStatusSuffix.
     */
    public static final String COMPLETED = "completed";
    public static final String LOCKED = "locked";
    public static final String CURRENT = "current";

    private Map<Integer, Float> mStoyPosMap = new HashMap<>();
    /**
     * Holds the same 24 keys as mStoyPosMap, so any position that has a story ratio also has a
     * lesson index. getView relies on this when it unboxes mIndexMap.get(position) without a null
     * check.
     */
    private Map<Integer, Integer> mIndexMap = new HashMap<>();
    private TextView mRoadMapPre;
    private View mRoadMapNext;
    private TextView nextAge;

    private int mScreenWidth;
    /**
     * The array sizes given here are replaced in initData by the resource arrays. bgColor is used
     * for most users and anotherColor when isAgeOneToTwo is true. Both are indexed by units.size()
     * - 1 to color the footer.
     */
    private String[] bgColor = new String[70];
    private String[] anotherColor = new String[53];
    private LinearLayout mFootView;

    /**
     * Maps age ids "0" to "5" to a header background. Any other id falls back to the "0" image. A
     * null id makes the String switch throw NullPointerException, so callers must pass a non-null
     * id.
     */
    public int getHeaderViewBgByAgeId(String ageId){
        switch (ageId){
            case "0":
                return R.drawable.road_map_header_0;

            case "1":
                return R.drawable.road_map_header_1;

            case "2":
                return R.drawable.road_map_header_2;

            case "3":
                return R.drawable.road_map_header_3;

            case "4":
                return R.drawable.road_map_header_4;

            case "5":
                return R.drawable.road_map_header_5;

            default:
                return R.drawable.road_map_header_0;
        }
    }

    /**
     * Gives the label shown on the previous and next age links. The id itself goes into the link's
     * tag, and OnSwitchAgeClickListener later passes that tag to the presenter. Unknown ids fall
     * back to the "0" label, and a null id throws like the switch above.
     */
    public String getAgeTextByAgeId(String ageId){
        switch (ageId){
            case "0":
                return "0-1岁";

            case "1":
                return "1-2岁";

            case "2":
                return "2-3岁";

            case "3":
                return "3-4岁";

            case "4":
                return "4-5岁";

            case "5":
                return "5岁+";

            default:
                return "0-1岁";
        }
    }

    private RelativeLayout mHeaderContainer;
    private ImageView mHeaderImg;
    private ImageView mBundleView;

    /**
     * Row size in pixels, computed once in calculateSize and applied to recycled rows by
     * ensureLayoutParams.
     */
    private int width, height;

    /**
     * Left empty on purpose. View setup happens in onCreateView through initView and
     * setViewListener.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

    }

    /**
     * Runs before onCreateView, so the color arrays and position maps are ready by the time the
     * adapter binds rows. The login subscription is made here so that it exists before any view
     * does.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        addEventObserver();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Reads both color tables from resources, which needs an attached fragment, and fills the two
     * position maps used by getView.
     */
    private void initData() {
        bgColor = getResources().getStringArray(R.array.roadmap_bg_color);
        anotherColor = getResources().getStringArray(R.array.roadmap_bg_color_type2);
        // list position -> horizontal ratio of the story icon, and list position -> lesson index
        mStoyPosMap.put(1, 0.2f);
        mStoyPosMap.put(2, 0.7f);
        mStoyPosMap.put(5, 0.8f);
        mStoyPosMap.put(6, 0.2f);
        mStoyPosMap.put(9, 0.8f);
        mStoyPosMap.put(11, 0.8f);
        mStoyPosMap.put(14, 0.85f);
        mStoyPosMap.put(15, 0.3f);
        mStoyPosMap.put(18, 0.6f);
        mStoyPosMap.put(20, 0.8f);
        mStoyPosMap.put(22, 0.4f);
        mStoyPosMap.put(23, 0.8f);
        mStoyPosMap.put(25, 0.8f);
        mStoyPosMap.put(27, 0.3f);
        mStoyPosMap.put(29, 0.7f);
        mStoyPosMap.put(31, 0.8f);
        mStoyPosMap.put(33, 0.3f);
        mStoyPosMap.put(35, 0.8f);
        mStoyPosMap.put(38, 0.2f);
        mStoyPosMap.put(40, 0.4f);
        mStoyPosMap.put(43, 0.8f);
        mStoyPosMap.put(45, 0.7f);
        mStoyPosMap.put(49, 0.3f);
        mStoyPosMap.put(51, 0.4f);
        mIndexMap.put(1, 0);
        mIndexMap.put(2, 1);
        mIndexMap.put(5, 2);
        mIndexMap.put(6, 3);
        mIndexMap.put(9, 4);
        mIndexMap.put(11, 5);
        mIndexMap.put(14, 6);
        mIndexMap.put(15, 7);
        mIndexMap.put(18, 8);
        mIndexMap.put(20, 9);
        mIndexMap.put(22, 10);
        mIndexMap.put(23, 11);
        mIndexMap.put(25, 12);
        mIndexMap.put(27, 13);
        mIndexMap.put(29, 14);
        mIndexMap.put(31, 15);
        mIndexMap.put(33, 16);
        mIndexMap.put(35, 17);
        mIndexMap.put(38, 18);
        mIndexMap.put(40, 19);
        mIndexMap.put(43, 20);
        mIndexMap.put(45, 21);
        mIndexMap.put(49, 22);
        mIndexMap.put(51, 23);
    }

    /**
     * The presenter is created here so that it exists before onResume, the list listeners or
     * autoRefresh call into it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mPresenter = createPresenter();
        calculateSize();
    }

    /**
     * Example: a screen 720 px wide gives width 720 and height (int) (720 × 0.4375) = 315.
     */
    private void calculateSize() {
        mScreenWidth = DeviceUtil.getScreenWidth();
        width = mScreenWidth;
        height = (int) (mScreenWidth * HEIGHT_WIDTH_RATIO);
        JlglLog.logInfo(TAG, "width = %d, height = %d", width, height);
    }

    /**
     * Picks the transition animation and ties the first data load to its end. When the base class
     * supplies none but a resource id is given, the resource is loaded here. If that resource is
     * missing, the error is logged and anim stays null, which clears isAnimation right away. When
     * the fragment is not added, the method returns early and isAnimation is left unchanged.
     */
    @Override
    public Animation onCreateAnimation(int transit, final boolean enter, int nextAnim) {
        Animation anim = super.onCreateAnimation(transit, enter, nextAnim);
        if (!isAdded()) {
            return anim;
        }
        if (anim == null && nextAnim != 0) {
            Animation animation = null;
            try {
                animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            } catch (Resources.NotFoundException e) {
                JlglLog.logErrorWithThrowable(TAG, "resource not found", e);
            }
            anim = animation;
        }
        if (anim != null) {
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    isAnimation = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isAnimation = false;
                    // Starts the load that onResume skipped while the animation was running.
                    onResumeRefresh();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        } else {
            isAnimation = false;
        }
        return anim;
    }

    /**
     * After the first animation has finished, every resume reloads the data and reports the user
     * property again.
     */
    @Override
    public void onResume() {
        super.onResume();
        onResumeRefresh();
    }

    private void onResumeRefresh() {
        // Runs once an animation set up in onCreateAnimation has ended, or when none was set up.
        // isAnimation starts true, so onResume alone does nothing before then.
        if (!isAnimation) {
            mPresenter.onResume();
            mPresenter.request(false);
            PreloadHelper.getInstance().startPreLoad();
            reportToAmplitude();
        }
    }

    /**
     * Sends the current baby's birthday string to analytics exactly as UserManager returns it.
     */
    private void reportToAmplitude() {
        String absoluteAge = UserManager.getInstance().getCurrentBabyBirthday();
        JlglLog.logDebug(TAG, " absoluteAge = %s", absoluteAge);
        AmplitudeTracker.getInstance().setUserProperty("Default Baby Birthday", absoluteAge);
    }

    /**
     * Logs the view event with the road map id and, when arguments exist, their "source" string.
     * onSuccess calls it only for the first successful load.
     */
    private void reportEnlightenViewAmplitude() {
        Map<String, Object> properties = new HashMap<>();
        properties.put("Type", mRoadMap_Id);
        final Bundle bundle = this.getArguments();
        if (bundle != null) {
            properties.put("Source", bundle.getString("source"));
        }
        AmplitudeTracker.getInstance().logEventWithProperties("Enlighten View", properties);
    }

    private void reportEnlightenBannerClickAmplitude(String uri) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("URL", uri);
        AmplitudeTracker.getInstance().logEventWithProperties("Enlighten Banner Click", properties);
    }

    /**
     * Kept separate so that the presenter is built in a single place. It receives this fragment as
     * its StudyCourseUi.
     */
    private StudyCoursePresenter createPresenter() {
        return new StudyCoursePresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without a parent, so the root's layout params are not resolved against the
        // container.
        View view = inflater.inflate(R.layout.fragment_study_course_layout, null);
        initView(view);
        setViewListener();
        return view;
    }

    /**
     * Shows the loading state before any data arrives. The views exist at this point because
     * onCreateView has already run.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getSuperView().showLoading();
    }

    /**
     * Wires the list's refresh and scroll callbacks and the back-to-current button. In this file a
     * refresh is also triggered directly through autoRefresh, which calls the presenter without a
     * pull gesture.
     */
    private void setViewListener() {
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                mPresenter.onRefresh();
            }
        });
        mPullToRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // This runs only after getView has bound a row with a current course.
                // mSelectedIndex is a unit index; setData resets it to SELECT_INDEX_EMPTY when
                // the new data has no current unit.
                if (mSelectedIndex != SELECT_INDEX_EMPTY) {
                    // Converts list positions to the unit index space of mSelectedIndex. Example:
                    // firstVisibleItem 10 and visibleItemCount 4 give mStart 9 and mEnd 12. Then a
                    // selected index of 5 (less than 8) shows the up arrow, 12 or more shows the
                    // down arrow, and 8 to 11 hides the button.
                    mStart = firstVisibleItem - 1;
                    mEnd = mStart + visibleItemCount - 1;
                    if (mSelectedIndex < mStart - 1) {
                        mBackButton.setVisibility(View.VISIBLE);
                        mBackButton.setBackgroundResource(R.drawable.findme_bg_up);
                    } else if (mSelectedIndex >= mEnd) {
                        mBackButton.setVisibility(View.VISIBLE);
                        mBackButton.setBackgroundResource(R.drawable.findme_bg_down);
                    } else {
                        mBackButton.setVisibility(View.GONE);
                    }
                    Log.i(TAG, "mStart---->" + mStart + ",mEnd-->" + mEnd+",mSelectedIndex-->"+mSelectedIndex);
                }
            }
        });
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the mStart and mEnd stored by the last onScroll. Scrolling targets
                // mSelectedIndex + 1 when the current row is above the screen and mSelectedIndex +
                // 3 when it is below. For example, selected 20 below the screen scrolls to
                // position 23. The click event is logged in every case, even when no branch
                // scrolls.
                if (mSelectedIndex < mStart - 1) {
                    ((ListView) mPullToRefreshListView.getRefreshableView()).smoothScrollToPosition(mSelectedIndex + 1);
                } else if (mSelectedIndex >= mEnd) {
                    ((ListView) mPullToRefreshListView.getRefreshableView()).smoothScrollToPosition(mSelectedIndex + 3);
                }
                HashMap<String, Object> properties = new HashMap<>();
                properties.put("ID", mRoadMap_Id);
                AmplitudeTracker.getInstance().logEventWithProperties("Restoration Click", properties);
            }
        });
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    /**
     * Written only by onScroll and read by the back button's click handler, so they reflect the
     * latest scroll.
     */
    private int mStart, mEnd;

    /**
     * Looks up the list, the back button, its avatar icon, the loading view and the banner. It
     * brings the interact_lesson view's parent to the front of its siblings. The banner click
     * routes to mTarget only when it is non-empty, and it logs the click before routing.
     */
    private void initView(View view) {
        view.findViewById(R.id.top_bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exit();
            }
        });
        mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.listview);
        mBackButton = (RelativeLayout) view.findViewById(R.id.back_button);
        mBackIcon = (ImageView) view.findViewById(R.id.back_icon);
        mSuperView = (SuperView) view.findViewById(R.id.super_view);
        ImageLoader.getInstance().displayImage(UserManager.getInstance().getCurrentBabyAvatar(), mBackIcon, ImageOptionsProvider.getInstance().getAvatarOptions());
        ViewGroup parent = (ViewGroup) view.findViewById(R.id.interact_lesson).getParent();
        parent.bringToFront();
        mBundleView = (ImageView) view.findViewById(R.id.sku_purchase);
        ClickManager.bindClick(mBundleView, new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                if (!TextUtils.isEmpty(mTarget)) {
                    reportEnlightenBannerClickAmplitude(mTarget);
                    UrlRouter.route(getContext(), mTarget);
                }
            }
        });
    }

    /**
     * When hosted by StudyCourseActivity, the activity is finished. Otherwise the top back-stack
     * entry is popped, but only if one exists. Any exception from the pop is reported to
     * CrashReporter and not rethrown.
     */
    private void exit() {
        if (getActivity() instanceof StudyCourseActivity) {
            getActivity().finish();
        } else {
            FragmentManager fragmentManger = getFragmentManager();
            if (fragmentManger.getBackStackEntryCount() > 0) {
                try {
                    fragmentManger.popBackStack();
                } catch (Exception e) {
                    CrashReporter.logException(e);
                }
            }
        }
    }

    /**
     * Creates and attaches the adapter on the first data callback only, and makes the list
     * visible. Later calls leave it as it is. Once the adapter is set, onError no longer hides the
     * list, because isFirstOnError then returns false.
     */
    private void setAdapter() {
        if (mStudyCourseAdapter == null) {
            mStudyCourseAdapter = new StudyCourseAdapter();
            mPullToRefreshListView.setAdapter(mStudyCourseAdapter);
            mPullToRefreshListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds or updates the header, hands the data to the adapter and then builds the footer. It
     * also records the road map id, refreshes the avatar and shows or hides the banner. The list
     * jumps to the current unit on the first success or whenever isFirst is true. Example: a
     * current course at unit 3 selects list position 4. The view event is sent only on the first
     * success.
     */
    @Override
    public void onSuccess(BabyIntiationTemplete.Data data, boolean isFirst) {
        setAdapter();
        if (isAdded()) {
            addHeaderView(data);
            if (mStudyCourseAdapter != null) {
                mStudyCourseAdapter.setData(data);
            }
            addFootView(data);
            mRoadMap_Id = data._id;
            refreshaBackIcon();
            JlglLog.logDebug(TAG, "the data banner: " + data.banner);
            if (data.banner != null) {
                mBundleView.setVisibility(View.VISIBLE);
                Glide.with(this).load(data.banner.img).into(mBundleView);
                mTarget = data.banner.target;
            } else {
                mBundleView.setVisibility(View.GONE);
            }
            if (!isFirstSuccess || isFirst) {
                ((ListView) mPullToRefreshListView.getRefreshableView()).setSelection(getCurrentUnit(data) + 1);
            }
            if (!isFirstSuccess) {
                reportEnlightenViewAmplitude();
            }
            isFirstSuccess = true;
        }
    }

    /**
     * Set after the first onSuccess. It limits the automatic jump and the view event to that first
     * load, unless isFirst asks for the jump again.
     */
    private boolean isFirstSuccess;

    /**
     * Same rebuild as onSuccess, but it always jumps to the current unit. It does not touch the
     * banner, the flag or the analytics events.
     */
    @Override
    public void refreshSuccess(BabyIntiationTemplete.Data data) {
        setAdapter();
        if (isAdded()) {
            addHeaderView(data);
            if (mStudyCourseAdapter != null) {
                mStudyCourseAdapter.setData(data);
            }
            addFootView(data);
            ((ListView) mPullToRefreshListView.getRefreshableView()).setSelection(getCurrentUnit(data) + 1);
            mRoadMap_Id = data._id;
            refreshaBackIcon();
        }
    }

    /**
     * Reloads the avatar, since switching child or age can change which baby is current.
     */
    private void refreshaBackIcon() {
        ImageLoader.getInstance().displayImage(UserManager.getInstance().getCurrentBabyAvatar(), mBackIcon, ImageOptionsProvider.getInstance().getAvatarOptions());
    }

    /**
     * Returns the index of the first unit that has a current course. Null data or a null list
     * gives 0, and an empty list skips the loop and also gives 0. A non-empty list with no current
     * course reaches the last-index check and gives NO_CURRENT_POSITION. Example: [none, none,
     * current] gives 2, and [none, none] gives -1, so callers select list position 0.
     */
    private int getCurrentUnit(BabyIntiationTemplete.Data data) {
        if (data == null || data.units == null) {
            return 0;
        }
        ArrayList<BabyIntiationTemplete.Units> currents = data.units;
        for (int i = 0; i < currents.size(); i++) {
            if (currents.get(i).curcourse != null) {
                return i;
            }
            if (i == currents.size() - 1){
                return NO_CURRENT_POSITION;
            }
        }
        return 0;
    }

    /**
     * Does nothing when detached or when there are no units. When a header has already been added,
     * it only swaps the image and the previous-age link, so the same views are reused. The check
     * is for more than one header, and the header this method adds is one of them.
     */
    private void addHeaderView(BabyIntiationTemplete.Data data) {
        if (!isAdded()) {
            return;
        }
        ArrayList<BabyIntiationTemplete.Units> units = data.units;
        String pre = data.header;
        if (CollectionUtils.isEmpty(units)) {
            return;
        }
        ListView refreshableView = (ListView) mPullToRefreshListView.getRefreshableView();
        if (refreshableView.getHeaderViewsCount() > 1 && mHeaderImg != null) {
            mHeaderImg.setImageResource(getHeaderViewBgByAgeId(data._id));
            if (!TextUtils.isEmpty(pre)){
                mRoadMapPre.setTag(pre);
                mRoadMapPre.setText(getAgeTextByAgeId(pre));
                mRoadMapPre.setVisibility(View.VISIBLE);
            } else {
                mRoadMapPre.setVisibility(View.GONE);
            }
            return;
        }
        View headerView = generateHeaderView(data._id, pre);
        refreshableView.addHeaderView(headerView);
    }

    /**
     * Mirrors addHeaderView for the footer. An existing footer only gets its background recolored
     * and its next-age link updated. Example: 24 units with isAgeOneToTwo false use bgColor[23].
     */
    private void addFootView(BabyIntiationTemplete.Data data) {
        if (!isAdded()) {
            return;
        }
        ArrayList<BabyIntiationTemplete.Units> units = data.units;
        String next = data.footer;
        if (CollectionUtils.isEmpty(units)) {
            return;
        }
        ListView refreshableView = (ListView) mPullToRefreshListView.getRefreshableView();
        if (refreshableView.getFooterViewsCount() > 1 && mFootView != null) {
            if (UserManager.getInstance().isAgeOneToTwo()) {
                mFootView.setBackgroundColor(Color.parseColor(anotherColor[units.size() - 1]));
            } else {
                mFootView.setBackgroundColor(Color.parseColor(bgColor[units.size() - 1]));
            }
            showRoadMapNext(next);
            return;
        }
        View footView = generateFootView(units, next);
        ((ListView) mPullToRefreshListView.getRefreshableView()).addFooterView(footView);
    }

    /**
     * Reuses one LinearLayout and one next-age link across calls. removeAllViews detaches the link
     * before it is added again, so it never has two parents. The footer is as tall as a row
     * (0.4375 × screen width), and the link sits at the bottom with 10 dp side and bottom margins.
     */
    @NonNull
    private View generateFootView(ArrayList<BabyIntiationTemplete.Units> units, String next) {
        if (mFootView == null) {
            mFootView = new LinearLayout(getContext());
        }
        if (mRoadMapNext == null) {
            mRoadMapNext = View.inflate(getContext(), R.layout.layout_road_map_next, null);
            nextAge = (TextView) mRoadMapNext.findViewById(R.id.next_age);
            mRoadMapNext.setOnClickListener(new OnSwitchAgeClickListener());
        }
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.height = (int) (DeviceUtil.getScreenWidth() * HEIGHT_WIDTH_RATIO);
        mFootView.setLayoutParams(params);
        if (UserManager.getInstance().isAgeOneToTwo()) {
            mFootView.setBackgroundColor(Color.parseColor(anotherColor[units.size() - 1]));
        } else {
            mFootView.setBackgroundColor(Color.parseColor(bgColor[units.size() - 1]));
        }

        mFootView.removeAllViews();
        LinearLayout.LayoutParams roadMapNextParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        roadMapNextParams.gravity = Gravity.BOTTOM;
        roadMapNextParams.setMargins(DensityUtils.dp2px(10), 0, DensityUtils.dp2px(10), DensityUtils.dp2px(10));
        mFootView.addView(mRoadMapNext, roadMapNextParams);
        showRoadMapNext(next);
        return mFootView;
    }

    /**
     * The tag stores the next age id that OnSwitchAgeClickListener reads. An empty or null id
     * hides the link.
     */
    private void showRoadMapNext(String next) {
        if (!TextUtils.isEmpty(next)) {
            mRoadMapNext.setVisibility(View.VISIBLE);
            mRoadMapNext.setTag(next);
            nextAge.setText(getAgeTextByAgeId(next));
        } else {
            mRoadMapNext.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a header from reused views: a container, an image filling it and a 30 dp high
     * previous-age link at the top left with 10 dp margins. removeAllViews comes before the
     * re-adds so that each child has only this parent. The height is 0.3125 × screen width over a
     * fixed background color.
     */
    private View generateHeaderView(String _id, String pre) {
        if (mHeaderContainer == null) {
            mHeaderContainer = new RelativeLayout(getContext());
        }
        if (mHeaderImg == null) {
            mHeaderImg = new ImageView(getContext());
        }
        if (mRoadMapPre == null) {
            mRoadMapPre = (TextView) View.inflate(getContext(), R.layout.textview_pre, null);
            mRoadMapPre.setOnClickListener(new OnSwitchAgeClickListener());
        }

        RelativeLayout.LayoutParams imgLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mHeaderImg.setImageResource(getHeaderViewBgByAgeId(_id));
        mHeaderContainer.removeAllViews();
        mHeaderContainer.addView(mHeaderImg, imgLayoutParams);

        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.height = (int) (DeviceUtil.getScreenWidth() * HEADER_HEIDHT_WIDTH_RATIO);
        mHeaderContainer.setLayoutParams(params);
        mHeaderContainer.setBackgroundColor(Color.parseColor("#ABDEC9"));

        RelativeLayout.LayoutParams preParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtils.dp2px(30));
        preParams.setMargins(DensityUtils.dp2px(10), DensityUtils.dp2px(10), 0, 0);
        mHeaderContainer.addView(mRoadMapPre, preParams);
        if (!TextUtils.isEmpty(pre)){
            mRoadMapPre.setTag(pre);
            mRoadMapPre.setText(getAgeTextByAgeId(pre));
            mRoadMapPre.setVisibility(View.VISIBLE);
        } else {
            mRoadMapPre.setVisibility(View.GONE);
        }
        return mHeaderContainer;
    }

    /**
     * Caches the views of one row so that a recycled row skips findViewById. getView stores it as
     * the row's tag.
     */
    static class ViewHolder {
        public CircleImageView icon;
        public ImageView bgIcon;
        public RelativeLayout unitContainer;
        public TextView unitTitle;
        public TextView unitSubtitle;
        public RelativeLayout storyIconContainer;
        public ImageView storyIcon;
        public RelativeLayout dialogContainer;
        public ImageView dialogIcon;
        public TextView dialogTitle;
        public TextView dialogDesc;
    }

    /**
     * Rows map one-to-one to mData.units. ListView removes header positions before it calls the
     * adapter, so position is a unit index. getItem and getItemId return placeholders because
     * nothing in this file reads them.
     */
    class StudyCourseAdapter extends BaseAdapter {
        private BabyIntiationTemplete.Data mData;

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * When the new data has no current unit, the selection is cleared and the back button is
         * hidden before the list redraws. Otherwise mSelectedIndex keeps its old value until
         * getView binds the current row.
         */
        public void setData(BabyIntiationTemplete.Data data) {
            this.mData = data;
            if (getCurrentUnit(data) == NO_CURRENT_POSITION) {
                mSelectedIndex = SELECT_INDEX_EMPTY;
                mBackButton.setVisibility(View.GONE);
            }
            notifyDataSetChanged();
        }

        /**
         * Zero when there is no data or no unit list yet, so nothing binds before the first
         * callback.
         */
        @Override
        public int getCount() {
            if (mData == null || mData.units == null) {
                return 0;
            }
            return mData.units.size();
        }

        /**
         * Binds one unit row: size, sideways offset, optional story icon, current-day bubble,
         * images and click handling. It reads mData.units directly, so it assumes that getCount
         * was non-zero.
         */
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.item_studycourse, null);
                vh = new ViewHolder();
                vh.icon = (CircleImageView) convertView.findViewById(R.id.icon);
                vh.unitContainer = (RelativeLayout) convertView.findViewById(R.id.road_map_container);
                vh.bgIcon = (ImageView) convertView.findViewById(R.id.bg_icon);
                vh.unitTitle = (TextView) convertView.findViewById(R.id.unit_title);
                vh.unitSubtitle = (TextView) convertView.findViewById(R.id.unit_ctitle);
                vh.unitContainer = (RelativeLayout) convertView.findViewById(R.id.road_map_container);
                vh.storyIconContainer = (RelativeLayout) convertView.findViewById(R.id.storyIcon_container);
                vh.storyIcon = (ImageView) convertView.findViewById(R.id.story_icon);

                vh.dialogContainer = (RelativeLayout) convertView.findViewById(R.id.dialog);
                vh.dialogIcon = (ImageView) vh.dialogContainer.findViewById(R.id.dialog_icon);
                vh.dialogTitle = (TextView) vh.dialogContainer.findViewById(R.id.dialog_title);
                vh.dialogDesc = (TextView) vh.dialogContainer.findViewById(R.id.dialog_desc);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            // Row params are set only when the row has none, which is the case for a freshly
            // inflated row.
            ensureLayoutParams(convertView, vh);
            // floats holds 70 ratios, one for each row position from 0 to 69.
            setUnitPosition(position, vh);
            if (mData != null && mData.hasLesson()) {
                // Example: position 5 has ratio 0.8 and lesson index 2, so the icon is offset and
                // bound to mData.lessons.get(2). The lesson list must hold at least index + 1
                // entries.
                Float storyPos = mStoyPosMap.get(position);
                if (storyPos != null) {
                    vh.storyIconContainer.setVisibility(View.VISIBLE);
                    setStoryPosition(storyPos, vh);
                    int index = mIndexMap.get(position);
                    BabyIntiationTemplete.Lesson lesson = mData.lessons.get(index);
                    if (lesson != null && lesson.hasIcon()) {
                        ImageLoader.getInstance().displayImage(getLessonImageUrl(lesson), vh.storyIcon, ImageOptionsProvider.getInstance().getLessonOptions());
                    }
                    final View storyIcon = vh.storyIcon;
                    // The lesson is stored on the recycled icon so that the click handler reads
                    // the lesson bound at click time, not the one bound when the listener was
                    // created.
                    vh.storyIcon.setTag(lesson);
                    ClickManager.bindClick(vh.storyIconContainer, new Action1<Void>() {
                        @Override
                        public void call(Void aVoid) {
                            onLessonClick(storyIcon);
                        }
                    });
                } else {
                    vh.storyIconContainer.setVisibility(View.GONE);
                }
            } else {
                vh.storyIconContainer.setVisibility(View.GONE);
            }
            updateDialogVisibility(position, vh);
            final BabyIntiationTemplete.Units unit = mData.units.get(position);
            if (unit.curcourse != null) {
                // mSelectedIndex follows the last bound row that has a course. setData clears it
                // when new data has no current unit.
                mSelectedIndex = position;
            }
            if (unit.curcourse != null) {
                // curcourse.index is zero-based. For example, index 0 shows "Day 1". The
                // description text depends on whether the course status equals "available".
                int curDay = unit.curcourse.index + 1;
                vh.dialogTitle.setText("Day " + curDay);
                String dialogDesc = unit.curcourse.status.equals("available") ? "开课咯！" : "明天见！";
                vh.dialogDesc.setText(dialogDesc);
            }
            loadImage("drawable://" + PreloadHelper.getInstance().getResIdByIndex(position), "", ImageOptionsProvider.getInstance().getLessonOptions(), vh.bgIcon);
            // The unit icon URL is the icon base plus a status suffix plus a thumbnail query. For
            // example, status "completed" gives icon + "_comp.png" + the 160-wide query.
            loadImage(getUnitImageUrl(unit), "?imageMogr2/thumbnail/160x", ImageOptionsProvider.getInstance().getUnitOptions(), vh.icon);
            loadImage(UserManager.getInstance().getCurrentBabyAvatar(), "?imageMogr2/thumbnail/100x", ImageOptionsProvider.getInstance().getAvatarOptions(), vh.dialogIcon);
            vh.icon.setBackgroundDrawable(getStatusDrawable(unit.status));
            vh.unitTitle.setText("Unit " + unit.unit);
            vh.unitSubtitle.setText(unit.title + " " + unit.ctitle);
            // openUnit reads this position back when the container is clicked.
            vh.unitContainer.setTag(position);
            final View unitContainer = vh.unitContainer;
            ClickManager.bindClick(vh.unitContainer, new Action1<Void>() {
                @Override
                public void call(Void aVoid) {
                    openUnit(unitContainer);
                }
            });
            // Only a current or completed unit can be clicked. unit.status must be non-null here
            // and in the status switches, because equals and a String switch throw on null.
            if (unit.curcourse == null && !unit.status.equals("completed")) {
                vh.unitContainer.setClickable(false);
            } else {
                vh.unitContainer.setClickable(true);
            }
            return convertView;
        }

        /**
         * Checks state in priority order: unpaid, then locked, then done. Each state appends its
         * own file suffix, and a lesson in none of these states returns the bare pic value.
         */
        private String getLessonImageUrl(BabyIntiationTemplete.Lesson lesson) {
            String url = lesson.pic;
            if (lesson.isUnPay()) {
                url += "_rmb.png";
            } else if (lesson.isLocked()) {
                url += "_lock.png";
            } else if (lesson.isDone()) {
                url += ".png";
            }
            return url;
        }

        private void setStoryPosition(Float storyPos, ViewHolder vh) {
            RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rp.leftMargin = getMarginForRatio(storyPos);
            vh.storyIconContainer.setLayoutParams(rp);
        }

        /**
         * Skips reloading when the view's tag already equals the raw URL, so a recycled row
         * showing the same image is not redrawn. The tag holds the URL without its suffix. The
         * suffix is added only to a non-empty URL, so an empty one reaches the loader unchanged.
         */
        private void loadImage(String url, String urlSuffix, DisplayImageOptions options, ImageView imageView) {
            if (imageView == null) {
                return;
            }
            if (imageView.getTag() == null || !imageView.getTag().equals(url)) {
                String displayUrl = url;
                if (!TextUtils.isEmpty(url)) {
                    displayUrl += urlSuffix;
                }
                ImageLoader.getInstance().displayImage(displayUrl, imageView, options);
                imageView.setTag(url);
            }
        }

        /**
         * The dialog bubble is shown only on the row whose unit has a current course.
         */
        private void updateDialogVisibility(int position, ViewHolder vh) {
            BabyIntiationTemplete.Units unit = mData.units.get(position);
            if (unit.curcourse != null) {
                vh.dialogContainer.setVisibility(View.VISIBLE);
            } else {
                vh.dialogContainer.setVisibility(View.GONE);
            }
        }

        /**
         * Returns null when detached. "locked" and any unknown status share the disabled
         * background.
         */
        private Drawable getStatusDrawable(String status) {
            if (!isAdded()) {
                return null;
            }
            switch (status) {
                case COMPLETED:
                    return getResources().getDrawable(R.drawable.roadmap_bg_gloden);
                case CURRENT:
                    return getResources().getDrawable(R.drawable.roadmap_bg_active);
                case LOCKED:
                default:
                    return getResources().getDrawable(R.drawable.roadmap_bg_disable);
            }
        }

        /**
         * Offsets the unit block by this position's ratio from floats.
         */
        private void setUnitPosition(int position, ViewHolder vh) {
            RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rp.leftMargin = getMarginForRatio(floats[position]);
            vh.unitContainer.setLayoutParams(rp);
        }

        /**
         * Applies the precomputed width and height only when params are missing, so rows already
         * laid out keep theirs.
         */
        private void ensureLayoutParams(View convertView, ViewHolder vh) {
            if ((AbsListView.LayoutParams) convertView.getLayoutParams() == null) {
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.width = width;
                params.height = height;
                convertView.setLayoutParams(params);
            }
            if ((RelativeLayout.LayoutParams) vh.bgIcon.getLayoutParams() == null) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.width = width;
                params.height = height;
                vh.bgIcon.setLayoutParams(params);
            }
        }

        private String getUnitImageUrl(BabyIntiationTemplete.Units unit) {
            String status = unit.status;
            return unit.icon + getStatusSuffix(status);
        }

        /**
         * Suffix added to the unit icon base. An unknown status adds nothing.
         */
        private String getStatusSuffix(String status) {
            switch (status) {
                case COMPLETED:
                    return "_comp.png";
                case CURRENT:
                    return ".png";
                case LOCKED:
                    return "_lock.png";
                default:
                    return "";
            }
        }

        /**
         * Same formula as getMarginForRatio with a fixed ratio of 0.35.
         */
        private int getDefaultMargin() {
            return (int) (mScreenWidth * 0.35) - DensityUtils.dp2px(60);
        }

        /**
         * Converts a width ratio to a left margin: the screen width times the ratio, minus 60 dp
         * converted by DensityUtils.dp2px. Example: at 1080 px and ratio 0.5 the margin is 540 px
         * minus that offset.
         */
        private int getMarginForRatio(float ratio) {
            return (int) (mScreenWidth * ratio) - DensityUtils.dp2px(60);
        }

        /**
         * Reads the row position from the container's tag and passes that unit, serialized under
         * "UNIT_OBJ", to a new UnitFragment. The new fragment is added to root_container with
         * slide animations and pushed on the back stack, so back navigation returns here. The host
         * layout must contain root_container.
         */
        private void openUnit(View v) {
            if (!isAdded()) {
                return;
            }
            String positionStr = String.valueOf(v.getTag());
            int position = Integer.valueOf(positionStr);
            BabyIntiationTemplete.Units units = mData.units.get(position);
            if (units != null) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("UNIT_OBJ", units);
                Fragment fragmentByTag = UnitFragment.instantiate(getContext(), UnitFragment.class.getCanonicalName(),
                        bundle);
                FragmentManager manager = getFragmentManager();
                FragmentTransaction ft = manager.beginTransaction();
                ft.setCustomAnimations(R.anim.right_slide_in, R.anim.right_slide_out, R.anim.right_slide_in, R.anim.right_slide_out);
                if (!fragmentByTag.isAdded()) {
                    ft.add(R.id.root_container, fragmentByTag, UnitFragment.FRAGMENT_TAG);
                    ft.addToBackStack(UnitFragment.FRAGMENT_TAG);
                } else {
                    ft.show(fragmentByTag);
                }
                ft.commit();
            }
        }

        /**
         * Ignores clicks when detached, when there are no lessons or when the icon has no lesson
         * tag. An unpaid lesson records a purchase view and opens its burl page. A locked lesson
         * opens the unlock screen with its id, title, story URL and target. A done lesson opens
         * its story URL page. A lesson in none of these states does nothing.
         */
        private void onLessonClick(View view) {
            if (!isAdded() || mData == null || !mData.hasLesson()) {
                return;
            }

            BabyIntiationTemplete.Lesson lesson = (BabyIntiationTemplete.Lesson) view.getTag();
            if (lesson == null) {
                return;
            }
            if (lesson.isUnPay()) {
                JlglLog.logInfo(TAG, "isUnpay-->");
                recordLessonView(lesson._id);
                Intent intent = new Intent(getActivity(), InternalWebActivity.class);
                intent.putExtra("KEY_SHOW_SUSPENSION_", true);
                intent.putExtra("SHARE_TYPE", 11);
                intent.putExtra("SHARE_THUMB", "http://cdn.example//wml/storylesson/icon/thumb.png");
                intent.putExtra("key_url", lesson.burl);
                startActivity(intent);
            } else if (lesson.isLocked()) {
                JlglLog.logInfo(TAG, "isLocked-->");
                Intent intent = new Intent(getActivity(), QualityStoryUnLockedActivity.class);
                intent.putExtra("COURSE_ID", lesson._id);
                intent.putExtra("title", lesson.ttl);
                intent.putExtra("STORY_LESSON_URL", lesson.surl);
                intent.putExtra("STORY_LESSON_TARGET", lesson.tgt);
                startActivity(intent);
            } else if (lesson.isDone()) {
                JlglLog.logInfo(TAG, "isDone-->");
                Intent intent = new Intent(getActivity(), InternalWebActivity.class);
                intent.putExtra("KEY_SHOW_SUSPENSION_", true);
                intent.putExtra("SHARE_TYPE", 11);
                intent.putExtra("SHARE_THUMB", "http://cdn.example//wml/storylesson/icon/thumb.png");
                intent.putExtra("key_url", lesson.surl);
                startActivity(intent);
            }
        }

        /**
         * Reports a purchase-page view of this lesson as a "story" item.
         */
        private void recordLessonView(String _id) {
            PurchaseEvents.reportItemPurchaseView(_id, "story", false);
        }
    }

    /**
     * Horizontal position ratios for unit rows, indexed by adapter position in setUnitPosition.
     */
    private float[] floats = {0.5f, 0.7f, 0.2f, 0.8f, 0.5f, 0.4f, 0.7f, 0.8f, 0.4f, 0.5f, 0.2f, 0.4f, 0.3f, 0.6f, 0.5f, 0.7f, 0.8f, 0.4f, 0.2f, 0.5f, 0.4f, 0.7f, 0.8f, 0.4f, 0.2f, 0.5f, 0.3f, 0.8f, 0.7f, 0.2f, 0.4f, 0.3f, 0.6f, 0.8f, 0.5f, 0.3f, 0.4f, 0.2f, 0.6f, 0.5f, 0.8f, 0.6f, 0.3f, 0.5f, 0.2f, 0.3f, 0.6f, 0.3f, 0.4f, 0.8f, 0.7f, 0.8f, 0.4f, 0.3f, 0.2f, 0.5f, 0.4f, 0.6f, 0.7f, 0.3f, 0.4f, 0.3f, 0.2f, 0.5f, 0.4f, 0.8f, 0.2f, 0.3f, 0.6f, 0.4f};

    /**
     * Shared by the previous-age and next-age links. Each link's tag holds the age id set by the
     * header or footer code. An empty or null tag is ignored, so a hidden link can never switch
     * age.
     */
    public class OnSwitchAgeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            String next = (String) v.getTag();
            if (!TextUtils.isEmpty(next)){
                mPresenter.switchAge(next);
            }
        }
    }

    /**
     * Ends the list's refresh indicator when the presenter reports that loading is done.
     */
    @Override
    public void onRefreshCompleted() {
        mPullToRefreshListView.onRefreshComplete();
    }

    /**
     * Both login cases end in the same delayed refresh.
     */
    public void onChildGained() {
        autoRefresh();
    }

    public void onSwitchChild() {
        autoRefresh();
    }

    /**
     * Subscribes to login events for the fragment's lifetime through the base fragment's
     * subscription holder. Codes 4103 and 4100 trigger a refresh, and other codes are ignored.
     * Stream errors are logged as warnings.
     */
    private void addEventObserver() {
        getSubscriptions().add(EventBus.getInstance().toObservable(LoginEvent.class).subscribe(new Action1<LoginEvent>() {
            @Override
            public void call(LoginEvent loginEvent) {
                JlglLog.logInfo(TAG, "login received, LoginEvent = %s", loginEvent);
                switch (loginEvent.code) {
                    case 4103:
                        onChildGained();
                        break;
                    case 4100:
                        onSwitchChild();
                        break;
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                JlglLog.logWarnWithThrowable(TAG, "error", throwable);
            }
        }));
    }

    /**
     * Does nothing before the views exist, for example when an event arrives before onCreateView.
     * It ends any refresh in progress and then asks the presenter to refresh 500 ms later. The
     * delay runs on a Handler bound to the calling thread's looper.
     */
    public void autoRefresh() {
        JlglLog.logDebug(TAG, "[ForumPageTemplateFragment] autoRefresh");
        if (mPullToRefreshListView != null) {
            if (mPullToRefreshListView.isRefreshing()) {
                mPullToRefreshListView.onRefreshComplete();
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPresenter.onRefresh();
                }
            }, 500);
        }
    }

    /**
     * Returns the loading and error container found in initView. It is null before onCreateView.
     */
    @Override
    public SuperView getSuperView() {
        return mSuperView;
    }

    /**
     * Hides the list only when no load has ever succeeded. After the adapter exists, the list
     * stays visible with its old rows.
     */
    @Override
    public void onError() {
        if (isFirstOnError()) {
            mPullToRefreshListView.setVisibility(View.GONE);
        }
    }

    /**
     * True until setAdapter has attached an adapter, that is, until the first data callback.
     */
    private boolean isFirstOnError() {
        return ((ListView) mPullToRefreshListView.getRefreshableView()).getAdapter() == null;
    }

    private ImageView mBackIcon;
    /**
     * Banner target taken from the latest data. The banner click routes here only when it is
     * non-empty.
     */
    public String mTarget;
    /**
     * Road map id taken from data._id and sent with the analytics events.
     */
    public String mRoadMap_Id;

    /**
     * Nothing is released here beyond the base class's own cleanup.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
