/*
 * Shows the favorite-audio list as a child fragment. A cursor loader over the local resource
 * database backs the list, and each row can be played, downloaded or removed from favorites. Row
 * taps and download-icon taps both report to the host activity, through IChannelActionListener and
 * AudioActivity.onChangeChannel, with the fixed channel id "1000". Download taps pass through
 * DownloadLocker, then performDownload stores a status in ResourceRecordStore and starts
 * DownloadService. A DownloadReceiver registered in onCreate feeds added, complete and error
 * events back, which rewrite the stored status and refresh the adapter. Clicks rely on onAttach
 * having set mListener and on onLoadFinished having created mAdapter.
 */
package com.alvetro.niuwa.module.audio.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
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
import com.alvetro.niuwa.common.dialog.DialogCallback;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.common.util.FileUtils;
import com.alvetro.niuwa.common.util.NetworkUtil;
import com.alvetro.niuwa.common.util.storage.StorageDirs;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.cache.FavoriteAudioCache;
import com.alvetro.niuwa.logic.cache.KeyValueCache;
import com.alvetro.niuwa.logic.cache.ResourceRecordStore;
import com.alvetro.niuwa.logic.db.ResourceDbHelper;
import com.alvetro.niuwa.logic.db.table.AudioFavTable;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonUtil;
import com.alvetro.niuwa.logic.network.request.RequestBodies;
import com.alvetro.niuwa.logic.network.http.entity.FavDataEntity;
import com.alvetro.niuwa.logic.network.json.ShareInfoTemplate;
import com.alvetro.niuwa.logic.network.json.SingleAudioData;
import com.alvetro.niuwa.logic.play.PlaybackManager;
import com.alvetro.niuwa.logic.share.ShareFacade;
import com.alvetro.niuwa.logic.share.callback.ShareCallback;
import com.alvetro.niuwa.logic.share.locker.DownloadLocker;
import com.alvetro.niuwa.module.audio.activity.AudioActivity;
import com.alvetro.niuwa.module.audio.adapter.AudioFavListAdapter;
import com.alvetro.niuwa.module.audio.presenter.AudioPresenter;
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

import okhttp3.RequestBody;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 电台频道列表
 */
public class AudioFavListFragment extends BaseSelectionFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        DownloadReceiver.DownloadTaskListener {

    private static final String TAG = AudioFavListFragment.class.getSimpleName();
    /**
     * Loader id, set from hashCode() in onCreateView before initLoader, and checked by
     * onCreateLoader. Being static, it is shared by every instance and holds the value from the
     * most recent onCreateView.
     */
    private static int BASIC_ID;
    /**
     * Sent as the "remark" extra to DownloadService and as the "Source" property of the download
     * analytics event.
     */
    private static final String FAVORITE_STATION = "FavoriteStation";

    /**
     * Tag looked up by findOrCreateFragment; an instance is only found if it was added to the
     * manager under this tag.
     */
    private static final String FRAGMENT_TAG = AudioFavListFragment.class.getCanonicalName();

    private View emptyView;

    private IChannelActionListener mListener;
    AudioFavListAdapter mAudioFavListAdapter;

    /**
     * Reads the pressed row's cursor into an AudioFavTable to get its resource id, then opens the
     * delete dialog. Returns true (consumed) only when a usable cursor produced a dialog;
     * otherwise false, so the list treats the press as unhandled.
     */
    AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {

            if (isAdded()) {
                Cursor cursor = (Cursor) mAdapter.getItem(i);
                if (ResourceDbHelper.isCursorUsable(cursor)) {
                    AudioFavTable table = new AudioFavTable();
                    table.fromCursor(cursor);
                    final String resId = table.getResId();
                    showDeleteFavDialog(resId);

                    return true;
                }
            }
            return false;
        }
    };

    /**
     * Shared by the title, the close button and, through setOnClickListener in onLoadFinished, the
     * adapter's download icons; the view id decides the branch.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int id = v.getId();
            if (id == R.id.btn_close || id == R.id.channel_title) {
                if (isAdded()) {
                    getActivity().onBackPressed();
                }
            } else if (id == R.id.download_state_iv) { // Download link
                // The download icon carries its status, audio record and row index as view tags;
                // if the status tag is not an Integer the tap does nothing.
                Object status = v.getTag(R.id.tag_download_status);
                Object data = v.getTag(R.id.tag_download_item_obj);
                Object index = v.getTag(R.id.tag_download_item_index);

                if (status instanceof Integer) {
                    SingleAudioData audioRecord = (SingleAudioData) data;
                    final int downloadStatus = Integer.valueOf(String.valueOf(status));
                    // Case trace: 0 or 4 start a download (this class stores 4 on errors and when
                    // offline), 1 or 2 only show a message, and 3 (stored by
                    // onDownloadTaskComplete) switches playback to the favorite channel at this
                    // row's index.
                    switch (downloadStatus) {
                        case 0:
                        case 4:
                            downloadCheckPermission(audioRecord);
                            break;
                        case 1:
                        case 2:
                            if (isAdded()) {
                                SystemMsgService.showMessage("歌曲还未下载完成");
                            }
                            break;
                        case 3:
                            if (isAdded()) {
                                String audioId = audioRecord._id;
                                Map<String, Object> properties = new HashMap<>();
                                properties.put("Name", MyApplication
                                        .getInstance()
                                        .getString(R.string.audio_fav_channel_name));
                                AmplitudeTracker.getInstance()
                                        .logEventWithProperties("Station Select", properties);

                                // Hides this fragment in the parent's child fragment manager with
                                // a slide animation; commitAllowingStateLoss lets the commit
                                // proceed even after the activity state was saved instead of
                                // throwing.
                                FragmentTransaction ft = getParentFragment().
                                        getChildFragmentManager().beginTransaction();
                                ft.setCustomAnimations(R.anim.right_slide_in, R.anim.right_slide_out);
                                ft.hide(AudioFavListFragment.this);
                                ft.commitAllowingStateLoss();

                                // The index tag is parsed through String.valueOf and
                                // Integer.valueOf, so a non-numeric tag would throw
                                // NumberFormatException here.
                                if (mListener != null) {
                                    mListener.onChnItemClicked(new ChannelSelectInfo("1000",
                                            Integer.valueOf(String.valueOf(index)), 2,
                                            false));

                                }

                                ((AudioActivity) getActivity()).onChangeChannel("1000", audioId, "红心电台",
                                        Integer.valueOf(String.valueOf(index)), false);
                                }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    };

    /**
     * Row tap: marks a channel selection in AudioPresenter before the cursor is checked, so the
     * flag is set even when the row turns out unusable. Unlike the download-icon path, this path
     * does not hide the fragment; it logs the analytics event and hands the row position to the
     * listener and the activity.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (isAdded()) {
                AudioPresenter.CHANNEL_SELECTION_STATE.set(true);
                Cursor cursor = (Cursor) mAdapter.getItem(position);
                if (ResourceDbHelper.isCursorUsable(cursor)) {
                    AudioFavTable table = new AudioFavTable();
                    table.fromCursor(cursor);
                    final String resId = table.getResId();
                    if (isAdded()) {
                        Map<String, Object> properties = new HashMap<>();
                        properties.put("Name", MyApplication
                                .getInstance()
                                .getString(R.string.audio_fav_channel_name));
                        AmplitudeTracker.getInstance()
                                .logEventWithProperties("Station Select", properties);
                        if (mListener != null) {
                            mListener.onChnItemClicked(new ChannelSelectInfo("1000",
                                    position, 2,
                                    false));

                        }
                        ((AudioActivity) getActivity()).onChangeChannel("1000", resId, "红心电台",
                                position,false);
                    }
                }
            }
        }
    };

    /**
     * Returns the instance already registered under FRAGMENT_TAG, or a new one that the caller
     * still has to add with that tag for later lookups to find it.
     */
    public static AudioFavListFragment findOrCreateFragment(FragmentManager fm) {
        AudioFavListFragment fragment = (AudioFavListFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (null == fragment) {
            return new AudioFavListFragment();
        } else {
            return fragment;
        }
    }

    /**
     * Installs two callbacks on the DownloadLocker singleton, then asks checkDownloadLocker. A
     * true result downloads at once; otherwise the callbacks decide: onFailure downloads directly,
     * and onResult may schedule a share before locking and downloading. The analytics event is
     * reported in every case.
     */
    private void downloadCheckPermission(final SingleAudioData data) {
        DownloadLocker.getInstance().setCallback(new ShareCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure() {
                performDownload(data);
            }
        });
        DownloadLocker.getInstance().setShareListener(new DialogCallback() {
            @Override
            public void onFinish() {

            }

            @Override
            public void onResult(Object result) {
                if(result != null && result instanceof ShareInfoTemplate) {
                    ShareInfoTemplate template = (ShareInfoTemplate)result;
                    if(template.data.extra instanceof SingleAudioData) {
                        final SingleAudioData extra = (SingleAudioData) template.data.extra;
                        // new Handler() binds to the calling thread's Looper, so onResult must
                        // arrive on a thread that has one; the share runs 500 ms later.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ShareFacade.share(extra.meta.ttl, extra.meta.art, extra.meta.img, extra._id, 1, 3);
                            }
                        }, 500);
                    }
                }
                // Locking and downloading happen whether or not the result was a
                // ShareInfoTemplate.
                DownloadLocker.getInstance().lock();
                performDownload(data);
            }
        });
        if(DownloadLocker.getInstance().checkDownloadLocker(data, getChildFragmentManager())) {
            performDownload(data);
        }
        reportDownloadEvent(data);
    }

    private void performDownload(SingleAudioData data) {
        // The record is saved as queued (1) before downloadMusic runs; without network as failed (4),
        // so a later tap retries.
        data.downloadStatus = NetworkUtil.isNetworkAvailable() ? 1 : 4;
        ResourceRecordStore.getInstance().saveOrUpdate(data);

        if (isAdded()) {
            SystemMsgService.showMessage("已添加到下载队列");
        }

        downloadMusic(data);
    }

    /**
     * Shows a message and stops when offline; otherwise downloads the link of the first res entry,
     * so songData.res must be non-empty or get(0) throws IndexOutOfBoundsException.
     */
    private void downloadMusic(final SingleAudioData songData) {
        if (isAdded()) {
            if (!NetworkUtil.isNetworkAvailable()) {
                if (isAdded()) {
                    SystemMsgService.showMessage("下载失败，请检查网络");
                }
            } else {
                if (isAdded()) {
                    String audioId = songData._id;
                    String songUrl = songData.res.get(0).link;
                    downloadMusic(getActivity(), audioId, songUrl);
                }
            }
        }
    }

    /**
     * Builds the DownloadService intent. The download_type extra 1 matches the value the receiver
     * callbacks below filter on, so only downloads started here update this list.
     */
    private void downloadMusic(Context context, String audioId, String songUrl) {
        JlglLog.logInfo(TAG, "songUrl = %s", songUrl);

        // A null URL throws AssertionFailedError before any directory or service work is done.
        Assert.assertNotNull(songUrl);

        String filePath = StorageDirs.getAudioDir(context).getAbsolutePath();

        JlglLog.logInfo(TAG, "filePath = %s", filePath);

        FileUtils.checkAndCreateFile(new File(filePath), true);

        JlglLog.logInfo(TAG, "downloadMusic songUrl = %s", songUrl);

        // Uses SERVICE_ACTION, the same action the receiver filter in onCreate listens for.
        Intent msgIntent = new Intent(context, DownloadService.class);
        msgIntent.setAction(DownloadService.SERVICE_ACTION);
        msgIntent.putExtra("type", 6);
        msgIntent.putExtra("_id", audioId);
        msgIntent.putExtra("url", songUrl);
        msgIntent.putExtra("path", filePath);
        msgIntent.putExtra("remark", FAVORITE_STATION);
        msgIntent.putExtra("download_type", 1);
        // Any exception from startService is passed to CrashReporter and swallowed, so the record
        // keeps the status performDownload already stored.
        try {
            context.startService(msgIntent);
        } catch (Exception e) {
            CrashReporter.logException(e);
        }

    }

    public void refreshUI(Bundle extras) {

    }

    /**
     * Created and registered in onCreate, unregistered in onDestroy.
     */
    private DownloadReceiver mDownloadReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDownloadReceiver = new DownloadReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadService.SERVICE_ACTION);

        // Registered on the activity, not the fragment, so the activity must still be attached in
        // onDestroy to unregister it.
        getActivity().registerReceiver(mDownloadReceiver, intentFilter);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement
        // IChannelActionListener.
        mListener = (IChannelActionListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        // Inflating with a null root means the root view's layout_* attributes are not applied
        // from XML.
        View view = inflater.inflate(R.layout.fragment_audio_fav_list_layout, null);

        initUI(view);

        // BASIC_ID must be set before initLoader so onCreateLoader's id check passes. The loader
        // lives in the activity's loader manager, and initLoader reuses an existing loader with
        // the same id.
        BASIC_ID = hashCode();
        getActivity().getSupportLoaderManager().initLoader(BASIC_ID, null, this);

        return view;
    }

    private void initUI(View view) {
        view.findViewById(R.id.channel_title).setOnClickListener(mOnClickListener);
        ((TextView) view.findViewById(R.id.channel_title)).setText("红心电台");
        view.findViewById(R.id.btn_close).setOnClickListener(mOnClickListener);

        mListView = (ListView) view.findViewById(R.id.list_container);

        emptyView = view.findViewById(R.id.empty);
        mListView.setEmptyView(emptyView);

        // Pauses image loading during a fling and resumes it on any other scroll state, keeping
        // fast scrolling smooth.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final AbsListView view, final int scrollState) {
                final ImageLoader inst = ImageLoader.getInstance();
                if (scrollState == SCROLL_STATE_FLING) {
                    inst.pause();
                } else {
                    inst.resume();
                }
            }

            @Override
            public void onScroll(
                    final AbsListView view,
                    final int firstVisibleItem,
                    final int visibleItemCount,
                    final int totalItemCount
            ) {

            }
        });

        mListView.setOnItemClickListener(mOnItemClickListener);
        mListView.setOnItemLongClickListener(mOnItemLongClickListener);
    }

    /**
     * Builds a confirmation dialog for removing one favorite; removal updates the local cache
     * first, then sends the request to the server.
     */
    private void showDeleteFavDialog(final String resId) {
        FragmentActivity activity = getActivity();
        final Dialog dialog = new Dialog(activity, R.style.FullScreenDialog);
        dialog.getWindow().getAttributes();
        dialog.setContentView(R.layout.delete_fav_dialog);
        // Multiplies before dividing so integer math keeps precision: a 1080 px wide screen gives
        // 1080 * 9 / 10 = 972 px.
        final int width = DeviceUtil.getScreenWidth() * 9 / 10;
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        TextView txtTitle = (TextView) dialog.findViewById(R.id.alert_text);
        txtTitle.setText("是否删除该红心歌曲?");

        dialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.delete_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The local cache is updated first, and the adapter is refreshed right after
                // subscribing without waiting for the server; the server's response and errors are
                // not acted on.
                FavoriteAudioCache.getInstance().removeFavorite(resId);
                //**********提交服务端**********
                final String audioId = resId;
                final String babyId = UserManager.getInstance().getCurrentBabyId();
                // The subscription is added to getSubscriptions(), so it can be tracked with the
                // fragment's other subscriptions; the request runs on the io scheduler and
                // delivers on the main thread.
                getSubscriptions().add(ApiClient.getInstance().getApiService().
                        unfavAudio(generateBody(audioId, babyId)).subscribeOn(Schedulers.io()).unsubscribeOn(
                        Schedulers.io()).observeOn(
                        AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object o) {
                        // onNext casts the emitted item to Void and hands it to an empty
                        // onSuccess.
                        onSuccess((Void) o);
                    }

                    public void onSuccess(Void response) {

                    }
                }));
                mAdapter.notifyDataSetChanged();

            }
        });

        // Showing can throw, for example when the activity window is no longer valid; the error is
        // logged and the dialog is dropped.
        try {
            dialog.show();
        } catch (Exception e) {
            JlglLog.logErrorWithThrowable(TAG, "error while show dialog.", e);
        }
    }

    /**
     * Serializes a FavDataEntity of the resource id and baby id to JSON and wraps it as the
     * request body for unfavAudio.
     */
    private RequestBody generateBody(String resId, String babyId) {
        FavDataEntity favDataEntity = new FavDataEntity(resId, babyId);
        return RequestBodies.createJsonBody(JsonUtil.toJson(favDataEntity));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes image loading in case the fragment was left mid-fling with the loader paused,
        // then redraws rows so status changes made while paused show.
        final ImageLoader inst = ImageLoader.getInstance();
        inst.resume();

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only the id stored in BASIC_ID gets a loader, built on the application context; any
        // other id returns null.
        if (id == BASIC_ID) {
            return ResourceDbHelper.createRecentAudioLoader(MyApplication.getInstance());
        } else {
            return null;
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // The first delivery creates the adapter and wires the download-icon listener; later
        // deliveries only swap in the new cursor.
        if (mAdapter == null) {
            mAdapter = new AudioFavListAdapter(getActivity(), cursor);
            mAudioFavListAdapter = (AudioFavListAdapter) mAdapter;
            mAudioFavListAdapter.setOnClickListener(mOnClickListener);
            mListView.setAdapter(mAdapter);

        } else {
            mAdapter.swapCursor(cursor);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // Clears the cursor so the adapter no longer holds the one the loader is releasing.
        mAdapter.swapCursor(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAdapter != null) {
            // mAdapter and mAudioFavListAdapter are assigned together in onLoadFinished, so a
            // non-null mAdapter here means the typed field is set too.
            mAudioFavListAdapter.onDetach();
        }
        try {
            // The receiver is unregistered while the activity is still attached. Any exception from
            // unregistering is ignored.
            if (getActivity() != null) {
                getActivity().unregisterReceiver(mDownloadReceiver);
                // hashCode() is the same value this instance stored in BASIC_ID and passed to
                // initLoader.
                getActivity().getSupportLoaderManager().destroyLoader(hashCode());
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onDownloadTaskAdded(String id, String location, int downloadType) {
        // Only events with type 1 (the download_type sent by downloadMusic) are handled; status
        // becomes 1 and rows are redrawn if the adapter exists.
        if (downloadType == 1) {
            ResourceRecordStore.getInstance()
                    .updateDownloadStatus(id, 1);
            if (mAdapter != null)
                mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDownloadTaskStop(String id, String location, int downloadType) {

    }

    @Override
    public void onDownloadTaskProgress(String id, String location, int downloadType,
                                       long progress) {

    }

    @Override
    public void onDownloadTaskComplete(String id, String location, String full_path,
                                       int downloadType, String remark) {
        JlglLog.logDebug(TAG, "Download complete full_path = %s, downloadType = %d",
                full_path, downloadType);

        // On completion the record becomes status 3, which makes a later icon tap switch channels,
        // and the file path is cached under the audio id.
        if (downloadType == 1) {
            ResourceRecordStore.getInstance()
                    .updateDownloadStatus(id, 3);
            KeyValueCache.getInstance().put(id, full_path);
            if (mAdapter != null)
                mAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onDownloadTaskError(String id, String location, int downloadType, int errorCode, String errorMessage) {
        // On error the record becomes status 4, which the icon tap treats like 0, so the user can
        // start the download again.
        if (downloadType == 1) {
            ResourceRecordStore.getInstance()
                    .updateDownloadStatus(id, 4);
            if (mAdapter != null)
                mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Finds where the playing audio sits among the recent records by id. It returns 0 for a null
     * or empty list and -1 when no id matches or anything throws, for example when there is no
     * current audio. Example: records [a, b, c] with b playing returns 1.
     */
    @Override
    protected int getCurrentRadioIndex() {
        ArrayList<SingleAudioData> dataList = null;
        ArrayList<SingleAudioData> resourceLibList = null;

        try {
            dataList = ResourceDbHelper.getRecentAudioRecords();
            resourceLibList = dataList;
            if (resourceLibList == null || resourceLibList.size() == 0) return 0;
            final String audioId = PlaybackManager.getInstance().getCurrentAudio()._id;
            for (int i = 0; i < resourceLibList.size(); i++) {
                if (resourceLibList.get(i)._id.equals(audioId)) {
                    return i;
                }
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }

        return -1;
    }

    /**
     * Logs a download-click analytics event with this screen as the source; audioData.meta must be
     * non-null for the title lookup.
     */
    public void reportDownloadEvent(SingleAudioData audioData){
        Map<String, Object> properties = new HashMap<>();
        properties.put("Source", FAVORITE_STATION);
        properties.put("ID", audioData._id);
        properties.put("Title", audioData.meta.ttl);

        AmplitudeTracker.getInstance()
                .logEventWithProperties("Song Download Click", properties);
    }
}
