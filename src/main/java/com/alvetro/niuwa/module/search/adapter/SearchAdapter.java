/*
 * Feeds one kind of search result to an Android list view, with one row layout per mode. The mode
 * is fixed in the constructor and chooses which of four result lists getCount, getItem and getView
 * read, so these three agree on size and type. The caller passes each response to update, which
 * decodes the keyword and then resets or appends to the list for that mode. getView then uses that
 * keyword to highlight matches in row text. Rows reuse recycled views through per-mode holder
 * objects, and images are loaded only when the URL bound to an image view changes.
 */
package com.alvetro.niuwa.module.search.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.DateUtils;
import com.alvetro.niuwa.common.util.StringUtils;
import com.alvetro.niuwa.common.util.ViewUtils;
import com.alvetro.niuwa.common.widget.SmallRoundRecyclingImageView;
import com.alvetro.niuwa.logic.imageoptions.ImageOptionsProvider;
import com.alvetro.niuwa.logic.network.json.AudioDataSetsTemplate;
import com.alvetro.niuwa.logic.network.json.ForumSets;
import com.alvetro.niuwa.logic.network.json.ForumSets.SingleForum;
import com.alvetro.niuwa.logic.network.json.GroupInfoSetsTemplate;
import com.alvetro.niuwa.logic.network.json.GroupInfoTemplate.GroupData;
import com.alvetro.niuwa.logic.network.json.SingleAudioData;
import com.alvetro.niuwa.logic.network.json.SingleVideoData;
import com.alvetro.niuwa.logic.network.json.VideoDataSetsTemplate;
import com.alvetro.niuwa.module.search.SearchActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SearchAdapter extends BaseAdapter {
    private static final String TAG = "SearchAdapter";
    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * update fills only the list that matches mode; the other three stay empty but are cleared
     * along with it.
     */
    private ArrayList<SingleAudioData> audios = new ArrayList<SingleAudioData>();
    private ArrayList<SingleVideoData> videos = new ArrayList<SingleVideoData>();
    private ArrayList<SingleForum> forums = new ArrayList<SingleForum>();
    private ArrayList<GroupData> groups = new ArrayList<GroupData>();

    /**
     * One of the SearchActivity search mode constants; any other value makes getCount return 0, so
     * no rows are built.
     */
    private int mode;
    /**
     * Term that is highlighted in row text; it stays null until setKeyWord or update runs.
     */
    private String keyWord;

    /**
     * The mode cannot be changed later, so a different kind of search needs a new adapter.
     */
    public SearchAdapter(int mode, Context ct) {
        this.mode = mode;
        this.mContext = ct;
        this.mInflater = LayoutInflater.from(ct);
    }

    public ArrayList<SingleVideoData> getVideos() {
        return videos;
    }

    /**
     * Stores the caller's list reference itself, so later update or clear calls change that same
     * list object.
     */
    public void setVideos(ArrayList<SingleVideoData> videos) {
        this.videos = videos;
    }

    public ArrayList<SingleAudioData> getAudios() {
        return audios;
    }

    /**
     * As with setVideos, the audio list passed in becomes the adapter's own list, and later
     * updates change it.
     */
    public void setAudios(ArrayList<SingleAudioData> audios) {
        this.audios = audios;
    }

    /**
     * Empties all four lists but does not refresh the list view; call notifyDataSetChanged
     * afterwards so the view stops showing old rows.
     */
    public void clear() {
        this.audios.clear();
        this.videos.clear();
        this.forums.clear();
        this.groups.clear();
    }
    
    /**
     * Stores the keyword exactly as given, while update URL-decodes it first.
     */
    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    /**
     * Merges one search response into the list for the current mode. With isReload false the
     * earlier results are dropped first, so the list holds only this response. With isReload true
     * the new items are appended after the existing ones: for example, 20 rows plus a response of
     * 20 gives 40. datasets must be the set type for the mode (audio, video, forum or group sets),
     * or the cast throws ClassCastException. A null datasets leaves the list unchanged. Neither
     * branch notifies the view, so the caller must call notifyDataSetChanged.
     */
    public void update(String keyword, Object datasets, boolean isReload) {
        // Highlighting compares the keyword with plain row text, so the keyword is URL-decoded
        // before it is stored.
        this.keyWord = StringUtils.urlDecode(keyword);
        if (!isReload) {
            audios.clear();
            videos.clear();
            forums.clear();
            groups.clear();
        }
        // A mode value outside the four cases falls to default and adds nothing.
        switch (mode) {
            case SearchActivity.SEARCH_MODE_AUDIO:
                AudioDataSetsTemplate aDataSets = (AudioDataSetsTemplate) datasets;
                if (aDataSets != null) {
                    audios.addAll(aDataSets.data);
                }
                break;
            case SearchActivity.SEARCH_MODE_VIDEO:
                VideoDataSetsTemplate vDataSets = (VideoDataSetsTemplate) datasets;
                if (vDataSets != null) {
                    videos.addAll(vDataSets.data);
                }
                break;
            case SearchActivity.SEARCH_MODE_FORUM:
                ForumSets forumSets = (ForumSets) datasets;
                if (forumSets != null) {
                    forums.addAll(forumSets.data);
                }
                break;
            case SearchActivity.SEARCH_MODE_GROUP:
                GroupInfoSetsTemplate groupSets = (GroupInfoSetsTemplate) datasets;
                if (groupSets != null) {
                    groups.addAll(groupSets.data);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Returns the size of the one list that mode selects, or 0 for an unknown mode, so getView is
     * never asked for a row in that case.
     */
    @Override
    public int getCount() {
        switch (mode) {
            case SearchActivity.SEARCH_MODE_AUDIO:
                return audios.size();
            case SearchActivity.SEARCH_MODE_VIDEO:
                return videos.size();
            case SearchActivity.SEARCH_MODE_FORUM:
                return forums.size();
            case SearchActivity.SEARCH_MODE_GROUP:
                return groups.size();
        }

        return 0;
    }

    /**
     * Returns the raw data object for the row, typed by mode, and callers must cast it to the
     * matching class. It returns null for an unknown mode, and a position outside the list throws
     * IndexOutOfBoundsException.
     */
    @Override
    public Object getItem(int position) {

        switch (mode) {
            case SearchActivity.SEARCH_MODE_AUDIO:
                return audios.get(position);
            case SearchActivity.SEARCH_MODE_VIDEO:
                return videos.get(position);
            case SearchActivity.SEARCH_MODE_FORUM:
                return forums.get(position);
            case SearchActivity.SEARCH_MODE_GROUP:
                return groups.get(position);

        }
        return null;
    }

    /**
     * The row index doubles as the id, so an id can point to a different item after an update that
     * resets the list.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Builds or refreshes one row for the current mode. When convertView is null, the mode's
     * layout is inflated, its child views are looked up once, and they are kept in a holder stored
     * as the view's tag. A recycled view gives its holder back through getTag, and because the
     * mode never changes, that tag holds this mode's holder type. Every field is rebound on each
     * call, so no text or visibility from an earlier row is left behind.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (mode) {
            case SearchActivity.SEARCH_MODE_AUDIO:
                SingleAudioData item1 = audios.get(position);
                AudioChildrenHolder mLabelHolder1;
                // Joins artist and album for the second line: artist "A" and album "B" give "A
                // (B)", which is shown as "by A (B)".
                String array1 = item1.meta.art + " (" + item1.meta.album + ")";

                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.search_audio_item, null, false);
                    mLabelHolder1 = new AudioChildrenHolder();
                    mLabelHolder1.mCover = (SmallRoundRecyclingImageView) convertView.findViewById(R.id.iv_channel_cover);
                    mLabelHolder1.mTitle = (TextView) convertView.findViewById(R.id.channel_id);
                    mLabelHolder1.mArtist = (TextView) convertView.findViewById(R.id.artist_name);
                    convertView.setTag(mLabelHolder1);
                } else {
                    mLabelHolder1 = (AudioChildrenHolder) convertView.getTag();
                }
                mLabelHolder1.mTitle.setText(ViewUtils.highlightMatches(item1.meta.ttl, keyWord,
                        R.color.color_search_highlight));
                mLabelHolder1.mArtist.setText(ViewUtils.highlightMatches("by " + array1, keyWord,
                        R.color.color_search_highlight));

                String coverUrl1 = item1.meta.img;
                // The tag holds the raw cover URL last loaded into this image view. When a
                // recycled row already shows the same cover, the load is skipped; a changed or
                // null tag starts a new load.
                if (mLabelHolder1.mCover.getTag() == null || !mLabelHolder1.mCover.getTag().equals(coverUrl1)) {
                    // A non-empty URL gets a thumbnail query suffix for a 100 by 100 image, so
                    // "cover.jpg" becomes "cover.jpg?imageMogr2/thumbnail/100x100". An empty or
                    // null URL is passed to the image loader unchanged.
                    ImageLoader.getInstance().displayImage(
                            TextUtils.isEmpty(coverUrl1) ? coverUrl1 : (coverUrl1 + "?imageMogr2/thumbnail/100x100"),
                            mLabelHolder1.mCover, ImageOptionsProvider.getInstance().getAudioCoverOptions());
                    // The tag is set to the URL without the suffix, so the comparison above must
                    // also use the raw URL.
                    mLabelHolder1.mCover.setTag(coverUrl1);
                }
                break;
            case SearchActivity.SEARCH_MODE_VIDEO:
                // Video rows follow the same steps as audio rows, but the second line shows only
                // the artist and the cover uses the video image options.
                SingleVideoData item2 = videos.get(position);
                VideoChildrenHolder mLabelHolder2;

                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.search_video_item, null, false);
                    mLabelHolder2 = new VideoChildrenHolder();
                    mLabelHolder2.mCover = (ImageView) convertView.findViewById(R.id.iv_channel_cover);
                    mLabelHolder2.mTitle = (TextView) convertView.findViewById(R.id.channel_id);
                    mLabelHolder2.mArtist = (TextView) convertView.findViewById(R.id.artist_name);
                    convertView.setTag(mLabelHolder2);
                } else {
                    mLabelHolder2 = (VideoChildrenHolder) convertView.getTag();
                }
                mLabelHolder2.mTitle.setText(ViewUtils.highlightMatches(item2.meta.ttl, keyWord,
                        R.color.color_search_highlight));
                mLabelHolder2.mArtist.setText(ViewUtils.highlightMatches(item2.meta.art, keyWord,
                        R.color.color_search_highlight));

                String coverUrl2 = item2.meta.img;
                if (mLabelHolder2.mCover.getTag() == null || !mLabelHolder2.mCover.getTag().equals(coverUrl2)) {
                    ImageLoader.getInstance().displayImage(
                            TextUtils.isEmpty(coverUrl2) ? coverUrl2 : (coverUrl2 + "?imageMogr2/thumbnail/100x100"),
                            mLabelHolder2.mCover, ImageOptionsProvider.getInstance().getVideoCoverOptions());
                    mLabelHolder2.mCover.setTag(coverUrl2);
                }
                break;
            case SearchActivity.SEARCH_MODE_FORUM:

                SingleForum forum = forums.get(position);
                ForumHolder forumHolder;
                if (convertView == null) {
                    // Unlike the other modes, this layout is inflated against parent without being
                    // attached, so its root layout parameters come from the list.
                    convertView = mInflater.inflate(R.layout.forum_item_layout, parent, false);
                    forumHolder = new ForumHolder();
                    forumHolder.topIcon = (ImageView) convertView.findViewById(R.id.top_icon);
                    forumHolder.starTopicIcon = (ImageView) convertView.findViewById(R.id.star_topic_icon);
                    forumHolder.newTopicIcon = (ImageView) convertView.findViewById(R.id.new_topic_icon);
                    forumHolder.topicTitle = (TextView) convertView.findViewById(R.id.topic_title);
                    forumHolder.hotSubjectBg = (ImageView) convertView.findViewById(R.id.hot_subject_bg);
                    forumHolder.nickName = (TextView) convertView.findViewById(R.id.nick);
                    forumHolder.timeStamp = (TextView) convertView.findViewById(R.id.time_stamp);
                    forumHolder.replyNumber = (TextView) convertView.findViewById(R.id.replay_number);
                    forumHolder.readCount = (TextView) convertView.findViewById(R.id.read_count);
                    forumHolder.userAvatar = (ImageView) convertView.findViewById(R.id.user_avatar);
                    convertView.setTag(forumHolder);
                } else {
                    forumHolder = (ForumHolder) convertView.getTag();
                }
                // Counts become strings by concatenation, so 7 becomes "7", and any digits in the
                // keyword can then be highlighted in them.
                forumHolder.topicTitle.setText(ViewUtils.highlightMatches(forum.res.ttl, keyWord,
                        R.color.color_default_green));
                forumHolder.replyNumber.setText(ViewUtils.highlightMatches(forum.res.rply + "", keyWord,
                        R.color.color_default_green));
                forumHolder.readCount.setText(ViewUtils.highlightMatches(forum.meta.vcnt + "", keyWord,
                        R.color.color_default_green));
                forumHolder.nickName.setText(ViewUtils.highlightMatches(forum.res.nick, keyWord,
                        R.color.color_default_green));
                // 是否置顶
                boolean top = forum.meta.top;
                // Pinned topics hide reply count, view count, nick and time, while other rows show
                // them again. Both branches are needed because a recycled view may come from a
                // pinned row. The time text is formatted as a relative time from res.rts, yet the
                // time view ends up hidden in this branch as well.
                if (top) {
                    forumHolder.replyNumber.setVisibility(View.GONE);
                    forumHolder.readCount.setVisibility(View.GONE);
                    forumHolder.nickName.setVisibility(View.GONE);
                    forumHolder.timeStamp.setVisibility(View.GONE);
                } else {
                    forumHolder.replyNumber.setVisibility(View.VISIBLE);
                    forumHolder.readCount.setVisibility(View.VISIBLE);
                    forumHolder.nickName.setVisibility(View.VISIBLE);
                    forumHolder.timeStamp.setVisibility(View.VISIBLE);
                    // 回复次数
                    forumHolder.replyNumber.setText(ViewUtils.highlightMatches(forum.res.rply + "", keyWord,
                            R.color.color_default_green));
                    forumHolder.nickName.setText(ViewUtils.highlightMatches(forum.res.nick, keyWord,
                            R.color.color_default_green));
                    // 时间
                    forumHolder.timeStamp.setText(ViewUtils.highlightMatches(
                            DateUtils.formatRelativeTime(DateUtils.parseIsoMillis(forum.res.rts)), keyWord,
                            R.color.color_default_green));
                    // 不展示时间
                    forumHolder.timeStamp.setVisibility(View.GONE);
                }

                // The pin, selected and new icons are each set in both states, for the same
                // recycling reason.
                forumHolder.topIcon.setVisibility(top ? View.VISIBLE : View.GONE);
                // 是否精华展示
                forumHolder.starTopicIcon.setVisibility(forum.meta.sel ? View.VISIBLE : View.GONE);
                // 是否新文章展示
                forumHolder.newTopicIcon.setVisibility(forum.meta.isnew ? View.VISIBLE : View.GONE);
                // The topic image and avatar use the same raw-URL tag check as the covers, but
                // with width-only thumbnail queries: 320x for the topic image and 100x for the
                // avatar.
                if (forumHolder.hotSubjectBg.getTag() == null
                        || !forumHolder.hotSubjectBg.getTag().equals(forum.res.thmb)) {
                    ImageLoader.getInstance().displayImage(
                            TextUtils.isEmpty(forum.res.thmb) ? forum.res.thmb : (forum.res.thmb + "?imageMogr2/thumbnail/320x"),
                            forumHolder.hotSubjectBg, ImageOptionsProvider.getInstance().getForumThumbOptions());
                    forumHolder.hotSubjectBg.setTag(forum.res.thmb);
                }
                if (forumHolder.userAvatar.getTag() == null
                        || !forumHolder.userAvatar.getTag().equals(forum.res.ava)) {
                    ImageLoader.getInstance().displayImage(
                            TextUtils.isEmpty(forum.res.ava) ? forum.res.ava : (forum.res.ava + "?imageMogr2/thumbnail/100x"),
                            forumHolder.userAvatar, ImageOptionsProvider.getInstance().getAvatarOptions());
                    forumHolder.userAvatar.setTag(forum.res.ava);
                }

                // Topics without a thumbnail hide the image view. Visibility is set in both cases
                // because views are recycled.
                if (TextUtils.isEmpty(forum.res.thmb)) {
                    forumHolder.hotSubjectBg.setVisibility(View.GONE);
                } else {
                    forumHolder.hotSubjectBg.setVisibility(View.VISIBLE);
                }
                break;
            case SearchActivity.SEARCH_MODE_GROUP:
                // Group rows highlight only the name and id. Owner, age, description and member
                // count are plain text, shown after prefixes taken from string resources.
                GroupData group = groups.get(position);
                GroupHolder groupHolder;
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.search_group_item_layout, null, false);
                    groupHolder = new GroupHolder();
                    groupHolder.ownerAvatar = (ImageView) convertView.findViewById(R.id.owner_ava);
                    groupHolder.groupName = (TextView) convertView.findViewById(R.id.group_name);
                    groupHolder.groupId = (TextView) convertView.findViewById(R.id.group_id);
                    groupHolder.ownerName = (TextView) convertView.findViewById(R.id.owner_name);
                    groupHolder.classAge = (TextView) convertView.findViewById(R.id.class_age);
                    groupHolder.classDesc = (TextView) convertView.findViewById(R.id.class_desc);
                    groupHolder.membersCount = (TextView) convertView.findViewById(R.id.members_count);
                    convertView.setTag(groupHolder);
                } else {
                    groupHolder = (GroupHolder) convertView.getTag();
                }

                groupHolder.groupName.setText(ViewUtils.highlightMatches(group.title, keyWord, R.color.color_green));
                groupHolder.groupId.setText(ViewUtils.highlightMatches(group._id, keyWord, R.color.color_green));

                String ownerName = group.owner.nick;
                // A group without age data shows the literal text "null" after the prefix instead
                // of failing.
                String classAge = group.age == null ? "null" : group.age.ttl;
                groupHolder.ownerName.setText(mContext.getString(R.string.class_owner_prefix) + ownerName);
                groupHolder.classAge.setText(mContext.getString(R.string.class_age_prefix) + classAge);
                groupHolder.classDesc.setText(group.desc);
                // Shown as the prefix plus current members over the maximum: 12 members out of 50
                // gives "12/50".
                groupHolder.membersCount.setText(mContext.getString(R.string.class_member_prefix)
                        + group.memberscount + "/" + group.max);

                String ownerAva = group.ava;

                // Loads group.ava with the same tag check and a 160x width thumbnail query.
                if (groupHolder.ownerAvatar.getTag() == null || !groupHolder.ownerAvatar.getTag().equals(ownerAva)) {
                    ImageLoader.getInstance().displayImage(
                            TextUtils.isEmpty(ownerAva) ? ownerAva : ownerAva + "?imageMogr2/thumbnail/160x",
                            groupHolder.ownerAvatar, ImageOptionsProvider.getInstance().getGroupAvatarOptions());
                    groupHolder.ownerAvatar.setTag(ownerAva);
                }

                break;
        }
        // For an unknown mode no case runs, and convertView is returned as received, which may be
        // null; because getCount returns 0 in that case, this path is not reached.
        return convertView;
    }

    /**
     * Caches the child views of one group row, so findViewById runs only when the row is first
     * inflated.
     */
    private static class GroupHolder {
        public TextView groupName;
        public TextView groupId;
        public ImageView ownerAvatar;
        public TextView ownerName;
        public TextView classAge;
        public TextView classDesc;
        public TextView membersCount;
    }

    /**
     * Plays the same role for forum rows and is stored as the row view's tag.
     */
    private static class ForumHolder {
        public ImageView topIcon;
        public ImageView starTopicIcon;
        public ImageView newTopicIcon;
        public TextView topicTitle;
        public ImageView hotSubjectBg;
        public TextView nickName;
        public TextView timeStamp;
        public TextView replyNumber;
        public TextView readCount;
        public ImageView unusedIcon;
        public ImageView userAvatar;
    }

    /**
     * Holder for video rows, kept as the row view's tag.
     */
    public static class VideoChildrenHolder {
        public ImageView mCover;
        public TextView mTitle;
        public TextView mArtist;
    }

    /**
     * Holder for audio rows; its cover field is typed as SmallRoundRecyclingImageView, the type
     * the audio layout's cover view is cast to.
     */
    public static class AudioChildrenHolder {
        public SmallRoundRecyclingImageView mCover;
        public TextView mTitle;
        public TextView mArtist;
    }
}
