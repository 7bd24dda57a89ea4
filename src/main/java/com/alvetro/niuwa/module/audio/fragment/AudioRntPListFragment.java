/*
 * Shows the recently played audio list, backed by a database cursor. onCreateView builds the list
 * and starts a loader in the activity's LoaderManager, keyed by the instance hash code; the first
 * cursor goes into a new AudioRntListAdapter and later cursors are swapped into it. Tapping a row
 * reads it into an AudioRecentPlayTable, logs an analytics event and asks the host AudioActivity
 * to switch to that track. Long-pressing a row offers a dialog that deletes the record.
 * getCurrentRadioIndex, run by the base class in the background, finds the playing track's row so
 * it can be highlighted.
 */
package com.alvetro.niuwa.module.audio.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.db.ResourceDbHelper;
import com.alvetro.niuwa.logic.db.table.AudioRecentPlayTable;
import com.alvetro.niuwa.logic.network.json.SingleAudioData;
import com.alvetro.niuwa.logic.play.PlaybackManager;
import com.alvetro.niuwa.module.audio.activity.AudioActivity;
import com.alvetro.niuwa.module.audio.adapter.AudioRntListAdapter;
import com.alvetro.niuwa.module.interfaces.ChannelSelectInfo;
import com.alvetro.niuwa.module.interfaces.IChannelActionListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 最近播放记录列表
 */

public class AudioRntPListFragment extends BaseSelectionFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = AudioRntPListFragment.class.getSimpleName();
    /**
     * Fragment tag for later getting by FragmentManager.
     */
    private static final String FRAGMENT_TAG = AudioRntPListFragment.class.getCanonicalName();

    /**
     * Loader id, set from hashCode() in onCreateView and checked in onCreateLoader; being static,
     * it holds the value of whichever instance last created its view.
     */
    private static int BASIC_ID;

    /**
     * Read from the "bg_color" argument in onCreate and refreshUI; null when no arguments were
     * given.
     */
    public String mAudioBgColor;    //背景颜色

    /**
     * The host activity, cast in onAttach; it is told of every row tap before the channel change.
     */
    private IChannelActionListener mListener;

    /**
     * List view will show this view for empty list
     */
    private View emptyView;

    public AudioRntPListFragment() {
    }

    //创建或者找到已存在的Fragment
    public static AudioRntPListFragment findOrCreateFragment(FragmentManager fragmentManager) {
        // Returns the instance already registered under FRAGMENT_TAG, or a new, unattached one
        // that the caller still has to add.
        AudioRntPListFragment fragment =
                (AudioRntPListFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (null == fragment) {
            fragment = new AudioRntPListFragment();
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (null != bundle) {
            mAudioBgColor = bundle.getString("bg_color");
        }
    }

    /**
     * Only stores the new colour; no view is touched here.
     */
    public void refreshUI(Bundle bundle) {
        if (null != bundle) {
            mAudioBgColor = bundle.getString("bg_color");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_audio_fav_list_layout, null);
        initUI(v);
        // Must run before initLoader, because initLoader can call onCreateLoader at once, and that
        // only builds a loader when the id matches BASIC_ID.
        BASIC_ID = hashCode();
        // The loader lives in the activity's LoaderManager rather than the fragment's, so it stays
        // until onDestroyView destroys it; if a loader with this id already exists, its last
        // cursor is delivered again.
        getActivity().getSupportLoaderManager().initLoader(BASIC_ID, null, this);
        return v;
    }

    private void initUI(View v) {
        View title = v.findViewById(R.id.channel_title);
        title.setOnClickListener(mOnClickListener);

        TextView fav = (TextView) v.findViewById(R.id.channel_title);
        fav.setText("最近记录");
        View close = v.findViewById(R.id.btn_close);
        close.setOnClickListener(mOnClickListener);

        mListView = (ListView) v.findViewById(R.id.list_container);
        emptyView = v.findViewById(R.id.empty);
        // The list swaps itself for this view whenever the adapter reports no rows.
        mListView.setEmptyView(emptyView);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Pausing image loading during a fling avoids decoding thumbnails for rows that
                // scroll straight past; idle and touch scrolling resume it.
                if (scrollState == SCROLL_STATE_FLING) {
                    ImageLoader.getInstance().pause();
                } else {
                    ImageLoader.getInstance().resume();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        mListView.setOnItemClickListener(mOnItemClickListener);
        mListView.setOnItemLongClickListener(mOnItemLongClickListener);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Releases the activity-scoped loader started in onCreateView, which would otherwise
        // outlive this view.
        getActivity().getSupportLoaderManager().destroyLoader(hashCode());
        super.onDestroyView();
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Any other id yields null, so no loader is built for ids this fragment did not start.
        if (id == BASIC_ID) {
            return ResourceDbHelper.createAudioLoader(MyApplication.getContext());
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // On the first result the adapter is created around this cursor and attached to the list;
        // later results hand the new cursor to the same adapter, so the list binding is reused.
        if (null == mAdapter) {
            mAdapter = new AudioRntListAdapter(getActivity(), data);
            mListView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter.swapCursor(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's hold on the cursor the loader is about to close.
        mAdapter.swapCursor(null);
    }

    /**
     * Click handler for the close button and the title
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int itemId = view.getId();
            switch (itemId) {
                // The close button and the title fall through to the same back navigation; the
                // isAdded check avoids calling getActivity() on a detached fragment, where it
                // returns null.
                case R.id.btn_close:
                case R.id.channel_title:
                    if (isAdded()) {
                        getActivity().onBackPressed();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if (isAdded()) {
                //删除单个按照
                final Object itemObj = mAdapter.getItem(position);
                // Returning false leaves the long press unconsumed when the row's cursor cannot be
                // read.
                if (!ResourceDbHelper.isCursorUsable((Cursor) itemObj)) {
                    return false;
                }
                final AudioRecentPlayTable recent = new AudioRecentPlayTable();
                recent.fromCursor((Cursor) itemObj);
                showDeleteFavDialog(recent.getResId());
                // Returning true consumes the press, so no item click follows it.
                return true;
            }

            return false;
        }
    };

    private void showDeleteFavDialog(final String resId) {
        final FragmentActivity context = getActivity();
        final Dialog dialog = new Dialog(context, R.style.FullScreenDialog);
        android.view.WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        dialog.setContentView(R.layout.delete_fav_dialog);
        // The dialog is 90% of the screen width in integer math, e.g. 1080 px gives 972 px; its
        // height wraps the content.
        int width = DeviceUtil.getScreenWidth() * 9 / 10;
        dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        TextView alert_text = (TextView) dialog.findViewById(R.id.alert_text);
        alert_text.setText("是否删除该播放记录?");

        final View cancel = dialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Only this button deletes the record; the cancel button, the back key and a tap outside
        // all close the dialog and leave the record in place.
        final View confirm = dialog.findViewById(R.id.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                ResourceDbHelper.deleteAudioRecord(resId);
            }
        });
        // A failure to show the window is logged instead of crashing the fragment.
        try {
            dialog.show();
        } catch (Exception e) {
            JlglLog.logErrorWithThrowable(TAG, "error while show dialog.", e);
        }
    }

    /**
     * Sets click handlers for list items
     */
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (!isAdded()) {
                return;
            }

            final Object itemObj = mAdapter.getItem(position);
            if (!ResourceDbHelper.isCursorUsable((Cursor) itemObj)) {
                return;
            }

            final AudioRecentPlayTable recent = new AudioRecentPlayTable();
            recent.fromCursor((Cursor) itemObj);

            String resId = recent.getResId();

            if (!isAdded()) {
                return;
            }

            // 切换频道时，上报一个自定义事件
            Map<String, Object> eventProperties = new HashMap<>();
            eventProperties.put("Name", MyApplication.getContext().getString(R.string.audio_rnt_channel_name));
            AmplitudeTracker.getInstance().logEventWithProperties("Station Select", eventProperties);

            if (null != mListener) {
                // Notifies the host through the listener interface before the channel switch
                // below; both calls reach the same activity object, once through each interface.
                mListener.onChnItemClicked(new ChannelSelectInfo("-2", 0, 2, false));
            }
            ((AudioActivity) getActivity()).onChangeChannel("-2", resId, "最近记录", position, false);

            // Highlights the tapped row right away instead of waiting for the base class index
            // lookup.
            mAdapter.setSelectionPos(position);
            mAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host does not implement IChannelActionListener; the
        // item click also needs the host to be an AudioActivity.
        mListener = (IChannelActionListener) activity;
    }

    @Override
    protected int getCurrentRadioIndex() {
        try {
            // This method runs on the AsyncTask background thread, so reading every record here
            // does not block the UI.
            final ArrayList<SingleAudioData> cursor = ResourceDbHelper.getAudioRecords();

            if (null == cursor || cursor.size() == 0) {
                // An empty history yields 0, not HAS_NO_CURRENT_PLAYING_CHANNEL, so the base task
                // still scrolls to the top and marks row 0.
                return 0;
            }
            // Any exception here, such as a null current audio, is logged by the catch below and
            // yields -1.
            String currentId = PlaybackManager.getInstance().getCurrentAudio()._id;

            for (int i = 0; i < cursor.size(); i++) {
                SingleAudioData audioData = cursor.get(i);
                // Returns the first record whose _id matches, e.g. a match at the third record
                // returns 2; no match falls through to -1.
                if (audioData._id.equals(currentId)) {
                    return i;
                }
            }

        } catch (Exception ignored) {
            JlglLog.logInfo(TAG, ignored.getMessage());
        }

        return -1;
    }
}
