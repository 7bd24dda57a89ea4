/*
 * Feedback chat screen built on the Umeng feedback SDK. onCreate binds the views, adds the user's
 * phone and uid as remark data on the agent's user info, builds the list adapter and starts a
 * sync. The adapter reads the conversation's reply list on every call, so any change to the
 * conversation only needs notifyDataSetChanged, which the handler triggers. Sending appends a user
 * reply, redraws the list and syncs, and a swipe also syncs.
 */
package com.alvetro.niuwa.module.message;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.logic.login.UserManager;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;
import com.umeng.fb.model.UserInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Umeng客户自定义反馈 Activity.
 */
public class UmengFeedBackActivity extends BaseActivity {

    /**
     * 上下文.
     */
    private Context context;
    /**
     * 回复列表.
     */
    private ListView replyListView;
    /**
     * 发送按钮.
     */
    private Button sendButton;
    /**
     * 反馈内容输入框.
     */
    private EditText contentEditText;
    /**
     * 反馈会话.
     */
    private Conversation conversation;
    /**
     * 反馈Agent.
     */
    private FeedbackAgent feedbackAgent;
    /**
     * 回复适配器.
     */
    private FeedbackReplyAdapter replyAdapter;
    /**
     * 刷新组件.
     */
    private SwipeRefreshLayout refreshLayout;
    /**
     * 回复类型总数（用户回复、开发者回复）.
     */
    private final int TYPE_COUNT = 2;
    /**
     * 回复.
     */
    private final int TYPE_USER_REPLY = 0;
    /**
     * 开发者回复.
     */
    private final int TYPE_DEV_REPLY = 1;

    private final String TAG = UmengFeedBackActivity.class.getName();

    /**
     * 处理发送消息
     */
    private Handler handler = new Handler() {
        // Messages carry no data, so any message simply redraws the list from the conversation's
        // current replies. The handler binds to the thread that builds the activity, so posting to
        // it from a sync callback runs the redraw on that thread.
        @Override
        public void handleMessage(Message msg) {
            replyAdapter.notifyDataSetChanged();
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.umeng_custom_feedback_layout);
        context = this;
        initViews();
        // 初始化FeedbackAgent.
        feedbackAgent = new FeedbackAgent(this);
        // 获取会话对象
        conversation = new FeedbackAgent(this).getDefaultConversation();
        // This runs after feedbackAgent is assigned because uploadUserInfo reads and updates user
        // info through it.
        uploadUserInfo();
        // The adapter must exist before loadReplies, which calls replyAdapter.notifyDataSetChanged
        // directly and would otherwise hit a null adapter.
        replyAdapter = new FeedbackReplyAdapter();
        replyListView.setAdapter(replyAdapter);
        loadReplies();
    }

    //上传用户信息到友盟用户端. 这里只上报手机号和uid
    private void uploadUserInfo() {
        //获取用户信息
        try {
            // Existing user info and its remark map are reused when present, so other remark
            // entries survive and only the phone and uid keys are overwritten.
            UserInfo userInfo = feedbackAgent.getUserInfo();
            if (userInfo == null) {
                userInfo = new UserInfo();
            }

            Map<String, String> remark = userInfo.getRemark();
            if (remark == null) {
                remark = new HashMap<>();
            }

            // Any exception thrown while reading the account or updating the agent is caught and
            // ignored below, so the screen still opens without the remark upload.
            UserManager account = UserManager.getInstance();
            remark.put("phone", account.getUserInfo().data.mobile);
            remark.put("uid", account.getUserId());
            userInfo.setRemark(remark);
            feedbackAgent.updateUserInfo(userInfo);
        } catch (Exception e) {
        }
    }

    /**
     * 初始化控件.
     */
    private void initViews() {
        replyListView = (ListView) findViewById(R.id.fb_reply_list);
        sendButton = (Button) findViewById(R.id.fb_send_btn);
        contentEditText = (EditText) findViewById(R.id.fb_send_content);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.fb_reply_refresh);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is read before the field is cleared. The box is emptied even when
                // nothing is sent. TextUtils.isEmpty rejects only null and zero-length text, so
                // whitespace-only input is still sent.
                String content = contentEditText.getText().toString();
                contentEditText.getEditableText().clear();
                if (!TextUtils.isEmpty(content)) {
                    // 发送一条回复
                    conversation.addUserReply(content);
                    // 更新对话
                    handler.sendMessage(new Message());
                    // 同步数据
                    loadReplies();
                }
            }
        });

        // Pulling to refresh starts a sync, and the spinner is stopped only when the sync reports
        // back through onSendUserReply.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadReplies();
            }
        });

        findViewById(R.id.feedback_top_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition is overridden after super.onBackPressed, so the closing screen slides out
        // with these animations instead of the default ones.
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }


    /**
     * 同步会话回复.
     */
    private void loadReplies() {
        // Results come back through the listener. Only onSendUserReply reacts, by stopping the
        // refresh spinner and posting a redraw; onReceiveDevReply changes nothing here.
        conversation.sync(new SyncListener() {

            @Override
            public void onReceiveDevReply(final List<Reply> replyList) {
            }

            @Override
            public void onSendUserReply(final List<Reply> replyList) {
                refreshLayout.setRefreshing(false);
                // 更新对话
                handler.sendMessage(new Message());
                if (replyList != null && replyList.size() < 1) {
                }
            }
        });
        // This redraws at once from whatever replies the conversation already holds, separately
        // from the redraw the sync callback posts later.
        replyAdapter.notifyDataSetChanged();
    }

    /**
     * 回复适配器.
     *
     */
    class FeedbackReplyAdapter extends BaseAdapter {

        /**
         * Counts and items are read from conversation.getReplyList() on every call rather than cached here.
         */
        @Override
        public int getCount() {
            return conversation.getReplyList().size();
        }

        @Override
        public Object getItem(int index) {
            return conversation.getReplyList().get(index);
        }

        @Override
        public long getItemId(int index) {
            // The position serves as the id, so a reply's id shifts whenever earlier replies are
            // added.
            return index;
        }

        @SuppressLint("SimpleDateFormat")
        @Override
        public View getView(int index, View convertView, ViewGroup parent) {
            Reply reply = conversation.getReplyList().get(index);
            FeedbackReplyViewHolder holder = null;
            // A new row's layout is chosen by reply type. A recycled view matches because
            // getItemViewType uses the same "dev_reply" test, so the ListView only hands back a
            // view of the same type.
            if (convertView == null) {
                if ("dev_reply".equals(reply.type)) { // 开发者回复
                    convertView = LayoutInflater.from(context).inflate(R.layout.umeng_custom_fb_dev_reply, null);
                } else { // 用户反馈
                    convertView = LayoutInflater.from(context).inflate(R.layout.umeng_custom_fb_user_reply, null);
                }
                // The holder caches the four child views, looked up once per inflated row and kept
                // in the view's tag for reuse.
                holder = new FeedbackReplyViewHolder();
                holder.contentView = (TextView) convertView.findViewById(R.id.fb_reply_content);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.fb_reply_progressBar);
                holder.failedIcon = (ImageView) convertView.findViewById(R.id.fb_reply_state_failed);
                holder.dateView = (TextView) convertView.findViewById(R.id.fb_reply_date);
                convertView.setTag(holder);
            } else {
                holder = (FeedbackReplyViewHolder) convertView.getTag();
            }
            holder.contentView.setText(reply.content);

            // Status views are updated only for user replies. A failed icon shows for "not_sent"
            // and a spinner for "sending", and any other status hides both.
            if (!"dev_reply".equals(reply.type)) {
                // 更新Reply的发送状态
                if ("not_sent".equals(reply.status)) {
                    holder.failedIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.failedIcon.setVisibility(View.GONE);
                }
                // 更新ProgressBar的状态
                if ("sending".equals(reply.status)) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                } else {
                    holder.progressBar.setVisibility(View.GONE);
                }
            }
            // 复用的视图先隐藏日期
            holder.dateView.setVisibility(View.GONE);
            // 与下一条回复间隔超过100秒才显示日期
            if ((index + 1) < conversation.getReplyList().size()) {
                Reply nextReply = conversation.getReplyList().get(index + 1);
                // created_at is in milliseconds, as Date(long) expects, so 100000L is 100 seconds.
                // For example, a reply at 1,000,000 followed by one at 1,150,000 differs by
                // 150,000 and shows its own date, while a follow-up at 1,050,000 keeps it hidden.
                // The last reply has no next reply, so it never shows a date.
                if (nextReply.created_at - reply.created_at > 100000L) {
                    Date replyTime = new Date(reply.created_at);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    holder.dateView.setText(sdf.format(replyTime));
                    holder.dateView.setVisibility(View.VISIBLE);
                }
            }
            return convertView;
        }

        @Override
        public int getViewTypeCount() {
            // This must cover every value getItemViewType returns (0 and 1), because ListView
            // requires view types in the range 0 to count minus one.
            return TYPE_COUNT;
        }

        @Override
        public int getItemViewType(int position) {
            return "dev_reply".equals(conversation.getReplyList().get(position).type) ? TYPE_DEV_REPLY : TYPE_USER_REPLY;
        }

        class FeedbackReplyViewHolder {
            /**
             * 回复内容.
             */
            TextView contentView;

            /**
             * 回复状态ProgressBar.
             */
            ProgressBar progressBar;

            /**
             * 回复状态提示图标.
             */
            ImageView failedIcon;

            /**
             * 回复日期.
             */
            TextView dateView;
        }

    }
}
