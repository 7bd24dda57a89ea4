/*
 * Lets the user create a new group or edit an existing one, and the mode is chosen by whether a
 * title extra was passed in. onCreate reads the group fields from the intent, builds the form,
 * keeps the inputs disabled and requests the list of age channels, which fills the age spinner and
 * then enables the inputs. Submitting shows a loading dialog, uploads a newly picked picture if
 * there is one, checks the name and then calls the create or modify API; a created group is saved
 * locally, tracked and joined as a RongIM group chat. A picked or taken picture goes to a crop
 * screen, and the result comes back as a PictureEvent on the EventBus; its aspect ratio is checked
 * before it becomes the thumbnail. The loading dialog is only shown or hidden through messages to
 * a Handler that holds the activity weakly.
 */
package com.alvetro.niuwa.module.group.modify;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.dialog.ProgressDialog;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.common.helper.permissions.NoCameraPermissionException;
import com.alvetro.niuwa.common.util.BitmapUtils;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.widget.spinner.NiceSpinner;
import com.alvetro.niuwa.common.widget.spinner.SpinnerListener;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.QiniuUploader;
import com.alvetro.niuwa.logic.network.JsonUtil;
import com.alvetro.niuwa.logic.network.request.RequestBodies;
import com.alvetro.niuwa.logic.network.http.entity.ModifyGroupEntity;
import com.alvetro.niuwa.logic.network.json.GroupAgeChTemplate;
import com.alvetro.niuwa.logic.network.json.GroupAgeTemplate;
import com.alvetro.niuwa.logic.network.json.GroupCreateTemplate;
import com.alvetro.niuwa.logic.network.json.GroupInfoTemplate;
import com.alvetro.niuwa.logic.db.DatabaseManager;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.rxbus.EventBus;
import com.alvetro.niuwa.logic.rxbus.event.PictureEvent;
import com.alvetro.niuwa.module.album.camera.ImageChooserManager;
import com.alvetro.niuwa.module.album.camera.IChooserListener;
import com.alvetro.niuwa.module.album.camera.modle.ChosenImage;
import com.alvetro.niuwa.module.forum.detail.ForumPicModifyDialogFragment;
import com.alvetro.niuwa.module.settings.PicCropActivity;
import com.alvetro.niuwa.module.settings.fragment.PhotoDialogFragment;
import com.alvetro.niuwa.module.settings.listener.ChooseOrTakePhotoCallback;
import com.alvetro.niuwa.module.settings.listener.ModifyPictureCallback;
import com.alvetro.niuwa.rongim.RongConnectionManager;
import com.alvetro.niuwa.services.SystemMsgService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Also acts as the listener for clicks, the image chooser, the photo dialog (take or choose) and
 * the picture modify dialog (delete or change), so all of these call back into this one instance.
 */
public class GroupModificationActivity extends BaseActivity implements View.OnClickListener, IChooserListener, ChooseOrTakePhotoCallback, ModifyPictureCallback {
    /**
     * Intent extra keys read in onCreate. A non-empty title extra switches the screen into modify
     * mode.
     */
    public static final String KEY_GROUP_ID = "GROUP_ID";
    public static final String KEY_GROUP_TITLE = "GROUP_TITLE";
    public static final String KEY_GROUP_DESC = "GROUP_DESC";
    public static final String KEY_GROUP_AGECH = "GROUP_AGECH";
    public static final String KEY_GROUP_AGE_TITLE = "GROUP_AGE_TITLE";
    public static final String KEY_GROUP_THUMB = "GROUP_THUMB";
    public static final String KEY_GROUP_MAX = "GROUP_MAX";
    public static final String KEY_GROUP_VERIFY_CODE = "GROUP_VERIFY_CODE";

    /**
     * Only compared for equality with mode, so the exact values carry no meaning.
     */
    private static final int MODE_CREATE = 0x001000;
    private static final int MODE_MODIFY = 0x001001;
    /**
     * Sent in place of a description that is empty after trimming.
     */
    private static final String DEFAULT_DESC = "班级描述";
    /**
     * What codes handled by ActivityHandler. dismissLoading removes pending show messages before
     * it queues a hide.
     */
    private static final int MSG_SHOW_LOADING = 0x1000;
    private static final int MSG_HIDE_LOADING = 0x1001;
    /**
     * Bundle key under which picType survives activity recreation.
     */
    private static final String PIC_TYPE_KEY = "KEY_PIC_TYPE";
    private static final String TAG = GroupModificationActivity.class.getSimpleName();
    private ProgressDialog loadingDialog;
    private ActivityHandler handler;
    private String groupId;
    private String title;
    private String desc;
    private String ageChannel;
    private String ageTitle;
    private String thumb;
    /**
     * Defaults to 20 when the extra is missing. It is shown in the spinner and sent only when
     * creating.
     */
    private int maxMembers;
    /**
     * Passed through unchanged to the modify request and not used when creating.
     */
    private boolean verifyCode;
    private EditText nameEdit;
    private EditText descEdit;
    private NiceSpinner maxMemberSpinner;
    private NiceSpinner ageSpinner;
    private ImageView thumbView;
    /**
     * Replaced by the server list in handleAgeChannels. Spinner positions index straight into this
     * list.
     */
    private ArrayList<GroupAgeTemplate> ageTemplates = new ArrayList<>();
    /**
     * Stays null until the age list loads or the user picks an entry. While it is null, submit
     * sends whatever channel holds.
     */
    private GroupAgeTemplate selectedAge;
    private InputMethodManager inputMethodManager;
    private int mode = MODE_CREATE;
    /**
     * Age channel sent on submit. Modify mode overwrites it with the passed channel, and a
     * selected age overwrites it again in validateAndSave.
     */
    private String channel = "0";


    /**
     * Null after the activity is recreated. onActivityResult then rebuilds it from picType.
     */
    private ImageChooserManager picPicker;

    // 是否已订阅裁剪事件
    private boolean picEventsSubscribed;

    // 班级头像路径
    private String picPath;

    // 班级头像类型
    private int picType = 1;

    // 班级头像加载选项
    private DisplayImageOptions imageOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            groupId = intent.getStringExtra(KEY_GROUP_ID);
            title = intent.getStringExtra(KEY_GROUP_TITLE);
            desc = intent.getStringExtra(KEY_GROUP_DESC);
            ageChannel = intent.getStringExtra(KEY_GROUP_AGECH);
            ageTitle = intent.getStringExtra(KEY_GROUP_AGE_TITLE);
            thumb = intent.getStringExtra(KEY_GROUP_THUMB);
            maxMembers = intent.getIntExtra(KEY_GROUP_MAX, 20);
            verifyCode = intent.getBooleanExtra(KEY_GROUP_VERIFY_CODE, false);
            // Read from a different extra than the KEY_ constants. startPicker and
            // onRestoreInstanceState overwrite it later.
            picType = getIntent().getIntExtra("key_avatar_type", 1);
        }
        handler = new ActivityHandler(this);
        // A null or empty title means create. Any other value means modify, and then groupId and
        // the other extras are expected.
        mode = TextUtils.isEmpty(title) ? MODE_CREATE : MODE_MODIFY;
        // Camera icon while loading and on failure, disk cache, and RGB_565 decoding at two bytes
        // per pixel instead of four for ARGB_8888, with a 300 ms fade-in.
        imageOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).showImageOnFail(R.drawable.icon_camera)
                .showImageOnLoading(R.drawable.icon_camera).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(false)
                .displayer(new FadeInBitmapDisplayer(300)).build();
        loadingDialog = ProgressDialog.getInstance(getSupportFragmentManager());
        // Must run before setInputsEnabled, which uses the EditText and spinner fields that
        // initViews assigns.
        initViews();
        // Inputs stay disabled until the age list request ends, with a response or an error.
        setInputsEnabled(false);
        loadAgeTemplates();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetched on every resume. hideSoftInput does nothing while this is still null.
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    }

    private void initViews() {
        setContentView(R.layout.activity_group_create);

        TextView actionTv = (TextView) findViewById(R.id.group_create_tv);
        actionTv.setOnClickListener(this);
        TextView titleTv = (TextView) findViewById(R.id.page_title_tv);
        // Picks button and page title text by mode. Mode is already fixed before initViews runs.
        switch (mode) {
            case MODE_CREATE:
                actionTv.setText(R.string.group_action_create);
                titleTv.setText(R.string.group_title_create);
                break;
            case MODE_MODIFY:
                actionTv.setText(R.string.group_action_modify);
                titleTv.setText(R.string.group_title_edit);
                break;
            default:
                break;
        }

        findViewById(R.id.action_back).setOnClickListener(this);
        nameEdit = (EditText) findViewById(R.id.class_name);
        descEdit = (EditText) findViewById(R.id.class_desc);
        thumbView = (ImageView) findViewById(R.id.class_thmb);
        thumbView.setOnClickListener(this);
        maxMemberSpinner = (NiceSpinner) findViewById(R.id.group_max_member_spinner);
        // For example, 20 becomes "20人". No listener is set on this spinner, so the value is not
        // changed on this screen.
        maxMemberSpinner.setText(maxMembers + "人");
        ageSpinner = (NiceSpinner) findViewById(R.id.group_baby_age_range_spinner);
        ageSpinner.setListener(new SpinnerListener() {
            @Override
            public void onOpened() {

            }

            @Override
            public void onClosed() {

            }

            @Override
            public void onItemSelected(int position) {
                // The position matches ageTemplates because handleAgeChannels builds the spinner
                // items from that list in the same order.
                selectedAge = ageTemplates.get(position);
            }

            @Override
            public void onFocused() {

            }

            @Override
            public void onDismissed() {

            }
        });
        //adapt for modify
        if (mode == MODE_MODIFY) {
            nameEdit.setText(title);
            descEdit.setText(desc);
            // The passed channel is kept here so handleAgeChannels can preselect the matching
            // spinner item.
            channel = ageChannel;
            // Sets the passed age title on the spinner 300 ms later. This does not depend on
            // whether the age list has arrived yet.
            ageSpinner.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ageSpinner.setText(ageTitle);
                }
            }, 300);

            // Shows the existing remote thumbnail. picPath stays empty, so a click on the
            // thumbnail still opens the choose or take dialog.
            if (!TextUtils.isEmpty(thumb)) {
                ImageLoader.getInstance().displayImage(thumb, thumbView, imageOptions);
            }
        }
    }

    /**
     * The max member spinner and the thumbnail are not covered here, so they stay clickable while
     * the age list loads.
     */
    private void setInputsEnabled(boolean enable) {
        nameEdit.setEnabled(enable);
        descEdit.setEnabled(enable);
        ageSpinner.setEnabled(enable);
    }

    /**
     * Hides the soft keyboard for the windows of both text fields, one after the other.
     */
    private void hideKeyboard() {
        IBinder token = nameEdit.getWindowToken();
        hideSoftInput(token);
        token = descEdit.getWindowToken();
        hideSoftInput(token);
    }

    /**
     * Failures are logged to the crash reporter and not rethrown.
     */
    private void hideSoftInput(IBinder token) {
        if (inputMethodManager != null) {
            try {
                inputMethodManager.hideSoftInputFromWindow(token, 0);
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                onBackPressed();
                break;
            case R.id.group_create_tv:
                submit();
                break;
            case R.id.class_thmb:
                FragmentManager fm = getSupportFragmentManager();
                //如果还没有被设置：
                if (TextUtils.isEmpty(picPath)) {
                    PhotoDialogFragment fragment = PhotoDialogFragment.findOrCreateFragment(fm);
                    fragment.show(fm);
                } else {
                    //如果已经被设置：
                    ForumPicModifyDialogFragment fragment = ForumPicModifyDialogFragment.findOrCreateFragment(fm);
                    fragment.setCallback(this);
                    fragment.show(fm);
                }
                break;
            default:
                hideKeyboard();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Detaches the spinner listener before finishing so later spinner events no longer reach
        // this activity.
        ageSpinner.setListener(null);
        finish();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    private void submit() {
        // The loading dialog goes up first. The upload failure, missing name and API error paths
        // below each call dismissLoading.
        showLoading();
        uploadThumbAndSave();
    }

    private void uploadThumbAndSave() {
        // A new local picture is uploaded first and the returned URL is saved. Without one, the
        // existing thumb URL is used, or "" if there is none.
        if (!TextUtils.isEmpty(picPath)) {
            new QiniuUploader().upload(6, picPath, new QiniuUploader.DefaultCallback() {
                @Override
                public void onSucceed(String url) {
                    validateAndSave(url);
                }

                @Override
                public void onFailed() {
                    SystemMsgService.showMessage("上传图片失败");
                    dismissLoading();
                }

                @Override
                public void onProgress(int progress) {
                }
            });
        } else {
            validateAndSave(TextUtils.isEmpty(thumb) ? "" : thumb);
        }
    }

    private void dismissLoading() {
        // Removing a queued show before queuing the hide stops a show that has not run yet from
        // reopening the dialog after the hide.
        if (handler != null) {
            if (handler.hasMessages(MSG_SHOW_LOADING)) {
                handler.removeMessages(MSG_SHOW_LOADING);
            }
            handler.sendEmptyMessage(MSG_HIDE_LOADING);
        }
    }

    private void showLoading() {
        if (handler != null) {
            handler.sendEmptyMessage(MSG_SHOW_LOADING);
        }
    }

    private void validateAndSave(String thumb) {
        // With an empty name, nothing is sent: the loading dialog is dismissed and a message is
        // shown.
        String title = nameEdit.getText().toString();
        if (TextUtils.isEmpty(title)) {
            dismissLoading();//如果出现无标题情况要停止loading动画
            SystemMsgService.showMessageResId(R.string.group_create_no_title);
        } else {
            hideKeyboard();
            if (title != null) {
                title = title.trim();
            }
            String desc = descEdit.getText().toString();
            if (desc != null) {
                desc = desc.trim();
                // For example, "   " trims to "" and is then replaced by DEFAULT_DESC.
                if (TextUtils.isEmpty(desc)) {
                    desc = DEFAULT_DESC;
                }
            }
            // With no selection, channel keeps its earlier value: "0" when creating, or the passed
            // channel when modifying.
            if (selectedAge != null) {
                channel = selectedAge.channel;
            }
            switch (mode) {
                case MODE_CREATE:
                    createGroup(title, desc, channel, maxMembers, thumb);
                    break;
                case MODE_MODIFY:
                    modifyGroup(groupId, title, desc, channel, thumb, verifyCode);
                    break;
                default:
                    break;
            }
        }
    }

    private void createGroup(String title, String desc, String agech, int max, String ava) {
        // Serializes the template to JSON and wraps it as the request body.
        GroupCreateTemplate template = GroupCreateTemplate.newInstance(title, desc, agech, max, ava);
        String json = JsonUtil.toJson(template);
        RequestBody body = RequestBodies.createJsonBody(json);
        // Runs the request on the IO scheduler and delivers the result on the main thread. The
        // subscription goes into the activity's subscription set.
        getSubscriptions().add(ApiClient.getInstance().getApiService().createGroup(body)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleGroupInfo((GroupInfoTemplate) o);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissLoading();//访问错误停止loading
                    }

                    // Saves the new group locally under the current user id, updates UserManager,
                    // logs the analytics event and joins the RongIM group. The chat opens only if
                    // the join succeeds.
                    void handleGroupInfo(GroupInfoTemplate groupInfoTemplate) {
                        if (groupInfoTemplate != null) {
                            String uid = UserManager.getInstance().getUserId();
                            DatabaseManager.getInstance().saveGroupInfo(groupInfoTemplate, uid);
                            UserManager.getInstance().updateGroup(groupInfoTemplate);
                            final String groupId = groupInfoTemplate.data._id;
                            final String title = groupInfoTemplate.data.title;
                            //进行埋点 begin
                            Map<String, Object> mapAmp = new HashMap<String, Object>();
                            mapAmp.put("Class", groupId);
                            // Marks the event "Self" only when the new group id equals the current
                            // user id, and "Other" otherwise.
                            mapAmp.put("View", groupId.equals(UserManager.getInstance().getUserId()) ? "Self" : "Other");
                            mapAmp.put("Age", groupInfoTemplate.data.age.ttl);
                            mapAmp.put("withPhoto", !TextUtils.isEmpty(groupInfoTemplate.data.ava));
                            mapAmp.put("withDesc", !TextUtils.isEmpty(groupInfoTemplate.data.desc));
                            mapAmp.put("Size", groupInfoTemplate.data.max);
                            AmplitudeTracker.getInstance().logEventWithProperties("Class Create", mapAmp);
                            //埋点 end
                            if (RongIM.getInstance() != null && RongIM.getInstance().getRongIMClient() != null) {
                                RongIM.getInstance().getRongIMClient().joinGroup(groupId, title, new RongIMClient.OperationCallback() {
                                    @Override
                                    public void onSuccess() {
                                        // Opens the group chat with this activity as the context,
                                        // then hides the loading dialog.
                                        RongIM.getInstance().startGroupChat(GroupModificationActivity.this, groupId, title);
                                        dismissLoading();
                                    }

                                    @Override
                                    public void onError(RongIMClient.ErrorCode errorCode) {
                                        // A failed join asks for a new RongIM connection and hides
                                        // the loading dialog. No chat is opened.
                                        RongConnectionManager.getInstance().connect();//聊天启动失败再次启动并使loading至不可见
                                        dismissLoading();
                                    }
                                });
                            } else {
                                RongConnectionManager.getInstance().connect();//启动失败再次启动
                            }
                        }
                        // Runs as soon as joinGroup has been called, without waiting for its
                        // callback, and also runs when the response is null.
                        finish();
                    }
                }));
    }

    private void modifyGroup(String _id, String title, String desc, String ageCh, String ava, boolean verifyCode) {
        // Sends the edited fields as a ModifyGroupEntity rather than a JSON body built here.
        getSubscriptions().add(ApiClient.getInstance().getApiService().modifyGroup(new ModifyGroupEntity(_id, title, desc, ageCh, ava, verifyCode))
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleGroupInfo((GroupInfoTemplate) o);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissLoading();//访问错误停止loading
                    }

                    // Saves a non-null result the same way as create, then hides the loading
                    // dialog and closes the screen in every case.
                    void handleGroupInfo(GroupInfoTemplate groupInfoTemplate) {
                        if (groupInfoTemplate != null) {
                            String uid = UserManager.getInstance().getUserId();
                            DatabaseManager.getInstance().saveGroupInfo(groupInfoTemplate, uid);
                            UserManager.getInstance().updateGroup(groupInfoTemplate);
                        }
                        dismissLoading();
                        finish();
                    }
                }));
    }

    /**
     * Called once from onCreate. Both the success and error paths end by enabling the inputs.
     */
    private void loadAgeTemplates() {
        getSubscriptions().add(ApiClient.getInstance().getApiService().getAgeChannels()
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleAgeChannels((GroupAgeChTemplate) o);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the spinner keeps its current items, which is the empty
                        // initial list on first load.
                        setInputsEnabled(true);
                    }

                    void handleAgeChannels(GroupAgeChTemplate groupAgeChTemplate) {
                        if (groupAgeChTemplate != null) {
                            // Copies the server list so later changes to the response object do
                            // not affect the spinner positions.
                            ageTemplates = new ArrayList<>(groupAgeChTemplate.data);
                        }
                        ArrayList<String> ageStrList = new ArrayList<>();
                        int pos = 0;
                        // Builds the spinner labels in list order. In modify mode, the entry whose
                        // channel equals channel becomes the selection. For example, channels
                        // "1","2","3" with channel "2" give pos 1. With no match, pos stays 0 and
                        // selectedAge stays null. If several entries match, the last one wins.
                        for (int index = 0; ageTemplates != null && index < ageTemplates.size(); index++) {
                            GroupAgeTemplate age = ageTemplates.get(index);
                            ageStrList.add(age.ttl);
                            if (mode == MODE_MODIFY && age.channel.equals(channel)) {
                                selectedAge = age;
                                pos = index;
                            }
                        }
                        // Fills the spinner and preselects pos, which is 0 in create mode.
                        ageSpinner.setItems(ageStrList, pos);
                        if (ageStrList.size() > 0) {
                            //default
                            switch (mode) {
                                case MODE_CREATE:
                                    ageSpinner.setText(ageStrList.get(0));
                                    selectedAge = ageTemplates.get(0);
                                    break;
                                default:
                                    break;
                            }
                        }
                        // The form becomes editable only here or in onError.
                        setInputsEnabled(true);
                    }
                }));
    }

    /**
     * Only picture type 3, which cropPic passes to the crop screen, is handled. Size entry 0 is
     * read as the width and entry 1 as the height.
     */
    public void onNormalPicUpdate(int type, String path) {
        if (type == 3) {
            int[] size = BitmapUtils.getImageSize(path);
            int width = size[0];
            int height = size[1];
            checkPicSize(height, width, path);
        }
    }

    // 图片尺寸检查(长宽比不超过4:1)
    private void checkPicSize(int height, int width, String pic) {
        // Both sides must be non-zero and neither may exceed four times the other. For example,
        // 800x200 gives 4.0 and is accepted, 900x200 gives 4.5 and is cropped again, and 0x300 is
        // rejected.
        if (height != 0 && width != 0 && width / (float) height <= 4 && height / (float) width <= 4) {
            picPath = pic;
            showThumb(picPath);
        } else {
            // 图片尺寸错误，重新裁切图片
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SystemMsgService.showMessage("图片尺寸不符");
                }
            });
            // Sends the same image back to the crop screen. This repeats until the ratio passes or
            // the user leaves.
            cropPic(pic);
        }
    }

    private void showThumb(String pic) {
        if (!TextUtils.isEmpty(pic)) {
            thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.getInstance().displayImage("file://" + pic, thumbView, imageOptions);
        }
    }

    private void cropPic(String path) {
        if (TextUtils.isEmpty(path)) {
            SystemMsgService.showMessageResId(R.string.pic_choose_faile_tips);
        } else {
            // 订阅裁剪事件
            if (!picEventsSubscribed) {
                picEventsSubscribed = true;
                subscribePicEvents();
            }

            // 调转到裁剪界面
            Intent intent = new Intent(this, PicCropActivity.class);
            intent.putExtra("pic_path", path);
            // Type 3 is the value onNormalPicUpdate checks, so only crops started from here update
            // the thumbnail.
            intent.putExtra("key_avatar_type", 3);
            startActivity(intent);
            overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
        }
    }

    private void subscribePicEvents() {
        // No observeOn is applied, so events are handled on the thread that posts them. The
        // subscription is kept with the activity's other subscriptions.
        getSubscriptions().add(EventBus.getInstance()
                .toObservable(PictureEvent.class)
                .subscribe(new Action1() {
                               @Override
                               public void call(Object o) {
                                   handlePictureEvent((PictureEvent) o);
                               }

                               void handlePictureEvent(PictureEvent pictureEvent) {
                                   switch (pictureEvent.type) {
                                       // Only events of type 4113 are forwarded. onNormalPicUpdate
                                       // then also requires getPicType() to be 3, the avatar type the
                                       // crop screen is started with.
                                       case 4113:
                                           onNormalPicUpdate(pictureEvent.getPicType(), pictureEvent.getPath());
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

                               // In RxJava 1, subscribing without an error action makes errors
                               // throw OnErrorNotImplementedException. This empty handler absorbs
                               // them, and the stream then ends.
                               void handleError(Throwable throwable) {
                               }
                           }
                ));
    }

    /**
     * 启动图片选择器
     *
     * @param requestCode 请求代码，区分以何种方式启动选择器
     * @throws Exception 如果相机启动失败，会抛这个异常
     */
    private void startPicker(int requestCode) throws Exception {
        // Storing the request code in picType lets it be saved in the instance state and used to
        // rebuild the chooser after recreation.
        picType = requestCode;
        picPicker = new ImageChooserManager(this, requestCode);
        picPicker.setImageChooserListener(this);
        picPicker.choose();
    }

    @Override
    public void deletePicture() {
        // Clears only the local picture, so the next click opens the choose or take dialog. An
        // existing thumb URL is still sent on submit.
        picPath = null;
        thumbView.setImageResource(R.drawable.add_imageplaceholder_large);
    }

    @Override
    public void changePicture() {
        FragmentManager fm = getSupportFragmentManager();
        // Opens the same take-or-choose dialog as the first click on an empty thumbnail.
        PhotoDialogFragment fragment = PhotoDialogFragment.findOrCreateFragment(fm);
        fragment.show(fm);
    }

    @Override
    public void takePhoto() {
        try {
            startPicker(ImageChooserManager.TYPE_TAKE_PICTURE);
        } catch (Exception e) {
            // Only a missing camera permission produces a message. Other exceptions are ignored.
            if (e instanceof NoCameraPermissionException) {
                SystemMsgService.showMessageResId(R.string.camera_open_failed);
            }
        }
    }

    @Override
    public void chooseFromAlbum() {
        try {
            startPicker(ImageChooserManager.TYPE_CHOOSE_IMAGE);
        } catch (Exception e) {
            if (e instanceof NoCameraPermissionException) {
                SystemMsgService.showMessageResId(R.string.camera_open_failed);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the chooser type saved in onSaveInstanceState, for onActivityResult to use if
        // picPicker was lost.
        picType = savedInstanceState.getInt(PIC_TYPE_KEY);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(PIC_TYPE_KEY, picType);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results for the two chooser request codes are handed to the chooser.
        // Other results are ignored.
        if (resultCode == RESULT_OK
                && (requestCode == ImageChooserManager.TYPE_CHOOSE_IMAGE || requestCode == ImageChooserManager.TYPE_TAKE_PICTURE)) {
            // After process or activity recreation the chooser field is null, so it is rebuilt
            // with the restored type and this listener.
            if (picPicker == null) {
                picPicker = new ImageChooserManager(this, picType);
                picPicker.setImageChooserListener(this);
            }
            picPicker.submit(requestCode, data);
        }
    }

    @Override
    public void onImageChosen(ChosenImage chosenImage) {
        // The original file path is sent to cropPic, so every chosen image goes through the crop
        // screen before it can become the thumbnail.
        String picture = chosenImage.getFilePathOriginal();
        String width = chosenImage.getMediaWidth();
        String height = chosenImage.getMediaHeight();

        int w = 0;
        int h = 0;
        try {
            h = Integer.valueOf(height);
        } catch (Exception e) {
        }
        try {
            w = Integer.valueOf(width);
        } catch (Exception e) {
        }
        cropPic(picture);
    }

    @Override
    public void onError(String reason) {
        // Chooser errors may arrive off the main thread, so the message is posted to the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SystemMsgService.showMessageResId(R.string.pic_choose_faile_tips);
            }
        });
    }

    /**
     * Holds the activity only weakly, so queued loading messages do not keep a finished activity
     * alive. Messages that arrive after the activity is collected are dropped.
     */
    private static class ActivityHandler extends Handler {
        WeakReference<GroupModificationActivity> activityRef;

        public ActivityHandler(GroupModificationActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            if (activityRef != null && activityRef.get() != null) {
                switch (msg.what) {
                    case MSG_SHOW_LOADING:
                        try {
                            // Shows the dialog when it is not yet added or is not hidden.
                            // showIfNotShown is then relied on to avoid a second copy. Failures
                            // are logged.
                            if (activityRef.get().loadingDialog != null &&
                                    (!activityRef.get().loadingDialog.isAdded() || !activityRef.get().loadingDialog.isHidden())) {
                                activityRef.get().loadingDialog.showIfNotShown(activityRef.get().getSupportFragmentManager());
                            }
                        } catch (Exception e) {
                            CrashReporter.logException(e);
                        }
                        break;
                    case MSG_HIDE_LOADING:
                        try {
                            if (activityRef.get().loadingDialog != null) {
                                // dismissAllowingStateLoss lets the hide run even after the
                                // activity state has been saved, where a plain dismiss would
                                // throw.
                                activityRef.get().loadingDialog.dismissAllowingStateLoss();
                            }
                        } catch (Exception e) {
                            CrashReporter.logException(e);
                        }
                        break;
                    default:
                        super.dispatchMessage(msg);
                        break;
                }
            }
        }
    }
}
