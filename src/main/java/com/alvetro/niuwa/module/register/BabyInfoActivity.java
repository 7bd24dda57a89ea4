/*
 * Runs a form for adding or editing a baby's profile: nickname, birthday, gender and avatar. The
 * launching intent's KEY_TYPE picks one of four modes, and that mode decides the title bar, the
 * visible buttons, the analytics events and how back presses behave. onCreate reads the extras,
 * binds the views and ties the name, birthday and gender inputs to a CheckHelper on the add
 * button. A picked avatar arrives as a bus event, is shown from the local file, then uploaded, and
 * its remote URL is kept for the save request. Saving sends a put without an id or a patch with
 * one; on success the shared subscriber stores the baby in UserManager, posts a LoginEvent and
 * finishes with RESULT_OK.
 */
package com.alvetro.niuwa.module.register;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.common.dialog.DatePickerDialog;
import com.alvetro.niuwa.common.dialog.ProgressDialog;
import com.alvetro.niuwa.common.helper.watcher.BirthdayTextWatcher;
import com.alvetro.niuwa.common.helper.watcher.GenderCheckListener;
import com.alvetro.niuwa.common.helper.watcher.NameTextWatcher;
import com.alvetro.niuwa.common.helper.checkable.CheckHelper;
import com.alvetro.niuwa.common.helper.checkable.CheckState;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.DateUtils;
import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.common.util.ViewUtils;
import com.alvetro.niuwa.common.widget.CircleImageView;
import com.alvetro.niuwa.logic.abtest.AbTestManager;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.imageoptions.ImageOptionsProvider;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonUtil;
import com.alvetro.niuwa.logic.network.QiniuUploader;
import com.alvetro.niuwa.logic.network.request.RequestBodies;
import com.alvetro.niuwa.logic.network.http.entity.ServerErrorEntity;
import com.alvetro.niuwa.logic.network.json.NewBabyInfoTemplate;
import com.alvetro.niuwa.logic.network.json.UserInfoTemplate;
import com.alvetro.niuwa.logic.rxbus.EventBus;
import com.alvetro.niuwa.logic.rxbus.event.LoginEvent;
import com.alvetro.niuwa.logic.rxbus.event.PictureEvent;
import com.alvetro.niuwa.module.settings.AvatarActivity;
import com.alvetro.niuwa.services.SystemMsgService;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import rx.Subscriber;
import rx.functions.Action1;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BabyInfoActivity extends BaseActivity implements View.OnClickListener,
    DatePickerDialog.OnDateSetListener {

  private static final String TAG = BabyInfoActivity.class.getSimpleName();
  /**
   * Window in milliseconds for the double back press in oneMoreClickExit: presses at 0 and 1500
   * finish the activity, while presses at 0 and 2500 show the message again and restart the
   * window.
   */
  private static final int MAX_WAIT_TIME = 2000;
  /**
   * KEY_TYPE must be present for the form to work, while the other keys are read only in edit
   * mode.
   */
  public static final String KEY_TYPE = "KEY_TYPE";
  public static final String KEY_NICK = "KEY_NICK";
  public static final String KEY_ID = "KEY_ID";
  public static final String KEY_BIRTHDAY = "KEY_BIRTHDAY";
  public static final String KEY_AVATAR = "KEY_AVATAR";
  public static final String KEY_GENDER = "KEY_GENDER";
  /**
   * The mode values are compared in onCreate, onBackPressed and the add-button listener. A missing
   * KEY_TYPE reads as 0, matches no case and finishes the activity in onCreate's default branch.
   */
  public static final int TYPE_BABY_ADD = 0x1003;
  public static final int TYPE_BABY_EDIT = 0x1004;
  public static final int TYPE_GUEST_BABY_ADD = 0x1005;
  public static final int TYPE_LEGACY_USER_BABY_ADD = 0x1006;
  /**
   * Returned to the caller in place of RESULT_CANCELED when a guest or legacy user presses back
   * twice within MAX_WAIT_TIME.
   */
  public static final int RESULT_CODE_CLOSE_APP = 0x8888;

  private View mChildAvatarTv;
  private DatePickerDialog mDatePickerDialog;
  private EditText mBabyName;
  private EditText mBabyBirthday;
  private CircleImageView mChildAvatarIv;
  private TextView mDeleteBaby;
  private TextView mAddBabyBtn;
  private RadioGroup mGenderGroup;
  private int mType;
  private String mNick;
  /**
   * Empty or null means a new baby: the add button then sends putBaby instead of patchBaby, and
   * the delete confirm does not send a request.
   */
  private String mBid;
  private String mBirthday;
  /**
   * Remote avatar URL, either from the edit extras or from a finished upload. It goes into the
   * save request, and whether it is empty is logged as the photo flag.
   */
  private String mAvatar;
  private String mGender;
  /**
   * Receives updates from the three input watchers bound at the end of onCreate. The value stored
   * under key 106 is read back as the gender string when saving.
   */
  private CheckState mBabyInfoChecker;

  private InputMethodManager mImm;
  private View mBackBtn;
  private TextView mTopRightBtn;

  private ImageView mBack;
  /**
   * Drops add-button clicks that come within 1000 ms of the previous one, so one tap cannot send
   * the save request twice.
   */
  private ClickManager mClickManager;

  private ProgressDialog mProgressDialogFragment;
  private View mBabyRegisterContainer;
  private ImageView mBackEditBaby;

  /**
   * Tapping either gender radio moves focus to the group, so neither text field keeps focus after
   * a gender is picked.
   */
  View.OnClickListener mGenderGroupFocusListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      mGenderGroup.requestFocus();
    }
  };


  View.OnClickListener mOnClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.action_back:
          onBackPressed();
          break;
        case R.id.action_perform:
          // The top-right button is made visible only in guest mode, where it leaves the form with
          // RESULT_CANCELED.
          BabyInfoActivity.this.setResult(Activity.RESULT_CANCELED);
          BabyInfoActivity.this.finish();
          break;
        case R.id.baby_avatar_iv:
        case R.id.baby_avatar_tv:
          hideSoftInput();
          // The picked avatar does not come back through an activity result. It arrives as
          // PictureEvent type 4112 on the event bus, handled in addPicEventObserver.
          Intent intent = new Intent(BabyInfoActivity.this, AvatarActivity.class);
          intent.putExtra("key_avatar_type", 2);
          BabyInfoActivity.this.startActivity(intent);
          break;
        case R.id.delete_baby:
          hideSoftInput();
          showDeleteBabyDlg();
          break;
        default:
          break;
      }
    }
  };
  /**
   * Validates the inputs, logs analytics and sends the create or update request. Its result is
   * handled by babyActionSub.
   */
  View.OnClickListener mOnAddBabyClickListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      if (mClickManager != null && mClickManager.isFastClick(1000)) {
          return;
      }

      // A guest without a user identifier first fetches a user. On success the handler runs again
      // through performClick on the add button; on error only the progress dialog is dismissed and
      // no message is shown.
      if (mType == TYPE_GUEST_BABY_ADD && !UserManager.getInstance().hasUserIdentifier()) {
        mProgressDialogFragment.showIfNotShown(getSupportFragmentManager());
        getSubscriptions().add(
            ApiClient.getInstance().getApiService().getUser(null).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
              @Override
              public void onCompleted() {
              }

              @Override
              public void onError(Throwable e) {
                if (mProgressDialogFragment.isAdded()) {
                  mProgressDialogFragment.dismissAllowingStateLoss();
                }
              }

              @Override
              public void onNext(Object o) {
                handleUserInfo((UserInfoTemplate) o);
              }

              public void handleUserInfo(UserInfoTemplate userInfo) {
                if (mProgressDialogFragment.isAdded()) {
                  mProgressDialogFragment.dismissAllowingStateLoss();
                }
                mAddBabyBtn.performClick();
              }
            })
        );
        return;
      }
      // The nickname is trimmed before checking, but the birthday text is used exactly as shown in
      // the field.
      String nick = mBabyName.getText().toString().trim();
      String birthDay = mBabyBirthday.getText().toString();
      String gender = (String) mBabyInfoChecker.getValue(106);
      // Only the name and birthday are checked for emptiness; the gender value is sent as the
      // checker holds it.
      if (TextUtils.isEmpty(nick) || TextUtils.isEmpty(birthDay)) {
        SystemMsgService.showMessage("宝贝信息不能有空项");
        return;
      }
      if (nick.length() > 20) {
        SystemMsgService.showMessage("宝宝昵称不能超过20个字符");
        return;
      }
      // Newlines are removed after the 20-character check, so they count toward that limit but are
      // not sent.
      nick = nick.trim().replace("\n", "");
      Map<String, Object> msg = new HashMap<>();
      // In the add modes, any gender other than "boy", including empty, is logged as "Female". The
      // edit event logs the raw gender under its own property names.
      switch (mType) {
        case TYPE_BABY_ADD:
        case TYPE_GUEST_BABY_ADD:
        case TYPE_LEGACY_USER_BABY_ADD:
          msg.put("Age", birthDay);
          msg.put("withPhoto", !TextUtils.isEmpty(mAvatar));
          msg.put("Gender", "boy".equals(gender) ? "Male" : "Female");
          AbTestManager.setVariant("OneStepMobileRegistration", "A");
          AmplitudeTracker.getInstance().logEventWithProperties("Add Baby", msg);
          break;
        case TYPE_BABY_EDIT:
            msg.put("Age", birthDay);
            msg.put("Gender", gender);
            msg.put("With Photo", !TextUtils.isEmpty(mAvatar));
            AmplitudeTracker.getInstance().logEventWithProperties("Edit Baby", msg);
            break;
        default:
          break;
      }

      // Converts the birthday text back to milliseconds. The text is either what onDateSet wrote
      // or the formatted edit extra, and both use the short-date format.
      long birthDayTs = DateUtils.parseShortDateMillis(birthDay);
      if (mProgressDialogFragment != null && !mProgressDialogFragment.isAdded()) {
        mProgressDialogFragment.showIfNotShown(getSupportFragmentManager());
      }
      // Both branches share babyActionSub, so create and update end the same way. Only the patch
      // body carries the baby id.
      if (TextUtils.isEmpty(mBid)) {
        RequestBody body = RequestBodies.createJsonBody(JsonUtil.toJson(
            new NewBabyInfoTemplate.PutBabyInfoTemplate(
                nick, birthDayTs, mAvatar, gender))
        );
        getSubscriptions().add(
            ApiClient.getInstance().getApiService().putBaby(body).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(babyActionSub())
        );
      } else {
        RequestBody body = RequestBodies.createJsonBody(JsonUtil.toJson(
            new NewBabyInfoTemplate.PatchBabyInfoTemplate(
                mBid, nick, birthDayTs, mAvatar, gender))
        );
        getSubscriptions().add(
            ApiClient.getInstance().getApiService().patchBaby(body).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(babyActionSub())
        );
      }
    }
  };

  /**
   * The add-mode factories set only the type. Every other field starts empty, so saving from these
   * modes always sends a put.
   */
  @NonNull
  public static Intent makeIntentForBabyAdd(@NonNull Context context) {
    Intent intent = new Intent(context, BabyInfoActivity.class);
    intent.putExtra(KEY_TYPE, TYPE_BABY_ADD);
    return intent;
  }

  @NonNull
  public static Intent makeIntentForGuestBabyAdd(@NonNull Context context) {
    Intent intent = new Intent(context, BabyInfoActivity.class);
    intent.putExtra(KEY_TYPE, TYPE_GUEST_BABY_ADD);
    return intent;
  }

  @NonNull
  public static Intent makeIntentForLegacyUserBabyAdd(@NonNull Context context) {
    Intent intent = new Intent(context, BabyInfoActivity.class);
    intent.putExtra(KEY_TYPE, TYPE_LEGACY_USER_BABY_ADD);
    return intent;
  }

  /**
   * The birthday passed here is parsed with DateUtils.parseIsoMillis in onCreate, so it must be in
   * ISO form, not in the short form shown in the field.
   */
  @NonNull
  public static Intent makeIntentForBabyEdit(@NonNull Context context, @NonNull String id, @Nullable String nick,
      @Nullable String birthday, @Nullable String avatar, @Nullable String gender) {
    Intent intent = new Intent(context, BabyInfoActivity.class);
    intent.putExtra(KEY_TYPE, TYPE_BABY_EDIT);
    intent.putExtra(KEY_ID, id);
    intent.putExtra(KEY_NICK, nick);
    intent.putExtra(KEY_BIRTHDAY, birthday);
    intent.putExtra(KEY_AVATAR, avatar);
    intent.putExtra(KEY_GENDER, gender);
    return intent;
  }

  /**
   * Builds a fresh subscriber for each save request. Success stores the returned baby and finishes
   * the activity; failure keeps the form open so the user can retry.
   */
  private Subscriber babyActionSub() {
    return new Subscriber() {

      @Override
      public void onCompleted() {
        // Runs after onNext, which has already called finish, so this only hides the keyboard
        // while the window is closing.
        hideSoftInput();
      }

      @Override
      public void onError(Throwable e) {
        if (mProgressDialogFragment != null) {
          mProgressDialogFragment.dismissAllowingStateLoss();
        }
        // Shows the server's message only when the throwable converts to a server error entity;
        // other failures just close the progress dialog.
        ServerErrorEntity error = ApiClient.getInstance().toServerErrorEntity(e);
        if (error != null) {
          SystemMsgService.showMessage(error.msg);
        }
      }

      @Override
      public void onNext(Object o) {
        handleBabySaved((UserInfoTemplate.BabyInfoDataTmp) o);
      }

      // A null payload skips the local save and the LoginEvent, but the activity still finishes
      // with RESULT_OK.
      public void handleBabySaved(UserInfoTemplate.BabyInfoDataTmp babyDataTmp) {
        if (babyDataTmp != null) {
          UserManager.getInstance().saveBabyInfo(new UserInfoTemplate.BabyInfoData(babyDataTmp.data._id, babyDataTmp.data.nick,
                  babyDataTmp.data.bd,
                  babyDataTmp.data.prt, babyDataTmp.data.ava,
                  babyDataTmp.data.gender), false);
          EventBus.getInstance().post(new LoginEvent(4103));
        }
        if (mProgressDialogFragment != null) {
          mProgressDialogFragment.dismissAllowingStateLoss();
        }
        reportAddBabySucceed();
        BabyInfoActivity.this.setResult(RESULT_OK);
        finish();
      }
    };
  }

  /**
   * Called after every successful save, whether it was a put or a patch.
   */
  private void reportAddBabySucceed() {
    AmplitudeTracker.getInstance().logEvent("Edit Baby");
  }
  
  /**
   * Listens for every PictureEvent on the bus and acts only on type 4112, which carries the local
   * path of the image picked in AvatarActivity. The subscription is held in getSubscriptions with
   * the network calls.
   */
  private void addPicEventObserver() {
    getSubscriptions().add(
        EventBus.getInstance().toObservable(PictureEvent.class).subscribe(new Action1() {
          @Override
          public void call(Object o) {
            handlePictureEvent((PictureEvent)o);
          }

          public void handlePictureEvent(PictureEvent pictureEvent) {
            JlglLog.logInfo(TAG, "picture received, PictureEvent = %s", pictureEvent);
            switch (pictureEvent.type) {
              case 4112:
                onChildAvatarUpdate(pictureEvent.getPath());
                break;
              default:
                break;
            }
          }
        }, new Action1() {
          @Override
          public void call(Object o) {
            handleError((Throwable)o);
          }

          // Errors on the bus stream are only logged; the avatar is not changed.
          public void handleError(Throwable throwable) {
            JlglLog.logWarnWithThrowable(TAG, "error", throwable);
          }
        })
    );
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    AmplitudeTracker.getInstance().logEvent("Edit Baby View");
    // Without extras there is no mode, so the activity cancels before inflating any views.
    if (intent == null || intent.getExtras() == null) {
      BabyInfoActivity.this.setResult(Activity.RESULT_CANCELED);
      BabyInfoActivity.this.finish();
      return;
    }

    Bundle bundle = intent.getExtras();
    // Registered before the layout is set; picture events only follow a tap on the avatar, which
    // needs the views bound below.
    addPicEventObserver();
    mType = bundle.getInt(KEY_TYPE);
    setContentView(R.layout.activity_common_form_action_layout);
    mClickManager = new ClickManager();
    mBabyRegisterContainer = findViewById(R.id.baby_info_container);
    mBabyRegisterContainer.setVisibility(View.VISIBLE);
    mBabyName = (EditText) findViewById(R.id.baby_info_et);
    mBabyBirthday = (EditText) findViewById(R.id.baby_birthday_et);
    mChildAvatarTv = findViewById(R.id.baby_avatar_tv);
    mChildAvatarTv.setOnClickListener(mOnClickListener);
    mChildAvatarIv = (CircleImageView) findViewById(R.id.baby_avatar_iv);
    mChildAvatarIv.setOnClickListener(mOnClickListener);
    mDeleteBaby = (TextView) findViewById(R.id.delete_baby);
    mGenderGroup = (RadioGroup) findViewById(R.id.baby_gender_rg);
    findViewById(R.id.gender_male).setOnClickListener(mGenderGroupFocusListener);
    findViewById(R.id.gender_female).setOnClickListener(mGenderGroupFocusListener);
    mBackEditBaby = (ImageView) findViewById(R.id.back_editbaby);
    mBackEditBaby.setOnClickListener(this);
    mBack = (ImageView) findViewById(R.id.back);
    mBack.setOnClickListener(this);
    mAddBabyBtn = (TextView) findViewById(R.id.add_baby);
    mAddBabyBtn.setOnClickListener(mOnAddBabyClickListener);
    // baby add/edit title bar
    View view = LayoutInflater.from(this).inflate(R.layout.common_title_layout, null);

    getActionBar().setDisplayShowHomeEnabled(false);
    getActionBar().setDisplayShowTitleEnabled(false);
    getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

    mBackBtn = view.findViewById(R.id.action_back);
    mBackBtn.setOnClickListener(mOnClickListener);
    mTopRightBtn = (TextView)view.findViewById(R.id.action_perform);
    mTopRightBtn.setOnClickListener(mOnClickListener);
    mTopRightBtn.setVisibility(View.GONE);
    mTopRightBtn.setText(R.string.already_have_account);
    mTopRightBtn.setEnabled(true);
    mTopRightBtn.setTextColor(getResources().getColor(R.color.color_default_gray));

    TextView title = (TextView)view.findViewById(R.id.action_title);
    getActionBar().hide();
    switch (mType) {
      case TYPE_BABY_ADD:
        mAddBabyBtn.setText(R.string.add);
        mDeleteBaby.setVisibility(View.GONE);
        AmplitudeTracker.getInstance().logEvent("Add Baby View");
        title.setText(R.string.add_baby);
        break;
      case TYPE_BABY_EDIT:
        mDeleteBaby.setOnClickListener(mOnClickListener);
        // Edit mode is the only mode that reads the id and the prefill values from the extras.
        mBid = bundle.getString(KEY_ID);
        mNick = bundle.getString(KEY_NICK);
        mBirthday = bundle.getString(KEY_BIRTHDAY);
        mAvatar = bundle.getString(KEY_AVATAR);
        // Defaults to an empty string because a Java switch on a null String throws
        // NullPointerException in the posted runnable below.
        mGender = bundle.getString(KEY_GENDER, "");
        // Converts the ISO birthday extra to the short text form that the touch handler splits and
        // that the save step parses.
        mBirthday = DateUtils.formatShortDate(DateUtils.parseIsoMillis(mBirthday));
        // Posted so the fields are filled after onCreate returns. By then the watchers bound at
        // the end of onCreate are attached, and the checker sees the prefilled values.
        mBabyName.post(new Runnable() {
          @Override
          public void run() {
            mBabyName.setText(mNick);
            mBabyBirthday.setText(mBirthday);
            switch (mGender) {
              case "boy":
                mGenderGroup.check(R.id.gender_male);
                break;
              case "girl":
                mGenderGroup.check(R.id.gender_female);
                break;
              default:
                break;
            }
          }
        });
        mAddBabyBtn.setText(R.string.edit);
        // Delete is offered only when UserManager holds more than one baby, so the last baby
        // cannot be removed from this screen.
        if (UserManager.getInstance().getBabyCount() > 1) {
          mDeleteBaby.setVisibility(View.VISIBLE);
        } else {
          mDeleteBaby.setVisibility(View.GONE);
        }
        title.setText(R.string.baby_info);
        break;
      // Guests lose the title back button and get the top-right button instead; back presses go
      // through oneMoreClickExit.
      case TYPE_GUEST_BABY_ADD:
        mBackBtn.setVisibility(View.GONE);
        mAddBabyBtn.setText(R.string.add);
        mDeleteBaby.setVisibility(View.GONE);
        mTopRightBtn.setVisibility(View.VISIBLE);
        title.setText(R.string.add_baby);
        AmplitudeTracker.getInstance().logEvent("Add Baby View");
        break;
      case TYPE_LEGACY_USER_BABY_ADD:
        mBackBtn.setVisibility(View.GONE);
        mAddBabyBtn.setText(R.string.add);
        mDeleteBaby.setVisibility(View.GONE);
        title.setText(R.string.add_baby);
        AmplitudeTracker.getInstance().logEvent("Add Baby View");
        break;
      default:
        setResult(Activity.RESULT_CANCELED);
        finish();
        break;
    }

    // In edit mode the existing remote avatar is shown as a thumbnail. In the add modes mAvatar is
    // still null, so nothing is shown here.
    if (!TextUtils.isEmpty(mAvatar)) {
      updateChildAva(mAvatar);
    }
    mDatePickerDialog = DatePickerDialog.getInstance(getSupportFragmentManager()).setOnDateSetListener(this);
    mBabyBirthday.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent motionEvent) {
        // Acts only on ACTION_DOWN and returns true for every touch event, so the field never
        // opens the soft keyboard and the date picker is its only input.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
          hideSoftInput();
          if (mDatePickerDialog != null && !mDatePickerDialog.isAdded()) {
            int year = 0;
            int month = 0;
            int day = 0;
            String[] date = null;
            // Presets the picker from text such as "2015-12-31", giving year 2015, month 11
            // (0-based) and day 31. An empty field leaves year 0, and the picker is then shown
            // without a preset date.
            if(! TextUtils.isEmpty(mBabyBirthday.getText())) {
              date = mBabyBirthday.getText()
                  .toString().split("-");
              year = TextUtils.isEmpty(date[0])?0:Integer.parseInt(date[0]);
              month = TextUtils.isEmpty(date[0])?0:Integer.valueOf(date[1]) - 1;
              day = TextUtils.isEmpty(date[0])?0:Integer.valueOf(date[2]);
            }
            if (year != 0) {
              mDatePickerDialog.setDate(year,month,day);
            }
            mDatePickerDialog.showIfNotShown(getSupportFragmentManager());
          }
          mBabyBirthday.requestFocus();
        }
        return true;
      }
    });
    // The progress dialog is created only here, so callbacks that use it can run only after
    // onCreate has finished.
    mProgressDialogFragment = ProgressDialog.getInstance(getSupportFragmentManager());
    // The helper takes the add button and the keys 104, 105 and 106. The three watchers feed it
    // the name, birthday and gender values under those keys.
    mBabyInfoChecker = new CheckHelper(mAddBabyBtn, 104, 105, 106);
    new NameTextWatcher(mBabyInfoChecker).bind(mBabyName);
    new BirthdayTextWatcher(mBabyInfoChecker).bind(mBabyBirthday);
    new GenderCheckListener(mBabyInfoChecker).bind(mGenderGroup);
  }

  /**
   * Appends a fixed thumbnail query to the remote URL, so a scaled image is loaded instead of the
   * full file.
   */
  private void updateChildAva(String url) {
    if (!TextUtils.isEmpty(url)) {
      String uri = url + "?imageMogr2/thumbnail/200x";
      ImageLoader.getInstance().displayImage(uri, mChildAvatarIv, ImageOptionsProvider.getInstance().getAvatarOptions());
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    ViewUtils.hideKeyboard(mBabyName);
  }

  /**
   * Errors from the input method manager are sent to CrashReporter and not rethrown, so closing
   * the keyboard cannot crash a click handler.
   */
  private void hideSoftInput() {
    if (mImm != null) {
      IBinder binder = mBabyName.getWindowToken();
      try {
        mImm.hideSoftInputFromWindow(binder, 0);
      } catch (Exception e) {
        CrashReporter.logException(e);
      }
    }
  }

  /**
   * Starts at 0, so the first back press is always more than MAX_WAIT_TIME after it and only shows
   * the message.
   */
  long lastTime;

  private void oneMoreClickExit() {
    long currentTime = System.currentTimeMillis();
    if (currentTime - lastTime >= MAX_WAIT_TIME) {
      SystemMsgService.showMessage("再按一次退出示例应用");
      lastTime = currentTime;
    } else {
      setResult(RESULT_CODE_CLOSE_APP);
      finish();
    }
  }

  @Override
  public void onBackPressed() {
    // Guest and legacy users must press back twice to leave. Every other mode cancels at once.
    switch (mType) {
      case TYPE_GUEST_BABY_ADD:
      case TYPE_LEGACY_USER_BABY_ADD:
        oneMoreClickExit();
        break;
      default:
        hideSoftInput();
        BabyInfoActivity.this.setResult(Activity.RESULT_CANCELED);
        BabyInfoActivity.this.finish();
        break;
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  /**
   * Builds a confirm dialog 90 percent of the screen wide; on a 1080-pixel-wide screen that is 972
   * pixels, with height wrapping the content.
   */
  private void showDeleteBabyDlg() {
    final Dialog dialog = new Dialog(this, R.style.FullScreenDialog);
    dialog.getWindow().getAttributes();

    dialog.setContentView(R.layout.delete_baby_dialog_layout);
    int width = DeviceUtil.getScreenWidth()*9/10;
    dialog.getWindow()
        .setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    dialog.setCancelable(true);
    dialog.setCanceledOnTouchOutside(true);
    dialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });

    UserManager.getInstance().getCurrentBabyId();
    dialog.findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mProgressDialogFragment != null && !(mProgressDialogFragment.isAdded() && mProgressDialogFragment.isHidden())) {
          mProgressDialogFragment.showIfNotShown(getSupportFragmentManager());

        }

        // The delete request needs the baby id, which is set only in edit mode from KEY_ID.
        if (TextUtils.isEmpty(mBid)) {
          return;
        }
        getSubscriptions().add(
            ApiClient.getInstance().getApiService().deleteBaby(BabyInfoActivity.this.mBid).subscribeOn(Schedulers.io())
              .unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
                @Override
                public void onCompleted() {
                }

                // A failed delete also closes the dialog and calls onBackPressed. Delete is wired
                // only in edit mode, so this finishes the activity with RESULT_CANCELED.
                @Override
                public void onError(Throwable e) {
                  if (mProgressDialogFragment != null) {
                    mProgressDialogFragment.dismissAllowingStateLoss();
                  }

                  dialog.dismiss();

                  BabyInfoActivity.this.onBackPressed();
                }

                @Override
                public void onNext(Object o) {
                  handleUserInfo((UserInfoTemplate)o);
                }

                // On success the baby is removed locally, the user info is refreshed and
                // LoginEvent 4102 is posted. The finally block closes both dialogs and leaves
                // through onBackPressed even when a step throws.
                public void handleUserInfo(UserInfoTemplate info) {
                  try {
                    if (info != null) {
                      JlglLog.logVerbose(TAG, "template = %s", info.toString());
                      UserManager.getInstance().onBabyDeleted(BabyInfoActivity.this.mBid);
                      UserManager.getInstance().updateUserInfo(info);

                      EventBus.getInstance().post(new LoginEvent(4102));
                    }
                  } catch (Exception e) {
                    JlglLog.logErrorWithThrowable(TAG, "Error", e);
                  }finally {
                    if (mProgressDialogFragment != null) {
                      mProgressDialogFragment.dismissAllowingStateLoss();
                    }
                    dialog.dismiss();
                    BabyInfoActivity.this.onBackPressed();
                  }
                }
              })
        );
      }
    });

    // Showing the dialog can throw if the window is gone, and that error is only logged.
    try {
      dialog.show();
    } catch (Exception ex) {
      JlglLog.logErrorWithThrowable(TAG, "error while show dialog.", ex);
    }
  }

  /**
   * Shows the picked local file at once with a file URI, then uploads it. mAvatar changes only
   * when the upload succeeds, so a save made before then sends the previous avatar URL.
   */
  public void onChildAvatarUpdate(final String path) {
    JlglLog.logVerbose(TAG, "onChildAvatarUpdate path = %s", path);
    if (mProgressDialogFragment != null && !(mProgressDialogFragment.isAdded() && mProgressDialogFragment.isHidden())) {
      mProgressDialogFragment.showIfNotShown(getSupportFragmentManager());
    }
    ImageLoader.getInstance().displayImage("file://"+path, mChildAvatarIv, ImageOptionsProvider.getInstance().getAvatarOptions());
    // As with saving, a guest without an identifier first fetches a user. On success this method
    // runs again with the same path, which shows the image again and checks the same condition.
    if (mType == TYPE_GUEST_BABY_ADD && !UserManager.getInstance().hasUserIdentifier()) {
      getSubscriptions().add(
          ApiClient.getInstance().getApiService().getUser(null).subscribeOn(Schedulers.io())
          .unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
              if (mProgressDialogFragment != null) {
                mProgressDialogFragment.dismissAllowingStateLoss();
              }
              SystemMsgService.showMessage("头像上传失败");
            }

            @Override
            public void onNext(Object o) {
              handleUserInfo((UserInfoTemplate)o);
            }

            public void handleUserInfo(UserInfoTemplate userInfo) {
              if (mProgressDialogFragment != null) {
                mProgressDialogFragment.dismissAllowingStateLoss();
              }
              onChildAvatarUpdate(path);
            }
          })
      );
      return;
    }

    // Only the single-argument onSucceed stores the remote URL; the two-argument variant does
    // nothing.
    new QiniuUploader().upload(1, path,
        new QiniuUploader.UploadCallback() {
          @Override
          public void onProgress(int progress) {
            // do nothing
          }

          @Override
          public void onSucceed(String remoteUrl) {
            JlglLog.logVerbose(TAG, "onUserAvatarUpdate onSucceed url = %s", remoteUrl);
            mAvatar = remoteUrl;
            if (mProgressDialogFragment != null) {
              mProgressDialogFragment.dismissAllowingStateLoss();
            }
          }

          @Override
          public void onSucceed(String remoteUrl, String remoteKey) {
          }

          @Override
          public void onFailed() {
            JlglLog.logVerbose(TAG, "onFailed.");
            if (mProgressDialogFragment != null) {
              mProgressDialogFragment.dismissAllowingStateLoss();
            }
            SystemMsgService.showMessage("头像上传失败");
          }
        });
  }

  @Override
  public boolean onDateSet(Dialog dlg, int year, int month,int dayOfMonth) {
    // Accepts years 1981 through 2036, since both bounds are exclusive; for example 1980 is
    // rejected with a message. The boolean result tells the dialog whether the date was accepted.
    if (1980 < year && year < 2037) {
      // The picker month is 0-based and the text is 1-based, without padding: year 2016, month 0,
      // day 5 becomes "2016-1-5". The field-touch handler and DateUtils.parseShortDate read this
      // format back.
      mBabyBirthday.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
      return true;
    } else {
      SystemMsgService.showMessageResId(R.string.baby_birthday_illegal);
      return false;
    }
  }

  @Override
  public void onClick(View v) {
    // Both back icons finish without setting a result, so the caller gets the Activity default of
    // RESULT_CANCELED.
    switch (v.getId()) {
      case R.id.back:
      case R.id.back_editbaby:
        finish();
        break;
    }

  }
}
