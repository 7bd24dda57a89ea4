/*
 * Shows one channel's video list on the video screen. When the fragment's animation ends, it
 * requests the channel's videos for the current baby id. It fills the adapter with a copy of the
 * returned list, or shows a failure view on error or a non-zero code. Callers set chnId and ttl
 * first, and the host activity must implement IChannelActionListener and be a VideoActivity. A tap
 * hands the list as received to PlayListManager and tells both the listener and the activity.
 * getCurrentRadioIndex finds the playing video by matching its id against the copied list.
 */
package com.alvetro.niuwa.module.video.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.dialog.ProgressDialog;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.SingleVideoData;
import com.alvetro.niuwa.logic.network.json.VideoDataSetsTemplate;
import com.alvetro.niuwa.logic.play.PlayListManager;
import com.alvetro.niuwa.module.audio.fragment.BaseSelectionNormalFragment;
import com.alvetro.niuwa.module.interfaces.ChannelSelectInfo;
import com.alvetro.niuwa.module.interfaces.IChannelActionListener;
import com.alvetro.niuwa.module.video.VideoActivity;
import com.alvetro.niuwa.module.video.adapter.VideoSecondaryListAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class VideoSecondaryListFragment extends BaseSelectionNormalFragment {
    private static final String TAG = "VideoSecondaryListFragment";
    private static final String FRAGMENT_TAG = VideoSecondaryListFragment.class.getCanonicalName();

    /**
     * Reuses the instance registered under FRAGMENT_TAG if the manager holds one, otherwise
     * returns a new one; the caller must add it with that tag for later lookups to find it.
     */
    public static VideoSecondaryListFragment findOrCreateFragment(FragmentManager fm) {
        VideoSecondaryListFragment fragment = (VideoSecondaryListFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        return fragment == null ? new VideoSecondaryListFragment() : fragment;
    }

    private IChannelActionListener mListener;
    private TextView mChnTitle;
    private String ttl;
    private String chnId;
    private View emptyView;
    /**
     * Same elements and order as originList; it is the list the adapter shows and
     * getCurrentRadioIndex searches, and stays null until the first successful response.
     */
    private ArrayList<SingleVideoData> mCopyList;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException when the host activity does not implement
        // IChannelActionListener.
        mListener = (IChannelActionListener) activity;
    }

    private ProgressDialog progressDlg;

    private void dismissProgressDialog() {
        // The dialog is only dismissed while added, and dismissAllowingStateLoss lets this run
        // even after the host has saved its state, which a plain dismiss would reject.
        if (progressDlg != null && progressDlg.isAdded()) {
            progressDlg.dismissAllowingStateLoss();
        }
    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The close button and the title both act as Back, so the host's back handling
                // decides how this fragment leaves.
                case R.id.btn_close:
                case R.id.channel_title:
                    if (isAdded()) {
                        getActivity().onBackPressed();
                    }
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_audio_fav_list_layout, null);
        view.setBackgroundColor(getResources().getColor(R.color.watch_color_darker));
        initUI(view);
        return view;
    }

    /**
     * onHiddenChanged is overridden to do nothing, so this is the only path to the base class's
     * handling, always with hidden = false; it runs after each successful load.
     */
    public void manualOnHiddenChanged() {
        super.onHiddenChanged(false);
    }

    private void initUI(View view) {
        view.findViewById(R.id.channel_title).setOnClickListener(mOnClickListener);
        mChnTitle = (TextView) view.findViewById(R.id.channel_title);
        mChnTitle.setText(ttl);
        view.findViewById(R.id.btn_close).setOnClickListener(mOnClickListener);
        mListView = (ListView) view.findViewById(R.id.list_container);
        emptyView = view.findViewById(R.id.empty);
        TextView textView = (TextView) emptyView.findViewById(R.id.empty_text);
        // The empty view stays hidden until a request fails or returns a non-zero code.
        textView.setText("加载失败");
        mAdapter = new VideoSecondaryListAdapter(getActivity());
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Image loading pauses only while flinging, so rows that flash past start no
                // loads; any other scroll state resumes it.
                if (i == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    ImageLoader.getInstance().pause();
                } else {
                    ImageLoader.getInstance().resume();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            }
        });
        mListView.setOnItemClickListener(mOnItemClickListener);
        mListView.setAdapter(mAdapter);
        // The dialog is fetched here but only shown once the animation ends and the request is
        // sent.
        progressDlg = ProgressDialog.getInstance(getFragmentManager());
    }

    // Hidden-state changes are forwarded manually through manualOnHiddenChanged().
    @Override
    public void onHiddenChanged(boolean hidden) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the loader in case the fragment was paused during a fling.
        ImageLoader.getInstance().resume();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Holds the response list itself, replaced on each successful load; it is what the play list
     * receives on a tap.
     */
    private ArrayList<SingleVideoData> originList = new ArrayList<>();

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (isAdded()) {
                ((VideoSecondaryListAdapter) mAdapter).getItem(position);
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("Name", ttl);
                AmplitudeTracker.getInstance().logEventWithProperties("Channel Select", map);
                // The play list gets the whole channel in display order, so the tapped position
                // indexes the same video there.
                PlayListManager.getInstance().setChannelVideos(chnId, originList);
                if(mListener != null){
                    ChannelSelectInfo info = new ChannelSelectInfo(chnId, position, 2, false);
                    mListener.onChnItemClicked(info);
                }
                ((VideoActivity) getActivity()).onChangeChannel(chnId, null, ttl, position, false, false);
            }
        }
    };

    public void setChnId(String chnId) {
        this.chnId = chnId;
    }

    public void setTtl(String ttl) {
        this.ttl = ttl;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation anim = super.onCreateAnimation(transit, enter, nextAnim);
        if (isAdded()) {
            // When the base class gives no animation but a resource id was passed, it is loaded
            // here so the listener can be attached; with nextAnim 0 and no base animation, this
            // method starts no request.
            if (anim == null && nextAnim != 0) {
                anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            }
            if (anim != null) {
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        UserManager mgr = UserManager.getInstance();
                        String babyId = mgr.getCurrentBabyId();
                        // With no current baby the request is sent with "0".
                        if (TextUtils.isEmpty(babyId)) {
                            babyId = "0";
                        }
                        // A hidden fragment neither refreshes its title nor fetches.
                        if (isHidden()) {
                            return;
                        }
                        // ttl may have been set after the view was built, so the title is applied
                        // again before loading.
                        if (mChnTitle != null) {
                            mChnTitle.setText(ttl);
                        }
                        if (TextUtils.isEmpty(babyId)) {
                            return;
                        }
                        // The request runs on the io scheduler and delivers on the main thread, so
                        // the callbacks can touch views and the adapter; it is tracked in the base
                        // class's subscriptions.
                        getSubscriptions().add(
                                ApiClient.getInstance().getApiService().getVideoList(babyId, chnId)
                                        .subscribeOn(Schedulers.io())
                                        .unsubscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Subscriber() {
                                            @Override
                                            public void onNext(Object o) {
                                                handleTemplate((VideoDataSetsTemplate) o);
                                            }

                                            @Override
                                            public void onCompleted() {

                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                // On failure the dialog closes and the empty view
                                                // shows, while the adapter keeps whatever it held
                                                // before.
                                                dismissProgressDialog();
                                                emptyView.setVisibility(View.VISIBLE);
                                            }

                                            public void handleTemplate(VideoDataSetsTemplate template) {
                                                if (template == null) {
                                                    dismissProgressDialog();
                                                    emptyView.setVisibility(View.VISIBLE);
                                                    return;
                                                }
                                                // Only code 0 replaces the list; any other code
                                                // closes the dialog and shows the empty view.
                                                switch (template.code) {
                                                    case 0:
                                                        // originList now refers to the response's own list,
                                                        // not a copy.
                                                        originList = template.data;
                                                        mCopyList = new ArrayList<>();
                                                        // Collections.copy needs a destination at least as
                                                        // long as the source, so the copy is first filled
                                                        // with nulls; for 5 videos, 5 nulls go in and are
                                                        // then overwritten by index.
                                                        Collections.addAll(mCopyList, new SingleVideoData[originList.size()]);
                                                        Collections.copy(mCopyList, originList);
                                                        ((VideoSecondaryListAdapter) mAdapter).updateDateSet(mCopyList);
                                                        mAdapter.notifyDataSetChanged();
                                                        manualOnHiddenChanged();
                                                        dismissProgressDialog();
                                                        break;
                                                    default:
                                                        dismissProgressDialog();
                                                        emptyView.setVisibility(View.VISIBLE);
                                                        break;
                                                }
                                            }
                                        })
                        );
                        // Shown after the request is subscribed. Trace: not added, shown; added
                        // and visible, showIfNotShown is called; added but hidden, skipped.
                        if (progressDlg != null) {
                            if (!progressDlg.isAdded() || !progressDlg.isHidden()) {
                                progressDlg.showIfNotShown(getFragmentManager());
                            }
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
        }
        return anim;
    }

    @Override
    protected int getCurrentRadioIndex() {
        try {
            // Any exception here, such as no current video or mCopyList still null, is logged and
            // yields -1. Example: ids [a, b, c] with b playing returns 1.
            String currentMediaId = PlayListManager.getInstance().getCurrentVideo()._id;
            for (int i = 0; i < mCopyList.size(); i++){
                if (mCopyList.get(i)._id.equals(currentMediaId)){
                    return i;
                }
            }
        } catch (Exception e){
            JlglLog.logInfo(TAG, e.getMessage());
        }
        return -1;
    }
}
