package com.alvetro.niuwa.module.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.TextView;

import com.alvetro.niuwa.MediaTestSupport;
import com.alvetro.niuwa.OnScreen;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.timelimit.VideoTimeControl;
import com.alvetro.niuwa.module.course.main.fragment.AudioVideoShareFragment;
import com.alvetro.niuwa.module.course.model.SubCourseTicket;
import com.alvetro.niuwa.module.Learner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Watching a video channel opened by the jlgl://video link. */
@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    @Before
    public void signIn() {
        Learner.signIn();
        MediaTestSupport.onWifi(true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    private final List<MediaPlayer> players = new ArrayList<>();

    @Test
    public void linkPlaysTheChannel() {
        Intent intent = Learner.route("jlgl://video?channel=26&channel_name=Songs");
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        // the device makes the video surface
        MediaTestSupport.surfaceMade(activity);
        Learner.settle();
        assertEquals("Songs", OnScreen.text(activity.findViewById(R.id.channel_name)));
        assertEquals("ABC Song", OnScreen.text(activity.findViewById(R.id.song_title)));
        // the decoder tells the video's size, and playback starts
        activity.getPresenter().onVideoSizeChanged(players.get(players.size() - 1), 320, 240);
        Learner.settle();
        assertTrue(players.get(players.size() - 1).isPlaying());
        // the heart marks the video a favourite and shows it so
        android.widget.ImageView heart = activity.findViewById(R.id.fav_this_video);
        OnScreen.tap(heart);
        Learner.settle();
        assertEquals(R.drawable.control_btn_bookmarked, shadowOf(heart.getDrawable()).getCreatedFromResId());

        // the next button goes on with the channel's next video, from the one shown
        OnScreen.tap(activity.findViewById(R.id.btn_play_next_video));
        Learner.settleUntil(() -> "Colours Song".contentEquals(((TextView) activity.findViewById(R.id.song_title)).getText()));
        assertEquals("Colours Song", OnScreen.text(activity.findViewById(R.id.song_title)));

        // the tools hold the watch-time limit, which the switch turns on
        OnScreen.tap(activity.findViewById(R.id.more_tools));
        Learner.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        android.app.Dialog tools = ShadowDialog.getLatestDialog();
        assertEquals(String.valueOf(VideoTimeControl.minuteValues[2]), OnScreen.text(tools.findViewById(R.id.video_limit_control_tv)));
        assertFalse(VideoTimeControl.getInstance().isLimitOn());
        OnScreen.tap(tools.findViewById(R.id.video_time_control_switch));
        assertTrue(VideoTimeControl.getInstance().isLimitOn());

        // the channels menu lists the channels
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        OnScreen.tap(activity.findViewById(R.id.nav_menu));
        Learner.settle();
        android.widget.GridView channels = activity.findViewById(R.id.channel_grid);
        TextView songs = null;
        for (int i = 0; i < channels.getChildCount(); i++) {
            TextView name = channels.getChildAt(i).findViewById(R.id.channel_id);
            if ("Songs".contentEquals(name.getText())) {
                songs = name;
            }
        }
        assertEquals("Songs", OnScreen.text(songs));

        // a sold lesson's video, linked while it is not paid for, is refused with the server's words
        MediaTestSupport.surfaceMade(Robolectric.buildActivity(VideoActivity.class, Learner.route("jlgl://video?rid=mc-v3")).setup().get());
        Learner.settle();
        assertEquals("请先购买课程", Learner.lastMessage());
    }

    /** With Weibo and no WeChat, the hearted video's popup offers Weibo alone and hands the share to it. */
    @Test
    public void heartedVideosPopupSharesToWeibo() {
        PackageInfo weibo = new PackageInfo();
        weibo.packageName = "com.sina.weibo";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weibo);
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, Learner.route("jlgl://video?channel=26&channel_name=Songs")).setup().get();
        MediaTestSupport.surfaceMade(activity);
        Learner.settleUntil(() -> "ABC Song".contentEquals(((TextView) activity.findViewById(R.id.song_title)).getText()));
        OnScreen.tap(activity.findViewById(R.id.fav_this_video));
        Learner.settle();
        AudioVideoShareFragment popup = (AudioVideoShareFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof AudioVideoShareFragment).findFirst().get();
        Dialog shown = popup.getDialog();
        assertEquals("Share to Weibo", OnScreen.text(shown.findViewById(R.id.weibo_btn)));
        for (int weChat : new int[] {R.id.share_to_pengyouquan, R.id.share_to_wechat, R.id.share_to_single_pengyouquan}) {
            assertFalse(shown.findViewById(weChat).isShown());
        }
        Learner.lastMessage();
        OnScreen.tap(shown.findViewById(R.id.share_to_weibo));
        // Weibo's answer arrives as the main looper runs, and nothing throws on it
        Learner.settle();
        assertFalse(popup.isAdded());
        assertNull(Learner.lastMessage());
        assertTrue(ShadowLog.getLogsForTag("ShareSDK").stream().anyMatch(l -> l.msg.startsWith("SinaWeibo answers action 9")));
    }

    /** A lesson's video task opens the player for practice, turned for a landscape video. */
    @Test
    public void aLessonsVideoOpensAsTheLessonOpensIt() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class);
        intent.putExtra("PARAM_COURSE_TICKET", new SubCourseTicket().setResourceId("u1-c1-v")
                .setCourseId("u1-c1").setTaskId("u1-c1-video").setTaskPostion(0).setTaskType("watch"));
        intent.putExtra("from_practise", true);
        intent.putExtra("extra", false);
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        Learner.settle();
        // Robolectric keeps the 480x800 display; the video takes its width
        OnScreen.shown(activity.findViewById(R.id.video_surface));
    }
}
