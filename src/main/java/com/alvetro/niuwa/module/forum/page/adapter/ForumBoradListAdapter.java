/*
 * Feeds a RecyclerView with a list of forum boards preceded by one search header row. Position 0
 * is always the header and position n shows mData[n - 1], so getItemCount, getItemViewType and
 * onBindViewHolder all share that one-row offset. Click handling goes through ClickManager
 * subscriptions parked in a CompositeSubscription handed in by setSubscription and held weakly, so
 * its owner decides when they end. A header click opens search or the user's own forum screen. A
 * board click reads the id, title and read-only flag back from view tags and shows a
 * secondary-page fragment through the parent FragmentManager.
 */
package com.alvetro.niuwa.module.forum.page.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.logic.imageoptions.ImageOptionsProvider;
import com.alvetro.niuwa.logic.network.json.BoardListTemplate;
import com.alvetro.niuwa.module.forum.page.ForumSecondaryPageFragment;
import com.alvetro.niuwa.module.forum.personalforum.PersonalForumInfoActivity;
import com.alvetro.niuwa.module.search.SearchActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import rx.Subscription;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class ForumBoradListAdapter extends RecyclerView.Adapter {

    /**
     * View type codes: 0 for the search header at position 0, 1 for every board row.
     */
    public interface ITEM_TYPE {
        int ITEM_TYPE_NORMAL = 1;
        int ITEM_TYPE_SEARCH = 0;
    }

    /**
     * Holds board rows only; the header has no entry here, so the list index is the adapter
     * position minus one.
     */
    private ArrayList<BoardListTemplate.DataPart> mData = new ArrayList<>();

    /**
     * Held weakly; the navigation methods dereference it on click and cast it to Activity, so it
     * must be an Activity that is still alive.
     */
    private WeakReference<Context> mContextRef;

    private FragmentManager mParentFm;

    /**
     * Owner of all click subscriptions; onBindViewHolder dereferences it, so setSubscription has
     * to be called before the first bind.
     */
    private WeakReference<CompositeSubscription> mSubscription;

    public void setSubscription(CompositeSubscription mSubscription) {
        this.mSubscription = new WeakReference<>(mSubscription);
    }

    /**
     * @param mParentFm 布局的时候用到的fragment manager
     */
    public ForumBoradListAdapter(Context mContext, FragmentManager mParentFm) {
        this.mContextRef = new WeakReference<Context>(mContext);
        this.mParentFm = mParentFm;
    }

    /**
     * With reset the old list is emptied and replaced by a copy of dataList; otherwise dataList is
     * appended after the existing boards. No notify call is made here.
     */
    public void updateData(ArrayList<BoardListTemplate.DataPart> dataList, boolean reset) {
        if (reset) {
            mData.clear();
            this.mData = new ArrayList<>(dataList);
        } else {
            mData.addAll(dataList);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType, so only 0 and 1 reach here; any other value yields
        // null.
        switch (viewType) {
            case ITEM_TYPE.ITEM_TYPE_NORMAL: {
                View root = LayoutInflater.from(MyApplication.getContext()).inflate(R.layout.board_list_item_layout,
                        parent, false);
                return new BoardListItemHolder(root);
            }
            case ITEM_TYPE.ITEM_TYPE_SEARCH: {
                View root = LayoutInflater.from(MyApplication.getContext()).
                        inflate(R.layout.board_list_search_item_layout, parent, false);
                return new SearchHeaderHolder(root);
            }
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        // In the header branch, when the weak subscription owner is gone it returns before binding
        // clicks, which leaves the header without listeners.
        if (position == 0) {
            if (viewHolder instanceof SearchHeaderHolder) {
                if (mSubscription.get() == null) {
                    return;
                }
                CompositeSubscription subscription = mSubscription.get();
                final SearchHeaderHolder holder = (SearchHeaderHolder) viewHolder;
                // A rebound header drops the click subscriptions of its last bind.
                subscription.remove(holder.searchClick);
                subscription.remove(holder.msgClick);
                holder.searchClick = ClickManager.bindClick(holder.searchEditText, new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        onClicked(aVoid);
                    }

                    public void onClicked(Void aVoid) {
                        gotoSearch();
                    }
                });
                subscription.add(holder.searchClick);

                holder.msgClick = ClickManager.bindClick(holder.msgEntrance, new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        onClicked(aVoid);
                    }

                    public void onClicked(Void aVoid) {
                        gotoForum();
                    }
                });
                subscription.add(holder.msgClick);
            }
            return;
        } else {
            // Board rows are shifted by the header: position 1 reads mData[0], and position 4
            // reads mData[3].
            final BoardListTemplate.DataPart data = mData.get(position - 1);

            if (viewHolder instanceof BoardListItemHolder) {
                BoardListItemHolder holder = (BoardListItemHolder) viewHolder;

                holder.desc.setText(data.desc);
                holder.title.setText(data.ttl);

                // The thumbnail's tag caches the last thmb it loaded, so a recycled holder showing
                // the same board skips a new ImageLoader request.
                if (holder.thumb.getTag() == null ||
                        !(holder.thumb.getTag().equals(data.thmb))) {

                    // An empty or null thmb passes a null url to ImageLoader; otherwise a
                    // thumbnail suffix is appended, e.g. x.png becomes
                    // x.png?imageMogr2/thumbnail/160x.
                    String url = TextUtils.isEmpty(data.thmb) ? null : data.thmb + "?imageMogr2/thumbnail/160x";
                    ImageLoader.getInstance().displayImage(url, holder.thumb,
                            ImageOptionsProvider.getInstance().getBoardThumbOptions());
                    holder.thumb.setTag(data.thmb);
                }

                // The board id, title and read-only flag ride on the root view, so the click
                // handler can read them at click time via gotoForumSecondary.
                holder.root.setTag(R.id.forum_id_tag, data.boid);
                holder.root.setTag(R.id.forum_titile_tag, data.ttl);
                holder.root.setTag(R.id.forum_readonly_tag, data.readonly);

                CompositeSubscription itemSubscription = mSubscription.get();
                if (itemSubscription != null) {
                    // Dropping the previous subscription keeps at most one click binding per
                    // holder inside the shared CompositeSubscription.
                    if (holder.clickSubscription != null) {
                        itemSubscription.remove(holder.clickSubscription);
                    }
                    holder.clickSubscription = ClickManager.bindClick(holder.root, new Action1<Void>() {
                        @Override
                        public void call(Void aVoid) {
                            onClicked(aVoid);
                        }

                        public void onClicked(Void aVoid) {
                            // The captured holder's root carries the tags of its latest bind, so a
                            // recycled row opens the board it currently shows.
                            gotoForumSecondary(((BoardListItemHolder) viewHolder).root);
                        }
                    });
                    itemSubscription.add(holder.clickSubscription);
                }
            }
        }
    }

    /**
     * 跳转到论坛
     */
    private void gotoForum() {
        Intent intent = new Intent();
        // Opens the personal forum screen with KEY_ME_MYSELF set to true and tab index 0; the cast
        // below requires the context to be an Activity.
        intent.setClass(mContextRef.get(), PersonalForumInfoActivity.class);
        intent.putExtra("KEY_ME_MYSELF", true);
        intent.putExtra("KEY_INDEX_TO_SHOW", 0);
        mContextRef.get().startActivity(intent);
        ((Activity)mContextRef.get()).overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    }

    private void gotoSearch() {
        Intent intent = SearchActivity.makeForumSearchIntent(mContextRef.get());
        mContextRef.get().startActivity(intent);
        ((Activity) mContextRef.get()).overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    }

    private void gotoForumSecondary(View v) {
        // Tags are parsed back from strings: a missing id tag becomes the text null and makes
        // Integer.valueOf throw NumberFormatException, while a missing readonly tag parses as
        // false.
        int boid = Integer.valueOf(String.valueOf(v.getTag(R.id.forum_id_tag)));
        String title = String.valueOf(v.getTag(R.id.forum_titile_tag));
        boolean readonly = Boolean.valueOf(String.valueOf(v.getTag(R.id.forum_readonly_tag)));

        // One shared fragment instance is reused, and its board fields are overwritten before it
        // is added or shown.
        ForumSecondaryPageFragment fragment = ForumSecondaryPageFragment.findOrCreateFragment(mParentFm);
        fragment.setBoid(boid);
        fragment.setBoidTitle(title);
        fragment.setReadOnly(readonly);
        FragmentTransaction transaction = mParentFm.beginTransaction();
        transaction.setCustomAnimations(R.anim.right_slide_in, R.anim.right_slide_out,
                R.anim.right_slide_in, R.anim.right_slide_out);

        // The first time, it is added to root_container and pushed on the back stack under
        // FRAGMENT_TAG, so back pops it; if it is already added it is only shown.
        if (!fragment.isAdded()) {
            transaction.add(R.id.root_container, fragment, ForumSecondaryPageFragment.FRAGMENT_TAG);
            transaction.addToBackStack(ForumSecondaryPageFragment.FRAGMENT_TAG);
        } else {
            transaction.show(fragment);
        }

        // commitAllowingStateLoss lets the transaction run even after the activity has saved its
        // state, at the cost that the change may be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public int getItemCount() {
        // Counts the header plus the boards, e.g. 5 boards give 6 rows; with no boards the count
        // is 0, so the search header is not shown either.
        return mData.size() > 0 ? mData.size()  + 1 : 0;
    }

    // 0号位置永远为search header
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return ITEM_TYPE.ITEM_TYPE_SEARCH;
        } else {
            return ITEM_TYPE.ITEM_TYPE_NORMAL;
        }
    }

    /**
     * Views of one board row; clickSubscription is the row's current click binding, replaced on
     * each bind.
     */
    public static class BoardListItemHolder extends RecyclerView.ViewHolder {
        public View root;
        public ImageView thumb;
        public TextView title;
        public TextView desc;
        public ImageView rightArrow;
        Subscription clickSubscription;

        public BoardListItemHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.item_root);
            thumb = (ImageView) itemView.findViewById(R.id.thumb);
            title = (TextView) itemView.findViewById(R.id.title);
            desc = (TextView) itemView.findViewById(R.id.desc);
            rightArrow = (ImageView) itemView.findViewById(R.id.right_arrow);
        }
    }

    /**
     * Views of the search header and the two click bindings from its last bind, which are removed
     * before it is bound again.
     */
    private static class SearchHeaderHolder extends RecyclerView.ViewHolder {
        public View searchEditText;
        public View msgEntrance;
        Subscription searchClick;
        Subscription msgClick;

        public SearchHeaderHolder(View itemView) {
            super(itemView);

            this.searchEditText = itemView.findViewById(R.id.search_edit_text);
            this.msgEntrance = itemView.findViewById(R.id.msg_entrance);
        }
    }
}
