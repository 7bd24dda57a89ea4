/*
 * Runs the compose screen for a new forum post on one board. The launching intent supplies the
 * board id, name and tag list, and a ForumCreatorFragment holds the title, content, recording and
 * thumbnail and performs the actual send. The action-bar post button checks title and content,
 * locks itself and hands everything to the fragment. The fragment's reply callback then either
 * opens the new thread's detail screen and finishes, or unlocks posting again. A picture goes
 * through ImageChooserManager, then PicCropActivity, and comes back as a PictureEvent on the event
 * bus; it is checked for aspect ratio before being kept in mPicturePath and shown as the
 * fragment's thumbnail.
 */
package com.alvetro.niuwa.module.forum.creator;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.common.helper.permissions.NoCameraPermissionException;
import com.alvetro.niuwa.common.util.BitmapUtils;
import com.alvetro.niuwa.common.util.DensityUtils;
import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.common.widget.autolinearlayout.AutoLinearLayout;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.network.json.BoardListTemplate;
import com.alvetro.niuwa.logic.network.json.ForumCreatorTemplate;
import com.alvetro.niuwa.logic.network.json.ForumNewlyCreateTemplate;
import com.alvetro.niuwa.logic.rxbus.EventBus;
import com.alvetro.niuwa.logic.rxbus.event.PictureEvent;
import com.alvetro.niuwa.module.album.camera.IChooserListener;
import com.alvetro.niuwa.module.album.camera.ImageChooserManager;
import com.alvetro.niuwa.module.album.camera.modle.ChosenImage;
import com.alvetro.niuwa.module.forum.detail.ForumDetailActivity;
import com.alvetro.niuwa.module.settings.PicCropActivity;
import com.alvetro.niuwa.module.settings.listener.ChooseOrTakePhotoCallback;
import com.alvetro.niuwa.services.SystemMsgService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Implements ChooseOrTakePhotoCallback so that takePhoto and chooseFromAlbum can start a camera or
 * gallery pick through doTakeOrChoosePhoto.
 */
public class ForumCreatorActivity extends BaseActivity implements ChooseOrTakePhotoCallback {

    private static final String TAG = ForumCreatorActivity.class.getSimpleName();

    public static final String KEY_BOID = "CUR_BOID";
    public static final String KEY_BOARD_NAME = "BOARD_NAME";
    public static final String KEY_TAGS = "KEY_TAGS";

    /**
     * First set to the raw chosen file in onImageChosen, then replaced by the cropped file once
     * cropOrShowPic accepts it. A non-empty value counts as unsaved input in onBackPressed, and
     * the value is passed unchanged, possibly null, to sendPost.
     */
    public String mPicturePath;
    /**
     * Created fresh for each pick in doTakeOrChoosePhoto; onActivityResult dereferences it, so a
     * chooser result can only be handled after a pick has been started.
     */
    private ImageChooserManager icm;
    private View mContainer;
    private View mPoster;
    private TextView mTitle;
    private ForumCreatorFragment mForumCreatorFragment;
    /**
     * Falls back to 0 when the intent lacks KEY_BOID; it is sent with every post and logged as the
     * analytics "Room" property.
     */
    private int mBoid;
    private String mBoardName;
    /**
     * Built by showTagPop; both reply callbacks dismiss it if it is showing, and its dismiss
     * listener unlocks the post button.
     */
    private PopupWindow forumTagPop;
    /**
     * Replaced in onCreate by the intent's parcelable list, which is null when the KEY_TAGS extra
     * is absent.
     */
    private ArrayList<BoardListTemplate.TagPart> tagList = new ArrayList<>();
    private Uri mOutputFileUri;
    /**
     * Keeps at most one live PictureEvent subscription, since addPicEventObserver unsubscribes the
     * previous one before storing a new one.
     */
    private Subscription mPicEventSubscription;
    /**
     * Registered with the fragment in onCreate before the fragment is added, so send results from
     * the fragment are routed here.
     */
    private ForumDetailActivity.OnReplyInterface replyInterface = new ForumDetailActivity.OnReplyInterface() {
        @Override
        public void onReplySuccess(Object template) {
            if (forumTagPop != null && forumTagPop.isShowing()) {
                forumTagPop.dismiss();
            }

            JlglLog.logInfo(TAG, "onResponse...");
            Object result = template;
            // The success payload must be a ForumNewlyCreateTemplate whose data and data.meta are
            // non-null, because both are dereferenced without checks.
            ForumNewlyCreateTemplate forumlys = (ForumNewlyCreateTemplate) result;
            ForumNewlyCreateTemplate.SingleForum s = forumlys.data;
            String forum_id = s._id;
            JlglLog.logInfo(TAG, "forum_id = %s", forum_id);
            // With no id there is no thread to open, so the screen stays and the post button is
            // unlocked for another try.
            if (TextUtils.isEmpty(forum_id)) {
                JlglLog.logInfo(TAG, "onItemClickListener forum_id is null return.");
                enablePoster(true);
                return;
            }

            Intent it = new Intent();
            it.setClass(ForumCreatorActivity.this, ForumDetailActivity.class);
            // The detail screen receives the new thread id under "rid" and its lock flag under
            // "lock".
            it.putExtra("rid", forum_id);
            it.putExtra("lock", s.meta.lock);
            startActivity(it);
            overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
            enablePoster(true);
            JlglLog.logInfo(TAG, "finish now.");
            ForumCreatorActivity.this.finish();
        }

        @Override
        public void onReplyFailed() {
            if (forumTagPop != null && forumTagPop.isShowing()) {
                forumTagPop.dismiss();
            }
            // On failure the draft is left intact; only the post button is unlocked so the user
            // can retry.
            enablePoster(true);
        }
    };
    /**
     * Tag ids kept as strings; each is parsed with Integer.valueOf when sending, so a non-numeric
     * entry throws NumberFormatException. When the list is empty, sendPost receives a null tag
     * list.
     */
    private ArrayList<String> choosenTags = new ArrayList<>();

    public void showProgressDialog() {
        // The progress dialog belongs to the fragment, so nothing is shown while the fragment is
        // not attached.
        if (mForumCreatorFragment != null && mForumCreatorFragment.isAdded()) {
            mForumCreatorFragment.showProgressDialog();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu m) {

        return super.onCreateOptionsMenu(m);
    }

    @Override
    public void onBackPressed() {
        //check data first
        String content = mForumCreatorFragment.getForumContent();
        // mForumCreatorFragment is dereferenced directly, which relies on onCreate having assigned
        // it.
        String title = mForumCreatorFragment.getForumTitle();
        // Leaves without asking only when the title, content and picture path are all empty and no
        // recording is done; any one of them triggers the confirmation dialog.
        if (TextUtils.isEmpty(content) && TextUtils.isEmpty(title) && TextUtils.isEmpty(mPicturePath) && !mForumCreatorFragment.isRecordDone()) {
            finish();
            overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
        } else {
            showConfirmDialog();
        }
    }

    private void showConfirmDialog() {
        final Dialog dialog = new Dialog(this, R.style.FullScreenDialog);
        dialog.getWindow().getAttributes();

        dialog.setContentView(R.layout.forum_discard_dialog);
        // The dialog takes 90% of the screen width using integer arithmetic. For example, 1080 px
        // gives 1080*9/10 = 972 px.
        int width = DeviceUtil.getScreenWidth() * 9 / 10;
        dialog.getWindow().setLayout(width, LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        ((TextView) dialog.findViewById(R.id.alert_text)).setText("是否放弃发帖?");
        ((TextView) dialog.findViewById(R.id.btn_cancel)).setText("取消");
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog and keeps the draft and the screen.
                dialog.dismiss();
            }
        });

        ((TextView) dialog.findViewById(R.id.btn_ok)).setText("确认");
        dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Audio playback is cancelled through the fragment before leaving, but only while
                // the fragment is still attached.
                if (mForumCreatorFragment.isAdded()) {
                    mForumCreatorFragment.cancelAudioPlay();
                }
                ForumCreatorActivity.this.finish();
                overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
            }

        });

        // If show throws, the error is logged and no dialog appears, so that back press has no
        // visible effect.
        try {
            dialog.show();
        } catch (Exception e) {
            JlglLog.logErrorWithThrowable(TAG, "error while show updateDialog.", e);
        }
    }

    public int getActionBarHeight() {
        // Returns 0 when there is no action bar; View.getHeight also yields 0 before the first
        // layout pass.
        if (getActionBar() != null) {
            return getActionBar().getHeight();
        }

        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContainer = LayoutInflater.from(this).inflate(R.layout.activity_forum_creator, null);
        setContentView(mContainer);

        //add Fragment
        mForumCreatorFragment = ForumCreatorFragment.findOrCreateFragment(getSupportFragmentManager());
        // The callback is attached before the add transaction so that the fragment reports to this
        // activity from the start.
        mForumCreatorFragment.setReplyInterface(replyInterface);
        // commitAllowingStateLoss does not throw if the state has already been saved, but the add
        // may then be lost on restore.
        getSupportFragmentManager().beginTransaction().add(R.id.ForumFragContainer, mForumCreatorFragment).commitAllowingStateLoss();
        // A second setSoftInputMode call at the end of onCreate replaces this mode.
        getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        View actionBarLayout = LayoutInflater.from(this).inflate(R.layout.forum_creator_action_bar_layout, null);

        // Assumes the theme provides an action bar; getActionBar returning null here would throw.
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(actionBarLayout);
        // The back and post buttons share mOnClickListener, which dispatches by view id.
        actionBarLayout.findViewById(R.id.action_back).setOnClickListener(mOnClickListener);
        mTitle = ((TextView) actionBarLayout.findViewById(R.id.title_name_tv));
        mPoster = actionBarLayout.findViewById(R.id.action_post);
        mPoster.setOnClickListener(mOnClickListener);
        Intent it = getIntent();
        if (it != null) {
            mBoid = it.getIntExtra(KEY_BOID, 0);
            mBoardName = it.getStringExtra(KEY_BOARD_NAME);
            tagList = it.getParcelableArrayListExtra(KEY_TAGS);
            // With no board name the title view keeps its layout text.
            if (!TextUtils.isEmpty(mBoardName)) {
                mTitle.setText("发帖到: " + mBoardName);
            }
        }

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("Room", mBoid);
        // Records that the compose view was opened for this board.
        AmplitudeTracker.getInstance().logEventWithProperties("Post Compose View", map);

        getWindow().setSoftInputMode(6);
    }

    /**
     * Builds a new full-width popup each time, replacing forumTagPop, and centres it on the
     * anchor. Its confirm button goes to the confirm_btn case of mOnClickListener, which sends the
     * post.
     */
    private void showTagPop(View anchor) {
        View bodyView = LayoutInflater.from(this).inflate(R.layout.tag_select_layout, null);
        bodyView.findViewById(R.id.outer_container).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the outer container closes the popup, which in turn unlocks the post
                // button through the dismiss listener.
                if (forumTagPop != null && forumTagPop.isShowing()) {
                    forumTagPop.dismiss();
                }
            }
        });

        AutoLinearLayout tagLayout = (AutoLinearLayout) bodyView.findViewById(R.id.ForumFragContainer);
        int verInterval = DensityUtils.dp2px(5.0F);
        int horInterval = DensityUtils.dp2px(15.0F);
        int padding = DensityUtils.dp2px(10.0F);
        ColorStateList textColorList = this.getResources().getColorStateList(R.color.forum_secondary_bar_text_color);
        View confirmView = bodyView.findViewById(R.id.confirm_btn);
        confirmView.setOnClickListener(mOnClickListener);
        int width = DeviceUtil.getScreenWidth();
        forumTagPop = new PopupWindow(bodyView, width, LayoutParams.MATCH_PARENT);
        forumTagPop.setAnimationStyle(R.style.popup_window_anim_style_fade);
        forumTagPop.setOutsideTouchable(true);
        // A non-null background together with outside-touchable and focusable lets outside touches
        // and the back key dismiss the popup.
        forumTagPop.setBackgroundDrawable(new BitmapDrawable());
        forumTagPop.setFocusable(true);
        forumTagPop.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        forumTagPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                enablePoster(true);
            }

        });
    }

    public void enablePoster(boolean enable) {
        if (mPoster != null) {
            // Changes only clickability, not the enabled look; the null check covers calls made
            // before onCreate has found the view.
            mPoster.setClickable(enable);
        }
    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.action_back:
                    onBackPressed();
                    break;
                case R.id.action_post:
                    if (mForumCreatorFragment != null && mForumCreatorFragment.isAdded()) {
                        mForumCreatorFragment.hideSoftInput();
                    }
                    // Locking the button before postMyForum stops a second tap from sending twice.
                    // A validation failure, either reply callback or a dismissed tag popup unlocks
                    // it again.
                    enablePoster(false);
                    postMyForum();
                    break;
                case R.id.confirm_btn:
                    // Unlike postMyForum, this path shows progress and sends without checking for
                    // an empty title or content.
                    showProgressDialog();

                    if (mForumCreatorFragment == null || !mForumCreatorFragment.isAdded()) {
                        return;
                    }
                    String title = mForumCreatorFragment.getForumTitle();
                    String content = mForumCreatorFragment.getForumContent();

                    // Converts each string id to a TagPart. For example, choosenTags ["12", "7"]
                    // becomes two parts with tagid 12 and 7.
                    if (choosenTags.size() != 0) {
                        //send one with forum tags
                        ArrayList<ForumCreatorTemplate.TagPart> tagList = new ArrayList<ForumCreatorTemplate.TagPart>();
                        for (String tagId : choosenTags) {
                            ForumCreatorTemplate.TagPart tagPart = new ForumCreatorTemplate.TagPart();
                            tagPart.tagid = Integer.valueOf(tagId);
                            tagList.add(tagPart);
                        }
                        mForumCreatorFragment.sendPost(title, content, mPicturePath, mBoid, tagList);
                    } else {
                        mForumCreatorFragment.sendPost(title, content, mPicturePath, mBoid, null);
                    }

                    // Counts a send request as it is made, whatever the server later answers.
                    AmplitudeTracker.getInstance().incrementUserProperty("Post");
                    break;
            }
        }
    };

    /**
     * The type selects camera or gallery. Exceptions from building the manager or from choose
     * propagate to takePhoto and chooseFromAlbum, which handle them.
     */
    private void doTakeOrChoosePhoto(int type) throws Exception {
        icm = new ImageChooserManager(this, type);
        icm.setImageChooserListener(new IChooserListener() {

            @Override
            public void onImageChosen(ChosenImage image) {
                // The raw file path is stored at once, before cropping, so a later rejected crop
                // can fall back to it.
                mPicturePath = image.getFilePathOriginal();
                final String width = image.getMediaWidth();
                final String height = image.getMediaHeight();
                JlglLog.logDebug(TAG, "width, height = %s, %s", width, height);
                int wig = 0;
                int heigh = 0;

                // A null or non-numeric dimension string is logged and leaves the value at 0.
                try {
                    heigh = Integer.valueOf(height).intValue();
                } catch (Exception e) {
                    JlglLog.logErrorWithThrowable(TAG, "Error", e);
                }

                try {
                    wig = Integer.valueOf(width).intValue();
                } catch (Exception e) {
                    JlglLog.logErrorWithThrowable(TAG, "Error", e);
                }

                // The raw image goes to the crop screen; the accepted result comes back later
                // through addPicEventObserver.
                jumpToCrop(mPicturePath);
            }

            @Override
            public void onError(String reason) {
                JlglLog.logError(TAG, "[onError] ImageChooserManager s = %s", reason);
                // The toast is posted with runOnUiThread so it shows on the main thread whichever
                // thread reports the error.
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

    private void updateFragmentThumb(final String path) {
        if (mForumCreatorFragment != null && mForumCreatorFragment.isAdded()) {
            // Posted to the UI thread so it works whatever thread delivers the picture event.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mForumCreatorFragment.updateThumb(path);
                }
            });
        }
    }

    private void jumpToCrop(String path) {
        JlglLog.logVerbose(TAG, "path = ", path);
        // An empty path means there is nothing to crop, so only the failure toast is shown.
        if (TextUtils.isEmpty(path)) {
            SystemMsgService.showMessageResId(R.string.pic_choose_faile_tips);
        } else {
            // The cropped result comes back as a PictureEvent on the event bus rather than through
            // onActivityResult, because PicCropActivity is started with startActivity. The
            // observer therefore has to be registered before the activity starts.
            addPicEventObserver();
            Intent intent = new Intent(ForumCreatorActivity.this, PicCropActivity.class);
            intent.putExtra("pic_path", path);
            // The value 3 passed here is the avatar type that onNormalPicUpdate accepts when the
            // event comes back.
            intent.putExtra("key_avatar_type", 3);
            startActivity(intent);
            overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
        }
    }

    private void addPicEventObserver() {
        // Dropping the old subscription means a repeated crop does not handle the same event
        // twice.
        if (mPicEventSubscription != null) {
            mPicEventSubscription.unsubscribe();
        }
        mPicEventSubscription = EventBus.getInstance().toObservable(PictureEvent.class).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                handlePictureEvent((PictureEvent) o);
            }

            public void handlePictureEvent(PictureEvent event) {
                JlglLog.logInfo(TAG, "picture received, PictureEvent = %s", event);
                // Only event type 4113 is acted on; every other PictureEvent is logged and
                // ignored.
                switch (event.type) {
                    case 4113:
                        onNormalPicUpdate(event.getPicType(), event.getPath());
                        break;
                    default:
                        break;

                }
            }
        }, new Action1() {
            @Override
            public void call(Object o) {
                handleError((Throwable) o);
            }

            public void handleError(final Throwable throwable) {
                JlglLog.logWarnWithThrowable(TAG, "error", throwable);
            }
        });
        // Also registered in the base activity's subscription collection alongside the field.
        getSubscriptions().add(mPicEventSubscription);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only results for the two chooser request codes are forwarded: TYPE_CHOOSE_IMAGE comes
        // from chooseFromAlbum and TYPE_TAKE_PICTURE from takePhoto. doTakeOrChoosePhoto sets icm
        // before either request is started.
        if (resultCode == Activity.RESULT_OK && (requestCode == ImageChooserManager.TYPE_CHOOSE_IMAGE || requestCode == ImageChooserManager.TYPE_TAKE_PICTURE)) {
            // icm turns the returned intent into an onImageChosen or onError callback.
            icm.submit(requestCode, intent);
        }
    }

    @Override
    public void takePhoto() {
        try {
            doTakeOrChoosePhoto(ImageChooserManager.TYPE_TAKE_PICTURE);
        } catch (Exception e) {
            // A missing camera permission shows a user message; any other failure is only logged.
            if (e instanceof NoCameraPermissionException) {
                SystemMsgService.showMessageResId(R.string.camera_open_failed);
            } else {
                JlglLog.logErrorWithThrowable(TAG, "Error", e);
            }
        }
    }

    @Override
    public void chooseFromAlbum() {
        try {
            doTakeOrChoosePhoto(ImageChooserManager.TYPE_CHOOSE_IMAGE);
        } catch (Exception e) {
            // Handled the same way as in takePhoto, since both go through doTakeOrChoosePhoto.
            if (e instanceof NoCameraPermissionException) {
                SystemMsgService.showMessageResId(R.string.camera_open_failed);
            } else {
                JlglLog.logErrorWithThrowable(TAG, "Error", e);
            }
        }
    }

    private void postMyForum() {
        if (mForumCreatorFragment == null) {
            return;
        }
        String title = mForumCreatorFragment.getForumTitle();
        // The title is checked before the content; the first empty field shows its own message,
        // unlocks the button and stops the send.
        if (TextUtils.isEmpty(title)) {
            enablePoster(true);
            SystemMsgService.showMessageResId(R.string.create_forum_title_empty);
            return;
        }

        String content = mForumCreatorFragment.getForumContent();
        if (TextUtils.isEmpty(content)) {
            enablePoster(true);
            SystemMsgService.showMessageResId(R.string.create_forum_content_empty);
            return;
        }
        showProgressDialog();

        if (mForumCreatorFragment == null || !mForumCreatorFragment.isAdded()) {
            return;
        }

        // This is the same tag conversion and send as the confirm_btn case, here run only after
        // validation.
        if (choosenTags.size() != 0) {
            //send one with forum tags
            ArrayList<ForumCreatorTemplate.TagPart> tagList = new ArrayList<ForumCreatorTemplate.TagPart>();
            for (String tagId : choosenTags) {
                ForumCreatorTemplate.TagPart tagPart = new ForumCreatorTemplate.TagPart();
                tagPart.tagid = Integer.valueOf(tagId);
                tagList.add(tagPart);
            }

            mForumCreatorFragment.sendPost(title, content, mPicturePath, mBoid, tagList);
        } else {
            mForumCreatorFragment.sendPost(title, content, mPicturePath, mBoid, null);
        }

        AmplitudeTracker.getInstance().incrementUserProperty("Post");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MobclickAgent.onResume and onPause are paired so the analytics library can measure time
        // on this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Only avatar type 3, the type requested in jumpToCrop, is handled; other types are ignored.
     */
    public void onNormalPicUpdate(int avatarType, String photo) {
        if (avatarType == 3) {
            JlglLog.logDebug(TAG, "[onNormalPicUpdate] path = %s", photo);
            // BitmapUtils.getImageSize is read as [width, height], and the values are passed to
            // cropOrShowPic in its (height, width) order.
            int[] arr = BitmapUtils.getImageSize(photo);
            int width = arr[0];
            int height = arr[1];
            cropOrShowPic(height, width, photo);
        }
    }

    private void cropOrShowPic(int height, int width, String path) {
        JlglLog.logDebug(TAG, "[cropOrShowPic] path = %s", path);
        // accept only non-empty images whose aspect ratio is at most 4:1 either way
        if (height != 0 && width != 0 && (float) width / height <= 4 && (float) height / width <= 4) {
            mPicturePath = path;
            updateFragmentThumb(path);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SystemMsgService.showMessage("图片尺寸不符");
                }
            });
            // Cropping restarts from mPicturePath, which still holds the uncropped pick or an
            // earlier accepted picture rather than the rejected result. jumpToCrop re-registers
            // the observer first.
            jumpToCrop(mPicturePath);
        }
    }
}
