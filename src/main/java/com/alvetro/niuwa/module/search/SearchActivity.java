/*
 * Presents a search screen for one of four content kinds (audio, video, forum or group), chosen by
 * an intent extra, and hands the picked item or the current results back to the caller. Typing
 * strips punctuation, then afterTextChanged URL-encodes the keyword and requests a first page.
 * Stopping a scroll at the bottom requests the next page, using the last item's _id as the cursor.
 * Both paths go through doSearch, which picks refreshNewSub or loadMoreSub from the shared
 * mIsLoadingMore flag. Those subscribers parse the JSON by searchMode and merge it into
 * SearchAdapter. Leaving sets a result intent with the decoded keyword, first visible position
 * and, for audio and video, the result list, which the factory methods can pass back in to restore
 * the screen.
 */
package com.alvetro.niuwa.module.search;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.common.util.StringUtils;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.permission.PermissionUtilsKt;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonUtil;
import com.alvetro.niuwa.logic.network.json.AudioDataSetsTemplate;
import com.alvetro.niuwa.logic.network.json.ForumSets;
import com.alvetro.niuwa.logic.network.json.GroupInfoSetsTemplate;
import com.alvetro.niuwa.logic.network.json.GroupInfoTemplate;
import com.alvetro.niuwa.logic.network.json.SingleAudioData;
import com.alvetro.niuwa.logic.network.json.SingleVideoData;
import com.alvetro.niuwa.logic.network.json.VideoDataSetsTemplate;
import com.alvetro.niuwa.module.forum.detail.ForumDetailActivity;
import com.alvetro.niuwa.module.search.adapter.SearchAdapter;
import com.alvetro.niuwa.module.search.model.SearchModel;
import com.alvetro.niuwa.module.zxing.activity.CaptureActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.permission.Action;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import okhttp3.ResponseBody;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Acts as its own touch listener for the edit text, so a tap on the clear icon at its right end
 * can empty the field.
 */
public class SearchActivity extends BaseActivity implements View.OnTouchListener {

    private static final String TAG = "SearchActivity";
    /**
     * Only makeVideoSearchIntent writes this extra; onCreate reads it with a default of false, so
     * every other entry point gets portrait.
     */
    private static final String KEY_LANDSCAPE = "KEY_LANDSCAPE";
    /**
     * These keys are used both for launch extras from the factory methods and for the result
     * intent, so a result can be fed straight back into a new launch.
     */
    public static final String KEY_SEARCH_MODE = "KEY_SEARCH_MODE";
    public static final String KEY_SEARCH_DATA = "KEY_SEARCH_DATA";
    public static final String KEY_FIRST_POSITION = "KEY_FIRST_POSITION";
    public static final String KEY_KEY_WORD = "KEY_KEY_WORD";
    public static final String KEY_SEARCH_RESULT = "KEY_SEARCH_RESULT";

    /**
     * SEARCH_MODE_FUZZY has no factory method and maps to no API type, so doSearchAction and
     * requestLoadMore send no request in that mode.
     */
    public static final int SEARCH_MODE_FUZZY = -1;
    public static final int SEARCH_MODE_AUDIO = 0;
    public static final int SEARCH_MODE_VIDEO = 1;
    public static final int SEARCH_MODE_FORUM = 2;
    public static final int SEARCH_MODE_GROUP = 3;

    /**
     * Set once in onCreate, defaulting to SEARCH_MODE_AUDIO; every switch in the class branches on
     * it.
     */
    private int searchMode;
    /**
     * List position restored in a posted runnable once the restored results are in the adapter.
     */
    private int searchFirstPos;
    /**
     * Holds plain text when it comes from the intent or the text watcher, and URL-encoded text
     * after doSearchAction runs; it is decoded whenever it is put into a result intent.
     */
    private String mKeyWord;

    private TextView back;
    private FrameLayout background;
    private EditText searchEditText;
    private View mScannerEntrance;
    private ListView searchList;
    /**
     * Shown as the right compound drawable only while a keyword exists; onTouch finds it at index
     * 2 of the compound drawables.
     */
    private Drawable cleanDr;
    private Drawable searchDr;
    private View mEmptyView;
    private ImageView mEmptyIcon;
    private TextView mTips1;
    /**
     * This is true from the moment a page request is issued until its response is merged or fails,
     * or a new keyword's search drops that page. It decides which subscriber handles a request and
     * blocks refresh results meanwhile.
     */
    private boolean mIsLoadingMore;
    private InputMethodManager imm;
    private SearchAdapter mAdapter;
    private boolean isLandScape;

    /**
     * Request code for the scanner activity, matched in onActivityResult to tell its result apart.
     */
    private static final int REQUEST_SCAN_ISBN = 0x1000;

    /**
     * Closes the screen the same way as the back key, so a result intent is still set; pressBack
     * unregisters it inside a try, so a failed unregister is only reported.
     */
    private BroadcastReceiver mJoinActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onBackPressed();
        }
    };

    /**
     * Shared by the scanner entrance and the back text; each is told apart by view id.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.scanner_container: {
                    // The camera permission is checked first; the scanner opens only from the
                    // action passed here.
                    PermissionUtilsKt.checkPermission(SearchActivity.this, SearchActivity.this,
                            Manifest.permission.CAMERA, new Action<List<String>>() {
                                @Override
                                public void onAction(List<String> permissions) {
                                    startCaptureScan(permissions);
                                }

                                private void startCaptureScan(List<String> permissions) {
                                    Intent intent = CaptureActivity.makeIntentForISBNScan(SearchActivity.this);
                                    // The scanned text comes back through onActivityResult under
                                    // REQUEST_SCAN_ISBN.
                                    startActivityForResult(intent, REQUEST_SCAN_ISBN);
                                    overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                                }
                            }, null);
                  break;
                }
                case R.id.top_back:
                    cancelWithData();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * What a tap does depends on the mode: audio and video return the item to the caller, forum
     * opens its detail screen, and fuzzy and group do nothing beyond hiding the keyboard.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            hideSoftInput();
            switch (searchMode) {
                case SEARCH_MODE_FUZZY:
                    break;
                case SEARCH_MODE_AUDIO: {
                    AmplitudeTracker.getInstance().logEvent("Listen Search");
                    // The cast holds only because the adapter was built with this searchMode and
                    // holds SingleAudioData items in audio mode.
                    SingleAudioData audioData = (SingleAudioData) mAdapter.getItem(position);
                    String audioID = audioData._id;
                    Intent searchResult = new Intent();
                    searchResult.putExtra(KEY_SEARCH_RESULT, audioID);
                    // Decoded, because mKeyWord is URL-encoded after a search, so the caller gets
                    // the text as typed.
                    searchResult.putExtra(KEY_KEY_WORD, StringUtils.urlDecode(mKeyWord));
                    searchResult.putExtra(KEY_FIRST_POSITION, searchList.getFirstVisiblePosition());
                    // The whole list is returned with the first visible position, so
                    // makeAudioSearchIntent can rebuild this exact screen later.
                    searchResult.putParcelableArrayListExtra(KEY_SEARCH_DATA, mAdapter.getAudios());
                    setResult(Activity.RESULT_OK, searchResult);
                    // RESULT_OK with the chosen id tells the caller an item was picked, unlike
                    // cancelWithData's RESULT_CANCELED.
                    pressBack();
                    break;
                }
                case SEARCH_MODE_VIDEO: {
                    AmplitudeTracker.getInstance().logEvent("Watch Search");
                    SingleVideoData videoData = (SingleVideoData) mAdapter.getItem(position);
                    String videoId = videoData._id;
                    Intent searchResult = new Intent();
                    searchResult.putExtra(KEY_SEARCH_RESULT, videoId);
                    searchResult.putExtra(KEY_KEY_WORD, StringUtils.urlDecode(mKeyWord));
                    searchResult.putExtra(KEY_FIRST_POSITION, searchList.getFirstVisiblePosition());
                    searchResult.putParcelableArrayListExtra(KEY_SEARCH_DATA, mAdapter.getVideos());
                    setResult(Activity.RESULT_OK, searchResult);
                    pressBack();
                    break;
                }
                // Forum mode starts the detail screen on top and does not finish, so the search
                // stays open for the return.
                case SEARCH_MODE_FORUM: {
                    Map<String, Object> properties = new HashMap<>();
                    properties.put("Room",((ForumSets.SingleForum) mAdapter.getItem(position)).meta.boid);
                    AmplitudeTracker.getInstance().logEventWithProperties("Forum Search", properties);
                    String forumId = ((ForumSets.SingleForum)mAdapter.getItem(position))._id;
                    final Intent intent = new Intent();
                    intent.setClass(SearchActivity.this, ForumDetailActivity.class);
                    // Extras read by ForumDetailActivity under these keys.
                    intent.putExtra("rid", forumId);
                    intent.putExtra("flr", 0);
                    SearchActivity.this.startActivity(intent);
                    overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                    break;
                }
                case SEARCH_MODE_GROUP:
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Keeps the field free of punctuation and starts a search on every change.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            JlglLog.logDebug(TAG, "[beforeTextChanged] s = %s", s.toString());
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            JlglLog.logDebug(TAG, "[onTextChanged] s = %s", s.toString());
            // Reads the whole field rather than the changed span. When it differs from its
            // filtered form, setText re-enters this watcher, and the inner pass sees filtered
            // text, so the recursion stops. For example, "ab,c" becomes "abc" with the cursor at
            // 3.
            String text = searchEditText.getText().toString();
            String filtered = stringFilter(text);
            if (!text.equals(filtered)) {
                searchEditText.setText(filtered);
                searchEditText.setSelection(filtered.length());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            JlglLog.logDebug(TAG, "[afterTextChanged] s = %s", s.toString());
            // Trimmed, then filtered again. A keyword that is empty afterwards (for example "  !!
            // ") clears the list instead of searching.
            String key = s.toString().trim();
            mKeyWord = stringFilter(key);
            if (!TextUtils.isEmpty(mKeyWord)) {
                doSearchAction(mKeyWord, searchMode);
            } else {
                showViewWhileKeyWordIsNull();
            }
            // Runs after mKeyWord changes, so the clear icon follows the new keyword.
            changeClearIconState();
        }
    };

    /**
     * Restore extras are added only with a non-empty keyword, so a null or empty SearchModel opens
     * a blank audio search.
     */
    public static Intent makeAudioSearchIntent(Context context, SearchModel searchSet) {
        AmplitudeTracker.getInstance().logEvent("Listen Search View");
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra(KEY_SEARCH_MODE, SEARCH_MODE_AUDIO);
        if (searchSet != null && !TextUtils.isEmpty(searchSet.searchKeyWord)) {
            intent.putExtra(KEY_KEY_WORD, searchSet.searchKeyWord);
            intent.putExtra(KEY_FIRST_POSITION, searchSet.searchFirstPos);
            intent.putParcelableArrayListExtra(KEY_SEARCH_DATA, searchSet.lstSearchResult);
        }
        return intent;
    }

    /**
     * The same as the audio factory, but it also carries the landscape flag that onCreate passes
     * to requestFullScreenLandScape.
     */
    public static Intent makeVideoSearchIntent(Context context, SearchModel searchSet, boolean isLandscape) {
        AmplitudeTracker.getInstance().logEvent("Watch Search View");
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra(KEY_SEARCH_MODE, SEARCH_MODE_VIDEO);
        intent.putExtra(KEY_LANDSCAPE, isLandscape);
        if (searchSet != null && !TextUtils.isEmpty(searchSet.searchKeyWord)) {
            intent.putExtra(KEY_KEY_WORD, searchSet.searchKeyWord);
            intent.putExtra(KEY_FIRST_POSITION, searchSet.searchFirstPos);
            intent.putParcelableArrayListExtra(KEY_SEARCH_DATA, searchSet.lstSearchResult);
        }
        return intent;
    }

    public static Intent makeGroupSearchIntent(Context context) {
        Intent intent = new Intent(context, SearchActivity.class);
        // Android needs this flag when an activity is started from a context that is not an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(KEY_SEARCH_MODE, SEARCH_MODE_GROUP);
        return intent;
    }

    public static Intent makeForumSearchIntent(Context context) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra(KEY_SEARCH_MODE, SEARCH_MODE_FORUM);
        return intent;
    }

    /**
     * The Java \p{Punct} class covers ASCII punctuation only, so letters, digits, spaces and
     * non-ASCII characters stay: "a-b! c" becomes "ab c". The fixed pattern is compiled again on
     * each call.
     */
    public static String stringFilter(String str) throws PatternSyntaxException {
        Pattern pattern = Pattern.compile("\\p{Punct}");
        Matcher matcher = pattern.matcher(str);
        return matcher.replaceAll("");
    }

    /**
     * Resets to the idle state: no empty view, an empty list, and the scanner entrance back in
     * audio mode only.
     */
    private void showViewWhileKeyWordIsNull() {
        mEmptyView.setVisibility(View.GONE);
        mScannerEntrance.setVisibility(searchMode == SEARCH_MODE_AUDIO ? View.VISIBLE : View.GONE);
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Handles first-page results for a new keyword.
     */
    private Subscriber<ResponseBody> refreshNewSub() {
        return new Subscriber<ResponseBody>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable throwable) {
                // Shows the empty view only when nothing is listed, so a failed refresh leaves the
                // earlier results on screen.
                if (mAdapter != null && !isFinishing()){
                    mEmptyView.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                    mScannerEntrance.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNext(ResponseBody responseBody) {
              handleResponse(responseBody);
            }

            public void handleResponse(ResponseBody response) {
                // Drops the response while a page load is in flight or the screen is finishing.
                if (response != null && !mIsLoadingMore && mAdapter != null && !isFinishing()){
                    JlglLog.logDebug(TAG, " keyword = %s", mKeyWord);
                    // The field may have been emptied while the request was in flight; the idle
                    // state is shown then instead of stale results.
                    if (!TextUtils.isEmpty(mKeyWord)) {
                        String json = null;
                        try {
                            // If reading fails, json stays null, parseJson returns null, and the
                            // adapter is still updated with null.
                            json = new String(response.bytes());
                        } catch (IOException e) {
                            JlglLog.logWarnWithThrowable(TAG, "IOException", e);
                        }
                        // The false flag marks a refresh, as opposed to the true that loadMoreSub
                        // passes.
                        mAdapter.update(mKeyWord, parseJson(json), false);
                        mEmptyView.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                        mScannerEntrance.setVisibility(View.GONE);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        showViewWhileKeyWordIsNull();
                    }
                }
            }
        };
    }

    /**
     * Chooses the template class by searchMode. It returns null for empty input and for the fuzzy
     * mode, and the adapter receives that null as is.
     */
    private Object parseJson(String json) {
      if (TextUtils.isEmpty(json)) return null;
      switch (searchMode) {
        case SEARCH_MODE_FUZZY:
          return null;
        case SEARCH_MODE_AUDIO:
          return JsonUtil.fromJson(json, AudioDataSetsTemplate.class);
        case SEARCH_MODE_VIDEO:
          return JsonUtil.fromJson(json, VideoDataSetsTemplate.class);
        case SEARCH_MODE_FORUM:
          return JsonUtil.fromJson(json, ForumSets.class);
        case SEARCH_MODE_GROUP:
          return JsonUtil.fromJson(json, GroupInfoSetsTemplate.class);
        default:
          return null;
      }
    }

    /**
     * Handles a further page. It acts only while mIsLoadingMore is true and clears the flag when
     * done.
     */
    private Subscriber<ResponseBody> loadMoreSub() {
        return new Subscriber<ResponseBody>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable throwable) {
                if (mAdapter != null && !isFinishing()){
                    mEmptyView.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                    mScannerEntrance.setVisibility(View.GONE);
                    // Clearing the flag on error lets the next idle scroll at the bottom retry the
                    // page.
                    mIsLoadingMore = false;
                }
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                 handleResponse(responseBody);
            }

            public void handleResponse(ResponseBody response) {
                // doSearchAction clears the flag for a new keyword, so a page that arrives
                // afterwards is dropped instead of being appended to the new results.
                if (response != null && mIsLoadingMore && mAdapter != null && !isFinishing()) {
                    String json = null;
                    try {
                        json = new String(response.bytes());
                    } catch (IOException e) {
                        JlglLog.logWarnWithThrowable(TAG, "IOException", e);
                    }
                    // Appends under the current mKeyWord with true, meaning a further page.
                    mAdapter.update(mKeyWord, parseJson(json), true);
                    mEmptyView.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                    mScannerEntrance.setVisibility(View.GONE);
                    mAdapter.notifyDataSetChanged();
                    mIsLoadingMore = false;
                }
            }
        };
    }

    /**
     * A non-empty scan result is filtered and written into the field, which fires the text watcher
     * and so starts a search.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_SCAN_ISBN == requestCode && RESULT_OK == resultCode && data != null) {
            Bundle extras = data.getExtras();
            if (null != extras) {
                String result = extras.getString("result");
                if (!TextUtils.isEmpty(result)) {
                    String text = stringFilter(result);
                    searchEditText.setText(text);
                    searchEditText.setSelection(text.length());

                    // The analytics event records the filtered text that was searched, not the raw
                    // scan.
                    Map<String, Object> properties = new HashMap<>();
                    properties.put("Type", "audio");
                    properties.put("Result", text);
                    AmplitudeTracker.getInstance().logEventWithProperties("Scan Success", properties);
                }
            }
        }
    }

    /**
     * Does nothing when imm is null; a failure while hiding the keyboard is reported instead of
     * thrown.
     */
    private void hideSoftInput() {
        if (imm != null) {
            IBinder token = searchEditText.getWindowToken();
            try {
                imm.hideSoftInputFromWindow(token, 0);
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }
    }

    /**
     * Starts a first-page search. It stores the encoded keyword in mKeyWord, which the refresh
     * subscriber and the result intents later read.
     */
    private void doSearchAction(String keyword, int searchMode) {
        JlglLog.logDebug(TAG, "[doSearchAction]");
        mKeyWord = StringUtils.urlEncode(keyword);
        // A page still loading for the old keyword is dropped, so this search is handled as a refresh.
        mIsLoadingMore = false;
        String type = null;
        switch (searchMode) {
            case SEARCH_MODE_FUZZY:
                break;
            case SEARCH_MODE_AUDIO:
                type = "audios";
                break;
            case SEARCH_MODE_VIDEO:
                type = "videos";
                break;
            case SEARCH_MODE_FORUM:
                type = "forums";
                break;
            case SEARCH_MODE_GROUP:
                type = "groups";
                break;
        }
        // The fuzzy mode and any unknown mode leave type null, so no request is sent.
        if (type != null) {
            doSearch(type, mKeyWord, null);
        }
    }

    /**
     * Encodes the keyword into a local only, leaving mKeyWord as set by the last refresh. docid is
     * the last listed item's _id and acts as the page cursor.
     */
    private void requestLoadMore(String keyword, int searchMode, String docid) {
        keyword = StringUtils.urlEncode(keyword);
        String type = null;
        switch (searchMode) {
            case SEARCH_MODE_FUZZY:
                break;
            case SEARCH_MODE_AUDIO:
                type = "audios";
                break;
            case SEARCH_MODE_VIDEO:
                type = "videos";
                break;
            case SEARCH_MODE_FORUM:
                type = "forums";
                break;
            case SEARCH_MODE_GROUP:
                type = "groups";
                break;
        }
        if (type != null) {
            doSearch(type, keyword, docid);
        }
    }

    /**
     * The subscriber is chosen from mIsLoadingMore when the request is made. loadMoreData must set
     * the flag before calling requestLoadMore, and doSearchAction clears it first. The request
     * runs on the io scheduler and results arrive on the main thread, where the subscribers change
     * views.
     */
    private void doSearch(String type, String keyword, String docid) {
       getSubscriptions().add(ApiClient.getInstance()
               .getApiService()
               .search(type, keyword, docid)
               .subscribeOn(Schedulers.io())
               .unsubscribeOn(Schedulers.io())
               .observeOn(AndroidSchedulers.mainThread())
               .subscribe(mIsLoadingMore ? loadMoreSub() : refreshNewSub()));
    }

    /**
     * Sends a "Search Click" event with a Type label chosen by mode; fuzzy and unknown modes put a
     * null Type.
     */
    private void umengReport(int mode) {
        String type = null;
        switch (mode) {
            case SEARCH_MODE_AUDIO: {
                type = "Video";
                break;
            }
            case SEARCH_MODE_VIDEO: {
                type = "Audio";
                break;
            }
            case SEARCH_MODE_FORUM: {
                type = "Forum";
                break;
            }
            case SEARCH_MODE_GROUP: {
                type = "Group";
                break;
            }
            default: {
                break;
            }
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("Type", type);
        MobclickAgent.onEvent(this, "Search Click", map);
    }

    /**
    * If isLandScape is true, we go fullscreen and set orientation
    * to SCREEN_ORIENTATION_LANDSCAPE; otherwise portrait with the system UI shown.
    */
    private void requestFullScreenLandScape(boolean isLandScape) {
        if (!isLandScape) {
            DeviceUtil.showSystemUi(this);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            DeviceUtil.setImmersiveFlags(this);
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The intent is read before the layout is set, because the landscape flag and the mode
        // decide the window flags, colors and hints that follow.
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Starts as an empty list, so the restore branch below is skipped when no intent is
        // present.
        ArrayList result = new ArrayList<>();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            JlglLog.logDebug(TAG, "bundle.keySet() = ", bundle.keySet().toString());
            searchMode = intent.getIntExtra(KEY_SEARCH_MODE, SEARCH_MODE_AUDIO);
            mKeyWord = intent.getStringExtra(KEY_KEY_WORD);
            searchFirstPos = intent.getIntExtra(KEY_FIRST_POSITION, 0);
            result = intent.getParcelableArrayListExtra(KEY_SEARCH_DATA);
            isLandScape = intent.getBooleanExtra(KEY_LANDSCAPE, false);
            int size = result == null ? 0 : result.size();
            JlglLog.logDebug(TAG, "searchResult size = %d", size);
        }
        requestFullScreenLandScape(isLandScape);
        // Bounds are set by hand because setCompoundDrawables draws with each drawable's own
        // bounds, and without them the icons would not show.
        cleanDr = getResources().getDrawable(R.drawable.btn_close_input);
        searchDr = getResources().getDrawable(R.drawable.indicator_search_grey);
        cleanDr.setBounds(0,0,cleanDr.getIntrinsicWidth(),cleanDr.getIntrinsicHeight());
        searchDr.setBounds(0,0,searchDr.getIntrinsicWidth(),searchDr.getIntrinsicHeight());
        umengReport(searchMode);
        setContentView(R.layout.layout_search);
        background = (FrameLayout) findViewById(R.id.search_bg);
        back = (TextView) findViewById(R.id.top_back);
        // Audio and video use dark backgrounds, so the back text turns white there; forum and
        // group keep the layout color on white.
        if (searchMode != SEARCH_MODE_FORUM && searchMode != SEARCH_MODE_GROUP) {
            back.setTextColor(getResources().getColor(R.color.white));
        }
        switch (searchMode) {
            case SEARCH_MODE_AUDIO: {
                background.setBackgroundColor(getResources().getColor(R.color.listen_color_darker));
                break;
            }
            case SEARCH_MODE_VIDEO: {
                background.setBackgroundColor(getResources().getColor(R.color.watch_color_darker));
                break;
            }
            case SEARCH_MODE_FORUM: {
                background.setBackgroundColor(getResources().getColor(R.color.white));
                break;
            }
            case SEARCH_MODE_GROUP: {
                background.setBackgroundColor(getResources().getColor(R.color.white));
                break;
            }
            default:
                break;
        }
        back.setOnClickListener(mOnClickListener);
        searchEditText = (EditText) findViewById(R.id.search_edit_text);
        // This hint stays only in group mode; updateEditTextHint below replaces it for audio,
        // video and forum.
        searchEditText.setHint(searchMode == SEARCH_MODE_GROUP ? "班名、班号" : "");
        searchEditText.setOnTouchListener(this);

        mAdapter = new SearchAdapter(searchMode, SearchActivity.this);
        // A restored keyword is written before the watcher is added, so restoring fills the field
        // without a new request; the passed results fill the list instead.
        if (!TextUtils.isEmpty(mKeyWord)) {
            searchEditText.setText(mKeyWord);
            int start = mKeyWord.length();
            searchEditText.setSelection(start);
            mAdapter.setKeyWord(mKeyWord);
            changeClearIconState();
        }
        searchEditText.addTextChangedListener(mTextWatcher);

        searchList = (ListView) findViewById(R.id.search_result_list);
        searchList.setDivider(null);
        searchList.setOnItemClickListener(mOnItemClickListener);
        searchList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Image loading pauses during a fling and resumes on any other scroll state.
                if (scrollState == SCROLL_STATE_FLING) {
                    ImageLoader.getInstance().pause();
                } else {
                    ImageLoader.getInstance().resume();
                }
                if (scrollState == SCROLL_STATE_IDLE) {
                    // When the last row is visible at rest and no page is in flight, the next page
                    // is requested with the field's current text.
                    if (searchList.getLastVisiblePosition() == searchList.getCount() - 1
                            && searchList != null && !mIsLoadingMore) {
                        loadMoreData(searchEditText.getText().toString());
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        mScannerEntrance = findViewById(R.id.scanner_container);
        mScannerEntrance.setOnClickListener(mOnClickListener);
        searchList.setAdapter(mAdapter);
        // Only audio and video launches carry restored results; the other modes ignore them.
        if (result != null && result.size() > 0) {
            JlglLog.logDebug(TAG, "searchResult size = %d", result.size());
            switch (searchMode) {
                case SEARCH_MODE_FUZZY:
                    break;
                case SEARCH_MODE_AUDIO: {
                    mScannerEntrance.setVisibility(View.GONE);
                    mAdapter.setAudios(result);
                    break;
                }
                case SEARCH_MODE_VIDEO: {
                    mAdapter.setVideos(result);
                    break;
                }
                case SEARCH_MODE_FORUM:
                    break;
                case SEARCH_MODE_GROUP:
                    break;
                default:
                    break;
            }
            mAdapter.notifyDataSetChanged();
            // Posted so the position is applied after the list has laid out the new adapter data.
            searchList.post(new Runnable() {
                @Override
                public void run() {
                    searchList.setSelection(searchFirstPos);
                }
            });
        } else {
            // Without restored results, the scanner entrance shows only for an audio search with
            // no keyword.
            int visibility = searchMode == SEARCH_MODE_AUDIO && TextUtils.isEmpty(mKeyWord) ? View.VISIBLE : View.GONE;
            mScannerEntrance.setVisibility(visibility);
        }
        // The empty view is looked up last; the text watcher is already attached, but it only
        // fires on later edits, which use this view.
        mEmptyView = findViewById(R.id.empty);
        mEmptyIcon = (ImageView) mEmptyView.findViewById(R.id.empty_icon);
        mTips1 = (TextView) mEmptyView.findViewById(R.id.tips_1);
        if (searchMode == SEARCH_MODE_FORUM || searchMode == SEARCH_MODE_GROUP) {
            mTips1.setTextColor(getResources().getColor(R.color.color_default_dark_gray));
        }
        updateEditTextHint(searchMode);
    }

    /**
     * The search icon always stays on the left; the clear icon appears on the right only while
     * mKeyWord is non-empty.
     */
    private void changeClearIconState() {
        if(searchEditText != null){
            boolean hasKeyWord = !TextUtils.isEmpty(mKeyWord);
            searchEditText.setCompoundDrawables(searchDr, null, hasKeyWord ? cleanDr : null, null);
        }
    }

    /**
     * Pages only when something is listed. The cursor is the last item's _id: with 20 items, item
     * 19's _id is sent.
     */
    private void loadMoreData(String keyword) {
        JlglLog.logVerbose(TAG, "loadMoreData");
        int count = mAdapter.getCount();
        if (count > 0) {
            String  fuzzy_docId = null;
            switch (searchMode) {
                case SEARCH_MODE_FUZZY:
                    break;
                case SEARCH_MODE_AUDIO:
                    fuzzy_docId = ((SingleAudioData) mAdapter.getItem(count - 1))._id;
                    break;
                case SEARCH_MODE_VIDEO:
                    fuzzy_docId = ((SingleVideoData) mAdapter.getItem(count - 1))._id;
                    break;
                case SEARCH_MODE_FORUM:
                    fuzzy_docId = ((ForumSets.SingleForum) mAdapter.getItem(count - 1))._id;
                    break;
                case SEARCH_MODE_GROUP:
                    fuzzy_docId = ((GroupInfoTemplate.GroupData) mAdapter.getItem(count -1))._id;
                    break;
                default:
                    break;
            }
            if (fuzzy_docId != null) {
                // With an empty field, the list is cleared and the empty view is shown instead of
                // sending a request.
                if (TextUtils.isEmpty(keyword)) {
                    mAdapter.clear();
                    mAdapter.notifyDataSetChanged();
                    mEmptyView.setVisibility(View.VISIBLE);
                    mScannerEntrance.setVisibility(View.GONE);
                } else {
                    // The flag is set before the request, so doSearch attaches loadMoreSub and
                    // refresh results are blocked until this page ends.
                    mIsLoadingMore = true;
                    requestLoadMore(keyword, searchMode, fuzzy_docId);
                }
            }
        }
    }

    /**
     * Group mode has no case here, so it keeps the hint set in onCreate.
     */
    private void updateEditTextHint(int mode) {
        switch (mode) {
            case SEARCH_MODE_AUDIO: {
                searchEditText.setHint(R.string.audio_search_hint);
                break;
            }
            case SEARCH_MODE_VIDEO: {
                searchEditText.setHint(R.string.video_search_hint);
                break;
            }
            case SEARCH_MODE_FORUM: {
                searchEditText.setHint(R.string.forum_search_hint);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Back goes through cancelWithData, so the caller still gets the keyword, position and
     * results.
     */
    @Override
    public void onBackPressed() {
        cancelWithData();
    }

    /**
     * Hides the keyboard and unregisters the receiver before finishing. The exit animation follows
     * the mode: audio and video slide out to the top, and the other modes slide out to the right.
     */
    private void pressBack() {
        hideSoftInput();
        try {
            unregisterReceiver(mJoinActionReceiver);
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
        finish();
        switch (searchMode) {
            case SEARCH_MODE_AUDIO: {
                searchEditText.setHint(R.string.audio_search_hint);
                overridePendingTransition(R.anim.no_anim, R.anim.slide_out_to_top);
                break;
            }
            case SEARCH_MODE_VIDEO: {
                searchEditText.setHint(R.string.video_search_hint);
                overridePendingTransition(R.anim.no_anim, R.anim.slide_out_to_top);
                break;
            }
            case SEARCH_MODE_FORUM: {
                searchEditText.setHint(R.string.forum_search_hint);
                overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
                break;
            }
            default:
              overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
              break;
        }
    }

    /**
     * Even a cancel carries the decoded keyword, first visible position and, for audio and video,
     * the list, so the caller can restore the search later. With an empty keyword the intent has
     * no extras.
     */
    private void cancelWithData() {
        Intent intent = new Intent();
        if (!TextUtils.isEmpty(mKeyWord)) {
            intent.putExtra(KEY_KEY_WORD, StringUtils.urlDecode(mKeyWord));
            intent.putExtra(KEY_FIRST_POSITION, searchList.getFirstVisiblePosition());
            switch (searchMode){
                case SEARCH_MODE_FUZZY:
                    break;
                case SEARCH_MODE_AUDIO:
                    intent.putParcelableArrayListExtra(KEY_SEARCH_DATA, mAdapter.getAudios());
                    break;
                case SEARCH_MODE_VIDEO:
                    intent.putParcelableArrayListExtra(KEY_SEARCH_DATA, mAdapter.getVideos());
                    break;
                case SEARCH_MODE_FORUM:
                    break;
                case SEARCH_MODE_GROUP:
                    break;
            }
        }
        setResult(Activity.RESULT_CANCELED, intent);
        pressBack();
    }

    /**
     * The clear icon is hit when the touch lies within its width plus 20 pixels of the field's
     * right edge. With a right edge of 1000 and an icon 48 wide, that is any x of 932 or more.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.search_edit_text:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Drawable drawable = searchEditText.getCompoundDrawables()[2];
                    if (drawable == null)
                        return false;
                    if (event.getRawX() >= searchEditText.getRight() - (drawable.getBounds().width() + 20)) {
                        // Emptying the field fires the text watcher, which resets the list and
                        // hides the clear icon. Returning true consumes the touch, so the field
                        // does not handle it.
                        searchEditText.setText("");
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        // Touches outside the icon return false, so the edit text still moves the cursor and opens
        // the keyboard.
        return false;
    }
}
