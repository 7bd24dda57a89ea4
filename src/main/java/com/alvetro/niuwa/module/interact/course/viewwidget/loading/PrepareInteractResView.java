/*
 * A RelativeLayout that gets an interactive lesson's resource package ready and then opens the
 * lesson screen. It checks the zip, the success.txt marker and the unpacked files, then opens the
 * lesson, unzips the zip or downloads it again. The files live under
 * InteractLessonPresenter.PATH_PREFIX, named by mSaveDir. Download progress arrives as
 * DownloadService broadcasts through a DownloadReceiver, and unzip progress through the
 * UnzipFileInterface callbacks. Both go through ProgressHandler to the progress widget that
 * matches the current style. initData and setData must be called before startDownload, because
 * every path, task id and mirror choice depends on mSaveDir and mDownloadUrls.
 */
package com.alvetro.niuwa.module.interact.course.viewwidget.loading;

import android.Manifest;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.sahasbhop.apngview.ApngDrawable;
import com.github.sahasbhop.apngview.ApngImageLoader;
import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.DensityUtils;
import com.alvetro.niuwa.common.util.FileUtils;
import com.alvetro.niuwa.common.util.IoUtils;
import com.alvetro.niuwa.common.util.MultiProcessPrefsUtils;
import com.alvetro.niuwa.common.util.NetworkUtil;
import com.alvetro.niuwa.common.util.misc.NumberFormatter;
import com.alvetro.niuwa.common.util.StringUtils;
import com.alvetro.niuwa.common.util.xutils.CollectionUtils;
import com.alvetro.niuwa.common.widget.NoWifiDialog;
import com.alvetro.niuwa.common.widget.RoundProgressBar;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.analytics.EventUtils;
import com.alvetro.niuwa.module.interact.course.CheckPermissionListener;
import com.alvetro.niuwa.module.interact.course.InteractLessonActivity;
import com.alvetro.niuwa.module.interact.course.presenter.InteractLessonPresenter;
import com.alvetro.niuwa.module.mainentrance.MainActivity;
import com.alvetro.niuwa.module.mcphonics.detail.Model.McPcSubTaskTicket;
import com.alvetro.niuwa.receivers.DownloadReceiver;
import com.alvetro.niuwa.services.DownloadService;
import com.alvetro.niuwa.services.SystemMsgService;
import com.alvetro.niuwa.services.UnzipTaskManager;
import com.liulishuo.magicprogresswidget.MagicProgressBar;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own listener for the mobile-network dialog, the download broadcasts and the unzip
 * manager, so each of those reports straight back into this view.
 */
public class PrepareInteractResView extends RelativeLayout implements NoWifiDialog.NetWorkNotifyListener,IPreStepView,UnzipFileInterface,DownloadReceiver.DownloadTaskListener {

    public static final String TAG = PrepareInteractResView.class.getSimpleName();
    /**
     * Sub course id passed into the lesson intent by doOnUnzipResSuccess.
     */
    private String mSubCouseId;
    /**
     * 最大下载次数 (有多个下载地址的情况下)
     */
    public static final int MAX_RETRY_DOWOLOAD_COUNT=3;
    /**
     * Same TextView as mTipTxt; initView assigns both from R.id.tips.
     */
    private TextView mTipsView;
    private ImageView mThumb;
    private DownloadReceiver mDownloadReceiver;
    /**
     * True while mDownloadReceiver is registered; it stops registering twice on reattach and
     * guards unregistering.
     */
    public boolean hasRegister;

    /**
     * Relative name under PATH_PREFIX. It is used as the unzip directory, as the zip name with
     * ".zip" added, and as the task id that download and unzip callbacks must match.
     */
    protected String mSaveDir;
    private String mCourseId;
    private CircularProgressBar mCircleProgressBar;
    protected String mCurrentDownloadUrl;
    /**
     * Index of the next mirror to try; getCurrentDownloadUrlIndex reads it and moves it forward.
     */
    private int mDownloadUrlIndex;
    public int  defaultProgressColor=Color.WHITE;
    public int  defaultBgProgressColor=0x4dffffff;
    private int  mProgressColor;
    private int  mBgProgressColor;
    protected TextView  mTipTxt;
    protected List<String> mDownloadUrls=new ArrayList<>();
    /**
     * MD5 of each download URL, built by md5DownloadUrls. The first line of success.txt is
     * compared against these to tell whether the unpacked files came from a current URL.
     */
    private List<String> mDownloadUrlWithMd5=new ArrayList<>();
    private int mCornerRadius;
    private RoundProgressBar mRoundProgressBar;
    private LinearLayout mContentContainer;
    private int mType;
    private NoWifiDialog mNetWorkNotifyDialog;
    private static final int MSG_UPDATE_PROGRESS = 0x1001;
    private static final int MSG_REFRESH_UNZIP_PROGRESS = 0x1002;
    private ProgressHandler mPHandler;
    private Context mContext;
    public static final int DEFAULT_DOWNLOAD_STYLE=1000;
    public static final int GAME_RES_DOWNLOAD_STYLE=1001;
    public static final int GUAVATAR_RES_DOWNLOAD_STYLE=1002;
    public static final int NATIVE_GAME_RES_DOWNLOAD_STYLE=1003;
    public static final int PICBOOK_RES_DOWNLOAD_STYLE=1004;
    public static final int SUPER_RES_DOWNLOAD_STYLE=1005; //超级课程

    /**
     * Read from the interactStyle attribute before the layout is inflated; updateStyle can change
     * it later without inflating again.
     */
    private int mStyle=DEFAULT_DOWNLOAD_STYLE;
    private View mDownloadUIContainer;
    /**
     * Set true once resources are ready, by both the already-on-disk path and onUnZipSuccess.
     */
    public  boolean mHasFinishUnZipFile;
    /**
     * Performs the actual download, unzip, cancel and record-permission check for this view.
     */
    protected PrepareInteractResViewCtrlr mPrepareInteractResViewCtrlr;
    private String mActionScriptId;
    private View mGameDownloadContainer;
    private MagicProgressBar mGameProgressBar;
    private TextView mTextDesc;
    private ImageView mPlayBtn;
    private int mRootLayoutId;
    private String mUnit;
    protected String mGameType;
    private ImageView mIcon;
    public  McPcSubTaskTicket mcPcSubTaskTicket;
    /**
     * Host hooks; cleared in onDetachedFromWindow, so every later use is null-guarded and
     * checkCanDo turns false.
     */
    protected CallBack mCallBack;

    public PrepareInteractResView(Context context) {
        this(context,null);
    }

    public PrepareInteractResView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }


    /**
     * Attributes must be read before initView, because getRootLayout picks the layout from mStyle.
     * process then registers the download receiver right away, even before the view is attached.
     */
    public PrepareInteractResView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext=context;
        TypedArray typedArray=context.obtainStyledAttributes(attrs, R.styleable.PrepareInteractResView);
        mProgressColor=typedArray.getColor(R.styleable.PrepareInteractResView_interactTint, defaultProgressColor);
        mBgProgressColor=typedArray.getColor(R.styleable.PrepareInteractResView_interactProgressBg, defaultBgProgressColor);
        // A missing interactCorner attribute gives a radius of 20 pixels, not dp.
        mCornerRadius=typedArray.getDimensionPixelSize(R.styleable.PrepareInteractResView_interactCorner,20);
        mStyle=typedArray.getInt(R.styleable.PrepareInteractResView_interactStyle,DEFAULT_DOWNLOAD_STYLE);
        typedArray.recycle();
        initView();
        process();
    }

    public void setMcPcSubTaskTicket(McPcSubTaskTicket mcPcSubTaskTicket) {
        this.mcPcSubTaskTicket = mcPcSubTaskTicket;
    }

    /**
     * For mobile data, the download goes on only through the dialog's onConfirm; onCancel instead
     * re-enables the host container.
     */
    public  void startDownloadWithNotify(){
        // Wi-Fi, mobile and no network are the types handled. Any other value does nothing.
        int networkType = NetworkUtil.getNetworkType(getContext());
        if (networkType == NetworkUtil.NETWORK_WIFI) {
            // wifi
            realDownload();
        } else if (networkType == NetworkUtil.NETWORK_MOBILE) {
            //非wifi下，弹出提示
            getNetWorkNotifyDialog().show();
        } else if (networkType == NetworkUtil.NETWORK_NONE) {
            //无网络开始提示
            if (mCallBack!=null)
                mCallBack.enableInnerContainer();
            SystemMsgService.showMessage("网络不给力,请稍后重试");
        }
    }

    /**
     * Lazily builds one dialog and reuses it. This view is its callback, so the user's choice
     * comes back to onConfirm or onCancel.
     */
    public NoWifiDialog getNetWorkNotifyDialog() {
        if (mNetWorkNotifyDialog==null){
            mNetWorkNotifyDialog=new NoWifiDialog(getContext());
            mNetWorkNotifyDialog.setCallback(this);
        }
        return mNetWorkNotifyDialog;
    }

    /**
     * Chooses a path from what is on disk. With no zip, a success.txt marker plus all listed
     * package files means the lesson opens; otherwise the directory is cleared and downloaded
     * again. With a zip whose marker's first line matches a URL hash, the package files decide
     * between opening and downloading again. A zip with a non-matching marker is downloaded again.
     * A zip without any marker is unzipped.
     */
    public void startDownload(){
        if (CollectionUtils.isEmpty(mDownloadUrls))
            return;

        // Each call moves the mirror index forward. With two URLs, successive calls (including
        // retries from onDownloadTaskError) use index 0, 1, 0, 1.
        int downloadIndex=getCurrentDownloadUrlIndex();
        JlglLog.logInfo(TAG,"mDownloadUrlIndex-->"+downloadIndex);
        mCurrentDownloadUrl=mDownloadUrls.get(downloadIndex);
        if (!hasFinishedDownloadFile()){
            if (hasSuccessTextFile()&&checkDownloadPackageRes()){
                JlglLog.logInfo(TAG,"has file");
                doAfterFinishedUnzipDownloadRes();
            }else{
                // Clearing the half-filled directory first keeps stale files from satisfying
                // checkDownloadPackageRes after the next unzip.
                FileUtils.deleteDirectory(getSaveFileDir());
                downloadRes();
            }
        }else{
            //already download zip file
            if (hasCompletedFinishedZipFile()){
                if (checkDownloadPackageRes()){
                    JlglLog.logInfo(TAG,"has finish unzip...");
                    doAfterFinishedUnzipDownloadRes();
                }else{
                    //delete current dir
                    FileUtils.deleteDirectory(getSaveFileDir());
                    downloadRes();
                }
            }else{
                if (hasSuccessTextFile()){
                    JlglLog.logInfo(TAG,"下载地址改变,内容可能发生改变,重新下载");
                    // The marker exists but its hash matches none of the current URLs, so the
                    // content is treated as outdated and fetched again.
                    downloadRes();
                }else{
                    JlglLog.logInfo(TAG,"下载完成,进行解压");
                    // A zip without a marker is taken as fully downloaded, so it is unzipped
                    // instead of fetched again.
                    mPrepareInteractResViewCtrlr.unzip(mCurrentDownloadUrl,mSaveDir,getDownloadSaveFile().getAbsolutePath());
                }
            }
        }
    }

    public void setType(int type) {
        this.mType = type;
    }

    /**
     * Reads success.txt line by line and drops the first line, the one hasCompletedFinishedZipFile
     * compares with URL hashes. Every remaining line must appear among the names
     * FileUtils.listFileNames returns for the save directory and "package". For example, lines
     * "h", "a", "b" require both "a" and "b". A marker with only one line gives false. An
     * unreadable marker gives false. An empty marker leaves nothing to require, so containsAll
     * returns true.
     */
    public boolean checkDownloadPackageRes() {
        JlglLog.logInfo(TAG,"[checkDownloadPackageRes],start");
        List<String> listFileString= FileUtils.listFileNames(getSaveFileDir(),"package");
        JlglLog.logInfo(TAG,"[listFileString]");
        List<String> listSuccesFile=new ArrayList<>();
        BufferedReader bufferedReader=null;
        FileReader fileReader=null;
        try {
            fileReader = new FileReader(getSuccessTextFile());
            bufferedReader = new BufferedReader(fileReader);
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                listSuccesFile.add(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }finally {
            IoUtils.closeQuietly(fileReader);
            IoUtils.closeQuietly(bufferedReader);
        }
        if (!CollectionUtils.isEmpty(listSuccesFile)){
            listSuccesFile.remove(0);
            if (CollectionUtils.isEmpty(listSuccesFile))
                return  false;
        }
        JlglLog.logInfo(TAG,"[checkContain]");
        boolean listContain=listFileString.containsAll(listSuccesFile);
        JlglLog.logInfo(TAG,"[checkDownloadPackageRes],end");
        return listContain;
    }
    /**
     * Directory the zip is unpacked into; getDestFile returns this too.
     */
    protected File getSaveFileDir() {
        return new File(InteractLessonPresenter.PATH_PREFIX+ File.separator+mSaveDir);
    }

    /**
     * The "NONE_WIFI_NOTIFY_ENABLE" preference defaults to true. Once onCancel stores false, later
     * calls skip the network check and call realDownload directly.
     */
    public void downloadRes() {
        boolean showNoneWifiNotify = MultiProcessPrefsUtils.Companion.getInstance().getBoolean("NONE_WIFI_NOTIFY_ENABLE", true);
        JlglLog.logDebug(TAG, "PREFS_KEY_NONE_WIFI_NOTIFY_ENABLE=%s", showNoneWifiNotify);
        if (showNoneWifiNotify) {
            //wifi 动态检测弹出提示
            startDownloadWithNotify();
        } else {
            //直接点击下载resource
            realDownload();
        }
    }

    /**
     * Shows the style's progress widget first, then starts the download. Completion is reported
     * through onDownloadTaskComplete with an id equal to mSaveDir.
     */
    protected void realDownload() {
        showDownloadProgress();
        mPrepareInteractResViewCtrlr.downloadInteractLessonResources(mCurrentDownloadUrl, mSaveDir, InteractLessonPresenter.PATH_PREFIX);
    }

    /**
     * Marks the resources ready, then asks for RECORD_AUDIO at runtime. The lesson opens only if
     * permission is granted and the host fragment is still visible; a denial leaves the view as it
     * is.
     */
    protected void doAfterFinishedUnzipDownloadRes() {
        mHasFinishUnZipFile=true;
        if (getContext()==null)
            return;
        AndPermission.with(mContext).runtime().permission(Manifest.permission.RECORD_AUDIO).onGranted(new Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                if (mCallBack!=null && mCallBack.isInteractCourseFragmentVisible()){
                    doOnUnzipResSuccess(mSaveDir);
                }
            }
        }).onDenied(new Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {

            }
        }).start();
    }

    public boolean hasSuccessTextFile() {
        return getSuccessTextFile().exists();
    }

    /**
     * success.txt inside the save directory acts as the finished-unzip marker for startDownload.
     */
    protected File getSuccessTextFile() {
        return new File(InteractLessonPresenter.PATH_PREFIX+ File.separator+mSaveDir+ "/"+"success.txt");
    }

    /**
     * True only when the marker's first line equals, ignoring case, one of the URL hashes from
     * setData. If the marker is empty, the exception raised on the null line is caught and the
     * result is false.
     */
    public boolean hasCompletedFinishedZipFile() {
        File file=getSuccessTextFile();
        if (file.exists()) {
            FileReader fileReader = null;
            BufferedReader bufferedReader = null;
            try {
                fileReader = new FileReader(file);
                bufferedReader = new BufferedReader(fileReader);
                String line = bufferedReader.readLine();
                JlglLog.logInfo(TAG,"line-->"+line);
                for (String downUrlWidthmd5 : mDownloadUrlWithMd5) {
                    JlglLog.logInfo(TAG,"downUrlWidthmd5-->"+downUrlWidthmd5+",stringbuffer-->"+line.toString());
                    if (downUrlWidthmd5.equalsIgnoreCase(line.toString()))
                        return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                if (fileReader != null) {
                    try {
                        fileReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return false;
    }


    public boolean hasFinishedDownloadFile(){
        return getDownloadSaveFile().exists();
    }

    /**
     * The zip sits beside the directory, as PATH_PREFIX/mSaveDir.zip, and getSrcFile returns it
     * for unzipping.
     */
    protected File getDownloadSaveFile() {
        return new File(InteractLessonPresenter.PATH_PREFIX+ File.separator+mSaveDir+ ".zip");
    }

    // 当有多个下载地址的时候,轮循返回下载地址
    protected int getCurrentDownloadUrlIndex() {
        // Wraps to 0 once past the end, then returns the index and increments it. With three URLs
        // it returns 0, 1, 2, 0. An empty list would return 0, which startDownload avoids by
        // checking for emptiness first.
        if (mDownloadUrlIndex>=mDownloadUrls.size()){
            mDownloadUrlIndex=0;
        }
        return mDownloadUrlIndex++;
    }

    private void initView() {
        MainActivity.S_IS_SUB_COURSE_VISIBLE = true;
        // The handler is created on the thread building the view, so progress messages are handled
        // on that thread's looper.
        mPHandler = new ProgressHandler(this);
        mPrepareInteractResViewCtrlr=new PrepareInteractResViewCtrlr(mContext,this);
        // Layouts differ by style, so any widget below may be missing from the inflated view; the
        // later null checks depend on that.
        View root=inflate(getContext(),getRootLayout(),this);
        mContentContainer=(LinearLayout)root.findViewById(R.id.content_container);
        mDownloadUIContainer = root.findViewById(R.id.download_default_ui_container);
        mGameDownloadContainer = root.findViewById(R.id.game_download_container);
        mGameProgressBar = root.findViewById(R.id.magicProgress);
        mPlayBtn = root.findViewById(R.id.play_btn);
        mTextDesc = root.findViewById(R.id.text_desc);
        mCircleProgressBar=(CircularProgressBar)root.findViewById(R.id.circular_progressbar);
        if (mCircleProgressBar!=null){
            mCircleProgressBar.setColor(mProgressColor);
            mCircleProgressBar.setBackgroundColor(mBgProgressColor);
        }
        mRoundProgressBar=(RoundProgressBar) root.findViewById(R.id.round_progressbar);
        if (mRoundProgressBar!=null)
            mRoundProgressBar.setCornerRadius(mCornerRadius);
        mIcon = (ImageView) root.findViewById(R.id.icon_apng);
        mTipTxt=(TextView) root.findViewById(R.id.tips);
        mTipsView=mTipTxt;
        initGameLoadComp(root);
    }
    /**
     * Empty hook called at the end of initView with the inflated root, so subclasses can bind
     * extra widgets.
     */
    protected void initGameLoadComp(View root) {

    }
    /**
     * Runs only during construction. Game and picture-book styles fall through to the default
     * interactive layout.
     */
    protected int getRootLayout() {
        if (mStyle==GUAVATAR_RES_DOWNLOAD_STYLE){
            return R.layout.view_prepare_guavatar_res;
        }else if (mStyle==NATIVE_GAME_RES_DOWNLOAD_STYLE){
            return R.layout.view_prepare_natieve_game_res;
        }else if (isSuperDownloadStyle()){
			return R.layout.view_prepare_super_res;
		}
        return R.layout.view_prepare_interact_res;
    }

    /**
     * Shows either the default circular UI or the game container. For game-type styles it also
     * plays an APNG in mIcon chosen by style and type. For example, NATIVE_GAME or PICBOOK with
     * type 1 uses mantou.png, while an unknown type uses baozi_run.png. SUPER and unknown styles
     * take the last branch and show the default container.
     */
    public void updateStyle(int style, int type) {
        mStyle = style;
        if (style == DEFAULT_DOWNLOAD_STYLE) {
            mDownloadUIContainer.setVisibility(View.VISIBLE);
            mGameDownloadContainer.setVisibility(View.GONE);
        } else if (style == GAME_RES_DOWNLOAD_STYLE || style == GUAVATAR_RES_DOWNLOAD_STYLE
                || style == NATIVE_GAME_RES_DOWNLOAD_STYLE
                || style == PICBOOK_RES_DOWNLOAD_STYLE) {
            mDownloadUIContainer.setVisibility(View.GONE);
            mGameDownloadContainer.setVisibility(View.VISIBLE);
            String apngPath;
            if (style == GUAVATAR_RES_DOWNLOAD_STYLE) {
                apngPath = "assets://apng/gua_loading.png";
            } else if (style == NATIVE_GAME_RES_DOWNLOAD_STYLE || style == PICBOOK_RES_DOWNLOAD_STYLE) {
                switch (type) {
                    case 0:
                        apngPath = "assets://apng/baozi.png";
                        break;
                    case 1:
                        apngPath = "assets://apng/mantou.png";
                        break;
                    case 2:
                        apngPath = "assets://apng/bear.png";
                        break;
                    default:
                        // 默认显示包子跑的路
                        apngPath = "assets://apng/baozi_run.png";
                }
            } else {
                apngPath = "assets://apng/loader_baozi.png";
            }
            ApngImageLoader.getInstance().displayApng(apngPath, mIcon, new ApngImageLoader.ApngConfig(Integer.MAX_VALUE, true, false));
        } else {
            mDownloadUIContainer.setVisibility(View.VISIBLE);
            mGameDownloadContainer.setVisibility(View.GONE);
        }
    }

    public boolean isDefaultDownloadStyle() {
        return mStyle == DEFAULT_DOWNLOAD_STYLE;
    }
    public boolean isSuperDownloadStyle() {
        return mStyle == SUPER_RES_DOWNLOAD_STYLE;
    }
    /**
     * These four styles use the bar progress widget, mGameProgressBar.
     */
    public boolean isGameStyle() {
        return mStyle == GAME_RES_DOWNLOAD_STYLE || mStyle == GUAVATAR_RES_DOWNLOAD_STYLE
                || mStyle == NATIVE_GAME_RES_DOWNLOAD_STYLE
                || mStyle == PICBOOK_RES_DOWNLOAD_STYLE;
    }

    /**
     * Unzip events are not registered here; initData registers this view with UnzipTaskManager
     * under mSaveDir.
     */
    public void process() {
        registerDownloadReceiver();
        registerUnzipFileReceiver();
    }

    private void registerUnzipFileReceiver() {


    }

    /**
     * The receiver listens for DownloadService.SERVICE_ACTION broadcasts and calls this view's
     * DownloadTaskListener methods, for every task, not just this one.
     */
    private void registerDownloadReceiver() {
        mDownloadReceiver=new DownloadReceiver(this);

        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction(DownloadService.SERVICE_ACTION);
        getContext().registerReceiver(mDownloadReceiver, intentFilter);

        hasRegister=true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // onDetachedFromWindow unregisters the receiver, so it is registered again when the view
        // returns to a window.
        if (!hasRegister)
            registerDownloadReceiver();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pending progress messages are dropped and the callback cleared before unregistering, so
        // a late broadcast cannot open the lesson for a detached view.
        JlglLog.logDebug(TAG, "onDetachedFromWindow");
        super.onDetachedFromWindow();
        if (mPHandler!=null)
            mPHandler.removeCallbacksAndMessages(null);
        if (mCallBack!=null)
            mCallBack=null;
        unRegisterReceiver();
    }

    @Override
    public void updateProgress(int progress){
        JlglLog.logInfo(TAG,"updateProgress,progress-->"+progress);
        if (mCircleProgressBar!=null && isDefaultDownloadStyle()){
            mCircleProgressBar.setProgress(progress);
        }
        if (mRoundProgressBar!=null && isSuperDownloadStyle()){
            mRoundProgressBar.setProgress(progress);
        }
        if (mGameProgressBar != null && isGameStyle()) {
            setPercent(NumberFormatter.safeRatio(progress, 100f));
        }
    }

    @Override
    public void updateText(String text){
        if (mTipsView!=null){
            mTipsView.setText(text);
        }
    }

    @Override
    public String getSaveDir() {
        return mSaveDir;
    }




    @Override
    public void onDownloadTaskAdded(String id,String URL, int download_type) {
        JlglLog.logInfo(TAG,"onDownloadTaskAdded URL-->"+URL);
    }

    @Override
    public void onDownloadTaskComplete(String id,String URL, String file_path, int download_type,String extra) {
        JlglLog.logInfo(TAG,"onDownloadTaskComplete URL-->"+URL+",id-->"+id);
        if (!TextUtils.isEmpty(id) && id.equals(mSaveDir)) {
            updateNotifyText(getResources().getString(R.string.unzip_course_notify));
            mPrepareInteractResViewCtrlr.unzip(URL, id, file_path);
            mPrepareInteractResViewCtrlr.setEnableDownloadRes(true);
        }
    }

    @Override
    public void onDownloadTaskProgress(String id,String URL, int download_type, long progress) {
        ProgressMessage progressMessage = new ProgressMessage(id, URL, progress);
        Message message = mPHandler.obtainMessage(MSG_UPDATE_PROGRESS);
        message.obj = progressMessage;
        if (!mPHandler.hasMessages(MSG_UPDATE_PROGRESS)) {
            message.sendToTarget();
        }
        JlglLog.logInfo(TAG,"onDownloadTaskProgress progress-->"+progress+",id-->"+id+"url-->"+URL+",mSaveDir-->"+mSaveDir);
    }

    /**
     * Counts error retries across all mirrors; compared with MAX_RETRY_DOWOLOAD_COUNT times the
     * number of URLs.
     */
    private int mRetryCount;

    /**
     * If the host fragment is visible but the course is unpaid, this task's bar is reset to 0 and
     * nothing else happens. Otherwise download progress fills only the first half of the bar, and
     * unzip progress continues from 50.
     */
    private void downloadProgress(String id, String url, long progress) {
        JlglLog.logInfo(TAG, "downloadProgress progress: %s, id: %s,url: %s,mSaveDir: %s", progress, id, url, mSaveDir);
        if (mCallBack != null && mCallBack.isInteractCourseFragmentVisible() && !mCallBack.hasCoursePay()) {
            if (mSaveDir.equals(id) ){
                updateProgress(0);
            }
            return;
        }
        if(TextUtils.isEmpty(url)){
            return;
        }
        if (TextUtils.isEmpty(mSaveDir)) {
            return;
        }


        if (mSaveDir.equals(id)){
            JlglLog.logInfo(TAG, "equals true,mSaveDir:%s,id:%s", mSaveDir, id);
            // Integer arithmetic, so this is progress / 2: 80 shows as 40, and 99 shows as 49.
            long showProgres = 2 * progress / 4;
            showDownloadProgress();
            showTextDownloading();
            updateProgress((int) showProgres);
        }
    }

    @Override
    public void onDownloadTaskError(String id,String URL, int download_type, int errorCode,String msg) {
        JlglLog.logInfo(TAG,"[onDownloadTaskError] retryCount:%s,id:%s,URL:%s,download_type:%s,errorCode:%s",
                mRetryCount,id,URL,download_type,errorCode);

        reportDownloadAmplitude(false);

        // The partial zip is removed; otherwise the next startDownload would see it through
        // hasFinishedDownloadFile and try to unzip it.
        if (hasFinishedDownloadFile()){
            FileUtils.deleteFile(getDownloadSaveFile().getAbsolutePath());
        }

        // Code 3 is reported to the user as insufficient storage and ends the sub course; code 1
        // is reported as poor network and only re-enables the host container.
        if (errorCode==3){
            Toast.makeText(getContext(),"下载失败，手机空间不足!",Toast.LENGTH_SHORT).show();
            updateProgress(0);
            if (mCallBack!=null)
                mCallBack.exitCurrentSubCourse();
            reportDownloadFail();
            return;
        }
        if (errorCode==1){
            Toast.makeText(getContext(),"网络不给力,请稍后重试",Toast.LENGTH_SHORT).show();
            updateProgress(0);
            if (mCallBack!=null)
                mCallBack.enableInnerContainer();
            reportDownloadFail();
            return;
        }

        // Other errors retry through startDownload, which moves to the next mirror. With two URLs
        // the limit is 6: errors one to six retry, and the seventh shows the toast and exits.
        if (!CollectionUtils.isEmpty(mDownloadUrls)){
            if ( mRetryCount< MAX_RETRY_DOWOLOAD_COUNT*(mDownloadUrls.size())){
                JlglLog.logInfo(TAG,"mRetryCount-->"+mRetryCount);
                startDownload();
            }else{
                Toast.makeText(getContext(),"您的网络不太稳定，请稍后重试！",Toast.LENGTH_SHORT).show();
                updateProgress(0);
                if (mCallBack!=null)
                    mCallBack.exitCurrentSubCourse();
                reportDownloadFail();
            }
            mRetryCount++;
        }
    }

    /**
     * Sends a "Download Fail" event with Type "lesson"; called only for errors that end the
     * attempt.
     */
    protected void reportDownloadFail() {
        Map<String,Object> map=new HashMap<>();
        map.put("Type","lesson");
        AmplitudeTracker.getInstance().logEventWithProperties("Download Fail", map);
    }

    @Override
    public void onDownloadTaskStop(String id,String URL, int download_type) {
        JlglLog.logInfo(TAG,"onDownloadTaskStop URL-->"+URL);
    }
    /**
     * Unregisters only while registered; any exception from unregisterReceiver is logged instead
     * of thrown.
     */
    public void unRegisterReceiver() {
        try {
            if (mDownloadReceiver!=null&&hasRegister){
                getContext().unregisterReceiver(mDownloadReceiver);
                hasRegister=false;
            }
        } catch (Exception e) {
            JlglLog.logError(TAG, "unRegisterReceiver:" +e.toString());
        }
    }
    public void updateNotifyText(String text) {
        if(mTipsView!=null)
            mTipsView.setText(text);
    }

    @Override
    public void onUnZipSuccess(String saveDir) {

        reportDownloadAmplitude(true);

        mHasFinishUnZipFile=true;
        lastProgress=50;
        JlglLog.logInfo(TAG,"onUnZipSuccess,taskId:%s,lastProgress:%s",saveDir,lastProgress);
        reportLessonDownloadSuccess();
        updateProgress(0);
        hideDownloadProgress();
        showTextDefault();
        if (checkCanDo() && mSaveDir.equals(saveDir)){
            doOnUnzipResSuccess(saveDir);
        }
    }

    /**
     * SUPER and SC tickets get their sub id passed through EventUtils.addSubSuffix. Unit and Type
     * are null until initData and updateGameType supply them.
     */
    public void reportDownloadAmplitude(boolean result) {
        Map<String,Object> map=new HashMap<>();
        if (mcPcSubTaskTicket != null && mcPcSubTaskTicket.getSub()!=null){
            if ("SUPER".equals(mcPcSubTaskTicket.type) || "SC".equals(mcPcSubTaskTicket.type))
                map.put("ID", EventUtils.addSubSuffix(mcPcSubTaskTicket.getSub()._id));
            else
                map.put("ID", mcPcSubTaskTicket.getSub()._id);
        }
        map.put("Unit", mUnit);
        map.put("Type", mGameType);
        if (mcPcSubTaskTicket != null && mcPcSubTaskTicket.getSub()!=null){
            JlglLog.logInfo(TAG,"[reportDownloadAmplitude],mGameType:%s,subId:%s",mGameType,mcPcSubTaskTicket.getSub()._id);
        }
        if (result){
            map.put("Result", "Success");
        }else{
            map.put("Result", "Fail");
        }
        AmplitudeTracker.getInstance().logEventWithProperties("Download Result", map);
    }

    public void updateGameType(String type) {
        mGameType=type;
        JlglLog.logInfo(TAG,"[updateGameType],mGameType:%s",mGameType);
    }

    /**
     * All must hold: a context, a callback (gone after detach), a visible host fragment, not
     * stopped, and a paid course.
     */
    public boolean checkCanDo(){
        return getContext() != null && mCallBack != null && mCallBack.isInteractCourseFragmentVisible() && !mCallBack.hasStop() && mCallBack.hasCoursePay();
    }

    /**
     * Builds the lesson intent from values given by initData, setActionScriptId, setType and
     * setMcPcSubTaskTicket; subclasses may override it to open something else.
     */
    protected  void doOnUnzipResSuccess(String saveDir){
        getContext().startActivity(InteractLessonActivity.makeIntentForWholeLesson(getContext(), saveDir, mCourseId,mSubCouseId,mActionScriptId, mType, mcPcSubTaskTicket));
    }

    public void reportLessonDownloadSuccess() {
        Map<String,Object> map=new HashMap<>();
        map.put("ID",mCourseId);
        AmplitudeTracker.getInstance().logEventWithProperties("Lesson Download Success", map);
    }

    @Override
    public void onUnZipFail() {
        reportDownloadAmplitude(false);
        lastProgress = 50;
        JlglLog.logInfo(TAG, "onUnZipFail,lastProgress:%s", lastProgress);
    }

    public void cancelDownloadRes() {
        mPrepareInteractResViewCtrlr.cancelDownload();
    }

    public void checkPermisson(CheckPermissionListener checkPermissionListener) {
        mPrepareInteractResViewCtrlr.checkRecordPermission(checkPermissionListener);
    }

    @Override
    public void refreshUnZipFileProgress(String url, int progress, String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        if (mCircleProgressBar != null && isDefaultDownloadStyle() || mGameProgressBar != null && isGameStyle()
                || mRoundProgressBar != null && isSuperDownloadStyle()) {
            sendRefreshUnzipPregress(url, progress, id);
        }
    }

    /**
     * Last unzip progress posted to the handler, starting at 50 where the halved download progress
     * ends.
     */
    private int lastProgress=50;
    protected void sendRefreshUnzipPregress(String url, int progress,String id) {
        // Posts only on a rise of at least 1. With lastProgress 50, a value of 50 is skipped,
        // while 51 is posted and becomes the new threshold; values that go down are never posted.
        if(progress- lastProgress >=1){
            ProgressMessage progressMessage=new ProgressMessage(id, url, progress);
            Message message = mPHandler.obtainMessage(MSG_REFRESH_UNZIP_PROGRESS);
            message.obj = progressMessage;
            message.sendToTarget();
            lastProgress=progress;
        }
    }

    public void setProgressFillColor(int fillColor) {
        if (mGameProgressBar != null)
            mGameProgressBar.setFillColor(fillColor);
    }

    public void setProgressBgColor(int bgcColor) {
        if (mGameProgressBar != null)
            mGameProgressBar.setBackgroundColor(bgcColor);
    }

    public boolean isFinish() {
        return false;
    }

    /**
     * Carries task id, URL and progress from the listener callbacks to ProgressHandler.
     */
    static class ProgressMessage {
        public String taskId;
        public  String url;
        public long progress;

        public ProgressMessage(String taskId, String url, long progress) {
            this.taskId = taskId;
            this.url = url;
            this.progress = progress;
        }
    }
    /**
     * Holds the view weakly so queued messages do not keep a detached view alive; messages for a
     * collected view are dropped.
     */
    static class ProgressHandler extends Handler {

        WeakReference<PrepareInteractResView> viewRef;

        public ProgressHandler(PrepareInteractResView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            if (viewRef == null || viewRef.get() == null) {
                return;
            }
            switch (msg.what) {
                case MSG_UPDATE_PROGRESS:
                    ProgressMessage progressMessage = (ProgressMessage) msg.obj;
                    viewRef.get().downloadProgress(progressMessage.taskId, progressMessage.url, progressMessage.progress);
                    JlglLog.logInfo(TAG, "handleMessage progress-->" + progressMessage.progress + ",id-->" + progressMessage.taskId + "url-->" + progressMessage.url);
                    break;
                // Applies the same unpaid-course reset as downloadProgress, then shows the raw
                // unzip value (not halved) on the widget for the current style, for the matching
                // task only.
                case MSG_REFRESH_UNZIP_PROGRESS:
                    ProgressMessage objmsgUnzip = (ProgressMessage) msg.obj;
                    if (viewRef.get().mCallBack != null && viewRef.get().mCallBack.isInteractCourseFragmentVisible() && !viewRef.get().mCallBack.hasCoursePay()) {

                        JlglLog.logInfo(TAG, "mSaveDir:%s,obj.id: %s", viewRef.get().mSaveDir, objmsgUnzip.taskId);
                        if (viewRef.get().mSaveDir.equals(objmsgUnzip.taskId)) {
                            viewRef.get().updateProgress(0);
                        }
                        return;
                    }
                    if (viewRef.get().mSaveDir.equals(objmsgUnzip.taskId)) {
                        viewRef.get().showDownloadProgress();
                        viewRef.get().showTextDownloading();
                        if (viewRef.get().isDefaultDownloadStyle()) {
                            viewRef.get().mCircleProgressBar.setProgress(objmsgUnzip.progress);
                        }
                        if (viewRef.get().isSuperDownloadStyle() && viewRef.get().mRoundProgressBar != null) {
                            viewRef.get().mRoundProgressBar.setProgress((int) (objmsgUnzip.progress));
                        }
                        if (viewRef.get().isGameStyle()) {
                            float percent = NumberFormatter.safeRatio(objmsgUnzip.progress, 100f);
                            JlglLog.logInfo(TAG, "updateProgress,refreshUnzipProgress,percent:%s:", percent);
                            viewRef.get().setPercent(percent);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Unzip source and destination for UnzipFileInterface: the zip from getDownloadSaveFile goes
     * into the directory from getSaveFileDir.
     */
    @Override
    public File getDestFile() {
        return getSaveFileDir();
    }

    @Override
    public File getSrcFile() {
        return getDownloadSaveFile();
    }

    @Override
    public String getPrefix() {
        return InteractLessonPresenter.PATH_PREFIX;
    }

    public void setCallBack(CallBack callBack) {
        mCallBack = callBack;
    }

    /**
     * Keeps the given list itself and appends the MD5 of each URL to mDownloadUrlWithMd5, which
     * hasCompletedFinishedZipFile uses.
     */
    public void setData(ArrayList<String> downloadUrls) {
        mDownloadUrls = downloadUrls;
        md5DownloadUrls();
    }

    private void md5DownloadUrls() {
        if (!CollectionUtils.isEmpty(mDownloadUrls)) {
            for (String downloadUrl:mDownloadUrls){
                String md5Url= StringUtils.md5(downloadUrl);
                JlglLog.logInfo(TAG,"setDat,downloadUrl-->"+downloadUrl+" ,md5downloadurl-->"+md5Url);
                mDownloadUrlWithMd5.add(md5Url);
            }
        }
    }

    @Override
    public void onConfirm() {
        MultiProcessPrefsUtils.Companion.getInstance().putBoolean("NONE_WIFI_NOTIFY_ENABLE", true);
        realDownload();
    }

    @Override
    public void onCancel() {
        // 点击取消,弹层的不在弹出
        MultiProcessPrefsUtils.Companion.getInstance().putBoolean("NONE_WIFI_NOTIFY_ENABLE", false);
        Toast.makeText(getContext(), "取消下载", Toast.LENGTH_SHORT).show();
        // After cancel the host container is re-enabled; later downloadRes calls go straight to
        // realDownload because the stored preference is now false.
        if (mCallBack!=null)
            mCallBack.enableInnerContainer();
    }

    public void setActionScriptId(String actionScriptId) {
        mActionScriptId = actionScriptId;
    }

    /**
     * Must run before startDownload and before any unzip begins. The unzip manager finds this
     * listener by mSaveDir, and every file path and callback filter uses it.
     */
    public void initData(String courseId, String subCouseId, String saveDir, String unit) {
        mCourseId = courseId;
        mSubCouseId = subCouseId;
        mUnit = unit;
        mSaveDir = saveDir;
        JlglLog.logInfo(TAG, "[initData],mSaveDir:%s", mSaveDir);
        UnzipTaskManager.getInstance().setUnzipListener(mSaveDir, PrepareInteractResView.this);
    }

    /**
     * Shows the buy icon and "unpurchased" text and hides the progress widget.
     */
    public void updateUIToUnPayView() {
        if (mPlayBtn != null) {
            mPlayBtn.setImageResource(R.drawable.card_icon_buy);
        }
        showTextUnDownload();
        hideDownloadProgress();
    }

    public void updateUIOnlyShowProgress() {
        if (mTextDesc != null) {
            mTextDesc.setVisibility(View.GONE);
        }
        hideDownloadProgress();
    }

    /**
     * Sets both views to 70dp by 70dp, centered, through the LayoutParams object that getParams
     * shares between them.
     */
    public void resizeDownloadViewSize() {
        if (mContentContainer!=null)
            mContentContainer.setLayoutParams(getParams(70, 70));
        if(mCircleProgressBar!=null)
            mCircleProgressBar.setLayoutParams(getParams(70, 70));
    }

    private RelativeLayout.LayoutParams params;
    public RelativeLayout.LayoutParams getParams(int width, int height) {
        // One LayoutParams instance is created and then changed on every call, so both views in
        // resizeDownloadViewSize share the same object. Sizes are in dp and converted to pixels.
        if (params == null) {
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        }
        params.width = DensityUtils.dp2px(width);
        params.height = DensityUtils.dp2px(height);
        return params;
    }

    public void hidePlayBtn() {
        if (mPlayBtn != null) {
            mPlayBtn.setVisibility(View.GONE);
        }
    }

    public void updateUIToPaySuccessUI() {
        if (mPlayBtn != null) {
            mPlayBtn.setImageResource(R.drawable.card_icon_interaction);
        }
        showTextDefault();
        hideDownloadProgress();
    }

    public void showTextDefault() {
        if (mTextDesc != null) {
            mTextDesc.setText("互动课程");
        }
    }

    public void showTextDownloading() {
        if (mTextDesc != null) {
            mTextDesc.setText("下载中");
        }
    }

    public void showTextUnDownload() {
        if (mTextDesc != null) {
            mTextDesc.setText("互动课程(未购买)");
        }
    }

    /**
     * Shows only the widget for the current style. hideDownloadProgress uses INVISIBLE, so the
     * widget keeps its layout space while hidden.
     */
    public void showDownloadProgress() {
        if (mCircleProgressBar != null && isDefaultDownloadStyle()) {
            mCircleProgressBar.setVisibility(VISIBLE);
        }
        if (mRoundProgressBar != null && isSuperDownloadStyle()) {
            mRoundProgressBar.setVisibility(VISIBLE);
        }
        if (mGameProgressBar != null && isGameStyle()) {
            mGameProgressBar.setVisibility(VISIBLE);
        }
    }

    public void hideDownloadProgress() {
        if (mCircleProgressBar != null && isDefaultDownloadStyle()) {
            mCircleProgressBar.setVisibility(INVISIBLE);
        }
        if (mRoundProgressBar != null && isSuperDownloadStyle()) {
            mRoundProgressBar.setVisibility(INVISIBLE);
        }
        if (mGameProgressBar != null && isGameStyle()) {
            mGameProgressBar.setVisibility(INVISIBLE);
        }
    }

    /**
     * Stops the APNG in mIcon if one is attached and running; it does nothing when none is
     * attached.
     */
    public void stopApng() {
        ApngDrawable holder = ApngDrawable.getFromView(mIcon);
        if (holder == null) {
            return;
        }
        if (holder.isRunning()) {
            holder.stop();
        }
    }

    public void setPercent(float percent) {
        mGameProgressBar.setPercent(percent);
    }

    /**
     * Implemented by the hosting screen; each method is checked for null at the call site, since
     * the reference is cleared on detach.
     */
    public interface CallBack {

        /**
         * Called after no network, a network error, or a cancelled mobile download, so the user
         * can act again.
         */
        void enableInnerContainer();

        //中断当前的sub course
        void exitCurrentSubCourse();

        //是否已经支付
        boolean hasCoursePay();

        //是否停止
        boolean hasStop();

        //Interact Fragment是否可见
        boolean isInteractCourseFragmentVisible();
    }
}
