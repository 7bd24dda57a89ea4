/*
 * Watches the accelerometer and proximity sensor. When it sees a sustained shake, the device lying
 * face down for over a second, or the proximity sensor covered, it opens a dialog of collapsible
 * tabs showing environment, memory, session, authentication, publishing, live-data and cache
 * figures. startMonitoring reads which triggers are on from the session store and registers
 * listeners, and onSensorChanged decides whether to open the dialog. enterAngryMode first builds
 * mDictionary, a map from view id to display text. The list adapter then inflates each tab and
 * calls back into configureAngryModeTab, which writes that text into matching TextViews and hooks
 * buttons and checkboxes to this object. Monitoring stops while the dialog is up and restarts when
 * it is closed or cancelled.
 */
package com.alvetro.niuwa.module.story.helpers;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.DialogUtil;
import com.alvetro.niuwa.common.util.GameEnvDialog;
import com.alvetro.niuwa.common.util.PreferenceHelper;
import com.alvetro.niuwa.logic.db.DatabaseManager;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.module.mainentrance.MainActivity;
import com.alvetro.niuwa.module.story.data.AuthenticationManager;
import com.alvetro.niuwa.module.story.data.DeviceIdentityManager;
import com.alvetro.niuwa.module.story.data.LiveDataManager;
import com.alvetro.niuwa.module.story.data.SessionManager;
import com.alvetro.niuwa.module.story.data.cache.CacheStatistics;

import java.io.IOException;
import java.util.Arrays;
import java.util.Random;

/**
 * One instance handles everything the dialog needs: it listens to both sensors, takes clicks from
 * every Button found in the tab layouts, and takes checked changes from the trigger checkboxes.
 */
public class AngryModeHelper implements SensorEventListener, View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Used as the context for system services, dialogs, the application object and the restart
     * intent.
     */
    private final MainActivity mActivity;
    private final SensorManager mSensorManager;
    private final Sensor mAccelerometer;
    private Dialog switchEnvDialog;
    /**
     * True while the environment-switch confirmation is open, so showEnvSwitchDlg opens no second
     * one; the confirm and cancel callbacks clear it.
     */
    private boolean mSwitchEvnShow;

    /**
     * Accuracy changes are ignored; detection works only from the raw event values.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    // configurable choices (currently hard coded)
    private static final boolean DEFAULT_PROXIMITY_ENABLED = false;
    /**
     * These defaults are used both when startMonitoring reads the trigger preferences and as the
     * initial values in CHECKBOXES, so an unwritten key falls back to the same value in both
     * places.
     */
    private static final boolean DEFAULT_SHAKE_ENABLED = true;
    private static final boolean DEFAULT_ORIENTATION_ENABLED = true;
    private static final boolean DEFAULT_MENU_ENABLED = true;

    /**
     * Cached by startMonitoring and read on every accelerometer event. Proximity needs no field,
     * because its choice only decides whether that sensor is registered.
     */
    private boolean mShakeEnabled;
    private boolean mOrientationEnabled;

    // shake detection stuff
    private static final int RECENT_FORCES_COUNT = 10;
    /**
     * Ring buffer of the last ten squared accelerations. It is zeroed whenever the accelerometer
     * is registered, so readings from before the dialog do not count toward the next average.
     */
    private float[] mRecentForces = new float[RECENT_FORCES_COUNT];
    /**
     * Index of the last written slot. It is advanced before writing, so the first sample after a
     * reset lands in slot 1.
     */
    private int mRecentForcesPtr = 0;

    // orientation detection
    private static final int ORIENTATION_DELAY_SECONDS = 1;
    /**
     * Sensor timestamp, in nanoseconds, of the latest reading that was not face down.
     * startMonitoring sets it to Long.MAX_VALUE, which keeps the elapsed difference negative until
     * a not-face-down reading has been seen.
     */
    private long mLastNotFacingDown;

    /**
     * Set while the dialog is open; onSensorChanged drops any event that arrives while it is set.
     */
    private boolean mAngryMode = false;

    /**
     * Kept so that refresh can rewrite the views currently attached to the list.
     */
    private ExpandableListView mListView;
    /**
     * Maps view id to display text and is rebuilt by updateDictionary. It must exist before any
     * tab is configured, because configureViewRecursively reads it without a null check.
     */
    private SparseArray<String> mDictionary;

    /**
     * Maps each trigger checkbox id to its preference key and default. configureCheckBox and
     * onCheckedChanged look keys up here, while startMonitoring reads the same keys as literals,
     * so a key renamed here must be renamed there too.
     */
    static SparseArray<Pair<String, Boolean>> CHECKBOXES = new SparseArray<>();

    static {
        CHECKBOXES.put(R.id.checkbox_orientation, new Pair<>("Xn", DEFAULT_ORIENTATION_ENABLED));
        CHECKBOXES.put(R.id.checkbox_shake, new Pair<>("lO", DEFAULT_SHAKE_ENABLED));
        CHECKBOXES.put(R.id.checkbox_proximity, new Pair<>("PP", DEFAULT_PROXIMITY_ENABLED));
        CHECKBOXES.put(R.id.checkbox_touch_menu, new Pair<>("aD", DEFAULT_MENU_ENABLED));
    }

    // proximity titles
    private String[] PROXIMITY_TITLES = new String[] {
            "Did it get dark?",
            "Your hand is on my face",
            "These are not the droids you are looking for"
    };

    // shake titles
    private String[] ACCELEROMETER_TITLES = new String[] {
            "Hold on tight now",
            "Shaken, not stirred",
            "Like a polaroid picture"
    };

    // orientation titles
    private String[] ORIENTATION_TITLES = new String[] {
            "That's a nice floor",
            "Is there something on my back?",
            "FYI, not a coaster"
    };

    private final Sensor mProximitySensor;

    /**
     * Only looks the sensors up; nothing is registered until startMonitoring is called.
     */
    public AngryModeHelper(MainActivity mActivity) {
        this.mActivity = mActivity;
        mSensorManager = (SensorManager)mActivity.getSystemService(Context.SENSOR_SERVICE);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mProximitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
    }

    /**
     * Reads the trigger choices from the session store and registers for accelerometer and/or
     * proximity events, with a sampling period of 100000 microseconds (0.1 s). exitAngryMode calls
     * it again, so checkbox changes made in the dialog take effect once the dialog closes.
     */
    public void startMonitoring() {
        boolean proximityEnabled;

        SharedPreferences preferences = getSharedPreferences();

        proximityEnabled = preferences.getBoolean("PP", DEFAULT_PROXIMITY_ENABLED);
        mShakeEnabled = preferences.getBoolean("lO", DEFAULT_SHAKE_ENABLED);
        mOrientationEnabled = preferences.getBoolean("Xn", DEFAULT_ORIENTATION_ENABLED);

        if (mShakeEnabled || mOrientationEnabled) {
            mSensorManager.registerListener(this, mAccelerometer, 100000);
            // Clearing the force history and the face-down clock here means only readings taken
            // after registration can trigger.
            Arrays.fill(mRecentForces, 0.0f);
            mLastNotFacingDown = Long.MAX_VALUE;
        }

        if (proximityEnabled) {
            mSensorManager.registerListener(this, mProximitySensor, 100000);
        }
    }

    /**
     * One call unregisters this listener from every sensor it was registered for.
     */
    public void stopMonitoring() {
        mSensorManager.unregisterListener(this);
    }

    /**
     * Branches on the event's sensor. Shake is tested before orientation and returns after it
     * triggers, so one accelerometer event opens at most one dialog.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {

        // don't bother if we're in angry mode already
        if (mAngryMode) {
            return;
        }

        if (event.sensor == mAccelerometer) {

            float[] values = event.values;

            //
            // shake detection
            //
            if (mShakeEnabled) {

                // Squared magnitude in (m/s²)², so no square root is needed and the threshold
                // below is squared as well. A phone at rest reads about 9.81² ≈ 96.
                float force = (values[0] * values[0] + values[1] * values[1] + values[2] * values[2]);

                // Advance, then wrap: 9 becomes 10, then 0.
                mRecentForcesPtr += 1;
                mRecentForcesPtr %= RECENT_FORCES_COUNT;
                mRecentForces[mRecentForcesPtr] = force;

                // compute average of recent forces
                float aved = 0.0f;
                for (int i = 0; i < RECENT_FORCES_COUNT; i += 1) {
                    aved += mRecentForces[i];
                }
                // The average covers all ten slots, including any zeros left from a reset.
                aved = aved / RECENT_FORCES_COUNT;

                // A mean above 250 is a mean magnitude above about 15.8 m/s². With a resting
                // buffer of about 96 per slot, a single spike of 1000 lifts the mean only to about
                // 186, so a shake has to last several samples.
                if (aved > 250) {
                    enterAngryMode(chooseRandom(ACCELEROMETER_TITLES));
                    return;
                }
            }

            //
            // orientation detection
            //
            if (mOrientationEnabled) {

                // Face down means x and y near zero and z close to minus gravity. A phone lying
                // flat face up reads z ≈ +9.81 m/s², and face down reads about −9.81.
                boolean isFacingDown = Math.abs(values[0]) < 2 && Math.abs(values[1]) < 2 && values[2] < -8;

                // Any reading that is not face down restarts the clock. Only an unbroken run of
                // face-down readings lasting longer than ORIENTATION_DELAY_SECONDS triggers; the
                // delay is converted to nanoseconds to match event.timestamp, so 1 × 1000000 ×
                // 1000 = 1e9 ns.
                if (!isFacingDown) {
                    mLastNotFacingDown = event.timestamp;
                }

                else if (event.timestamp - mLastNotFacingDown > (ORIENTATION_DELAY_SECONDS * 1000000L * 1000L)) {
                    enterAngryMode(chooseRandom(ORIENTATION_TITLES));
                }
            }
        }

        else if (event.sensor == mProximitySensor) {
            // Proximity sensors report distance in centimetres; a reading of zero or less is taken
            // as covered.
            if (event.values[0] <= 0) {
                enterAngryMode(chooseRandom(PROXIMITY_TITLES));
            }
        }
    }

    /**
     * Picks uniformly among the options. The array must be non-empty, since nextInt(0) throws
     * IllegalArgumentException.
     */
    private String chooseRandom(String[] options) {
        Random random = new Random();
        int which = random.nextInt(options.length);
        return options[which];
    }

    /**
     * The order here is the group order in the dialog, and the adapter indexes this array by group
     * position. The view ids in each layout are the keys that updateDictionary fills.
     */
    static AngryModeTab[] ANGRY_MODE_TABS = new AngryModeTab[] {
            new AngryModeTab("DebugMode", R.layout.angry_mode_tab_debug),
            new AngryModeTab("GameEnv", R.layout.angry_mode_tab_game_env),
            new AngryModeTab("Authentication", R.layout.angry_mode_tab_authentication),
            new AngryModeTab("Session", R.layout.angry_mode_tab_session),
            new AngryModeTab("Publishing", R.layout.angry_mode_tab_publishing),
            new AngryModeTab("Memory", R.layout.angry_mode_tab_memory),
            new AngryModeTab("Caches", R.layout.angry_mode_tab_caches),
            new AngryModeTab("Live Data", R.layout.angry_mode_tab_live_data),
            new AngryModeTab("Support", R.layout.angry_mode_tab_support),
            new AngryModeTab("Angry Mode Activation", R.layout.angry_mode_tab_activation),
            };


    /**
     * An immutable pair: a group heading, and the layout inflated as that group's single child.
     */
    static class AngryModeTab {

        final String title;
        final int layoutResId;

        public AngryModeTab(String title, int layoutResId) {
            this.title = title;
            this.layoutResId = layoutResId;
        }

        public String getTitle() {
            return title;
        }

        public int getLayoutResId() {
            return layoutResId;
        }
    }

    /**
     * Builds a new id-to-text map from the application's managers and assigns it only at the end,
     * so mDictionary is never seen half filled. Each section writes the ids of one tab layout; a
     * TextView whose id is missing from the map keeps its current text.
     */
    private void updateDictionary() {
        final SparseArray<String> dictionary = new SparseArray<>();
        final MyApplication myApplication = (MyApplication) mActivity.getApplication();
        final SupportHelper supportHelper = myApplication.getSupportHelper();

        // debug mode

        String env = "";
        // Environment mode comes from the D_M preference, default 0. Only 0 and 1 get a label.
        final int environmentMode = PreferenceHelper.getInt("D_M", 0);
        switch (environmentMode) {
            case 0:
                env = "PROD";
                break;
            case 1:
                env = "DEV";
                break;
            default:
                break;
        }
        dictionary.put(R.id.debug_mode_tv, env);

        // memory

        long maxHeap = Runtime.getRuntime().maxMemory();
        // totalMemory is the heap reserved so far and freeMemory the unused part of it, so their
        // difference is the memory in use. The image cache size is then subtracted to show what
        // everything else holds.
        long currentHeap = Runtime.getRuntime().totalMemory();
        long freeHeap = Runtime.getRuntime().freeMemory();
        long actualUsed = currentHeap - freeHeap;
        long imageCache = myApplication.getVolleyManager().getInMemoryImageCacheSize();
        long otherAllocations = actualUsed - imageCache;

        // Converting to double keeps the ratios below fractional: 64 MB of a 256 MB heap gives
        // 0.25, where long division would give 0.
        double pMaxHeap = maxHeap * 1.0;

        dictionary.put(R.id.memory_max_heap, FormattingHelper.formatBytesAsMegabytes(maxHeap));
        dictionary.put(R.id.memory_current_heap, FormattingHelper.formatBytesAsMegabytes(currentHeap));
        dictionary.put(R.id.memory_free_heap, FormattingHelper.formatBytesAsMegabytes(freeHeap));
        dictionary.put(R.id.memory_actual_used, FormattingHelper.formatBytesAsMegabytes(actualUsed));
        dictionary.put(R.id.memory_image_cache, FormattingHelper.formatBytesAsMegabytes(imageCache));
        dictionary.put(R.id.memory_other_allocations, FormattingHelper.formatBytesAsMegabytes(otherAllocations));

        dictionary.put(R.id.memory_current_heap_percent, FormattingHelper.formatPercentageInBrackets(currentHeap / pMaxHeap));
        dictionary.put(R.id.memory_free_heap_percent, FormattingHelper.formatPercentageInBrackets(freeHeap / pMaxHeap));
        dictionary.put(R.id.memory_actual_used_percent, FormattingHelper.formatPercentageInBrackets(actualUsed / pMaxHeap));
        dictionary.put(R.id.memory_image_cache_percent, FormattingHelper.formatPercentageInBrackets(imageCache / pMaxHeap));
        dictionary.put(R.id.memory_other_allocations_percent, FormattingHelper.formatPercentageInBrackets(otherAllocations / pMaxHeap));

        // session

        final String ONE_TIMES = "%d (%d today)";

        dictionary.put(R.id.session_sessions, String.format(ONE_TIMES, 0, 0));
        dictionary.put(R.id.session_books_opened, String.format(ONE_TIMES, 0, 0));
        dictionary.put(R.id.session_midpoints, String.format(ONE_TIMES, 0, 0));
        dictionary.put(R.id.session_onces, Integer.toString(myApplication.getOnceManager().countOnces()));
        dictionary.put(R.id.session_app_installed, FormattingHelper.formatDateAsYMDHM(myApplication.getInstallDate()));

        // support string

        dictionary.put(R.id.support_string, supportHelper.getSupportString());

        // authentication

        AuthenticationManager mgr = myApplication.getAuthenticationManager();

        // Token and user id are shown only for an authenticated user; otherwise fixed placeholder
        // texts are shown.
        if (mgr.isAuthenticated()) {
            dictionary.put(R.id.authentication_token, mgr.getAuthToken());
            dictionary.put(R.id.authentication_user_id, mgr.getUserId());
        } else {
            dictionary.put(R.id.authentication_token, "-");
            dictionary.put(R.id.authentication_user_id, "NOT AUTHENTICATED");
        }

        // device identifier

        String deviceId = "";

        // If reading the device id throws, the exception is printed and the row keeps its initial
        // value.
        try {
            deviceId = DeviceIdentityManager.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }

        dictionary.put(R.id.authentication_device_id, deviceId);

        // credentials

        AuthenticationManager.Credentials credentials = mgr.getUserCredentials();
        String email = credentials == null ? "[anonymous]" : credentials.email;

        dictionary.put(R.id.authentication_credentials, email);

        // publishing

        dictionary.put(R.id.publishing_show_published, PublishingHelper.sShowPublished ? "Yes" : "No");
        // These are the same static flags that the Publishing tab buttons set in onClick, so a
        // refresh after a click shows the new Yes/No values.
        dictionary.put(R.id.publishing_show_unpublished, PublishingHelper.sShowUnpublished ? "Yes" : "No");

        // live data

        LiveDataManager.Statistics statistics = myApplication.getLiveDataManager().getStatistics();

        // Operation counters from the live data manager, one row per outcome.
        dictionary.put(R.id.live_data_total, Integer.toString(statistics.operations));
        dictionary.put(R.id.live_data_expired, Integer.toString(statistics.operations_expired));
        dictionary.put(R.id.live_data_failed, Integer.toString(statistics.operations_failed));
        dictionary.put(R.id.live_data_loading, Integer.toString(statistics.operations_loading));
        dictionary.put(R.id.live_data_success, Integer.toString(statistics.operations_success));

        // caches

        CacheStatistics thumbnails = myApplication.getVolleyManager().getInMemoryImageCacheStatistics();
        CacheStatistics assets = myApplication.getAssetCache().getStatistics();
        CacheStatistics offline = myApplication.getAssetStore().getStatistics();
        CacheStatistics preload = myApplication.getPreloadLibrary().getStatistics();

        // Each cache fills four ids: object count, maximum size, current size, and current size as
        // a share of the maximum.
        updateDictionaryWithCacheStatistics(dictionary, R.id.caches_thumbnail_object_count, R.id.caches_thumbnail_max, R.id.caches_thumbnail_current, R.id.caches_thumbnail_current_percent, thumbnails);
        updateDictionaryWithCacheStatistics(dictionary, R.id.caches_asset_object_count, R.id.caches_asset_max, R.id.caches_asset_current, R.id.caches_asset_current_percent, assets);
        updateDictionaryWithCacheStatistics(dictionary, R.id.caches_offline_object_count, R.id.caches_offline_max, R.id.caches_offline_current, R.id.caches_offline_current_percent, offline);
        updateDictionaryWithCacheStatistics(dictionary, R.id.caches_preload_object_count, R.id.caches_preload_max, R.id.caches_preload_current, R.id.caches_preload_current_percent, preload);

        mDictionary = dictionary;
    }

    /**
     * max * 1.0 forces floating-point division, as in the memory section: 30 MB of 120 MB gives
     * 0.25.
     */
    private void updateDictionaryWithCacheStatistics(SparseArray<String> dictionary,
            int objectCountId, int maxId, int currentId, int currentPercentId, CacheStatistics stats) {

        long current = stats.getSize();
        long max = stats.getMaxSize();

        dictionary.put(objectCountId, Integer.toString(stats.getObjectCount()));
        dictionary.put(maxId, FormattingHelper.formatBytesAsMegabytes(max));
        dictionary.put(currentId, FormattingHelper.formatBytesAsMegabytes(current));
        dictionary.put(currentPercentId, FormattingHelper.formatPercentageInBrackets(current / (max * 1.0)));
    }

    /**
     * Sets the guard flag, builds the map, then creates the list and the dialog. The map must be
     * ready first, because the adapter configures child views from it once the dialog is shown.
     * Monitoring stops after show, and Continue or a cancel resumes it through exitAngryMode.
     */
    public void enterAngryMode(String title) {
        mAngryMode = true;
        Log.w("Angry", "User is now angry.");

        // update the contents of the dictionary
        updateDictionary();

        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new list view and adapter are made for each opening, and mListView points at this one
        // for refresh.
        mListView = new ExpandableListView(mActivity);
        mListView.setAdapter(new AngryModeListAdapter(inflater, this));

        // pop a dialog with an expandable list view
        final AlertDialog dialog = new AlertDialog.Builder(mActivity)
                .setTitle(title)
                .setView(mListView)
                .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitAngryMode();
                    }
                })
                .setNeutralButton("↻", null) // need to override below
                .setNegativeButton("Kill App", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Kill App ends the process at once, so monitoring is not resumed.
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Back presses and outside touches also go through exitAngryMode, just as
                        // Continue does.
                        exitAngryMode();
                    }
                })
                .create()
                ;

        // we need to override the neutral button, but we can't do this in the
        // builder above, so we need to catch onShow to then override
        // the neutral button's onClick handler

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The buttons exist only once the dialog is shown. A click handler given to the
                // builder dismisses the dialog; replacing the button's own listener here lets
                // refresh run while the dialog stays open.
                Button button = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);

                assert button != null;

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        refresh();
                    }
                });
            }
        });

        dialog.show();

        // do not want angry mode while angry mode is being displayed
        stopMonitoring();
    }

    /**
     * Clears the guard before re-registering so new events are processed; startMonitoring also
     * re-reads the choices saved from the checkboxes.
     */
    private void exitAngryMode() {
        mAngryMode = false;
        startMonitoring();
    }

    /**
     * Called by the adapter on each newly inflated tab view.
     */
    public void configureAngryModeTab(View view) {
        configureViewRecursively(view);
    }

    /**
     * Walks the view tree depth first. The tests are separate ifs because the widget classes nest:
     * Button extends TextView and CheckBox extends Button. A checkbox can therefore receive
     * dictionary text, this click listener and its checkbox setup all at once.
     */
    private void configureViewRecursively(View view) {
        if (view instanceof TextView) {
            // A view whose id has no entry keeps its existing text.
            if (mDictionary.get(view.getId()) != null) {
                ((TextView) view).setText(mDictionary.get(view.getId()));
            }
        }

        if (view instanceof Button) {
            view.setOnClickListener(this);
        }

        if (view instanceof CheckBox) {
            configureCheckBox((CheckBox)view);
        }

        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;

            for (int i = 0; i < viewGroup.getChildCount(); i += 1) {
                configureViewRecursively(viewGroup.getChildAt(i));
            }
        }
    }

    /**
     * Shows the saved choice, or the CHECKBOXES default if none is saved, then attaches the
     * listener. Every CheckBox in a tab layout needs an id listed in CHECKBOXES, otherwise
     * configuring that tab throws.
     */
    private void configureCheckBox(CheckBox checkBox) {
        SharedPreferences preferences = getSharedPreferences();

        Pair<String,Boolean> pref = CHECKBOXES.get(checkBox.getId());

        if (pref == null) {
            throw new RuntimeException("Unrecognised checkbox: " + checkBox.getId());
        }

        // setChecked runs before this listener is attached, so on first configuration showing the
        // stored value does not write it back.
        checkBox.setChecked(preferences.getBoolean(pref.first, pref.second));
        checkBox.setOnCheckedChangeListener(this);
    }

    /**
     * The checkboxes and startMonitoring both go through this store, so reads and writes use the
     * same preferences.
     */
    private SharedPreferences getSharedPreferences() {
        return SessionManager.getStore(mActivity.getApplication());
    }

    /**
     * Handles every Button in the tabs by id. Ids with no case, such as the checkboxes, fall to
     * default and do nothing.
     */
    @Override
    public void onClick(View button) {
        switch (button.getId()) {
            // Each publishing button sets both flags together, then refreshes so the Publishing
            // tab shows the new state.
            case R.id.button_publishing_all_books:
                PublishingHelper.sShowUnpublished = true;
                PublishingHelper.sShowPublished = true;
                this.refresh();
                break;
            case R.id.button_publishing_published_only:
                PublishingHelper.sShowUnpublished = false;
                PublishingHelper.sShowPublished = true;
                this.refresh();
                break;
            case R.id.button_publishing_unpublished_only:
                PublishingHelper.sShowUnpublished = true;
                PublishingHelper.sShowPublished = false;
                this.refresh();
                break;
            case R.id.button_session_reset_and_kill:
                android.os.Process.killProcess(android.os.Process.myPid());
                break;
            case R.id.button_session_reset_reads:
                this.refresh();
                break;
            case R.id.button_session_reset_sessions_and_onces:
                ((MyApplication)this.mActivity.getApplication()).getOnceManager().resetOnces();
                android.os.Process.killProcess(android.os.Process.myPid());
                this.refresh();
                break;
            case R.id.button_caches_clear_asset_cache:

                // purge the asset cache

                MyApplication myApplication = (MyApplication) mActivity.getApplication();

                // A purge failure is printed, and the tab refreshes either way so the cache
                // figures show the current state.
                try {
                    myApplication.getAssetCache().purge();
                }

                catch (IOException exception) {
                    exception.printStackTrace();
                }

                this.refresh();
                break;
            //手动切换开发环境
            case R.id.switch_app_env:
                this.showEnvSwitchDlg();
                break;
            case R.id.switch_game_env:
                new GameEnvDialog(mActivity).show();
            default:
                break;
        }
    }

    /**
     * Asks whether to flip between the two environments. The message names the target, which is
     * the opposite of the current mode: mode 0 shows DEV and mode 1 shows PROD. Other modes leave
     * the message as read from resources.
     */
    private void showEnvSwitchDlg() {
        if (!mSwitchEvnShow) {
            final int envmode = PreferenceHelper.getInt("D_M", 0);
            String msg = mActivity.getResources().getString(R.string.change_environment);
            switch (envmode) {
                case 0:// prod
                    msg = String.format(msg, "DEV");
                    break;
                case 1:// dev
                    msg = String.format(msg, "PROD");
                    break;
                default:
                    break;
            }
            DialogUtil.DialogCallback dialogCallback = new DialogUtil.DialogCallback() {
                @Override
                public void onConfirm() {
                    // On confirm the mode flips 0 to 1 or 1 to 0, and any other value goes to 0.
                    // The new mode is stored before the logout and restart, so the relaunched
                    // process reads it.
                    mSwitchEvnShow = false;
                    int mode = 0;
                    switch (envmode) {
                        case 0:// prod
                            mode = 1;
                            break;
                        case 1:// dev
                            mode = 0;
                            break;
                        default:
                            break;
                    }
                    //清楚用户登录状态
                    PreferenceHelper.putIntSync("D_M", mode);
                    if (UserManager.getInstance().isLoggedIn()) {
                        UserManager.getInstance().logout(MyApplication.getContext());

                        //同时要清除本地数据库
                        DatabaseManager.getInstance().clearUserData();
                    }
                    AngryModeHelper.this.restartApp();

                }

                @Override
                public void onCancel() {
                    mSwitchEvnShow = false;
                }
            };
            if (switchEnvDialog != null && (!switchEnvDialog.isShowing())) {
                switchEnvDialog.dismiss();
            }
            DialogUtil.showUpdateDialogWithTitle(mActivity, msg, R.string.confirm, R.string.cancel, dialogCallback).show();
            // Set after showing, so a second tap while the dialog is up does nothing until a
            // callback clears it.
            mSwitchEvnShow = true;
        }
    }

    /**
     * 重启程序
     * **/
    private void restartApp(){
        // Schedules MainActivity to launch 100 ms from now through AlarmManager, then ends this
        // process. The alarm is held by the system, so the relaunch happens in a new process.
        Intent intent=new Intent(mActivity,MainActivity.class);
        PendingIntent restartIntent=PendingIntent.getActivity(mActivity,123456,intent, Intent.FLAG_ACTIVITY_NEW_TASK);
        AlarmManager mgr=(AlarmManager)mActivity.getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC,System.currentTimeMillis()+100,restartIntent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Finds the changed box's preference key and saves the new state with apply, which writes
     * asynchronously. Sensor detection picks up the change when startMonitoring re-reads the keys
     * after the dialog closes.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

        for (int i = 0; i < CHECKBOXES.size(); i+= 1) {
            int id = CHECKBOXES.keyAt(i);

            if (id == compoundButton.getId()) {
                Pair<String,Boolean> pref = CHECKBOXES.get(id);
                getSharedPreferences().edit().putBoolean(pref.first, isChecked).apply();
            }
        }
    }

    /**
     * Requests a garbage collection so the memory figures reflect live objects, rebuilds the map,
     * then rewrites only the views now in the list. Tabs expanded later are inflated by the
     * adapter and configured from the new map.
     */
    private void refresh() {
        Runtime.getRuntime().gc(); // force a gc before collecting memory stats
        updateDictionary();
        configureViewRecursively(mListView);
    }
}
