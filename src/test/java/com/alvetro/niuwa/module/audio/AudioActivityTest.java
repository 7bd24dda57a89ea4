package com.alvetro.niuwa.module.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvetro.niuwa.MediaTestSupport;
import com.alvetro.niuwa.OnScreen;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.PreferenceHelper;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.SingleAudioData;
import com.alvetro.niuwa.module.audio.activity.AudioActivity;
import com.alvetro.niuwa.module.audio.fragment.AudioFragment;
import com.alvetro.niuwa.module.Learner;
import com.alvetro.niuwa.module.mainentrance.Launcher;
import com.alvetro.niuwa.module.mcphonics.report.MCPhonicsReportActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

/** Listening to a channel opened by the jlgl://audio link; next song, favourite, and the mobile-data question. */
@RunWith(RobolectricTestRunner.class)
public class AudioActivityTest {

    private MediaPlayerService service;

    @Before
    public void signIn() throws ReflectiveOperationException {
        // Each test has a main looper of its own; the animation library keeps its frame handler and its running
        // animations per thread (a device's one main looper), so they start afresh on this test's looper.
        for (java.lang.reflect.Field f : com.nineoldandroids.animation.ValueAnimator.class.getDeclaredFields()) {
            if (f.getType() == ThreadLocal.class) {
                f.setAccessible(true);
                ((ThreadLocal<?>) f.get(null)).remove();
            }
        }
        // the player's lists live as long as the process: each test starts them afresh, as a new process does
        com.alvetro.niuwa.logic.play.PlaybackManager player = com.alvetro.niuwa.logic.play.PlaybackManager.getInstance();
        player.clearChannels();
        for (String name : new String[]{"lastChannelId", "currentChannel"}) {
            java.lang.reflect.Field f = (name.startsWith("last") ? player.getClass().getSuperclass() : player.getClass()).getDeclaredField(name);
            f.setAccessible(true);
            f.set(player, null);
        }
        Learner.signIn();
        // the device decodes every source as an hour-long clip: no settle plays a song to its end
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        service = MediaTestSupport.bindable(MediaPlayerService.class);
    }

    private AudioActivity open() {
        Intent intent = Learner.route("jlgl://audio?channel=18&channel_name=Nursery rhymes");
        assertEquals(AudioActivity.class.getName(), intent.getComponent().getClassName());
        AudioActivity activity = Robolectric.buildActivity(AudioActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    /** The row of a list or grid whose name reads so. */
    private static View named(android.widget.AbsListView list, String name) {
        StringBuilder names = new StringBuilder();
        OnScreen.shown(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.channel_id);
            if (text != null && text.getText().toString().startsWith(name)) {
                return list.getChildAt(i);
            }
            names.append(text == null ? null : text.getText()).append(';');
        }
        throw new AssertionError("no row named " + name + " among " + names + " of " + list.getCount());
    }

    /**
     * Lets the stand-in's answers arrive while the player's title slides run their time ({@link Learner#settle()}
     * ends every running animation, and a title is set only when its slide ends).
     */
    private static void settle() {
        for (int i = 0; i < 10; i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The title a person reads once the slide that brings it in has run its time. */
    private static String song(AudioActivity activity) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        TextView title = activity.findViewById(R.id.song_title);
        return OnScreen.text(title.getX() == 0 ? title : activity.findViewById(R.id.song_title_next));
    }

    /** The first line the lyric view draws. */
    private static String lyric(AudioActivity activity) {
        View view = OnScreen.shown(activity.findViewById(R.id.lyric_view));
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                view.getWidth(), view.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return org.robolectric.Shadows.shadowOf(canvas).getDrawnTextEvent(0).text;
    }

    @Test
    public void linkPlaysTheChannelNextSongAndFavourite() {
        MediaTestSupport.onWifi(true);
        AudioActivity activity = open();

        assertEquals("Nursery rhymes", OnScreen.text(activity.findViewById(R.id.channel_name)));
        assertEquals("Twinkle Twinkle", song(activity));
        assertTrue(service.isPlaying());
        // the song's lyrics, fetched as the device fetches downloads, show under the cover
        com.alvetro.niuwa.module.PlayerFixture.runDownloads();
        settle();
        assertEquals("Twinkle, twinkle, little star", lyric(activity));

        OnScreen.tap(activity.findViewById(R.id.audio_next_btn));
        settle();
        assertEquals("Old MacDonald", song(activity));
        assertTrue(service.isPlaying());

        OnScreen.tap(activity.findViewById(R.id.love_this_song));
        settle();
        List<SingleAudioData> favourites = ApiClient.getInstance().getApiService()
                .getAudioSets(UserManager.getInstance().getCurrentBabyId(), "1000").toBlocking().first().data;
        assertEquals(1, favourites.size());
        assertEquals("a2", favourites.get(0)._id);
        OnScreen.tap(activity.findViewById(R.id.audio_pre_btn));
        settle();
        assertEquals("Twinkle Twinkle", song(activity));

        // the favourites channel, opened from the channels menu, lists the song
        OnScreen.tap(activity.findViewById(R.id.nav_menu));
        settle();
        GridView channels = activity.findViewById(R.id.channel_grid);
        View favChannel = named(channels, "红心频道");
        OnScreen.tap(favChannel);
        settle();
        ListView favList = activity.findViewById(R.id.list_container);
        assertEquals("Old MacDonald", OnScreen.text(named(favList, "Old MacDonald").findViewById(R.id.channel_id)));

        // back in the channels menu, another channel plays with its title shown
        MediaTestSupport.connectionChanged();
        activity.onBackPressed();
        settle();
        OnScreen.tap(named(channels, "Bedtime stories"));
        // the channel's songs arrive, and its first title slides in (left to run its time)
        Learner.settleUntil(() -> "The Moon".contentEquals(((TextView) activity.findViewById(R.id.song_title)).getText())
                || "The Moon".contentEquals(((TextView) activity.findViewById(R.id.song_title_next)).getText()));
        assertEquals("The Moon", song(activity));
    }

    /**
     * Songs heard while the network is lost are kept; once it is back, the app sends them all: the report counts
     * both songs and the seconds the app counted for them.
     */
    @Test
    public void songsHeardOfflineReachTheReportWhenTheNetworkIsBack() {
        MediaTestSupport.onWifi(true);
        Launcher.launch();
        // here the songs are one-minute clips, so the first one ends
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        AudioActivity activity = open();
        assertEquals("Twinkle Twinkle", song(activity));
        // the network is lost: the song plays on to its end, then the next one plays (the player times them by the
        // wall clock, and keeps a play of 5 seconds or more)
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        connectivity(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, android.net.NetworkInfo.State.DISCONNECTED));
        hear(6);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(60));
        settle();
        assertEquals("Old MacDonald", song(activity));
        hear(6);
        activity.onBackPressed();
        settle();

        // the network comes back
        MediaTestSupport.onWifi(true);
        connectivity(cm.getActiveNetworkInfo());
        Learner.settle();
        MCPhonicsReportActivity report = Learner.open(new Intent(RuntimeEnvironment.getApplication(), MCPhonicsReportActivity.class));
        assertEquals("2", OnScreen.text(Learner.scrolledTo(report.findViewById(R.id.song_count))));
        assertEquals("1", OnScreen.text(Learner.scrolledTo(report.findViewById(R.id.listen_time))));
        // the seconds of both songs, as the app counted them
        assertEquals(PreferenceHelper.getInt("KEY_LISTEN_TOTAL_TIME", 0),
                ApiClient.getInstance().getApiService().getLessonReport(UserManager.getInstance().getCurrentBabyId(), null, null)
                        .toBlocking().first().data.record.listen);
    }

    /** The device tells its receivers that the network changed. */
    private static void connectivity(android.net.NetworkInfo info) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !info.isConnected()));
    }

    /** Lets the song play on for the given seconds, as they really pass. */
    private static void hear(int seconds) {
        for (int i = 0; i < seconds * 10; i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The seek bar, dragged near the end of an hour-long song, plays on from there. */
    @Test
    public void seekBarDraggedNearTheEndPlaysFromThere() {
        MediaTestSupport.onWifi(true);
        AudioActivity activity = open();
        assertEquals("Twinkle Twinkle", song(activity));
        // a finger put on the bar and moved to nine tenths of it
        View bar = OnScreen.shown(activity.findViewById(R.id.media_controller_seek_bar));
        long t = android.os.SystemClock.uptimeMillis();
        int y = bar.getHeight() / 2;
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, bar.getWidth() / 2, y, 0));
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 300, android.view.MotionEvent.ACTION_MOVE, bar.getWidth() * 9 / 10, y, 0));
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 600, android.view.MotionEvent.ACTION_UP, bar.getWidth() * 9 / 10, y, 0));
        settle();
        String at = OnScreen.text(activity.findViewById(R.id.current_time_tv));
        assertTrue(at, at.compareTo("50:00") > 0 && at.compareTo("59:59") < 0);
        assertTrue(service.isPlaying());
    }

    @Test
    public void lyricsButtonShowsTheLyricsAndTheMenuListsTheChannels() {
        MediaTestSupport.onWifi(true);
        AudioActivity activity = open();
        // the device tells its receivers the connection it has: the player asks for the channels
        MediaTestSupport.connectionChanged();
        settle();
        // the player tells the screen the song's lyrics show in full only; the lyrics button shows them
        AudioFragment player = (AudioFragment) activity.getSupportFragmentManager().findFragmentByTag(AudioFragment.FRAGMENT_TAG);
        player.updateMoreLyricBtn(2);
        View lyrics = activity.findViewById(R.id.lyric_view);
        assertFalse(lyrics.isShown());
        OnScreen.tap(activity.findViewById(R.id.click_to_show_more_lyrics));
        OnScreen.shown(lyrics);

        OnScreen.tap(activity.findViewById(R.id.nav_menu));
        settle();
        GridView channels = activity.findViewById(R.id.channel_grid);
        assertEquals("Bedtime stories", OnScreen.text(named(channels, "Bedtime stories").findViewById(R.id.channel_id)));
        // the downloads list, opened from the menu, closes back to it
        OnScreen.tap(named(channels, activity.getString(R.string.audio_offline_channel_name)));
        settle();
        OnScreen.tap(activity.findViewById(R.id.btn_close));
        settle();
        OnScreen.shown(channels);
    }

    /** The downloads list, seen empty once, shows a song downloaded since when the menu opens it again. */
    @Test
    public void downloadsListOpenedAgainShowsTheSongDownloadedSince() {
        MediaTestSupport.onWifi(true);
        AudioActivity activity = open();
        MediaTestSupport.connectionChanged();
        settle();
        OnScreen.tap(activity.findViewById(R.id.nav_menu));
        settle();
        String offline = activity.getString(R.string.audio_offline_channel_name);
        OnScreen.tap(named(activity.findViewById(R.id.channel_grid), offline + "(0)"));
        settle();
        assertEquals("Nothing downloaded yet", OnScreen.text(activity.findViewById(R.id.empty_text)));
        // back in the menu, a song channel is picked (the menu closes) and its song is downloaded from the tools
        OnScreen.tap(activity.findViewById(R.id.btn_close));
        settle();
        OnScreen.tap(named(activity.findViewById(R.id.channel_grid), "Nursery rhymes"));
        settle();
        OnScreen.tap(activity.findViewById(R.id.more_tools));
        settle();
        OnScreen.tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.offline_icon));
        com.alvetro.niuwa.module.PlayerFixture.runDownloads();
        settle();

        // the menu button, tapped again: the menu the pick hid comes back hidden, and shows on a second tap
        OnScreen.tap(activity.findViewById(R.id.nav_menu));
        settle();
        OnScreen.tap(activity.findViewById(R.id.nav_menu));
        settle();
        OnScreen.tap(named(activity.findViewById(R.id.channel_grid), offline + "(1)"));
        settle();
        ListView downloads = activity.findViewById(R.id.list_container);
        assertEquals("Twinkle Twinkle", OnScreen.text(named(downloads, "Twinkle Twinkle").findViewById(R.id.channel_id)));
    }

    /** Two songs downloaded from the tools: the second row of the downloads list plays its own song. */
    @Test
    public void downloadsListSecondRowPlaysItsOwnSong() {
        MediaTestSupport.onWifi(true);
        AudioActivity activity = open();
        assertEquals("Twinkle Twinkle", song(activity));
        download(activity);
        OnScreen.tap(activity.findViewById(R.id.audio_next_btn));
        settle();
        assertEquals("Old MacDonald", song(activity));
        download(activity);
        com.alvetro.niuwa.module.PlayerFixture.runDownloads();
        settle();
        // the downloads list, opened from the menu, lists the newest first: the first song is its second row
        OnScreen.tap(activity.findViewById(R.id.nav_menu));
        settle();
        OnScreen.tap(named(activity.findViewById(R.id.channel_grid), activity.getString(R.string.audio_offline_channel_name) + "(2)"));
        settle();
        ListView downloads = activity.findViewById(R.id.list_container);
        View second = named(downloads, "Twinkle Twinkle");
        assertEquals(1, downloads.indexOfChild(second));
        OnScreen.tap(second);
        settle();
        assertEquals("Twinkle Twinkle", song(activity));
        assertTrue(service.isPlaying());
    }

    /**
     * With WeChat on the device, the first download asks for a share to Moments: its button shares the song and
     * the song downloads; the next song downloads with no prompt.
     */
    @Test
    public void firstDownloadAsksForAShareToMoments() {
        android.content.pm.PackageInfo weChat = new android.content.pm.PackageInfo();
        weChat.packageName = "com.tencent.mm";
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        MediaTestSupport.onWifi(true);
        AudioActivity activity = open();
        assertEquals("Twinkle Twinkle", song(activity));
        android.app.Dialog prompt = download(activity);
        assertEquals("Share this song to unlock downloads", OnScreen.text(prompt.findViewById(R.id.content)));
        OnScreen.tap(prompt.findViewById(R.id.share_to_single_pengyouquan));
        Learner.settleUntil(() -> !org.robolectric.shadows.ShadowLog.getLogsForTag("ShareSDK").isEmpty());
        String shared = org.robolectric.shadows.ShadowLog.getLogsForTag("ShareSDK").get(0).msg;
        assertTrue(shared, shared.startsWith("WechatMoments shares type 4 ") && shared.contains("rid=a1"));
        downloaded(activity);

        OnScreen.tap(activity.findViewById(R.id.audio_next_btn));
        assertFalse("Twinkle Twinkle".equals(song(activity)));
        assertFalse(download(activity).isShowing());
        downloaded(activity);
    }

    /** A download asked for while the network is lost fails; asked for again once it is back, the song downloads. */
    @Test
    public void downloadAskedAgainOnceTheNetworkIsBackDownloads() {
        MediaTestSupport.onWifi(true);
        AudioActivity activity = open();
        assertEquals("Twinkle Twinkle", song(activity));
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        download(activity);
        MediaTestSupport.onWifi(true);
        download(activity);
        downloaded(activity);
    }

    /** Taps the tools' download button; the dialog shown last. */
    private static android.app.Dialog download(AudioActivity activity) {
        OnScreen.tap(activity.findViewById(R.id.more_tools));
        settle();
        OnScreen.tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.offline_icon));
        settle();
        return org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    /** The device runs the downloads asked for; the tools, opened until then, come to say the song is downloaded. */
    private static void downloaded(AudioActivity activity) {
        com.alvetro.niuwa.module.PlayerFixture.runDownloads();
        Learner.settleUntil(() -> "Downloaded".equals(downloadTips(activity)));
    }

    /** What the tools say under the download button. */
    private static String downloadTips(AudioActivity activity) {
        OnScreen.tap(activity.findViewById(R.id.more_tools));
        settle();
        android.app.Dialog tools = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        String tips = OnScreen.text(tools.findViewById(R.id.download_btn_tips));
        tools.onBackPressed();
        settle();
        return tips;
    }

    @Test
    public void onMobileDataThePlayerAsksBeforePlaying() {
        MediaTestSupport.onWifi(false);
        AudioActivity activity = open();
        assertFalse(service.isPlaying());
        // the network dialog's play button allows mobile playback
        android.view.View confirm = ((android.support.v4.app.DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(com.alvetro.niuwa.common.dialog.AudioVideoNetworkDialog.class.getCanonicalName()))
                .getDialog().findViewById(R.id.play_btn);
        OnScreen.tap(confirm);
        settle();
        assertTrue(service.isPlaying());
    }
}
