/*
 * Hosts the forum post detail screen: a title bar with back, share, bookmark and title buttons
 * sits over a ForumDetailFragment that holds the content. The title button opens ForumSortingDlg.
 * Its SortListener callbacks come back here and are passed to the fragment, which re-sorts,
 * filters or jumps and then resets its list. Bookmarking requires login; it sends favForum off the
 * main thread, flips mFav and the icon on success, and may also show a share dialog. Picture
 * picking goes through ImageChooserManager and then PicCropActivity, and a single EventBus
 * subscription receives the cropped result, which either updates the fragment thumbnail or goes
 * back to cropping.
 */
package com.alvetro.niuwa.module.forum.detail;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.common.helper.permissions.NoCameraPermissionException;
import com.alvetro.niuwa.common.util.AppInstallChecker;
import com.alvetro.niuwa.common.util.BitmapUtils;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonUtil;
import com.alvetro.niuwa.logic.network.request.RequestBodies;
import com.alvetro.niuwa.logic.network.http.entity.FavDataEntity;
import com.alvetro.niuwa.logic.network.json.ForumDetailSets;
import com.alvetro.niuwa.logic.rxbus.EventBus;
import com.alvetro.niuwa.logic.rxbus.event.PictureEvent;
import com.alvetro.niuwa.module.album.camera.IChooserListener;
import com.alvetro.niuwa.module.album.camera.ImageChooserManager;
import com.alvetro.niuwa.module.album.camera.modle.ChosenImage;
import com.alvetro.niuwa.module.course.main.fragment.AudioVideoShareFragment;
import com.alvetro.niuwa.module.course.main.lisetners.ShareSuccessListener;
import com.alvetro.niuwa.module.forum.detail.listener.SortListener;
import com.alvetro.niuwa.module.settings.PicCropActivity;
import com.alvetro.niuwa.module.settings.listener.ChooseOrTakePhotoCallback;
import com.alvetro.niuwa.module.settings.login.SignInActivity;
import com.alvetro.niuwa.module.share.ShareDialogFragment;
import com.alvetro.niuwa.services.SystemMsgService;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ForumDetailActivity extends BaseActivity implements View.OnClickListener, ShareSuccessListener, SortListener, ChooseOrTakePhotoCallback {

    private static final String TAG = ForumDetailActivity.class.getSimpleName();

    private ForumDetailFragment mForumDetailFragment;
    private ImageView mShareImage;
    private ImageView mFavImage;
    /**
     * Bookmark state as last confirmed by a successful favForum call or set through updateFavIcon;
     * it decides both the icon and whether fav() offers the share dialog.
     */
    private boolean mFav = false;
    private TextView mTitleName;

    /**
     * Chooser for the latest photo request, replaced on each takePhoto or chooseFromAlbum call and
     * null until the first one, which is why onActivityResult checks it.
     */
    private ImageChooserManager icm;
    private Uri mOutputFileUri;
    /**
     * True once the PictureEvent subscription exists, so addPicEventObserver subscribes at most
     * once per activity instance.
     */
    private boolean mPicEventObserved;
    /**
     * Original file path of the last chosen image; when a size is rejected, cropOrShowPic sends
     * this path back to cropping, not the path carried by the event.
     */
    public String mPicturePath;

    public interface OnReplyInterface {
        void onReplySuccess(Object obj);

        void onReplyFailed();
    }

    /**
     * The four sort callbacks share one order: show progress first, set the title label, change
     * the fragment's mode, then reset the list so it reloads under the new mode. This one selects
     * ascending order.
     */
    @Override
    public void onSortNew() {
        mForumDetailFragment.showProgress();
        mTitleName.setText("正序查看");
        mForumDetailFragment.doShowAscOrderAction();
        mForumDetailFragment.doResetListView();
    }

    /**
     * Same sequence as onSortNew, but selects descending order.
     */
    @Override
    public void onSortOld() {
        mForumDetailFragment.showProgress();
        mTitleName.setText("倒序查看");
        mForumDetailFragment.doShowDescOrderAction();
        mForumDetailFragment.doResetListView();
    }

    @Override
    public void onOnlyShowRoot() {
        mForumDetailFragment.showProgress();
        mTitleName.setText("只看楼主");
        mForumDetailFragment.doShowOwnerAction();
        mForumDetailFragment.doResetListView();
    }

    /**
     * flr comes from ForumJumpFlrDlg, which passes 0 when its input is not a whole number.
     */
    @Override
    public void onJumpFlr(int flr) {
        mForumDetailFragment.showProgress();
        mTitleName.setText("跳转楼层");
        mForumDetailFragment.doJumpAction(flr);
        mForumDetailFragment.doResetListView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back: {
                onBackPressed();
            }
            break;
            // Analytics and the dialog are both skipped when the share dialog is already visible
            // or the fragment has no root post loaded yet.
            case R.id.action_share: {
                FragmentManager fragmentManager = getSupportFragmentManager();
                ShareDialogFragment fragment = ShareDialogFragment.findOrCreateFragment(fragmentManager);
                if (!fragment.isAdded() || fragment.isHidden()) {
                    ForumDetailSets.SingleForum singleForum = ((ForumDetailSets.SingleForum)mForumDetailFragment.getRoot());
                    if (singleForum != null) {
                        Map<String, Object> prop = new HashMap<>();
                        prop.put("Room", singleForum.meta.boid);
                        prop.put("Title", singleForum.res.ttl);
                        AmplitudeTracker.getInstance().logEventWithProperties("Post Share Dialog", prop);
                        fragment.setData(singleForum.res.thmb, singleForum.res.ttl, singleForum.res.abst, singleForum._id, 0);
                        fragment.setSource("post");
                        fragment.show(fragmentManager);
                    }
                }
            }
            break;
            case R.id.fav_iv: {// 收藏
                fav();
            }
            break;
            // The dialog receives the current total floor count and sort type, and its choices
            // come back through the SortListener methods above.
            case R.id.title_name_tv: {// 排序
                ForumSortingDlg dlg = ForumSortingDlg.findOrCreateFragment(getSupportFragmentManager());
                dlg.setListener(this);
                dlg.setTotalFlr(mForumDetailFragment.getTotalFlr());
                dlg.setSortType(mForumDetailFragment.getSortingType());
                dlg.show(getSupportFragmentManager());
            }
            break;
            default:
                break;
        }
    }

    /**
     * Logged-out users get a message and the sign-in screen instead. When logged in, only the
     * request is sent if the post is already bookmarked or neither WeChat nor Weibo is installed;
     * otherwise the share dialog opens as well. Example: mFav false with WeChat installed goes to
     * doShareFav.
     */
    private void fav() {
        if (UserManager.getInstance().isLoggedIn()) { // 如果已经登录
            ForumDetailSets.SingleForum singleForum = ((ForumDetailSets.SingleForum)mForumDetailFragment.getRoot());
            boolean shouldNotShowFavCount = mFav || (!AppInstallChecker.getInstance().isWeChatInstalled() && !AppInstallChecker.getInstance().isWeiboInstalled());
            if (shouldNotShowFavCount) {
                performFavPost();
            } else {// 未收藏并且安装了微信(微博)
                doShareFav();
            }
        } else {
            SystemMsgService.showMessageResId(R.string.fav_forum_need_login);
            startActivity(SignInActivity.makeIntent(this));
        }
    }

    /**
     * Nothing is sent while the fragment has no root post. The same favForum request, the post id
     * with a null second field, is sent whether or not the post is already bookmarked.
     */
    private void performFavPost() {
        ForumDetailSets.SingleForum singleForum = ((ForumDetailSets.SingleForum)mForumDetailFragment.getRoot());
        if (singleForum != null) {
            Map<String, Object> prop = new HashMap<>();
            prop.put("Room", singleForum.meta.boid);
            prop.put("Title", singleForum.res.ttl);
            AmplitudeTracker.getInstance().logEventWithProperties("Post Bookmark", prop);
            FavDataEntity entity = new FavDataEntity(singleForum._id, null);
            RequestBody body = RequestBodies.createJsonBody(JsonUtil.toJson(entity));
            // The request runs on the io scheduler and results are observed on the main thread, so
            // updateFavIcon and the error toast run on the main thread. The subscription is
            // registered with the activity's subscription collection.
            getSubscriptions().add(ApiClient.getInstance().getApiService().favForum(body)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Void>() {
                        @Override
                        public void onNext(Void o) {
                            onFavSuccess(o);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // On failure mFav and the icon stay as they were.
                            SystemMsgService.showMessage("操作失败，请重试");
                        }

                        // Flips the state relative to mFav at the moment the response arrives,
                        // e.g. false becomes true and the bookmark icon is shown.
                        public void onFavSuccess(Void obj) {
                            updateFavIcon(!mFav);
                        }

                        @Override
                        public void onCompleted() {}
                    }));
        }
    }

    /**
     * The request is sent first and the dialog opens without waiting for its result, so the dialog
     * appears even if the request later fails. An IllegalStateException anywhere in the try is
     * logged and reported rather than rethrown.
     */
    private void doShareFav() {
        try {
            performFavPost();
            ForumDetailSets.SingleForum singleForum = ((ForumDetailSets.SingleForum)mForumDetailFragment.getRoot());
            if (singleForum != null) {
                ForumDetailSets.ForumResPart res = singleForum.res;
                AudioVideoShareFragment shareDialogFragment = AudioVideoShareFragment.findOrCreateFragment(getSupportFragmentManager());
                shareDialogFragment.setEventName("Read View");
                shareDialogFragment.setTopIconRes(R.drawable.img_pop_favorarticle);
                shareDialogFragment.setShareText(getResources().getString(R.string.post_pop_sharetext));
                shareDialogFragment.setData(
                        res.thmb,
                        res.ttl,
                        "赶快和宝贝一起来学吧",
                        singleForum._id,
                        0,
                        null,
                        null,
                        false,
                        0,
                        "0",
                        null,
                        R.drawable.round_corner_drak_purple_bg,
                        getString(R.string.collect_success),
                        getString(R.string.collect_article_txt),
                        0.68F);
                shareDialogFragment.setSource("read");
                shareDialogFragment.setShareSuccessListener(this);
                shareDialogFragment.show(getSupportFragmentManager());
            }
        } catch (IllegalStateException e) {
            JlglLog.logErrorWithThrowable(TAG, "", e);
            CrashReporter.logException(e);
        }
    }

    /**
     * Keeps mFav and the icon in step; set the state through this method rather than assigning
     * mFav alone.
     */
    public void updateFavIcon(boolean isFav) {
        mFav = isFav;
        mFavImage.setBackgroundResource(mFav ? R.drawable.nav_icon_bookmark : R.drawable.nav_icon_unbookmark);
    }

    /**
     * INVISIBLE keeps the buttons' layout space, so the title does not shift. A null or empty
     * title falls back to the default detail title string.
     */
    public void showFavAndShare(boolean shown, String title) {
        mShareImage.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
        mFavImage.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
        title = TextUtils.isEmpty(title) ? getString(R.string.action_bar_title_forum_detail) : title;
        mTitleName.setText(title);
    }

    /**
     * The fragment gets the first chance to handle back; the activity finishes with the slide-out
     * animation only when onBack() returns false.
     */
    @Override
    public void onBackPressed() {
        if (!mForumDetailFragment.onBack()) {
            finish();
            overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_detail);

        findViewById(R.id.action_back).setOnClickListener(this);
        mShareImage = (ImageView)findViewById(R.id.action_share);
        mShareImage.setOnClickListener(this);
        mFavImage = (ImageView)findViewById(R.id.fav_iv);
        mFavImage.setOnClickListener(this);
        mTitleName = (TextView)findViewById(R.id.title_name_tv);
        mTitleName.setOnClickListener(this);

        mForumDetailFragment = ForumDetailFragment.findOrCreateFragment(getSupportFragmentManager());
        // commitAllowingStateLoss avoids the IllegalStateException that a plain commit throws
        // after the activity state has been saved.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.content, mForumDetailFragment)
                .commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are dropped for every request code, including the login one.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // These are the image types passed by chooseFromAlbum and takePhoto. They are
            // forwarded only if a chooser was created in this activity instance.
            case ImageChooserManager.TYPE_CHOOSE_IMAGE:
            case ImageChooserManager.TYPE_TAKE_PICTURE: // 拍照和从相册选照
                if (icm != null) {
                    icm.submit(requestCode, data);
                }
                break;
            case 9001: // 登录后收藏
                // fav() checks the login state again itself, so this only repeats the bookmark
                // attempt.
                fav();
                break;
            default:
                break;
        }
    }

    /**
     * Share results from AudioVideoShareFragment need no action here, because the bookmark request
     * was sent before the dialog opened.
     */
    @Override
    public void shareComplete() {}
    @Override
    public void shareCancel() {}
    @Override
    public void shareError() {}

    /**
     * NoCameraPermissionException gets a user message; any other failure while starting the
     * chooser is only logged. chooseFromAlbum handles errors the same way.
     */
    @Override
    public void takePhoto() {
        try {
            doTakeOrChoosePhoto(ImageChooserManager.TYPE_TAKE_PICTURE);
        } catch (Exception e) {
            if (e instanceof NoCameraPermissionException) {
                SystemMsgService.showMessageResId(R.string.camera_open_failed);
            }else {
                JlglLog.logErrorWithThrowable(TAG, "Error", e);
            }
        }
    }

    @Override
    public void chooseFromAlbum() {
        try {
            doTakeOrChoosePhoto(ImageChooserManager.TYPE_CHOOSE_IMAGE);
        } catch (Exception e) {
            if (e instanceof NoCameraPermissionException) {
                SystemMsgService.showMessageResId(R.string.camera_open_failed);
            }else {
                JlglLog.logErrorWithThrowable(TAG, "Error", e);
            }
        }
    }

    /**
     * Each call replaces icm with a new chooser for the given type, so onActivityResult passes
     * results only to the latest one. The listener records the original path and goes straight to
     * cropping.
     */
    private void doTakeOrChoosePhoto(int imageType) throws Exception {
        icm = new ImageChooserManager(this, imageType);
        icm.setImageChooserListener(new IChooserListener() {
            @Override
            public void onImageChosen(ChosenImage image) {
                mPicturePath = image.getFilePathOriginal();
                String width = image.getMediaWidth();
                String height = image.getMediaHeight();
                JlglLog.logDebug(TAG, "width, height = %s, %s", width, height);

                try {
                    Integer.valueOf(height);
                } catch (Exception e) {
                    JlglLog.logErrorWithThrowable(TAG, "Error", e);
                }
                try {
                    Integer.valueOf(width);
                } catch (Exception e) {
                    JlglLog.logErrorWithThrowable(TAG, "Error", e);
                }

                jumpToCrop(mPicturePath);
            }

            // The error toast is posted through runOnUiThread, so it shows on the main thread
            // whichever thread reports the error.
            @Override
            public void onError(final String s) {
                JlglLog.logError(TAG, "[onError] ImageChooserManager s = %s", s);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SystemMsgService.showMessageResId(R.string.pic_choose_faile_tips);
                    }
                });

            }
        });
        icm.choose();
    }

    /**
     * Rejects a zero side or an aspect ratio above 4 in either direction; the zero checks come
     * first, so the ratios are only computed for nonzero sides. Example: 1000 by 4000 gives 4.0
     * and is accepted, while 1000 by 4500 gives 4.5 and is rejected. A rejected picture shows a
     * message and reopens cropping on mPicturePath; an accepted one becomes the fragment
     * thumbnail.
     */
    private void cropOrShowPic(int w, int h, final String path) {
        JlglLog.logDebug(TAG, "[cropOrShowPic] path = %s", path);
        if (w == 0 || h == 0 || (h/(float)w) > 4 || (w/(float)h) > 4) {
            // 图片尺寸不符
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SystemMsgService.showMessage("图片尺寸不符");
                }
            });
            jumpToCrop(mPicturePath);
        }else {
            updateFragmentThumb(path);
        }
    }

    /**
     * Skipped when the fragment is not attached. The update is posted to the UI thread because
     * picture events are handled on the thread that posts them.
     */
    private void updateFragmentThumb(final String path) {
        if (mForumDetailFragment != null && mForumDetailFragment.isAdded()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mForumDetailFragment.updateThumb(path);
                }
            });
        }
    }

    /**
     * An empty or null path only shows the failure message. Otherwise the event observer is
     * registered before the crop screen starts, so a subscriber exists before that screen can post
     * its result.
     */
    private void jumpToCrop(final String path) {
        JlglLog.logVerbose(TAG, "path = ", path);
        if (TextUtils.isEmpty(path)) {
            SystemMsgService.showMessageResId(R.string.pic_choose_faile_tips);
        }else {
            addPicEventObserver();
            Intent intent = new Intent(ForumDetailActivity.this, PicCropActivity.class);
            intent.putExtra("pic_path", path);
            intent.putExtra("key_avatar_type", 3);
            startActivity(intent);
            overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
        }
    }

    /**
     * No observeOn is applied, so events are handled on the posting thread, and cropOrShowPic and
     * updateFragmentThumb move view work to the UI thread. Without the guard flag each crop would
     * add another subscriber and handle one result several times.
     */
    private void addPicEventObserver() {
        if (mPicEventObserved) return;
        mPicEventObserved = true;
        getSubscriptions().add(EventBus.getInstance()
                .toObservable(PictureEvent.class)
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        onPictureEvent((PictureEvent) o);
                    }

                    public void onPictureEvent(PictureEvent pictureEvent) {
                        JlglLog.logInfo(TAG, "picture received, PictureEvent = %s", pictureEvent);
                        switch (pictureEvent.type){
                            // Only event type 4113 carries a cropped picture. Other picture events
                            // are ignored.
                            case 4113:
                                onNormalPicUpdate(pictureEvent.getPicType(), pictureEvent.getPath());
                                break;
                            default:
                                break;
                        }
                    }
                }, new Action1<Throwable>() {
                    // Stream errors are only logged as warnings. Under RxJava an error ends this
                    // subscriber, and because mPicEventObserved stays true, no new subscriber is
                    // created.
                    @Override
                    public void call(Throwable o) {
                        onLoginError(o);
                    }
                    public void onLoginError(Throwable e) {
                        JlglLog.logWarnWithThrowable(TAG, "error", e);
                    }
                }));
    }

    /**
     * Umeng session tracking is paired: onResume here and onPause below.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Only picture type 3 is handled, the same value that jumpToCrop sends as key_avatar_type. The
     * size array's second entry is passed as the width and its first entry as the height.
     */
    public void onNormalPicUpdate(int type, String picPath) {
        if (type == 3) {
            JlglLog.logDebug(TAG, "[onNormalPicUpdate] path = %s", picPath);
            int[] wh = BitmapUtils.getImageSize(picPath);
            cropOrShowPic(wh[1], wh[0], picPath);
        }
    }
}
