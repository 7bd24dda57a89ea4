/*
 * Adapter for a forum thread screen that shows the root post and its replies in one list, each row
 * rendered from the post's HTML plus author, floor, like and delete controls. updateDateSet loads
 * or appends pages of posts and keeps the thread's root post, whose title, flags and counts are
 * shown on every row and whose author marks the owner tag. Like toggles change the local counts
 * and icon first, then send a background request through the CompositeSubscription supplied by
 * setSubscription. Delete buttons carry their target in view tags; the shared listener hands them
 * to the fragment for confirmation, which then calls deleteAction with the same view.
 */
package com.alvetro.niuwa.module.forum.detail.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.DateUtils;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.deeplink.UrlRouter;
import com.alvetro.niuwa.logic.html.HtmlRenderer;
import com.alvetro.niuwa.logic.imageoptions.ImageOptionsProvider;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonUtil;
import com.alvetro.niuwa.logic.network.request.RequestBodies;
import com.alvetro.niuwa.logic.network.http.entity.FavDataEntity;
import com.alvetro.niuwa.logic.network.json.ForumDetailSets;
import com.alvetro.niuwa.logic.network.json.ForumDetailSets.SingleForum;
import com.alvetro.niuwa.module.forum.detail.ForumDetailFragment;
import com.alvetro.niuwa.module.onboading.OnBoardingIntentHelper;
import com.alvetro.niuwa.module.register.ProfileCompletionActivity;
import com.alvetro.niuwa.module.settings.fragment.AlertDialogFragment;
import com.alvetro.niuwa.module.settings.login.SignInActivity;
import com.alvetro.niuwa.services.SystemMsgService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;
import rx.schedulers.Schedulers;

public class ForumDetailListAdapter extends BaseAdapter {
    private final static String TAG = ForumDetailListAdapter.class.getSimpleName();
    /**
     * Rows shown by the list; on a refresh this reference is replaced by the response's own posts
     * list, so later pages are appended to that same list object.
     */
    private ArrayList<SingleForum> data = new ArrayList<>();

    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private ForumDetailFragment mForumDetailFragment;

    /**
     * Root post of the thread, replaced on every updateDateSet; getView reads it for every row, so
     * it must be non-null before the list is drawn.
     */
    private SingleForum rootPart;

    /**
     * Owned by the caller; like requests are only sent while it is set, and unsubscribing it
     * cancels pending requests.
     */
    private CompositeSubscription mSubscription;

    public ForumDetailListAdapter(Context context, ForumDetailFragment fragment) {
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        mForumDetailFragment = fragment;
    }

    public void setSubscription(CompositeSubscription subscription) {
        mSubscription = subscription;
    }

    public SingleForum getRootPart() {
        return rootPart;
    }

    /**
     * 点赞根结点
     */
    public int loveRoot() {
        // With no root loaded the toggle does nothing and reports a count of zero.
        if (rootPart == null)
            return 0;
        // Flips the like state locally before the request, e.g. zan true with zancnt 5 becomes zan
        // false with 4, and 4 is returned for display.
        int zancnt;
        if (rootPart.meta.zan) {
            zancnt = --rootPart.meta.zancnt;
        } else {
            zancnt = ++rootPart.meta.zancnt;
        }
        rootPart.meta.zan = !rootPart.meta.zan;
        reqeustLoveForum(rootPart._id);
        return zancnt;
    }

    /**
     * Fire-and-forget: the success callback ignores the response and a failure is only logged, so
     * the optimistic local change made by the caller stays even when the server call fails.
     */
    private void reqeustLoveForum(String docId) {
        if (mSubscription != null) {
            // Network work runs on the io scheduler and the result is delivered on the main
            // thread; adding to the shared subscription lets the owner cancel it.
            mSubscription.add(ApiClient.getInstance().getApiService()
                    .loveForum(generateBody(docId))
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Object>() {
                        @Override
                        public void call(Object o) {
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            JlglLog.logDebug(TAG, "loveForum failed: %s", String.valueOf(throwable));
                        }
                    }));
        }
    }

    /**
     * Serializes a FavDataEntity holding only the document id (second field null) into a JSON
     * request body.
     */
    private RequestBody generateBody(String docId) {
        String json = JsonUtil.toJson(new FavDataEntity(docId, null));
        RequestBody body = RequestBodies.createJsonBody(json);
        return body;
    }

    public boolean zanOrNot() {
        // Reports not-liked when there is no root or no rows, so a toggle button can be drawn
        // before data arrives.
        if (rootPart == null || data.size() == 0)
            return false;
        return rootPart.meta.zan;
    }

    public void updateDateSet(ForumDetailSets forumDetailSets, boolean isRefresh) {
        // The root is taken from every page, including appended ones, so a later page without a
        // root sets it to null.
        rootPart = forumDetailSets.data.root;
        if (isRefresh) {
            data.clear();
            // On refresh an empty post list still shows the root as its single row.
            if (forumDetailSets.data.posts.size() == 0 && rootPart != null) {
                forumDetailSets.data.posts.add(rootPart);
            } else if (forumDetailSets.data.posts.size() > 0) {
                String _id = forumDetailSets.data.posts.get(0)._id;
                int flr = forumDetailSets.data.posts.get(0).res.flr;

                // Replaces the server's first post with the root object only when it has the
                // root's id and floor 0; example: first post id equal to root id and flr 0 is
                // swapped, while flr 1 or a different id keeps the list as received. Sharing the
                // root object keeps row 0 and loveRoot's counts in sync.
                if (rootPart == null || _id == null || !_id.equals(rootPart._id) || flr != 0)
                    ;
                else {
                    forumDetailSets.data.posts.remove(0);
                    forumDetailSets.data.posts.add(0, rootPart);
                }
            }
            data = forumDetailSets.data.posts;
        } else {
            data.addAll(forumDetailSets.data.posts);
        }
    }

    private View.OnClickListener mOnClickListener;
    private View.OnLongClickListener mOnLongClickListener;

    /**
     * Handlers passed to the HTML renderer for the content views; the long-click one is also
     * attached to the root title.
     */
    public void setmOnClickListener(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    public void setmOnLongClickListener(View.OnLongClickListener onLongClickListener) {
        mOnLongClickListener = onLongClickListener;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Position -1 and an empty list give null instead of reading the list.
        if (position == -1 || data.size() == 0)
            return null;
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Binds one row; a recycled convertView keeps its ViewHolder in its tag, so only new rows
        // are inflated and looked up.
        JlglLog.logDebug(TAG, "[getView] position = %d", position);
        final ViewHolder holder;
        View retView;
        final SingleForum forum = data.get(position);
        String html = forum.res.html;

        if (convertView == null) {
            holder = new ViewHolder();
            retView = mLayoutInflater.inflate(R.layout.forum_detail_root_layout, null);
            holder.contentContainer = (LinearLayout) retView.findViewById(R.id.content);
            holder.titleContainer = (RelativeLayout) retView.findViewById(R.id.title_container);
            holder.rootTitle = (TextView) retView.findViewById(R.id.container_root_title);
            holder.topIcon = (ImageView) retView.findViewById(R.id.container_root_top_iv);
            holder.starIcon = (ImageView) retView.findViewById(R.id.container_root_star_iv);
            holder.newIcon = (ImageView) retView.findViewById(R.id.container_root_new_iv);
            holder.replyCountText = (TextView) retView.findViewById(R.id.container_reply_tv);
            holder.readCountText = (TextView) retView.findViewById(R.id.read_count);
            holder.replyButton = (TextView) retView.findViewById(R.id.reply_btn);
            holder.avatarIcon = (ImageView) retView.findViewById(R.id.avatar_iv);
            holder.ownerNameText = (TextView) retView.findViewById(R.id.owner_nam);
            holder.locationText = (TextView) retView.findViewById(R.id.location);
            holder.tagContainer = (RelativeLayout) retView.findViewById(R.id.tag_container);
            holder.floorCountText = (TextView) retView.findViewById(R.id.floor_count);
            holder.favCountText = (TextView) retView.findViewById(R.id.fav_cnt_tv);
            holder.bottomContainer = retView.findViewById(R.id.bottom_container);
            holder.forumDeleteText = (TextView) retView.findViewById(R.id.forum_del_tv);
            holder.forumRootDeleteText = (TextView) retView.findViewById(R.id.forum_root_del_tv);
            holder.divider = (ImageView) retView.findViewById(R.id.divider);
            retView.setTag(holder);
        } else {
            retView = convertView;
            holder = (ViewHolder) retView.getTag();
        }

        // Stored on every bind so deleteAction can find which row a delete button belongs to after
        // recycling.
        holder.position = position;

        // The renderer may return a view that is still attached to another container; Android
        // forbids adding a view that already has a parent, so that parent is emptied first.
        View view = HtmlRenderer.getInstance().getView(position, html, mContext, mOnClickListener, mOnLongClickListener);
        holder.contentContainer.removeAllViews();

        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeAllViews();
        }

        holder.contentContainer.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Images in the rendered HTML are started only after the view is in the row.
        HtmlRenderer.getInstance().loadImages(view);

        // Only the first row shows the thread header, while the fields below are filled from the
        // root on every row.
        holder.titleContainer.setVisibility(position == 0 ? View.VISIBLE : View.GONE);

        holder.rootTitle.setText(rootPart.res.ttl);
        holder.rootTitle.setOnLongClickListener(mOnLongClickListener);

        holder.topIcon.setVisibility(rootPart.meta.top ? View.VISIBLE : View.GONE);
        holder.starIcon.setVisibility(rootPart.meta.sel ? View.VISIBLE : View.GONE);
        holder.newIcon.setVisibility(rootPart.meta.isnew ? View.VISIBLE : View.GONE);

        holder.replyCountText.setText("" + rootPart.res.rply);
        holder.readCountText.setText("" + rootPart.meta.vcnt);
        holder.favCountText.setText("" + forum.meta.zancnt);

        // Picks the liked or unliked icon at the fixed small button size; without a context no
        // icon is set.
        Drawable dr = null;
        if (forum.meta.zan) {
            if (mContext != null) {
                dr = mContext.getResources().getDrawable(R.drawable.button_like_small);
                dr.setBounds(0, 0, mContext.getResources().getDimensionPixelOffset(R.dimen.button_small_width), mContext.getResources().getDimensionPixelOffset(R.dimen.button_small_height));
            }
        } else {
            if (mContext != null) {
                dr = mContext.getResources().getDrawable(R.drawable.button_unlike_small);
                dr.setBounds(0, 0, mContext.getResources().getDimensionPixelOffset(R.dimen.button_small_width), mContext.getResources().getDimensionPixelOffset(R.dimen.button_small_height));
            }
        }
        holder.favCountText.setCompoundDrawables(dr, null, null, null);
        holder.favCountText.setText("" + forum.meta.zancnt);

        isShowDivider(position, holder);

        // Replies are refused with a dialog when the fragment reports the thread locked or this
        // post is locked; otherwise the fragment starts a reply quoting this post's title, id and
        // nickname.
        holder.replyCountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.container_reply_tv:
                        if (mForumDetailFragment != null && mForumDetailFragment.isLock() || forum.meta.lock) {
                            AlertDialogFragment.findOrCreateFragment(mForumDetailFragment.getFragmentManager(), R.string.can_not_reply_lock_post, false)
                                    .show(mForumDetailFragment.getFragmentManager());
                        } else {
                            mForumDetailFragment.invokeRplyLogic(forum.res.ttl, forum._id, forum.res.nick);
                        }
                        break;
                }
            }
        });

        holder.favCountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.fav_cnt_tv:
                        // Logged-in users with a first-party account must have a nickname and a
                        // phone number before liking; each missing item opens its completion
                        // screen and stops before anything changes.
                        if (UserManager.getInstance().isLoggedIn()) {
                            UserManager userManager = UserManager.getInstance();
                            if (!userManager.isThirdPartyLogin()) {
                                if (!userManager.hasNickname()) {
                                    Intent intent = ProfileCompletionActivity.makeIntent(mForumDetailFragment.getActivity(), R.string.profile_completion_for_upvote);
                                    mForumDetailFragment.startActivity(intent);
                                    return;
                                }
                                if (!userManager.hasMobile()) {
                                    Intent intent = OnBoardingIntentHelper
                                            .makeIntentForPhoneRequiredStep(mForumDetailFragment.getActivity(), R.string.phone_info_subtitle_register_for_upvote, "FORUM_POST_APPLOUD");
                                    mForumDetailFragment.startActivity(intent);
                                    return;
                                }
                            }
                            // Toggles this post's like locally: unliking decrements the count,
                            // liking logs an analytics event with room and title and increments
                            // it; counts only change when a context exists, but the flag always
                            // flips and the request is always attempted.
                            Drawable dr = null;
                            if (forum.meta.zan) {
                                if (mContext != null) {
                                    forum.meta.zancnt--;
                                    dr = mContext.getResources().getDrawable(R.drawable.button_unlike_small);
                                    dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
                                }
                            } else {
                                Map<String, Object> properties = new HashMap<String, Object>();
                                properties.put("Room", forum.meta.boid);
                                properties.put("Title", forum.res.ttl);

                                AmplitudeTracker.getInstance().logEventWithProperties("Post Like", properties);

                                if (mContext != null) {
                                    dr = mContext.getResources().getDrawable(R.drawable.button_like_small);
                                    dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
                                    forum.meta.zancnt++;
                                }
                            }
                            // The new icon uses the drawable's intrinsic size, unlike the bind
                            // code which uses the button dimensions.
                            holder.favCountText.setCompoundDrawables(dr, null, null, null);
                            forum.meta.zan = !forum.meta.zan;
                            holder.favCountText.setText("" + forum.meta.zancnt);
                            reqeustLoveForum(forum._id);
                        } else {
                            // Guests get a login message and the sign-in screen, only while the
                            // fragment is attached.
                            if (mForumDetailFragment != null && mForumDetailFragment.isAdded()) {
                                SystemMsgService.showMessageResId(R.string.zan_need_login);
                                Intent intent = SignInActivity.makeIntent(mForumDetailFragment.getActivity());
                                mForumDetailFragment.startActivity(intent);
                            }
                        }
                        break;
                }
            }
        });

        // Same lock rule and reply call as the reply-count text.
        holder.replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.reply_btn:
                        if (mForumDetailFragment != null && mForumDetailFragment.isLock() || forum.meta.lock) {
                            AlertDialogFragment.findOrCreateFragment(mForumDetailFragment.getFragmentManager(), R.string.can_not_reply_lock_post, false)
                                    .show(mForumDetailFragment.getFragmentManager());
                        } else {
                            mForumDetailFragment.invokeRplyLogic(forum.res.ttl, forum._id, forum.res.nick);
                        }
                        break;
                }
            }
        });

        // Floors 1 to 3 get fixed labels, higher floors the number followed by a floor suffix, and
        // floor 0 (the root) only the time; example: flr 7 shows "7楼 " then the relative time.
        StringBuilder builder = new StringBuilder();
        if (forum.res.flr == 1) {
            builder.append("沙发 ");
        } else if (forum.res.flr == 2) {
            builder.append("板凳 ");
        } else if (forum.res.flr == 3) {
            builder.append("地板 ");
        } else if (forum.res.flr != 0) {
            builder.append(forum.res.flr + "楼 ");
        }

        // The creation time string is parsed as ISO into milliseconds and shown relative to now.
        String time = DateUtils.formatRelativeTime(DateUtils.parseIsoMillis(forum.res.cts));

        builder.append(time);
        JlglLog.logDebug(TAG, "time = %s", time);

        holder.floorCountText.setText(builder.toString());

        int tag_margin;
        // Without a context the tag margin and height fall back to zero.
        if (mContext == null) {
            tag_margin = 0;
        } else {
            tag_margin = mContext.getResources().getDimensionPixelOffset(R.dimen.forum_detail_tag_margin);
        }

        int tag_height;
        if (mContext == null) {
            tag_height = 0;
        } else {
            tag_height = mContext.getResources().getDimensionPixelOffset(R.dimen.forum_tag_height);
        }
        JlglLog.logDebug(TAG, "AddBabyDialogFragment tag_height = %d", tag_height);
        // Cleared before adding tags so a recycled row does not keep the previous post's tags.
        holder.tagContainer.removeAllViews();
        // The owner tag marks the root and any reply by the root's author; it gets id 1 so the
        // first image tag can sit to its right.
        if (forum.res.flr == 0 || forum.meta.uid.equals(rootPart.meta.uid)) {
            ImageView iv = new ImageView(mContext);
            iv.setId(1);
            iv.setImageResource(R.drawable.tag_owner);
            Drawable tagDr = iv.getDrawable();
            JlglLog.logDebug(TAG, "tagDr w, h = %d, %d",
                    tagDr.getIntrinsicWidth(),
                    tagDr.getIntrinsicHeight());
            // Scales the owner tag to the row's tag height keeping its aspect ratio, e.g. a 60x30
            // drawable with tag height 20 gives width 40.
            int width = (int) (((float) tagDr.getIntrinsicWidth()) / tagDr.getIntrinsicHeight() * tag_height);
            JlglLog.logDebug(TAG, "width  = %d", width);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, tag_height);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.setMargins(0, 0, tag_margin, 0);
            iv.setPadding(0, 0, 0, 0);
            holder.tagContainer.addView(iv, params);

            JlglLog.logDebug(TAG, "iv w, h = %d, %d",
                    iv.getMeasuredWidth(),
                    iv.getMeasuredHeight());
        }

        // The root row hides the bottom bar with the reply and like controls.
        if (forum.res.flr == 0) {
            holder.bottomContainer.setVisibility(View.GONE);
        } else {
            holder.bottomContainer.setVisibility(View.VISIBLE);
        }

        if (forum.res.tag != null && forum.res.tag.size() != 0) {

            // each tag image is laid out to the right of the previous one by view id
            int id = 1;
            // Ids run 2, 3, 4 and so on, each tag anchored right of id minus one, forming a chain
            // that starts after the owner tag.
            for (final String url : forum.res.tag) {
                id++;
                final ImageView iv = new ImageView(mContext);
                iv.setId(id);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, tag_height);
                params.addRule(RelativeLayout.RIGHT_OF, iv.getId() - 1);
                params.setMargins(0, 0, tag_margin, 0);

                holder.tagContainer.addView(iv, params);

                final int finalTag_height = tag_height;
                // Tag images start with wrap-content width and are resized once the bitmap
                // arrives.
                ImageLoader.getInstance().displayImage(url, iv, ImageOptionsProvider.getInstance().tagOptions(),
                        new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                // Sets the width from the bitmap's aspect ratio at the fixed tag
                                // height, e.g. a 90x30 bitmap with tag height 20 gives width 60;
                                // the cast holds because the view was added with RelativeLayout
                                // params.
                                if (view != null && bitmap != null) {
                                    int h, w;
                                    h = bitmap.getHeight();
                                    w = bitmap.getWidth();
                                    JlglLog.logDebug(TAG, "onLoadingComplete h, w = %d, %d", h, w);
                                    int im_h, im_w;
                                    im_h = finalTag_height;
                                    im_w = view.getWidth();
                                    JlglLog.logDebug(TAG, "onLoadingComplete im_h, im_w = %d, %d", im_h, im_w);
                                    im_w = (int) ((float) w / h * im_h);
                                    JlglLog.logDebug(TAG, "onLoadingComplete im_h, im_w = %d, %d", im_h, im_w);
                                    JlglLog.logDebug(TAG, "view = %s", view.toString());
                                    if (view instanceof ImageView) {
                                        ImageView iv = (ImageView) view;
                                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv.getLayoutParams();
                                        params.width = im_w;
                                        params.height = im_h;
                                        iv.setLayoutParams(params);
                                    }
                                }
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {

                            }
                        });
            }
        }

        // The avatar URL is kept in the view's tag so a recycled row showing the same avatar skips
        // reloading; non-empty URLs get a thumbnail query appended, empty ones are passed as is.
        String avatar = forum.res.ava;
        if (holder.avatarIcon.getTag() == null || !holder.avatarIcon.getTag().equals(avatar)) {
            ImageLoader.getInstance().displayImage(TextUtils.isEmpty(avatar) ? avatar : avatar + "?imageMogr2/thumbnail/100x100", holder.avatarIcon, ImageOptionsProvider.getInstance().avatarOptions());
            holder.avatarIcon.setTag(avatar);
        }

        holder.ownerNameText.setText(forum.res.nick);
        holder.locationText.setVisibility(TextUtils.isEmpty(forum.res.city) ? View.GONE : View.VISIBLE);
        holder.locationText.setText(TextUtils.isEmpty(forum.res.city) ? "" : forum.res.city);

        // Opens the author's profile through the router using the post's uid.
        holder.avatarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlRouter.routeWithFragmentManager(mContext, "jlgl://user?uid=" + forum.meta.uid, mForumDetailFragment.getFragmentManager());
            }
        });

        // Reply delete button: visible when the post is deletable, and its tags carry the holder,
        // the reply confirmation text, the post id and a non-root flag for mDeleteListener and
        // deleteAction.
        holder.forumDeleteText.setVisibility(forum.meta.del ? View.VISIBLE : View.GONE);
        holder.forumDeleteText.setTag(R.id.tag_forum_holder, holder);
        holder.forumDeleteText.setTag(R.id.tag_forum_delete_tips, R.string.forum_reply_delete_tips);
        holder.forumDeleteText.setTag(R.id.tag_forum_delete_id, forum._id);
        holder.forumDeleteText.setTag(R.id.tag_forum_is_root, false);
        holder.forumDeleteText.setOnClickListener(mDeleteListener);

        // Root delete button: visible only for deletable posts written by the root's author,
        // tagged with the post confirmation text and a root flag.
        holder.forumRootDeleteText.setVisibility(forum.meta.del && forum.meta.uid.equals(rootPart.meta.uid) ? View.VISIBLE : View.GONE);
        holder.forumRootDeleteText.setTag(R.id.tag_forum_holder, holder);
        holder.forumRootDeleteText.setTag(R.id.tag_forum_delete_tips, R.string.forum_post_delete_tips);
        holder.forumRootDeleteText.setTag(R.id.tag_forum_delete_id, forum._id);
        holder.forumRootDeleteText.setTag(R.id.tag_forum_is_root, true);
        holder.forumRootDeleteText.setOnClickListener(mDeleteListener);

        return retView;
    }

    private void isShowDivider(int position, ViewHolder holder) {
        // Every row except the last shows a divider.
        if (position != data.size() - 1) {
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.GONE);
        }
    }

    /**
     * Shared by both delete buttons; reads the tags set in getView and asks the fragment to
     * confirm, skipping an empty id.
     */
    private View.OnClickListener mDeleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mForumDetailFragment != null) {
                int delConfirm = (int) v.getTag(R.id.tag_forum_delete_tips);
                String docId = String.valueOf(v.getTag(R.id.tag_forum_delete_id));
                // The tag holds a Boolean, read back through its string form.
                boolean isRoot = Boolean.valueOf(String.valueOf(v.getTag(R.id.tag_forum_is_root)));
                if (!TextUtils.isEmpty(docId)) {
                    mForumDetailFragment.showDeleteConfirmDlg(docId, delConfirm, v, isRoot);
                }
            }
        }
    };

    /**
     * Called with a delete button after confirmation; the confirmation text id stored on the view
     * decides the case.
     */
    public void deleteAction(View v) {
        ViewHolder holder = (ViewHolder) v.getTag(R.id.tag_forum_holder);
        // Deleting the root post reloads the whole thread, only while the fragment is attached.
        if (((int) v.getTag(R.id.tag_forum_delete_tips)) == R.string.forum_post_delete_tips) {
            if (mForumDetailFragment.isAdded()) {
                mForumDetailFragment.autoRefresh();
            }
        } else if (((int) v.getTag(R.id.tag_forum_delete_tips)) == R.string.forum_reply_delete_tips) {
            // Deleting a reply removes the row at the holder's last bound position and redraws
            // locally, without a reload.
            data.remove(holder.position);
            notifyDataSetChanged();
        }
    }

    /**
     * Empties the rows but leaves the root and listeners as they are.
     */
    public void clearAll() {
        if (data != null) {
            data.clear();
        }
    }

    /**
     * Cached child views of one row plus the position it was last bound to.
     */
    private static class ViewHolder {
        public LinearLayout contentContainer;
        public RelativeLayout titleContainer;
        public TextView rootTitle;
        public ImageView topIcon;
        public ImageView starIcon;
        public ImageView newIcon;
        public TextView replyCountText;
        public TextView readCountText;
        public TextView replyButton;
        public ImageView avatarIcon;
        public TextView ownerNameText;
        public TextView locationText;
        public RelativeLayout tagContainer;
        private TextView floorCountText;
        public TextView favCountText;
        public ImageView divider;
        private View bottomContainer;
        private TextView forumDeleteText;
        private TextView forumRootDeleteText;
        public int position;
    }
}
