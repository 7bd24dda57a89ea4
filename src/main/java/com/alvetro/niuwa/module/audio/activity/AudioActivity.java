/*
 * Hosts the audio player screen: a single AudioFragment in the layout container, with an
 * AudioChannelListFragment slid over it on request. Showing the list pushes one back-stack entry
 * named by its tag; after that the list is hidden and shown rather than popped. The back key peels
 * layers in order: a visible child of the list, then the list, then the exit flow. Exit either
 * asks for confirmation through OnCourseExitFragment or finishes after letting AudioFragment
 * handle back. Volume keys are routed to the shared AudioFocusHelper.
 */
package com.alvetro.niuwa.module.audio.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentManager.BackStackEntry;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.logic.network.json.AbstractResData;
import com.alvetro.niuwa.module.audio.AudioFocusHelper;
import com.alvetro.niuwa.module.audio.fragment.AudioChannelListFragment;
import com.alvetro.niuwa.module.audio.fragment.AudioFragment;
import com.alvetro.niuwa.module.course.main.fragment.OnCourseExitFragment;
import com.alvetro.niuwa.module.interfaces.ChannelSelectInfo;
import com.alvetro.niuwa.module.interfaces.IChannelActionListener;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AudioActivity extends BaseActivity implements OnCourseExitFragment.OnExitCallback,IChannelActionListener {

    /**
     * Bundle keys. showChannel writes the remembered selection under KEY_CHANNEL, KEY_INDEX and
     * KEY_LEVEL, and KEY_CHANNEL_DATA carries the channel list into a newly added list fragment.
     */
    public static final String KEY_ID = "_id";
    public static final String KEY_LEVEL = "LEVEL";
    public static final String KEY_INDEX = "index";
    public static final String KEY_CHANNEL = "channel";
    public static final String KEY_CHANNEL_BG_COLOR = "bg_color";
    public static final String KEY_CHANNEL_TTL = "title";
    public static final String KEY_CHANNEL_DATA = "channel_data";

    private static final String TAG = AudioActivity.class.getSimpleName();

    /**
     * Last channel selection from onChnItemClicked. hideAllSecondaryFragment resets it to (null,
     * 0, 1) and hideChannelFragment to (null, 0, 0).
     */
    private String mChannelId;
    private int mIndex;
    //当前Level等级
    private int mLevel = 0;

    /**
     * Time in ms of the last click accepted by isFastDoubleClick. The initial 0 makes the first
     * click always pass.
     */
    private long lastClickTime = 0;
    private AudioFragment mAudioFragment;
    private AudioChannelListFragment mAudioChannelListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JlglLog.logError(TAG, "AudioActivity [onCreate]");

        // Keeps the display on while listening; performExit clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_listen_module_layout);

        final FragmentManager fm = getSupportFragmentManager();
        final FragmentTransaction transaction = fm.beginTransaction();

        // After a configuration change the fragment manager restores the fragment under its tag,
        // so it is reused instead of adding a second copy.
        mAudioFragment = (AudioFragment) fm.findFragmentByTag(AudioFragment.FRAGMENT_TAG);
        if (mAudioFragment == null) {
            mAudioFragment = AudioFragment.findOrCreateFragment(fm);
            transaction.replace(R.id.activity_listen_module_layout, mAudioFragment, AudioFragment.FRAGMENT_TAG);
            transaction.commit();
        } else if (mAudioFragment.isDetached()) {
            transaction.attach(mAudioFragment);
            transaction.commit();
        }
    }

    /**
     * The flag is not read. This overload only hides the top channel list, without the child-level
     * or exit steps of onBackPressed().
     */
    public void onBackPressed(final boolean canExitInAudioBtnEdit) {

        final FragmentManager fm = getSupportFragmentManager();

        try {
            // hideChannelFragment reads the top entry, so it is called only when the stack holds
            // at least one entry.
            if (fm.getBackStackEntryCount() > 0) {
                hideChannelFragment(fm);
            }
        } catch (Exception e) {
            JlglLog.logErrorWithThrowable(TAG, "Error", e);
        }
    }

    @Override
    public void onBackPressed() {

        final FragmentManager fm = getSupportFragmentManager();

        try {
            if (fm.getBackStackEntryCount() > 0) {
                boolean handled = false;
                // Order matters: a visible child of the channel list is closed first, then the
                // list itself, and back leaves the screen only when neither was visible. For
                // example, with the list shown and one child open, the first press hides the
                // child, the second hides the list and the third reaches onExit.
                handled = hideAllSecondaryFragment(mAudioChannelListFragment);
                if (!handled) {
                    handled = hideChannelFragment(fm);
                }
                if (!handled) {
                    onExit();
                }
            } else {
                // With no back-stack entry there is no channel list layer to close, so back goes
                // straight to the exit flow.
                onExit();
            }
        } catch (Exception e) {
            JlglLog.logErrorWithThrowable(TAG, "Error", e);
        }

    }

    public String getSearchKeyWord() {
        return mAudioFragment == null ? null : mAudioFragment.getSearchKeyWord();
    }

    public int getSearchFirstPos() {
        return mAudioFragment == null ? 0 : mAudioFragment.getSearchFirstPos();
    }

    public ArrayList<? extends AbstractResData> getLstSearchResult() {
        return mAudioFragment == null ? null : mAudioFragment.getLstSearchResult();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(null != mAudioFragment && mAudioFragment.isAdded()) {
            mAudioFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Scans the list fragment's child back stack from the oldest entry, looking up each fragment
     * by its entry name, and hides the first one that is added and visible. It hides at most one
     * per call and returns whether it did. It returns false at once if the list is null, not added
     * or hidden.
     */
    public boolean hideAllSecondaryFragment(final AudioChannelListFragment fragment) {
        if(null != fragment && fragment.isAdded() && !fragment.isHidden()) {
            final FragmentManager fm = fragment.getChildFragmentManager();
            int count = fm.getBackStackEntryCount();
            for(int i = 0; i < count; ++i) {
                BackStackEntry entry = fm.getBackStackEntryAt(i);
                if(null != entry) {
                    Fragment toHideFragment = fm.findFragmentByTag(entry.getName());
                    if(null != toHideFragment && toHideFragment.isAdded() && !toHideFragment.isHidden()) {
                        fm.beginTransaction()
                                .setCustomAnimations(R.anim.right_slide_in, R.anim.right_slide_out, R.anim.right_slide_in, R.anim.right_slide_out)
                                .hide(toHideFragment)
                                .commit();
                        // Resets the remembered selection, with level 1 rather than the 0 used by
                        // hideChannelFragment.
                        setElements(null,0,1);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 隐藏频道列表界面
     */
    public boolean hideChannelFragment(final FragmentManager fm) {
        // Only the top entry is examined. The stack must hold at least one entry, since an index
        // of -1 would throw.
        BackStackEntry entry = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1);
        if(null != entry) {
            JlglLog.logDebug(TAG, "[popoutChannelFragmentOneAtaTime] entry name = %s", entry.getName());
            Fragment hideFragment = fm.findFragmentByTag(entry.getName());
            // Returns false when the top entry is not the channel list or the list is already
            // hidden, letting onBackPressed fall through to exit.
            if(null != hideFragment && hideFragment instanceof AudioChannelListFragment) {
                if(hideFragment.isHidden()) {
                    return false;
                } else {
                    fm.beginTransaction()
                            .setCustomAnimations(R.anim.slide_in_from_top, R.anim.slide_out_to_top, R.anim.slide_in_from_top, R.anim.slide_out_to_top)
                            .hide(hideFragment)
                            .commit();
                    setElements(null,0,0);
                    return true;
                }
            }
        }
        return false;
    }

    public void onExit() {
        // With the children lock on, back does nothing here. Otherwise a finished course exits at
        // once. An unfinished one asks for confirmation, unless isNotModelLesson is true, in which
        // case it exits directly.
        if (!mAudioFragment.isChildrenLock()) {
            if (!mAudioFragment.isCourseFinished()) {
                if (!isNotModelLesson()) {
                    OnCourseExitFragment.findOrCreateFragment(getSupportFragmentManager()).show(getSupportFragmentManager());
                }else {
                    performExit();
                }
            }else {
                performExit();
            }
        }
    }

    private boolean isNotModelLesson(){
        if (mAudioFragment == null) {
            return false;
        }
        return mAudioFragment.isNotModelLesson();
    }

    public void performExit() {
        // AudioFragment handles back before the activity finishes. The transition override follows
        // finish so that the slide animation applies to this exit.
        mAudioFragment.onBackPressed();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        finish();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        JlglLog.logDebug(TAG, " onDestroy");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are consumed here and adjust the volume through the helper. The helper is
        // initialized on each press so it holds a context even if no player proxy has initialized
        // it. All other keys go to default handling.
        if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            AudioFocusHelper.getInstance().initialize(MyApplication.getContext());
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP :
                    AudioFocusHelper.getInstance().raiseVolume();
                    return true;
                case KeyEvent.KEYCODE_VOLUME_DOWN :
                    AudioFocusHelper.getInstance().lowerVolume();
                    return true;
                default:
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 显示频道列表
     */
    private void onShowAudioChannel(Bundle args) {
        // An already added list is refreshed with the new args and shown without a new back-stack
        // entry, so the stack keeps a single entry for it. A new list gets the channel data and is
        // added and pushed under its tag, the name hideChannelFragment uses to find it.
        final FragmentManager fm = getSupportFragmentManager();
        final FragmentTransaction transaction = fm.beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_from_top, R.anim.slide_out_to_top, R.anim.slide_in_from_top, R.anim.slide_out_to_top);
        mAudioChannelListFragment = AudioChannelListFragment.findOrCreateFragment(fm);
        if(mAudioChannelListFragment.isAdded()){
            //频道列表界面已被创建过，只需要刷新并显示
            mAudioChannelListFragment.refreshUI(args);
            transaction.show(mAudioChannelListFragment);
        }else {
            // Falls back to an empty list when there is no AudioFragment. args must be non-null
            // here.
            args.putParcelableArrayList(KEY_CHANNEL_DATA, mAudioFragment != null ? mAudioFragment.getAudioChannelData() : new ArrayList<>());
            mAudioChannelListFragment.setArguments(args);
            transaction.add(R.id.activity_listen_module_layout, mAudioChannelListFragment, AudioChannelListFragment.FRAGMENT_TAG);
            transaction.addToBackStack(AudioChannelListFragment.FRAGMENT_TAG);
        }
        transaction.commit();
    }

    /**
     * False before the list is first shown; after that, it reflects whether the list is currently
     * hidden.
     */
    public boolean isAudioChannelListFragmentShowing(){
        if(mAudioChannelListFragment == null){
            return false;
        }
        return !mAudioChannelListFragment.isHidden();
    }

    public void onChangeChannel(final String id, final String chnBgColor, String chnTitle, int bIsAudioBook, boolean isNewChannelPlaylist) {
        if(mAudioFragment != null && mAudioFragment.isAdded()) {
            mAudioFragment.changeChannel(id, chnBgColor, chnTitle, bIsAudioBook, isNewChannelPlaylist);
        }
    }

    @Override
    public void showChannel(Bundle args) {
        // The previous selection is passed on only while a selection from onChnItemClicked has not
        // been reset by a hide method. args must be non-null.
        if(null != mChannelId){
            args.putString(KEY_CHANNEL, mChannelId);
            args.putInt(KEY_INDEX, mIndex);
            args.putInt(KEY_LEVEL, mLevel);
        }
        onShowAudioChannel(args);
    }

    @Override
    public void onChnItemClicked(ChannelSelectInfo clickInfo) {
        if(clickInfo != null){
            // The selection is stored before the list is hidden. A click within a second of the
            // last accepted one is still stored, but it leaves the list open.
            setElements(clickInfo.chnId,clickInfo.clickIndex,clickInfo.chnLevel);
            JlglLog.logDebug(TAG, "channelId = %s, index = %d, mLevel = %d", clickInfo.chnId, clickInfo.clickIndex, clickInfo.chnLevel);
            //处理快速点击
            if(!isFastDoubleClick()){
                final FragmentManager fm = getSupportFragmentManager();
                hideChannelFragment(fm);
            }
        }
    }

    /**
     * 防止快速点击问题
     */
    public boolean isFastDoubleClick() {
        // Returns true for a click 0 to 1000 ms after the last accepted one, and in that case
        // leaves lastClickTime unchanged, so the window runs from the last accepted click. For
        // example, with a click accepted at 5000, a click at 5800 is rejected and one at 6100 is
        // accepted and becomes the new mark. A negative gap, from a clock set back, is accepted.
        long curTime = System.currentTimeMillis();
        if(curTime - lastClickTime >= 0 && curTime -lastClickTime <= 1000 ) {
            return true;
        }
        lastClickTime = curTime;
        return false;
    }

    private void setElements(String channelId, int clickIndex, int chnLevel){
        mChannelId = channelId;
        mIndex     = clickIndex;
        mLevel     = chnLevel;
    }


    @Override
    public void confirmExit() {
        // Reports the sub-lesson exit before leaving, which performExit alone does not do.
        if(mAudioFragment != null){
            mAudioFragment.reportSubLessonExit();
        }
        performExit();
    }

    /**
     * Choosing cancel in the exit dialog leaves the screen as it is.
     */
    @Override
    public void cancel() {

    }

    public void resumePlay(){
        if(mAudioFragment != null){
            mAudioFragment.resumePlay();
        }
    }

    public void pausePlay(){
        if(mAudioFragment != null){
            mAudioFragment.pausePlay();
        }
    }

    private static class BackPressTask extends AsyncTask {
        /**
         * A weak reference, so a pending task does not keep a finished activity from being
         * collected; doInBackground skips the call once the activity is gone.
         */
        private WeakReference<AudioActivity> activityRef;

        public BackPressTask(AudioActivity activity){
            activityRef = new WeakReference<AudioActivity>(activity);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            if(activityRef != null && activityRef.get() != null){
                activityRef.get().mAudioFragment.onBackPressed();
            }
            return null;
        }
    }
}
