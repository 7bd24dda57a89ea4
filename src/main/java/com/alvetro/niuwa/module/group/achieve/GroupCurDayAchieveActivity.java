/*
 * Shows one group's figures for the current day as a list that switches between two record sets,
 * active and done, chosen by two tab views. onCreate reads everything from the launching intent
 * and closes at once if either record list is absent; initViews then builds the header, list and
 * adapter and logs a first analytics event. Each tab click swaps the header text, the selection
 * state and the list handed to the adapter, and logs the same event with the new type. currentType
 * records which set is shown and is passed to both the adapter and the tracker.
 */
package com.alvetro.niuwa.module.group.achieve;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.DensityUtils;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.json.GroupMemberTemplate;
import com.alvetro.niuwa.logic.network.json.GroupRecTemplate;
import com.alvetro.niuwa.module.group.achieve.adapter.GroupCurDayAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GroupCurDayAchieveActivity extends Activity implements View.OnClickListener {

    /**
     * Intent extra keys that the launching code must use; onCreate reads each of them.
     */
    public static final String KEY_ACTIVE_DATA = "ACTIVE_DATA";
    public static final String KEY_DONE_DATA = "DONE_DATA";
    public static final String KEY_MEMBER_DATA = "MEMBER_DATA";
    public static final String KEY_ACTIVT0_TXT = "ACTIVT0_TXT";
    public static final String KEY_LEARN0_TXT = "LEARN0_TXT";
    public static final String KEY_TTL = "TTL";
    public static final String KEY_AVA = "AVA";
    public static final String KEY_DESC = "DESC";
    public static final String KEY_MAX = "MAX";
    public static final String KEY_GROUP_ID = "GROUP_ID";

    private TextView activeRateView;
    private TextView completeRateView;
    private TextView descView;
    private ListView listView;
    private GroupCurDayAdapter adapter;

    /**
     * Type codes shared by the adapter and the tracker; 0x1000 is 4096 and 0x1001 is 4097.
     */
    public static final int ACTIVE_TYPE = 0x1000;
    public static final int DONE_TYPE = 0x1001;

    private String activeText;
    private String learnText;
    private String groupId;
    private String title;
    private String avatar;
    private String desc;
    private int size;

    /**
     * These start empty, but onCreate replaces them with the intent's lists, which are null
     * whenever that extra was not put.
     */
    private ArrayList<GroupRecTemplate> activeData = new ArrayList<>();
    private ArrayList<GroupRecTemplate> doneData = new ArrayList<>();
    private ArrayList<GroupMemberTemplate> memberData = new ArrayList<>();
    private int currentType = ACTIVE_TYPE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // With no intent every field keeps its default, so the record lists stay empty rather than
        // null and the screen still opens.
        if (intent != null) {
            groupId = intent.getStringExtra(KEY_GROUP_ID);
            activeData = intent.getParcelableArrayListExtra(KEY_ACTIVE_DATA);
            doneData = intent.getParcelableArrayListExtra(KEY_DONE_DATA);
            memberData = intent.getParcelableArrayListExtra(KEY_MEMBER_DATA);
            activeText = intent.getStringExtra(KEY_ACTIVT0_TXT);
            learnText = intent.getStringExtra(KEY_LEARN0_TXT);
            title = intent.getStringExtra(KEY_TTL);
            avatar = intent.getStringExtra(KEY_AVA);
            desc = intent.getStringExtra(KEY_DESC);
            size = intent.getIntExtra(KEY_MAX, 0);
        }
        // Only the two record lists are checked; memberData and the texts can still be null past
        // this point. Returning here skips initViews, so no layout is ever set.
        if (activeData == null || doneData == null) {
            finish();
            return;
        }
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.activity_group_curday_data);

        View actionBarView = findViewById(R.id.action_back);
        actionBarView.setOnClickListener(this);

        activeRateView = (TextView) findViewById(R.id.class_curday_active_rate);
        activeRateView.setOnClickListener(this);
        // The active tab starts selected to match the initial currentType of ACTIVE_TYPE.
        activeRateView.setSelected(true);
        completeRateView = (TextView) findViewById(R.id.class_curday_complete_rate);
        completeRateView.setOnClickListener(this);

        LayoutInflater inflater = LayoutInflater.from(this);
        View dataItemHeader = inflater.inflate(R.layout.list_view_header, null);
        descView = (TextView) dataItemHeader.findViewById(R.id.course_desc_tv);
        descView.setText(activeText);

        listView = (ListView) findViewById(R.id.list_view);
        // The header is added before setAdapter below, an order that older Android releases
        // require for header views.
        listView.addHeaderView(dataItemHeader);

        // Pause image loading while the list is flinging.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any other state, idle or touch scrolling, resumes loading, so images paused
                // during a fling load once the list slows.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    ImageLoader.getInstance().pause();
                    return;
                }
                ImageLoader.getInstance().resume();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        adapter = new GroupCurDayAdapter(this);

        listView.setAdapter(adapter);
        listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // Spread three fixed-width items evenly across the list width.
        listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout() {
                // Example: a list 1080 px wide with 100 dp converting to 300 px leaves 1080 - 900
                // = 180 px, and 180 / 4 gives a margin of 45 px. A list narrower than three items
                // gives a negative margin.
                int listViewWidth = listView.getWidth();
                int column = 3;
                int itemWidth = DensityUtils.dp2px(100.0F);
                int itemPadding = 4;
                int resizeWidth = listViewWidth - itemWidth * column;
                int margin = resizeWidth/ itemPadding;
                adapter.setItemMargin(margin);
                // The listener removes itself after its first run, so the margin is computed once
                // from the first laid-out width; the removal method was renamed at Jelly Bean,
                // hence the version check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

        // Loads the active set first, matching the selected tab and the header text.
        adapter.setData(activeData, memberData, true, currentType);

        // Logs the initial view, so the default tab is counted even if the user never taps one.
        trackView(currentType);
    }

    @Override
    public void onBackPressed() {
        finish();
        // overridePendingTransition must follow finish directly for the slide animation to apply
        // to this exit.
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                // Routing through onBackPressed gives the on-screen back button the same animated
                // exit as the system back key.
                onBackPressed();
                break;
            case R.id.class_curday_active_rate:
                // Each tab branch updates header text, type, selection and adapter data together
                // so they stay in step; the member list is the same for both sets.
                descView.setText(activeText);
                currentType = ACTIVE_TYPE;
                trackView(currentType);
                activeRateView.setSelected(true);
                completeRateView.setSelected(false);
                adapter.setData(activeData, memberData, true, currentType);
                break;

            case R.id.class_curday_complete_rate:
                descView.setText(learnText);
                currentType = DONE_TYPE;
                trackView(currentType);
                activeRateView.setSelected(false);
                completeRateView.setSelected(true);
                adapter.setData(doneData, memberData, true, currentType);
                break;
        }
    }

    /**
     * Builds the property map for one analytics event; an unknown type adds no Type key.
     */
    private void trackView(int type) {
        Map<String, Object> mapAmp = new HashMap<>();
        mapAmp.put("Class", groupId);
        switch (type) {
            case ACTIVE_TYPE:
                mapAmp.put("Type", "Active");
                break;
            case DONE_TYPE:
                mapAmp.put("Type", "Complete");
                break;
        }
        // groupId must be non-null here, since equals is called on it; it is compared with the
        // logged-in user's group.
        mapAmp.put("View", groupId.equals(UserManager.getInstance().getGroupId()) ? "Self" : "Other");
        mapAmp.put("Age", title);
        mapAmp.put("withPhoto", !TextUtils.isEmpty(avatar));
        // withDesc is true only for a non-empty description, the same test as withPhoto uses on
        // the avatar.
        mapAmp.put("withDesc", TextUtils.isEmpty(desc) ? false : true);
        mapAmp.put("Size", size);
        AmplitudeTracker.getInstance().logEventWithProperties("Class Today Progress View", mapAmp);
    }
}
