/*
 * Runs a group chat screen: it adds an embedded conversation fragment, shows a class brief panel
 * that slides in and out, and fills that panel with the group's rates, task and members fetched
 * from the API on each resume. onCreate calls initViews, which sets up the views and the fragment,
 * reads the launch intent and checks the IM connection, and then calls setupConversation. When a
 * connection is made from a stored token, the connect callback repeats the intent handling and
 * setupConversation on the main thread. conversationType and targetId, once set from the intent,
 * are the shared state used by the menu, settings and real-time location calls. MessageHandler
 * animates the brief panel when sent MSG_SHOW_BRIEF or MSG_HIDE_BRIEF, and a QUIT_GROUP_ACTION
 * broadcast closes the activity.
 */
package com.alvetro.niuwa.rongim.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.common.util.PreferenceHelper;
import com.alvetro.niuwa.common.util.TimeUtil;
import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.db.MemberDbHelper;
import com.alvetro.niuwa.logic.imageoptions.ImageOptionsProvider;
import android.os.AsyncTask;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonUtil;
import com.alvetro.niuwa.logic.network.json.GroupInfoTemplate;
import com.alvetro.niuwa.logic.network.json.GroupMemberTemplate;
import com.alvetro.niuwa.logic.network.json.GroupRecTemplate;
import com.alvetro.niuwa.module.course.main.CoursePeekerActivity;
import com.alvetro.niuwa.module.group.achieve.GroupCurDayAchieveActivity;
import com.alvetro.niuwa.module.group.join.GroupJoinActivity;
import com.alvetro.niuwa.rongim.RongConnectionManager;
import com.alvetro.niuwa.rongim.RongImManager;
import com.alvetro.niuwa.rongim.database.DatabaseManager;
import com.alvetro.niuwa.rongim.database.UserInfoEntity;
import com.alvetro.niuwa.rongim.database.UserInfosDao;
import android.app.ProgressDialog;
import com.alvetro.niuwa.services.SystemMsgService;
import com.alvetro.niuwa.rongim.util.LocationUtil;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import de.greenrobot.event.EventBus;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.fragment.ConversationFragmentImpl;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imkit.fragment.CustomMessageListFragment;
import io.rong.imkit.fragment.ListViewScrollListener;
import io.rong.imkit.fragment.SubConversationListFragment;
import io.rong.imkit.fragment.UriFragment;
import io.rong.imkit.widget.AlterDialogFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.location.RealTimeLocationConstant;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.PublicServiceProfile;
import io.rong.imlib.model.UserInfo;
import io.rong.message.InformationNotificationMessage;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * Implements RealTimeLocationListener so setupConversation can register this activity with
 * addRealTimeLocationListener, and status changes for the current conversation then arrive in
 * onStatusChange.
 */
public class RongActivity extends BaseActivity implements io.rong.imlib.RongIMClient.RealTimeLocationListener {

    private static final String logTag = RongActivity.class.getSimpleName();

    public static final String CLASS_EXTRA_DATA = "CLASS_EXTRA_DATA";
    public static final String CLASS_INFO_UPDATE_ACTION = "CLASS_INFO_UPDATE_ACTION";
    /**
     * Action of quitFilter; any broadcast with this action finishes the activity while the
     * receiver is registered between onCreate and onDestroy.
     */
    public static final String QUIT_GROUP_ACTION = "QUIT_GROUP_ACTION";

    /**
     * Set from the demo extras, from the intent URI's targetId query parameter, or in
     * openConversationSettings from the first fragment's URI; paired with conversationType in
     * every location call.
     */
    private String targetId;
    /**
     * Comma-separated id list from the intent URI; buildTargetNames splits it and
     * openConversationSettings uses it when targetId is empty.
     */
    private String targetIds;
    private String discussionId;//讨论组id
    /**
     * Becomes true when getDiscussion fails with NOT_IN_DISCUSSION; onCreateOptionsMenu reads it
     * to hide the first menu item for discussions.
     */
    private boolean notInDiscussion = false;
    /**
     * Null until handleIntent or handleDemoConversation resolves a type; setupConversation, the
     * menu and the location code check it before use.
     */
    private Conversation.ConversationType conversationType;

    /**
     * ConversationFragmentImpl instance added in initViews; its child fragment manager holds the
     * message list at android.R.id.list, which both attachScrollListener and onBackPressed look
     * up.
     */
    private Fragment chatFragment;

    /**
     * Non-cancelable progress dialog built in connectRongIM before the connect call.
     */
    private ProgressDialog connectingDialog;

    /**
     * Taken from the loaded group's _id, then replaced with the user's own group id when the info
     * icon is tapped; onBackPressed uses it to clear unread status on the GROUP conversation.
     */
    private String groupId;
    /**
     * Null until the first successful load; the achievement and info click handlers depend on it
     * being set.
     */
    private GroupInfoTemplate groupInfo;
    /**
     * Id of the group's current task, passed to CoursePeekerActivity; stays null when the loaded
     * group has no task.
     */
    private String courseId;
    private View classBriefTab;
    private View classBriefPopup;
    private TextView activeRateView;
    private TextView learnRateView;
    private TextView classTaskNameView;
    private TextView classTaskNameChView;
    private ImageView taskThumbView;
    private View taskContainer;
    private View classInfoIcon;
    private TextView classNameView;
    /**
     * Created in onCreate before initViews, because the scroll listener and the connect callbacks
     * send or post through it.
     */
    private MessageHandler handler;

    /**
     * Age bounds copied from the loaded group data on each successful load.
     */
    public int minage;
    public int maxage;

    /**
     * Text fields copied from the group response; active0txt and learn0txt are forwarded to the
     * achievement screen.
     */
    public String active0txt;
    public String learn0txt;
    public String active7txt;
    public String learn7txt;
    public String done7txt;
    /**
     * Message codes handled by MessageHandler; they only need to differ from each other.
     */
    private static final int MSG_SHOW_BRIEF = 4096;
    private static final int MSG_HIDE_BRIEF = 4097;
    /**
     * Replaced with fresh copies of the response lists on each load, so the extras sent to the
     * achievement screen reflect the latest response.
     */
    private ArrayList<GroupRecTemplate> activeList = new ArrayList<GroupRecTemplate>();
    private ArrayList<GroupRecTemplate> doneList = new ArrayList<GroupRecTemplate>();
    private ArrayList<GroupMemberTemplate> memberList = new ArrayList<GroupMemberTemplate>();

    /**
     * Bar that starts the location-sharing flow when tapped; hideLocationLayout hides it when
     * sharing returns to IDLE.
     */
    private RelativeLayout locationLayout;
    /**
     * Cached location-sharing state, written by setupConversation and onStatusChange and filled on
     * demand by the location bar click if still null.
     */
    private RealTimeLocationConstant.RealTimeLocationStatus locationStatus;

    /**
     * Hides the brief panel as soon as the message list starts scrolling; attached after the first
     * layout pass and detached again in onBackPressed.
     */
    private ListViewScrollListener scrollListener = new ListViewScrollListener() {
        @Override
        public void onScrollStart() {
            handler.sendEmptyMessage(MSG_HIDE_BRIEF);

        }

    };
    /**
     * Obtained in initViews and queried by setupConversation for PRIVATE conversations, so
     * initViews must run before setupConversation.
     */
    private UserInfosDao userInfosDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.de_activity);
        handler = new MessageHandler(this);
        initViews();
        // Runs after initViews, which reads the intent and sets conversationType, targetId and
        // userInfosDao. If the intent is only handled later in the connect callback,
        // conversationType is still null here, and the connect callback sets it up instead.
        setupConversation();
        // Registered here and unregistered in onDestroy, so the quit broadcast is honoured for the
        // whole life of the activity.
        registerReceiver(quitReceiver, quitFilter);

    }

    /**
     * Fetches the group named by UserManager's group id, with the network call on the io scheduler
     * and the result delivered on the main thread so the callbacks can touch views. The
     * subscription is added to getSubscriptions(), and onResume calls this method, so the panel is
     * refreshed every time the screen returns to the foreground.
     */
    private void loadGroupInfo() {
        String groupId = UserManager.getInstance().getGroupId();
        getSubscriptions().add(
                ApiClient.getInstance().getApiService()
                        .getGroupInfo(null, groupId)
                        .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                // Keeps the info icon disabled on failure; its click handler opens
                                // the join screen using fields of groupInfo.
                                classInfoIcon.setClickable(false);
                            }

                            @Override
                            public void onNext(Object o) {
                                handleGroupInfo((GroupInfoTemplate) o);
                            }

                            public void handleGroupInfo(GroupInfoTemplate data) {
                                // A null payload leaves every field and view unchanged, including
                                // the icon's clickable state.
                                if (null != data) {
                                    classInfoIcon.setClickable(true);
                                    groupInfo = data;
                                    // Passes the group's cts value to TimeUtil before the other
                                    // fields are copied.
                                    TimeUtil.saveTime(data.data.cts);
                                    // The server's id replaces groupId, so onBackPressed clears
                                    // unread messages for this group id.
                                    RongActivity.this.groupId = data.data._id;
                                    if (null != classNameView) {
                                        classNameView.setText(data.data.title);
                                    }
                                    updateRates(data.data.active0rate, data.data.learn0rate);
                                    // Each member is written to the local member table and pushed
                                    // into the IM user-info cache, so chat bubbles can show the
                                    // member's nick and avatar.
                                    for (GroupMemberTemplate member : data.data.members) {
                                        MemberDbHelper.saveMember(member);
                                        if(!TextUtils.isEmpty(member.ava)) {
                                            // saveMember has already run, and then the thumbnail
                                            // query is added: "a.jpg" becomes
                                            // "a.jpg?imageMogr2/thumbnail/160x", while "a.jpg?v=2"
                                            // becomes "a.jpg?v=2&imageMogr2/thumbnail/160x",
                                            // because substring(1) drops the leading question
                                            // mark.
                                            if(!member.ava.contains("?")) {
                                                member.ava = member.ava + "?imageMogr2/thumbnail/160x";
                                            } else {
                                                member.ava = member.ava + "&" + "?imageMogr2/thumbnail/160x".substring(1);
                                            }
                                        }
                                        // A null avatar is passed as an empty string, so Uri.parse
                                        // always receives a non-null value.
                                        UserInfo info = new UserInfo(member._id, member.nick, Uri.parse(member.ava == null ? "" : member.ava));
                                        RongIM.getInstance().refreshUserInfoCache(info);
                                    }
                                    // Copies rather than references, so later changes to the
                                    // response lists do not reach the lists used for the
                                    // achievement extras.
                                    activeList = new ArrayList<GroupRecTemplate>(data.data.active0);
                                    doneList = new ArrayList<GroupRecTemplate>(data.data.learn0);
                                    memberList = new ArrayList<GroupMemberTemplate>(data.data.members);
                                    active0txt = data.data.active0txt;
                                    learn0txt = data.data.learn0txt;
                                    active7txt = data.data.active7txt;
                                    learn7txt = data.data.learn7txt;
                                    done7txt = data.data.done7txt;
                                    minage = data.data.minage;
                                    maxage = data.data.maxage;
                                    // Without a task the container is hidden and courseId keeps
                                    // its previous value; the brief is shown only in the else
                                    // branch here, though onResume sends its own show message.
                                    if (null == data.data.task) {
                                        taskContainer.setVisibility(View.GONE);
                                    } else {
                                        taskContainer.setVisibility(View.VISIBLE);
                                        String thumb = data.data.task.thmb;
                                        courseId = data.data.task._id;
                                        // The 320-wide thumbnail query is added only to non-empty
                                        // URLs that contain the marker string; other URLs load
                                        // unchanged.
                                        if (!TextUtils.isEmpty(thumb) && thumb.contains("cdn.example")) {
                                            thumb += "?imageMogr2/thumbnail/320x";
                                        }
                                        // ImageLoader must be initialised before displayImage, so
                                        // this sets it up on first use if nothing else has.
                                        if(!ImageLoader.getInstance().isInited()) {
                                            initImageLoader();
                                        }
                                        ImageLoader.getInstance().displayImage(thumb, taskThumbView, ImageOptionsProvider.getInstance().getDefaultOptions());
                                        classTaskNameView.setText(data.data.task.ttl);
                                        classTaskNameChView.setText(data.data.task.cttl);
                                        // Slides the brief panel in once the task row is filled;
                                        // the handler ignores it if the panel is already visible.
                                        handler.sendEmptyMessage(MSG_SHOW_BRIEF);
                                    }

                                }
                            }
                        })

        );
    }

    /**
     * Configures the global ImageLoader with a memory cache of 20% of the maximum heap. For
     * example, a 256 MB heap gives 268435456 × 0.2 ≈ 53687091 bytes. It uses five FIFO download
     * threads, keeps one decoded size per image in memory, stores files in an unlimited disk cache
     * named by hash code under the device cache directory, and sets simple default display
     * options.
     */
    private void initImageLoader() {
        long maxMem = Runtime.getRuntime().maxMemory();  // 获取到当前最大可用内存（byte）
        int memoryCacheSize = (int) (maxMem * 0.2f);
        File cacheDir = DeviceUtil.getDiskCacheDir(MyApplication.getContext());
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(MyApplication.getContext())
                .threadPoolSize(5)
                .threadPriority(3)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(memoryCacheSize))
                .diskCache(new com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache(cacheDir))
                .diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator())
                .imageDownloader(new BaseImageDownloader(MyApplication.getContext()))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Looks up the message list inside chatFragment's child fragments and attaches the scroll
     * listener. It throws IllegalArgumentException if the list is not there yet, which is why it
     * is called from the first global layout pass and not directly in initViews.
     */
    private void attachScrollListener() {
        CustomMessageListFragment fragment = (CustomMessageListFragment) chatFragment
                .getChildFragmentManager()
                .findFragmentById(android.R.id.list);
        if (fragment == null) {
            throw new IllegalArgumentException("CustomMessageListFragment is null.");
        }
        fragment.setListener(scrollListener);
    }


    /**
     * Shows each rate as a whole percentage. A value of -1 shows "100"; any other value is
     * multiplied by 100 and truncated, so 0.756 becomes 75.6 and then "75". A value of exactly 0
     * is shown in the disabled gray colour, and every other value, including -1, uses the rate
     * colour.
     */
    private void updateRates(float activeRate, float completeRate) {
        if (null != activeRateView) {
            activeRateView.setText(activeRate == -1 ? "100" : String.valueOf((int)(100 * activeRate)));
            activeRateView.setTextColor(activeRate == 0 ? MyApplication.getContext().getResources().getColor(R.color.color_disable_gray) : MyApplication.getContext().getResources().getColor(R.color.color_activity_rate));
        }
        if (null != learnRateView) {
            learnRateView.setText(completeRate == -1 ? "100" : String.valueOf((int)(100 * completeRate)));
            learnRateView.setTextColor(completeRate == 0 ? MyApplication.getContext().getResources().getColor(R.color.color_disable_gray) : MyApplication.getContext().getResources().getColor(R.color.color_activity_rate));
        }
    }

    /**
     * Binds the header views, adds the conversation fragment, installs the location bar handler,
     * resolves the conversation from the intent, and makes sure the IM managers exist and are
     * connected.
     */
    protected void initViews() {
        classBriefPopup = findViewById(R.id.class_brief_pop);
        // The panel starts visible with its tab selected, so onResume's show message does nothing
        // on the first launch.
        classBriefPopup.setVisibility(View.VISIBLE);
        findViewById(R.id.numeric_part_container).setOnClickListener(clickListener);
        classNameView = (TextView) findViewById(R.id.class_name);
        classInfoIcon = findViewById(R.id.class_info_iv);
        classBriefTab = findViewById(R.id.class_brief_tv);
        classBriefTab.setSelected(true);
        taskContainer = findViewById(R.id.class_task_container);
        // Task row stays hidden until a loaded group reports a task.
        taskContainer.setVisibility(View.GONE);
        taskContainer.setOnClickListener(clickListener);
        classBriefTab.setOnClickListener(clickListener);
        classInfoIcon.setOnClickListener(clickListener);
        // Disabled after setOnClickListener, because registering a click listener makes a view
        // clickable again; handleGroupInfo enables it once data arrives.
        classInfoIcon.setClickable(false);
        taskThumbView = (ImageView) findViewById(R.id.task_item_thmb);
        classTaskNameView = (TextView) findViewById(R.id.class_task_name_tv);
        classTaskNameChView = (TextView) findViewById(R.id.class_task_name_ch_tv);
        activeRateView = (TextView) findViewById(R.id.active_rate_tv);
        // Placeholders shown until updateRates runs with loaded values.
        activeRateView.setText("0");
        learnRateView = (TextView) findViewById(R.id.class_complete_rate_tv);
        learnRateView.setText("0");

        findViewById(R.id.action_back).setOnClickListener(clickListener);

        final FrameLayout layout = (FrameLayout) findViewById(R.id.class_container);
        String fragmentName = ConversationFragmentImpl.class.getCanonicalName();
        // Instantiated by class name and put on the back stack, which is why onBackPressed calls
        // finish directly instead of letting the default back handling pop this fragment first.
        chatFragment = Fragment.instantiate(this, fragmentName);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.class_container, chatFragment, fragmentName);
        transaction.addToBackStack(null).commit();

        locationLayout = (RelativeLayout) findViewById(R.id.layout);
        // Runs after the container is first laid out, when the fragment's child list exists, and
        // removes itself so the listener is attached only once rather than on every layout pass.
        layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                attachScrollListener();
                layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int width = layout.getMeasuredWidth();
                int height = layout.getMeasuredHeight();
            }
        });

        locationLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // checkGpsEnabled shows its own dialog when GPS is off, so nothing else happens in
                // that case.
                if (checkGpsEnabled()) {
                    // Fetches the state on demand when neither setupConversation nor
                    // onStatusChange has cached one.
                    if (locationStatus == null) {
                        locationStatus = RongIMClient.getInstance().getRealTimeLocationCurrentState(conversationType, targetId);
                    }
                    // A join prompt is shown only for an incoming share; other states do nothing
                    // on tap.
                    if (locationStatus == RealTimeLocationConstant.RealTimeLocationStatus.RC_REAL_TIME_LOCATION_STATUS_INCOMING) {
                        final AlterDialogFragment alterDialogFragment = AlterDialogFragment.newInstance("", "加入位置共享", "取消", "加入");
                        alterDialogFragment.setOnAlterDialogBtnListener(new AlterDialogFragment.AlterDialogBtnListener() {

                            @Override
                            public void onDialogPositiveClick(AlterDialogFragment dialog) {
                                // Queries the current state again on confirm, because it may have
                                // changed while the dialog was open.
                                RealTimeLocationConstant.RealTimeLocationStatus result = RongIMClient.getInstance().getRealTimeLocationCurrentState(conversationType, targetId);
                                if (result != null) {
                                    if (result == RealTimeLocationConstant.RealTimeLocationStatus.RC_REAL_TIME_LOCATION_STATUS_IDLE) {
                                    }
                                }

                            }

                            @Override
                            public void onDialogNegativeClick(AlterDialogFragment dialog) {
                                alterDialogFragment.dismiss();
                            }
                        });
                        alterDialogFragment.show(getSupportFragmentManager());
                    }
                }
            }
        });

        // userInfosDao is obtained before the intent is handled so setupConversation can query it.
        Intent intent = getIntent();
        userInfosDao = DatabaseManager.getInstance(this).getDaoSession().getUserInfosDao();
        // All three demo extras must be present and RongImManager must exist, or the demo path is
        // skipped.
        if(intent != null && intent.hasExtra("DEMO_COVERSATIONTYPE")
                && intent.hasExtra("DEMO_TARGETID")
                && intent.hasExtra("DEMO_COVERSATION")
                && RongImManager.getInstance() != null){

            String coversation = intent.getStringExtra("DEMO_COVERSATION");
            targetId = intent.getStringExtra("DEMO_TARGETID");
            String type = intent.getStringExtra("DEMO_COVERSATIONTYPE");
            // Arguments follow handleDemoConversation's order: the conversation kind string first
            // (compared there to "conversation"), then the target id, then the type name.
            handleDemoConversation(coversation, targetId, type);
        }

        // Without a usable IM client the intent is not parsed now; reconnectIfLoggedIn's success
        // callback parses it later.
        if (intent != null) {
            if (RongIM.getInstance() == null
                    || RongIM.getInstance().getRongIMClient() == null) {
                reconnectIfLoggedIn();
            } else {
                handleIntent(intent);
            }
        }

        // Creates both managers when the connection manager is missing, so the isConnected call
        // below has an instance to ask.
        if(null == RongConnectionManager.getInstance()) {
            RongConnectionManager.init(this);
            RongImManager.init(this);
        }

        // A second reconnect attempt when the connection manager reports no connection, even if
        // the IM client itself was present.
        if(!RongConnectionManager.getInstance().isConnected()) {
            reconnectIfLoggedIn();
        }

    }

    /**
     * Connects only when a stored IM token exists and the user is logged in; with either one
     * missing, it does nothing and no conversation setup is triggered.
     */
    private void reconnectIfLoggedIn() {
        String rongToken = PreferenceHelper.getString("PREFS_KEY_RONG_TOKEN", null);
        if(null != rongToken && UserManager.getInstance().isLoggedIn()) {
            connectRongIM(rongToken);
        }
    }

    /**
     * Returns true when GPS is on. Otherwise it shows a one-button notice whose button dismisses
     * it, and returns false so the caller stops.
     */
    private boolean checkGpsEnabled() {

        if (!(LocationUtil.isGpsEnabled(this))) {
            final AlterDialogFragment alterDialogFragment = AlterDialogFragment.newInstance("GPS", "请检查 GPS 是否打开！", null, "关闭");
            alterDialogFragment.setOnAlterDialogBtnListener(new AlterDialogFragment.AlterDialogBtnListener() {
                @Override
                public void onDialogPositiveClick(AlterDialogFragment dialog) {
                    alterDialogFragment.dismiss();
                }

                @Override
                public void onDialogNegativeClick(AlterDialogFragment dialog) {

                }
            });
            alterDialogFragment.show(getSupportFragmentManager());
            return false;
        } else {
            return true;
        }
    }


    private void handleDemoConversation(String type, String targetId, String conversationtype) {
        if (type.equals("conversation")) {
            ConversationFragment rongMsgFragment = new ConversationFragment();
            Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                    .appendPath("conversation")
                    .appendPath(conversationtype.toLowerCase())
                    .appendQueryParameter("targetId", targetId)
                    .build();

            rongMsgFragment.setUri(uri);
            conversationType = Conversation.ConversationType.valueOf(conversationtype);
        }
    }

    /**
     * Starts an IM connection with the stored token. On success, the connect callback re-reads the
     * current intent and runs setupConversation.
     */
    private void connectRongIM(String token) {

        connectingDialog = new ProgressDialog(this);
        connectingDialog.setCancelable(false);
        connectingDialog.setMessage("正在连接中...");

        // Any exception thrown by the connect call is caught and printed, so a failed connect
        // leaves conversationType as it was.
        try {
            RongIM.connect(token, new RongIMClient.ConnectCallback() {
                @Override
                public void onTokenIncorrect() {

                }

                @Override
                public void onSuccess(Object o) {

                    // The success value is the connected user's id, delivered as an Object and
                    // cast to String.
                    handleConnected((String) o);
                }

                public void handleConnected(final String userId) {

                    // Posted to the handler so intent parsing and conversation setup run on the
                    // main thread after the connection succeeds.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // getIntent returns the latest intent, because onNewIntent calls
                            // setIntent.
                            Intent intent = getIntent();
                            if (intent != null) {
                                handleIntent(intent);
                                setupConversation();
                            }

                        }
                    });

                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });

                }
            });

        } catch (Exception e) {
            handler.post(new Runnable() {
                @Override
                public void run() {

                }
            });
            e.printStackTrace();
        }
    }

    private void handleIntent(Intent intent) {
        String tag = null;

        if (intent != null) {
            Fragment fragment = null;
            String fragmentName;

            if (intent.getExtras() != null && intent.getExtras().containsKey("extra_fragment_content")) {

                fragmentName = intent.getExtras().getString("extra_fragment_content");
                fragment = Fragment.instantiate(this, fragmentName);
            } else if (intent.getData() != null) {
                if (intent.getData().getPathSegments().get(0).equals("conversation")) {
                    tag = "conversation";
                    fragmentName = ConversationFragment.class.getCanonicalName();
                    fragment = Fragment.instantiate(this, fragmentName);
                } else if (intent.getData().getLastPathSegment().equals("conversationlist")) {
                    tag = "conversationlist";

                    fragmentName = ConversationListFragment.class.getCanonicalName();
                    fragment = Fragment.instantiate(this, fragmentName);
                } else if (intent.getData().getLastPathSegment().equals("subconversationlist")) {
                    tag = "subconversationlist";
                    fragmentName = SubConversationListFragment.class.getCanonicalName();
                    fragment = Fragment.instantiate(this, fragmentName);
                } else if (intent.getData().getPathSegments().get(0).equals("friend")) {

                }

                targetId = intent.getData().getQueryParameter("targetId");
                targetIds = intent.getData().getQueryParameter("targetIds");
                discussionId = intent.getData().getQueryParameter("discussionId");

                if (targetId != null) {
                    // The last path segment must upper-case to a ConversationType constant name,
                    // or valueOf throws IllegalArgumentException.
                    conversationType = Conversation.ConversationType.valueOf(intent.getData().getLastPathSegment().toUpperCase(Locale.getDefault()));
                } else if (targetIds != null) {
                    conversationType = Conversation.ConversationType.valueOf(intent.getData().getLastPathSegment().toUpperCase(Locale.getDefault()));
                }

            }

            if ("tag".equals(tag)) {
            }

        }

    }

    /**
     * Does type-specific setup: local user lookup for PRIVATE, a discussion fetch for DISCUSSION
     * (or a name list when only targetIds is known), and a profile fetch for both public-service
     * types. Afterwards, for any type with a non-empty targetId, it asks for real-time location. A
     * SUCCESS or IS_ON_GOING result registers this activity as the listener and caches the current
     * state.
     */
    protected void setupConversation() {

        if (conversationType != null) {

            if (conversationType.equals(Conversation.ConversationType.PRIVATE)) {

                if (RongImManager.getInstance() != null) {
                    // unique() yields the single user row with this id, or null when none exists.
                    UserInfoEntity userInfo = userInfosDao.queryBuilder()
                            .where(UserInfosDao.Properties.userId.eq(targetId))
                            .unique();

                }

            } else if (conversationType.equals(Conversation.ConversationType.GROUP)) {

                if (RongImManager.getInstance() != null) {

                }
            } else if (conversationType.equals(Conversation.ConversationType.DISCUSSION)) {

                // A known discussion id is fetched from the server; a discussion built from a list
                // of ids instead gets a name list from buildTargetNames.
                if (targetId != null) {
                    RongIM.getInstance().getRongIMClient().getDiscussion(targetId, new RongIMClient.ResultCallback() {
                        @Override
                        public void onSuccess(Object o) {
                            handleDiscussion((Discussion) o);
                        }

                        public void handleDiscussion(Discussion result) {

                        }


                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {

                            // Membership loss hides the first menu item;
                            // supportInvalidateOptionsMenu makes onCreateOptionsMenu run again
                            // with the new flag.
                            if (errorCode.equals(RongIMClient.ErrorCode.NOT_IN_DISCUSSION)) {
                                notInDiscussion = true;
                                supportInvalidateOptionsMenu();
                            }

                        }
                    });
                } else if (targetIds != null) {
                    buildTargetNames(targetIds);
                }

            } else if (conversationType.equals(Conversation.ConversationType.SYSTEM)) {


            } else if (conversationType.equals(Conversation.ConversationType.CHATROOM)) {

            } else if (conversationType.equals(Conversation.ConversationType.CUSTOMER_SERVICE)) {

            } else if (conversationType.equals(Conversation.ConversationType.APP_PUBLIC_SERVICE)) {

                if (RongIM.getInstance() != null && RongIM.getInstance().getRongIMClient() != null) {
                    RongIM.getInstance().getRongIMClient().getPublicServiceProfile(Conversation.PublicServiceType.APP_PUBLIC_SERVICE, targetId, new RongIMClient.ResultCallback() {
                        @Override
                        public void onSuccess(Object o) {
                            handleProfile((PublicServiceProfile) o);
                        }

                        public void handleProfile(PublicServiceProfile publicServiceProfile) {


                        }


                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {

                        }
                    });
                }
            } else if (conversationType.equals(Conversation.ConversationType.PUBLIC_SERVICE)) {

                if (RongIM.getInstance() != null && RongIM.getInstance().getRongIMClient() != null) {
                    RongIM.getInstance().getRongIMClient().getPublicServiceProfile(Conversation.PublicServiceType.PUBLIC_SERVICE, targetId, new RongIMClient.ResultCallback() {
                        @Override
                        public void onSuccess(Object o) {
                            handleProfile((PublicServiceProfile) o);
                        }

                        public void handleProfile(PublicServiceProfile publicServiceProfile) {


                        }


                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {

                        }
                    });
                }
            }
        }

        // Runs for every conversation type once both the target and the type are known.
        if (!TextUtils.isEmpty(targetId) && conversationType != null) {
            RealTimeLocationConstant.RealTimeLocationErrorCode starErrorCode = RongIMClient.getInstance().getRealTimeLocation(conversationType, targetId);
            // Only SUCCESS or IS_ON_GOING leads to registration; any other error code leaves
            // locationStatus unchanged.
            if ((starErrorCode == RealTimeLocationConstant.RealTimeLocationErrorCode.RC_REAL_TIME_LOCATION_SUCCESS) || (starErrorCode == RealTimeLocationConstant.RealTimeLocationErrorCode.RC_REAL_TIME_LOCATION_IS_ON_GOING)) {
                RongIMClient.getInstance().addRealTimeLocationListener(conversationType, targetId, this);
                locationStatus = RongIMClient.getInstance().getRealTimeLocationCurrentState(conversationType, targetId);
                if (locationStatus == RealTimeLocationConstant.RealTimeLocationStatus.RC_REAL_TIME_LOCATION_STATUS_INCOMING) {
                }
            }
        }
    }

    /**
     * Splits the ids on commas and appends each user's name followed by a comma, then the stored
     * DEMO_USER_NAME, or "0.0" when that is missing. For example, "a,b" gives "NameA,NameB,Me". If
     * RongImManager has no instance, the builder stays empty.
     */
    private void buildTargetNames(String targetIds) {
        StringBuilder builder = new StringBuilder();
        String[] names = targetIds.split(",");
        if (RongImManager.getInstance() != null) {

            for (int i = 0; i < names.length; i++) {
                builder.append(RongImManager.getInstance().getUserInfo(names[i]).getName().toString());
                builder.append(",");
            }
            builder.append(RongImManager.getInstance().getSharedPrefs().getString("DEMO_USER_NAME", "0.0"));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls, such as in the connect callback,
        // see this one.
        this.setIntent(intent);

        String fragmentName;
        Fragment fragment = null;

        if (intent.getExtras() != null && intent.getExtras().containsKey("extra_fragment_content")) {
            fragmentName = intent.getExtras().getString("extra_fragment_content");
            fragment = Fragment.instantiate(this, fragmentName);
        } else if (intent.getData() != null) {
            if (intent.getData().getPathSegments().get(0).equals("conversation")) {
                String tag = "conversation";
                // A conversation fragment is instantiated only when none tagged "conversation" is
                // already in the fragment manager.
                if (getSupportFragmentManager().findFragmentByTag(tag) == null) {
                    fragmentName = ConversationFragment.class.getCanonicalName();
                    fragment = Fragment.instantiate(this, fragmentName);
                }
            } else if (intent.getData().getLastPathSegment().equals("conversationlist")) {
                fragmentName = ConversationListFragment.class.getCanonicalName();
                fragment = Fragment.instantiate(this, fragmentName);
            } else if (intent.getData().getLastPathSegment().equals("subconversationlist")) {
                fragmentName = SubConversationListFragment.class.getCanonicalName();
                fragment = Fragment.instantiate(this, fragmentName);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When a group id is known, marks that group's messages as read before leaving.
        if (RongIMClient.getInstance() != null && !TextUtils.isEmpty(groupId)) {
            RongIMClient.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.GROUP, groupId, new RongIMClient.ResultCallback() {
                @Override
                public void onSuccess(Object o) {
                    handleClear((Boolean) o);
                }

                public void handleClear(Boolean result) {

                }


                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {

                }
            });
        }
        CustomMessageListFragment fragment = (CustomMessageListFragment) chatFragment
                .getChildFragmentManager()
                .findFragmentById(android.R.id.list);
        // Detaches the scroll listener so a scroll during the exit no longer sends hide messages
        // to the handler.
        if (fragment != null) {
            fragment.setListener(null);
        }
        // Finishes directly instead of calling super, which would first pop the fragment
        // transaction that initViews put on the back stack.
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.de_conversation_menu, menu);
        // Hides the first menu item for chat rooms, and for discussions the user is no longer in.
        if (conversationType != null) {
            if (conversationType.equals(Conversation.ConversationType.CHATROOM)) {
                menu.getItem(0).setVisible(false);
            } else if (conversationType.equals(Conversation.ConversationType.DISCUSSION)) {
                if (notInDiscussion)
                    menu.getItem(0).setVisible(false);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // back
            case android.R.id.home:
                // confirmQuitLocation returns true when it has shown a dialog that will finish the
                // activity itself, so finish is called here only otherwise.
                if(!confirmQuitLocation()) {
                    finish();
                }
                break;
            case R.id.icon:
                // Returning false without a conversation type skips openConversationSettings,
                // which needs the type's name.
                if (conversationType == null) {
                    return false;
                }
                openConversationSettings();
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns false without a dialog when there is no conversation or when sharing is IDLE or
     * INCOMING. Any other state, including a null state, shows a confirmation whose positive
     * button quits sharing and finishes; it then returns true.
     */
    private boolean confirmQuitLocation() {
        boolean result = false;
        if (conversationType != null && !TextUtils.isEmpty(targetId)) {

            if (conversationType != null && !TextUtils.isEmpty(targetId)) {
                RealTimeLocationConstant.RealTimeLocationStatus status = RongIMClient.getInstance().getRealTimeLocationCurrentState(conversationType, targetId);
                if (status == RealTimeLocationConstant.RealTimeLocationStatus.RC_REAL_TIME_LOCATION_STATUS_IDLE ||
                        status == RealTimeLocationConstant.RealTimeLocationStatus.RC_REAL_TIME_LOCATION_STATUS_INCOMING) {
                    return result;
                }
            }

            final AlterDialogFragment alterDialogFragment = AlterDialogFragment.newInstance("提示", "退出当前页面将会终止实时位置共享,确定退出？", "否", "是");
            alterDialogFragment.setOnAlterDialogBtnListener(new AlterDialogFragment.AlterDialogBtnListener() {

                @Override
                public void onDialogPositiveClick(AlterDialogFragment dialog) {
                    RongIMClient.getInstance().quitRealTimeLocation(conversationType, targetId);
                    finish();
                }

                @Override
                public void onDialogNegativeClick(AlterDialogFragment dialog) {
                    alterDialogFragment.dismiss();
                }
            });

            alterDialogFragment.show(getSupportFragmentManager());
            result = true;
        }
        return result;
    }

    private void openConversationSettings() {
        if (conversationType == Conversation.ConversationType.PUBLIC_SERVICE || conversationType == Conversation.ConversationType.APP_PUBLIC_SERVICE) {

            RongIM.getInstance().startPublicServiceProfile(this, conversationType, targetId);

        } else {

            if (!TextUtils.isEmpty(targetId)) {

                Uri uri = Uri.parse("demo" + "://" + getApplicationInfo().packageName).buildUpon()
                        .appendPath("conversationSetting")
                        .appendPath(conversationType.getName())
                        .appendQueryParameter("targetId", targetId)
                        .build();

                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(uri);
                startActivity(intent);
            } else if (!TextUtils.isEmpty(targetIds)) {

                UriFragment fragment = (UriFragment) getSupportFragmentManager().getFragments().get(0);
                Uri uri = fragment.getUri();

                targetId = uri.getQueryParameter("targetId");

                if (!TextUtils.isEmpty(targetId)) {
                    Uri uri2 = Uri.parse("demo" + "://" + getApplicationInfo().packageName).buildUpon()
                            .appendPath("conversationSetting")
                            .appendPath(conversationType.getName())
                            .appendQueryParameter("targetId", targetId)
                            .build();

                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(uri2);
                    startActivity(intent);
                } else {
                    // Shown when the fragment's URI has no targetId yet.
                    SystemMsgService.showMessage("讨论组尚未创建成功");
                }

            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Reloads group info on every resume, so the brief panel reflects changes made on other
        // screens.
        loadGroupInfo();

        // Reconnects when the connection manager does not exist yet or reports no connection.
        if (null == RongConnectionManager.getInstance() || !RongConnectionManager.getInstance().isConnected()) {
            reconnectIfLoggedIn();
        }

        if (null != handler) {
            // The handler shows the panel only when it is not already visible.
            handler.sendEmptyMessage(MSG_SHOW_BRIEF);
        }
    }

    private void hideLocationLayout() {
        if (locationLayout != null) {
            locationLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStatusChange(RealTimeLocationConstant.RealTimeLocationStatus status) {
        // Caches the new state for the location bar click and posts it on the default EventBus for
        // any subscribers.
        this.locationStatus = status;
        EventBus.getDefault().post(status);
        if (status == RealTimeLocationConstant.RealTimeLocationStatus.RC_REAL_TIME_LOCATION_STATUS_IDLE) {
            hideLocationLayout();
            // When sharing ends, hides the bar and inserts an information notice into the local
            // conversation, attributed to the current user.
            RongIM.getInstance().getRongIMClient().insertMessage(conversationType, targetId, RongIM.getInstance().getRongIMClient().getCurrentUserId(), InformationNotificationMessage.obtain("位置共享已结束"));
        } else if (status == RealTimeLocationConstant.RealTimeLocationStatus.RC_REAL_TIME_LOCATION_STATUS_OUTGOING) {
        } else if (status == RealTimeLocationConstant.RealTimeLocationStatus.RC_REAL_TIME_LOCATION_STATUS_INCOMING) {
        } else if (status == RealTimeLocationConstant.RealTimeLocationStatus.RC_REAL_TIME_LOCATION_STATUS_CONNECTED) {

        }
    }

    @Override
    public void onReceiveLocation(double latitude, double longitude, String userId) {
    }

    @Override
    public void onParticipantsJoin(String userId) {
        if (RongIMClient.getInstance().getCurrentUserId().equals(userId)) {
        }
    }

    @Override
    public void onParticipantsQuit(String userId) {
    }

    @Override
    public void onError(RealTimeLocationConstant.RealTimeLocationErrorCode errorCode) {
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the default EventBus only when the runtime class is exactly
        // RongActivity, not a subclass.
        if ("RongActivity".equals(this.getClass().getSimpleName())) {
            EventBus.getDefault().unregister(this);
        }
        if (!TextUtils.isEmpty(targetId) && conversationType != null) {
            // Uses the same type and target pair that setupConversation registered with.
            RongIMClient.getInstance().removeRealTimeLocationObserver(conversationType, targetId);
        }
        super.onDestroy();
        // Called after super.onDestroy; this pairs with the registration in onCreate.
        unregisterReceiver(quitReceiver);
    }

    //屏蔽menu键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true marks the key as handled, so the default handling never receives it.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shared by the header views and dispatched by view id; most branches hide the brief panel
     * before acting.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.numeric_part_container: {
                    // Opens the achievement screen only after group data has loaded, passing the
                    // latest lists, texts and group fields as extras.
                    if (null != groupInfo) {
                        Intent curDayAchievement = new Intent(RongActivity.this, GroupCurDayAchieveActivity.class);
                        curDayAchievement.putExtra("GROUP_ID", groupId);
                        curDayAchievement.putExtra("ACTIVE_DATA", activeList);
                        curDayAchievement.putExtra("DONE_DATA", doneList);
                        curDayAchievement.putExtra("MEMBER_DATA", memberList);
                        curDayAchievement.putExtra("ACTIVT0_TXT", active0txt);
                        curDayAchievement.putExtra("LEARN0_TXT", learn0txt);
                        curDayAchievement.putExtra("TTL", groupInfo.data.title);
                        curDayAchievement.putExtra("AVA", groupInfo.data.ava);
                        curDayAchievement.putExtra("DESC", groupInfo.data.desc);
                        curDayAchievement.putExtra("MAX", groupInfo.data.max);
                        startActivity(curDayAchievement);
                        overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                    }
                    break;
                }
                case R.id.action_back:
                    // Hides the panel, then leaves through onBackPressed, so unread status is
                    // cleared as on a hardware back press.
                    handler.sendEmptyMessage(MSG_HIDE_BRIEF);
                    onBackPressed();
                    break;
                case R.id.class_info_iv: {
                    //event track
                    if (groupInfo != null) {
                        // "View" is "Self" when the shown group is the user's own group and
                        // "Other" otherwise.
                        Map<String, Object> tracker = new HashMap<String, Object>();
                        tracker.put("Class", groupId);
                        tracker.put("View", groupId.equals(UserManager.getInstance().getGroupId()) ? "Self" : "Other");
                        tracker.put("Age", groupInfo.data.age.ttl);
                        tracker.put("withPhoto", !TextUtils.isEmpty(groupInfo.data.ava));
                        tracker.put("withDesc", !TextUtils.isEmpty(groupInfo.data.desc));
                        tracker.put("Size", groupInfo.data.max);
                        AmplitudeTracker.getInstance().logEventWithProperties("Class Detail View", tracker);
                    }
                    handler.sendEmptyMessage(MSG_HIDE_BRIEF);
                    // Replaced with the user's own group id, so the join screen opens that group;
                    // groupInfo is read below without a null check, relying on the icon becoming
                    // clickable only in handleGroupInfo.
                    groupId = UserManager.getInstance().getGroupId();
                    if (!TextUtils.isEmpty(groupId)) {
                        Intent intent = new Intent();
                        intent.setClass(RongActivity.this, GroupJoinActivity.class);
                        intent.putExtra("rid", groupId);
                        intent.putExtra("SHO_SETTINGS", true);
                        intent.putExtra("GROUP_OWNER", UserManager.getInstance().getUserId().equals(groupInfo.data.owner._id));
                        startActivity(intent);
                        overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                    }
                    break;
                }
                case R.id.class_brief_tv:
                    handler.sendEmptyMessage(MSG_HIDE_BRIEF);
                    // Visibility is read before the queued hide message runs. A hidden panel gets
                    // a no-op hide and then animates in; a visible panel gets two hide messages.
                    if(classBriefPopup.getVisibility() != View.VISIBLE) {
                        handler.sendEmptyMessage(MSG_SHOW_BRIEF);
                    } else {
                        handler.sendEmptyMessage(MSG_HIDE_BRIEF);
                    }

                    break;
                case R.id.class_task_container:
                    handler.sendEmptyMessage(MSG_HIDE_BRIEF);
                    Intent intent = new Intent(RongActivity.this, CoursePeekerActivity.class);
                    // courseId is null if no task has loaded, but the container is hidden in that
                    // case.
                    intent.putExtra("KEY_COURSE_ID", courseId);
                    startActivity(intent);
                    break;
                default:
                    handler.sendEmptyMessage(MSG_HIDE_BRIEF);
                    break;
            }
        }
    };


    /**
     * Static, and holding only a weak reference, so queued messages do not keep a finished
     * activity in memory; messages are dropped once the activity has been collected.
     */
    private static class MessageHandler extends Handler {

        private WeakReference<RongActivity> activityRef;

        public MessageHandler(RongActivity activity) {
            this.activityRef = new WeakReference<RongActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef != null && activityRef.get() != null) {
                switch (msg.what) {
                    case MSG_SHOW_BRIEF:
                        // Animates in only from a non-visible state. The tab is selected first,
                        // the panel becomes visible when the animation starts, and it is set
                        // visible again after the animation ends.
                        if(null != activityRef.get().classBriefPopup && activityRef.get().classBriefPopup.getVisibility() != View.VISIBLE) {
                            activityRef.get().classBriefTab.setSelected(true);
                            Animation translateAnimation = AnimationUtils.loadAnimation(activityRef.get(), R.anim.popwin_in_from_top);
                            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                    activityRef.get().classBriefPopup.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    activityRef.get().classBriefPopup.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            activityRef.get().classBriefPopup.setVisibility(View.VISIBLE);
                                        }
                                    });
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            activityRef.get().classBriefPopup.startAnimation(translateAnimation);
                        }
                        break;
                    case MSG_HIDE_BRIEF:
                        // Animates out only from a visible state. The panel stays VISIBLE while
                        // sliding, so the motion can be seen, and GONE is applied through post
                        // after the end callback returns.
                        if(null != activityRef.get().classBriefPopup && activityRef.get().classBriefPopup.getVisibility() == View.VISIBLE ) {
                            activityRef.get().classBriefTab.setSelected(false);
                            Animation translateAnimation = AnimationUtils.loadAnimation(activityRef.get(), R.anim.popwin_out_to_top);
                            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                    activityRef.get().classBriefPopup.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    activityRef.get().classBriefPopup.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            activityRef.get().classBriefPopup.setVisibility(View.GONE);
                                        }
                                    });
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            activityRef.get().classBriefPopup.startAnimation(translateAnimation);
                        }
                        break;
                    default:
                        super.handleMessage(msg);
                }
            }
        }
    }

    /**
     * Parses the JSON string given as the first parameter into a GroupInfoTemplate on a background
     * thread; any parse exception results in null.
     */
    static class GroupInfoLoader extends AsyncTask<String, Void, GroupInfoTemplate> {
        @Override
        protected GroupInfoTemplate doInBackground(String... params) {
            String json = params[0];
            GroupInfoTemplate result = null;
            try {
                result = JsonUtil.fromJson(json, GroupInfoTemplate.class);
            } catch (Exception e) {
                // ignore
            }
            return result;
        }
    }

    /**
     * Finishes the activity on any broadcast matching quitFilter, without reading the intent's
     * contents.
     */
    private BroadcastReceiver quitReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };


    /**
     * Built during field initialisation, so it exists before onCreate registers the receiver with
     * it.
     */
    private IntentFilter quitFilter = new IntentFilter(QUIT_GROUP_ACTION);

}
