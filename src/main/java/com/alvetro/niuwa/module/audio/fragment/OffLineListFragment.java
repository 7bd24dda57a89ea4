/*
 * Shows the list of downloaded audio items from a cursor loader over the download records, and
 * starts, tracks, plays or deletes those items. onCreateView builds the list and starts the
 * loader, and onLoadFinished creates or refreshes the adapter with each new cursor. A tap branches
 * on the row's download status: it starts a DownloadService download, shows a notice while the
 * download runs, or switches the hosting AudioActivity to the downloaded item. A receiver
 * registered in onCreate and removed in onDestroy passes service broadcasts to the callbacks,
 * which write the new status into ResourceRecordStore. A long press opens a confirm dialog that
 * removes the item, and analytics events are logged along the way.
 */
package com.alvetro.niuwa.module.audio.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.common.util.FileUtils;
import com.alvetro.niuwa.common.util.NetworkUtil;
import com.alvetro.niuwa.common.util.storage.StorageDirs;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.cache.KeyValueCache;
import com.alvetro.niuwa.logic.cache.ResourceRecordStore;
import com.alvetro.niuwa.logic.db.ResourceDbHelper;
import com.alvetro.niuwa.logic.db.table.OfflineResTable;
import com.alvetro.niuwa.logic.network.json.AbstractResData;
import com.alvetro.niuwa.logic.network.json.SingleAudioData;
import com.alvetro.niuwa.logic.play.PlaybackManager;
import com.alvetro.niuwa.module.audio.activity.AudioActivity;
import com.alvetro.niuwa.module.audio.adapter.OffLineListAdapter;
import com.alvetro.niuwa.module.interfaces.ChannelSelectInfo;
import com.alvetro.niuwa.module.interfaces.IChannelActionListener;
import com.alvetro.niuwa.receivers.DownloadReceiver;
import com.alvetro.niuwa.services.DownloadService;
import com.alvetro.niuwa.services.SystemMsgService;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import junit.framework.Assert;

public class OffLineListFragment extends BaseSelectionFragment implements LoaderManager.LoaderCallbacks<Cursor>, DownloadReceiver.DownloadTaskListener {

    private static final String TAG = OffLineListFragment.class.getSimpleName();
    /**
     * Sent as the "Source" property of every delete analytics event.
     */
    private static final String DOWNLOAD_STATION = "DownloadStation";
    /**
     * Key that findOrCreateFragment looks the fragment up by.
     */
    private static final String FRAGMENT_TAG = OffLineListFragment.class.getCanonicalName();
    private View emptyView;
    private DownloadReceiver mDownloadReceiver;
    private IChannelActionListener mListener;
    /**
     * The close button and the title both act as a back press. The isAdded check avoids calling
     * getActivity while detached, when it returns null.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_close:
                case R.id.channel_title:
                    if (isAdded()) {
                        getActivity().onBackPressed();
                    }
                    break;
            }
        }
    };

    /**
     * Loader id, set from the hashCode of whichever instance last built its view. onCreateLoader
     * accepts only this id. Being static, it is shared by all instances.
     */
    private static int BASIC_ID;

    /**
     * Returns the instance already registered under FRAGMENT_TAG, or a new one that is not yet
     * added. A later lookup finds the new one only if it is added with FRAGMENT_TAG.
     */
    public static OffLineListFragment findOrCreateFragment(FragmentManager fm) {
        OffLineListFragment fragment = (OffLineListFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new OffLineListFragment();
        }
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement IChannelActionListener, or this cast throws ClassCastException.
        mListener = (IChannelActionListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_offline_list_layout, null);
        initUI(view);
        // The id must be set before initLoader, because initLoader may call onCreateLoader at
        // once, and that compares against BASIC_ID.
        BASIC_ID = this.hashCode();
        // The loader sits on the activity's LoaderManager, so it outlives this view. onDestroy
        // removes it by the same hashCode.
        getActivity().getSupportLoaderManager().initLoader(BASIC_ID, null, this);
        return view;
    }


    public void refreshUI(Bundle state) {

    }

    private void initUI(View root) {
        root.findViewById(R.id.channel_title).setOnClickListener(mOnClickListener);
        root.findViewById(R.id.btn_close).setOnClickListener(mOnClickListener);
        mListView = (ListView) root.findViewById(R.id.list_container);
        emptyView = root.findViewById(R.id.empty);
        // The list shows this view whenever the adapter has no rows.
        mListView.setEmptyView(emptyView);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Image loading pauses only during a fling and resumes on idle or touch scrolling,
                // so rows that fly past quickly do not start image loads.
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
        // Undoes a pause left over from a fling that was still running when the fragment was
        // paused.
        ImageLoader.getInstance().resume();
        if (mAdapter != null) {
            // Redraws the rows so that status changes made while the fragment was in the
            // background show up.
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Any other id gets no loader.
        if (id == BASIC_ID) {
            // 20481: single audio resources
            return ResourceDbHelper.createDownloadLoader(MyApplication.getInstance(), 20481);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader loader, Cursor data) {
        // The first cursor creates the adapter. Later cursors replace the old one in place, and a
        // list made again with the view is given the adapter it does not hold yet.
        if(mAdapter == null) {
            mAdapter = new OffLineListAdapter(getActivity(), data);
            mListView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        }
        else
            mAdapter.swapCursor(data);
        if (mListView.getAdapter() != mAdapter)
            mListView.setAdapter(mAdapter);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Drops the adapter's reference to the cursor the loader is about to release.
        mAdapter.swapCursor(null);
    }


    /**
     * Expects item.res to hold at least one entry and downloads the first link. With no network it
     * sets status 4. onItemClick has already saved status 1, so the record goes 0 to 1 to 4
     * instead of being left in the downloading state.
     */
    private void downloadMusic(SingleAudioData item){
        if (!isAdded()) {
            return ;
        }

        boolean isNetAvailable = NetworkUtil.isNetworkAvailable();
        if (!isNetAvailable) {
            if (isAdded()) {
                SystemMsgService.showMessage("下载失败，请检查网络");
            }
            // status 4: download error, so a later tap retries
            ResourceRecordStore.getInstance().updateDownloadStatus(item._id, 4);
            return;
        }
        if(isAdded()) {
            String _id = item._id;
            String url = item.res.get(0).link;

            downloadMusic(getActivity(), _id, url);
        }
    }


    /**
     * Makes sure the audio directory exists and asks DownloadService to fetch songUrl into it. A
     * null URL makes the Assert throw before any intent is built.
     */
    private void downloadMusic(Context context, String _id, String songUrl) {
        JlglLog.logInfo(TAG, "songUrl = %s", songUrl);
        Assert.assertNotNull(songUrl);

        String filePath = StorageDirs.getAudioDir(context).getAbsolutePath();
        JlglLog.logInfo(TAG, "filePath = %s", filePath);

        FileUtils.checkAndCreateFile(new File(filePath), true);

        JlglLog.logInfo(TAG, "downloadMusic lrcUrl = %s", songUrl);
        // The service broadcasts results back with an _id, and the callbacks below update the
        // record under the _id they receive.
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction(DownloadService.SERVICE_ACTION);
        intent.putExtra("type", 6);
        intent.putExtra("_id", _id);
        intent.putExtra("url", songUrl);
        intent.putExtra("path", filePath);
        // download type 1: music
        intent.putExtra("download_type", 1);

        // startService can throw, for example when the app may not start services. The record is
        // then marked as failed so it does not stay at status 1.
        try {
            context.startService(intent);
        } catch (Exception e) {
            CrashReporter.logException(e);
            // status 4: download error, so a later tap retries
            ResourceRecordStore.getInstance().updateDownloadStatus(_id, 4);
        }
    }

    @Override
    public void onDownloadTaskProgress(String serviceAction, String _id, int downloadType, long percent) {

    }

    @Override
    public void onDownloadTaskAdded(String serviceAction, String _id, int downloadType) {
        // The service action is shared with other download types, so only type 1 (music) changes a
        // record here.
        if (downloadType == 1) {
            // status 1: downloading
            ResourceRecordStore.getInstance().updateDownloadStatus(_id, 1);
        }

    }

    @Override
    public void onDownloadTaskComplete(String serviceAction, String _id, String full_path, int downloadType, String name) {
        JlglLog.logDebug(TAG, "Download complete full_path = %s, downloadType = %d", full_path, downloadType);
        if (downloadType == 1) {
            // status 3: downloaded
            ResourceRecordStore.getInstance().updateDownloadStatus(_id, 3);
            // The file path is stored under the item's _id. The delete dialog removes this entry.
            KeyValueCache.getInstance().put(_id, full_path);
        }

    }

    @Override
    public void onDownloadTaskError(String serviceAction, String _id, int downloadType, int errCode, String hint) {
        if (downloadType == 1) {
            // status 4: download error
            ResourceRecordStore.getInstance().updateDownloadStatus(_id, 4);
        }
    }

    @Override
    public void onDownloadTaskStop(String serviceAction, String _id, int downloadType) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Listens for DownloadService broadcasts on the activity's context for the fragment's
        // whole life. This registration must pair with the unregister in onDestroy.
        mDownloadReceiver = new DownloadReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadService.SERVICE_ACTION);
        getActivity().registerReceiver(mDownloadReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getActivity() != null) {
            // Uses this instance's own hashCode, which is the id it passed to initLoader, rather
            // than the static BASIC_ID, which another instance may have overwritten.
            getActivity().getSupportLoaderManager().destroyLoader(this.hashCode());
        }
        // Unregistering happens while the activity is still set. Any exception, such as from a
        // receiver that is not registered, is reported.
        try {
            if (getActivity() != null) {
                getActivity().unregisterReceiver(mDownloadReceiver);
            }
        }catch (Exception e) {
            CrashReporter.logException(e);
        }

    }

    /**
     * Returns true, consuming the press so the item click does not also fire. Returns false when
     * detached or when the row's cursor cannot be used.
     */
    private AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            Cursor cursor = (Cursor)mAdapter.getItem(position);
            if(isAdded() && ResourceDbHelper.isCursorUsable(cursor)) {

                OfflineResTable table = new OfflineResTable();
                table.fromCursor(cursor);
                // The cast assumes every row is single audio, which fits the loader being created
                // for type 20481 only.
                final SingleAudioData data = (SingleAudioData) table.getResource();
                showDeleteFavDialog(data);
                reportDeleteEvent(data, "Click");
                return true;
            }
            return false;
        }
    };

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The adapter's item is treated as a Cursor, and OfflineResTable reads the row from
            // it.
            Cursor cursor = (Cursor)mAdapter.getItem(position);
            if (ResourceDbHelper.isCursorUsable(cursor)) {

                OfflineResTable table = new OfflineResTable();
                table.fromCursor(cursor);

                Map<String, Object> properties = new HashMap<String, Object>();
                properties.put("Name", MyApplication.getInstance().getString(R.string.audio_offline_channel_name));
                // Logged on every usable tap, before the status decides what happens.
                AmplitudeTracker.getInstance().logEventWithProperties("Station Select", properties);

                int index = 0;
                // Example: a row with status 0 or 4 of type 20481 starts a download, one with
                // status 1 or 2 only shows a notice, and one with status 3 starts playback. Other
                // statuses do nothing.
                switch (table.getDownloadStatus()) {
                    case 0:
                    case 4:
                        //start downloading
                        switch (table.getType()) {
                            case 20481: // single audio
                                SingleAudioData singleAudioData = (SingleAudioData)table.getResource();
                                // Saving status 1 before starting means a second tap takes the
                                // notice branch instead of starting a second download.
                                singleAudioData.downloadStatus = 1;
                                ResourceRecordStore.getInstance().saveOrUpdate(singleAudioData);
                                downloadMusic((SingleAudioData)table.getResource());
                                break;
                        }
                        break;
                    case 1:
                    case 2:
                        //downloading, prompt notice
                        if(isAdded()) {
                            SystemMsgService.showMessage("歌曲还未下载完成");
                        }
                        break;
                    case 3:
                        if (isAdded()) {
                            String resId = table.getResId();
                            int curMode = 0;
                            boolean autoPlay = false;

                            // Tells the listener about channel "-1" at index 0, then switches the
                            // activity to the downloaded list with this resource, mode 0 and no
                            // autoplay. The host must be an AudioActivity, or the cast throws.
                            if (isAdded()) {
                                if (mListener != null) {
                                    mListener.onChnItemClicked(new ChannelSelectInfo("-1", index, 2, false));
                                }
                                ((AudioActivity) getActivity()).onChangeChannel("-1", resId, "已下载", curMode, autoPlay);
                            }
                        }
                        //prompt to play
                        break;
                    default:
                        break;
                }

            }
        }
    };

    private void showDeleteFavDialog(final SingleAudioData audio) {
        final FragmentActivity context = getActivity();
        // Uses the activity as context, so the caller must make sure the fragment is attached. The
        // long-press listener checks isAdded first.
        final Dialog dialog = new Dialog(context, R.style.FullScreenDialog);
        dialog.getWindow().getAttributes();

        dialog.setContentView(R.layout.delete_fav_dialog);

        // 90% of the screen width; for example, a width of 1080 gives a 972-pixel dialog.
        int dialogWidth = DeviceUtil.getScreenWidth()*9/10;
        dialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        TextView tv = (TextView) dialog.findViewById(R.id.alert_text);
        tv.setText("确定将此歌曲从离线歌单中删除？");

        dialog.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                reportDeleteEvent(audio, "Cancel");
            }
        });

        dialog.findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Removes both the record and the cached file path stored under the same _id.
                ResourceRecordStore.getInstance().remove(audio._id);
                KeyValueCache.getInstance().remove(audio._id);
                //delete from cache and db
                reportDeleteEvent(audio, "Success");
            }
        });

        // show can throw when the activity's window is no longer valid, so the error is logged
        // instead of crashing.
        try {
            dialog.show();
        } catch (Exception exception) {
            JlglLog.logErrorWithThrowable(TAG, "error while show dialog.", exception);
        }
    }

    /**
     * "Click" (in any letter case) logs "Song Delete Click" without a Result. Any other result
     * logs "Song Delete Result" with the result added.
     */
    private void reportDeleteEvent(SingleAudioData data, String result) {
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("Source", DOWNLOAD_STATION);
        properties.put("ID", data._id);
        properties.put("Title", data.meta.ttl);
        if ("Click".equalsIgnoreCase(result)) {
            AmplitudeTracker.getInstance().logEventWithProperties("Song Delete Click", properties);
        } else {
            properties.put("Result", result);
            AmplitudeTracker.getInstance().logEventWithProperties("Song Delete Result", properties);
        }
    }

    /**
     * Scans the download list for the resource now playing and returns its position, or -1 when it
     * is not there. Any exception, including one from there being no current resource, is logged
     * and also gives -1.
     */
    @Override
    protected int getCurrentRadioIndex() {
        try {
            ArrayList<AbstractResData> list = ResourceDbHelper.getDownloadResList();
            String _id = PlaybackManager.getInstance().getCurrentResource()._id;

            for (int i = 0; i < list.size(); i++ ) {
                if (list.get(i)._id.equals(_id)) {
                    return i;
                }
            }
        } catch (Exception e) {
            JlglLog.logInfo(TAG, e.getMessage());
        }
        return -1;
    }
}
