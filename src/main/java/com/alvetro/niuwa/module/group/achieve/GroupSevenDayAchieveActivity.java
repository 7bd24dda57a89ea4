/*
 * Shows a group's seven-day figures as one list whose adapter receives three keyed data sets at
 * once, active rate, complete rate and done count, plus the member list. onCreate copies all of
 * them from the launching intent, casting the serializable extras to hash maps, and then initViews
 * builds the screen. Three tab views choose which set is shown; each click sets the header text,
 * the selection flags and the adapter type, then logs an analytics event. The type codes 4096 to
 * 4098 are written as literals in both the adapter calls and the tracker, so the two must stay in
 * agreement.
 */
package com.alvetro.niuwa.module.group.achieve;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.DensityUtils;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.json.GroupMemberTemplate;
import com.alvetro.niuwa.module.group.achieve.adapter.GroupSevenDayAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GroupSevenDayAchieveActivity extends Activity implements View.OnClickListener {
    public static final String KEY_ACTIVE_RATE_DATA = "ACTIVE_RATE_DATA";
    public static final String KEY_COMPLETE_RATE_DATA = "COMPLETE_RATE_DATA";
    public static final String KEY_DONE_COUNT_DATA = "DONE_COUNT_DATA";
    public static final String KEY_ACTIVE7_RATE = "ACTIVE7_RATE";
    public static final String KEY_LEARN7_RAETE = "LEARN7_RAETE";
    public static final String KEY_DONE7_RATE = "DONE7_RATE";
    public static final String KEY_MEMBER_DATA = "MEMBER_DATA";
    public static final String KEY_TTL = "TTL";
    public static final String KEY_AVA = "AVA";
    public static final String KEY_DESC = "DESC";
    public static final String KEY_MAX = "MAX";
    public static final String KEY_GROUP_ID = "GROUP_ID";

    private View activeRateView;
    private View completeRateView;
    private View doneCountView;
    private TextView descView;
    private ListView listView;
    private GroupSevenDayAdapter adapter;

    private String activeRateText;
    private String learnRateText;
    private String doneRateText;
    private String groupId;
    private String title;
    private String avatar;
    private String desc;
    private int size;

    /**
     * These defaults survive only when there is no intent at all; a missing extra leaves the field
     * null.
     */
    private Map<String, Float> completeRateData = new HashMap<String, Float>();
    private Map<String, Float> activeRateData = new HashMap<String, Float>();
    private Map<String, Integer> doneCountData = new HashMap<String, Integer>();
    private ArrayList<GroupMemberTemplate> memberData = new ArrayList<GroupMemberTemplate>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            groupId = intent.getStringExtra(KEY_GROUP_ID);
            // Unchecked casts: each extra must have been stored as a HashMap, or the cast throws
            // ClassCastException.
            activeRateData = (HashMap<String, Float>) intent.getSerializableExtra(KEY_ACTIVE_RATE_DATA);
            completeRateData = (HashMap<String, Float>) intent.getSerializableExtra(KEY_COMPLETE_RATE_DATA);
            doneCountData = (HashMap<String, Integer>) intent.getSerializableExtra(KEY_DONE_COUNT_DATA);
            activeRateText = intent.getStringExtra(KEY_ACTIVE7_RATE);
            learnRateText = intent.getStringExtra(KEY_LEARN7_RAETE);
            doneRateText = intent.getStringExtra(KEY_DONE7_RATE);
            memberData = intent.getParcelableArrayListExtra(KEY_MEMBER_DATA);
            title = intent.getStringExtra(KEY_TTL);
            avatar = intent.getStringExtra(KEY_AVA);
            desc = intent.getStringExtra(KEY_DESC);
            size = intent.getIntExtra(KEY_MAX, 0);
        }
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.activity_group_achieve);
        View actionBarView = findViewById(R.id.action_back);
        actionBarView.setOnClickListener(this);

        activeRateView = findViewById(R.id.class_active_rate);
        activeRateView.setOnClickListener(this);
        activeRateView.setSelected(true);
        completeRateView = findViewById(R.id.class_complete_rate);
        completeRateView.setOnClickListener(this);
        doneCountView = findViewById(R.id.class_done_count);
        doneCountView.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.list);
        LayoutInflater inflater = LayoutInflater.from(GroupSevenDayAchieveActivity.this);
        View headerView = inflater.inflate(R.layout.list_view_header, null);
        descView = (TextView) headerView.findViewById(R.id.course_desc_tv);
        // Converts 10 dp to pixels so the header padding scales with screen density.
        int padding = DensityUtils.dp2px(10.0F);
        descView.setPadding(padding, padding, padding, padding);
        descView.setText(activeRateText);
        listView.addHeaderView(headerView);
        // Divider is black with alpha 0x1a out of 0xff, so it is faint.
        listView.setDivider(new ColorDrawable(0x1a000000));
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        adapter = new GroupSevenDayAdapter(this);
        // All data reaches the adapter once here; tab changes only call setType, so nothing is
        // reloaded on a switch.
        adapter.setData(memberData, completeRateData, activeRateData, doneCountData);
        listView.setAdapter(adapter);
        // 4096 is 0x1000, the same value as ACTIVE_TYPE on the current-day screen, and is the
        // default tab that is shown and logged.
        adapter.setType(4096);
        trackView(4096);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                onBackPressed();
                break;
            case R.id.class_active_rate:
                descView.setText(activeRateText);
                activeRateView.setSelected(true);
                completeRateView.setSelected(false);
                doneCountView.setSelected(false);
                // Each branch clears the other two selection flags so exactly one tab appears
                // selected.
                adapter.setType(4096);
                trackView(4096);
                break;
            case R.id.class_complete_rate:
                descView.setText(learnRateText);
                activeRateView.setSelected(false);
                completeRateView.setSelected(true);
                doneCountView.setSelected(false);
                adapter.setType(4097);
                trackView(4097);
                break;
            case R.id.class_done_count:
                descView.setText(doneRateText);
                activeRateView.setSelected(false);
                completeRateView.setSelected(false);
                doneCountView.setSelected(true);
                // 4098 is 0x1002, the done-count type, which has no counterpart on the current-day
                // screen.
                adapter.setType(4098);
                trackView(4098);
                break;
        }
    }

    private void trackView(int type) {
        Map<String, Object> mapAmp = new HashMap<>();
        mapAmp.put("Class", groupId);
        // This Type value is replaced by the switch below for 4096, 4097 and 4098, since put
        // overwrites an existing key; only another code would keep it.
        mapAmp.put("Type", groupId.equals(UserManager.getInstance().getGroupId()) ? "Self" : "Other");

        switch (type) {
            case 4096:
                mapAmp.put("Type", "Active");
                break;
            case 4097:
                mapAmp.put("Type", "Complete");
                break;
            case 4098:
                mapAmp.put("Type", "Complete Total");
                break;
        }
        // groupId must be non-null, since equals is called on it; the result is compared with the
        // logged-in user's group.
        mapAmp.put("View", groupId.equals(UserManager.getInstance().getGroupId()) ? "Self" : "Other");
        mapAmp.put("Age", title);
        mapAmp.put("withPhoto", !TextUtils.isEmpty(avatar));
        mapAmp.put("withDesc", TextUtils.isEmpty(desc) ? false : true);
        mapAmp.put("Size", size);
        // The event name differs from the current-day screen, so the two views are counted
        // separately.
        AmplitudeTracker.getInstance().logEventWithProperties("Class Detail Progress View", mapAmp);
    }

    @Override
    public void onBackPressed() {
        finish();
        // overridePendingTransition must follow finish directly for the slide animation to apply
        // to this exit.
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }
}
