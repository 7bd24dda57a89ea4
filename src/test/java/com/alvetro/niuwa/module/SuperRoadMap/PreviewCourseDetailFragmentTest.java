package com.alvetro.niuwa.module.SuperRoadMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.alvetro.niuwa.MediaTestSupport;
import com.alvetro.niuwa.OnScreen;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.backend.Backend;
import com.alvetro.niuwa.logic.deeplink.UrlRouter;
import com.alvetro.niuwa.module.Learner;
import com.alvetro.niuwa.module.speak.ParentSpeakActivity;
import com.alvetro.niuwa.module.video.VideoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The trial class of the super course, opened from its road: a sub-lesson's video watched to its end. */
@RunWith(RobolectricTestRunner.class)
public class PreviewCourseDetailFragmentTest {

    private String baby;
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void signIn() {
        // Frames come at the clock's pace, as on a device, so the road's and the lesson's endless animations end no idle.
        ShadowChoreographer.setPaused(true);
        baby = Learner.signIn();
        MediaTestSupport.onWifi(true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /**
     * The first video played to its end posts its progress; the lesson's next sub-lesson then starts by itself, and
     * the list takes a tap again.
     */
    @Test
    public void aVideoEndsWithItsProgressPostedAndTheListTakesATapAfterTheNextStartsByItself() {
        UrlRouter.route(RuntimeEnvironment.getApplication(), "jlgl://guaclassroadmap?levelid=L1XX");
        SuperRoadMapActivity road = Learner.open(Learner.started());
        road.mRecyclerView.scrollToPosition(road.mRoadMapAdapter.getHeaderLayoutCount());
        Learner.settle();
        OnScreen.tap(road.mRecyclerView.findViewHolderForAdapterPosition(road.mRoadMapAdapter.getHeaderLayoutCount())
                .itemView.findViewById(R.id.item_bg));
        road.getSupportFragmentManager().executePendingTransactions();
        Learner.settle();
        // The first answer is shown a second after it comes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        RecyclerView lessons = road.getSupportFragmentManager().findFragmentByTag("PreviewCourseDetailFragment")
                .getView().findViewById(R.id.list_courses);
        RecyclerView subs = lessons.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.list_lessons);
        OnScreen.tap(subs.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.background));

        // the device makes the video surface and the decoder tells the video's size; it plays to its end
        VideoActivity video = Learner.open(shadowOf(road).getNextStartedActivity());
        MediaTestSupport.surfaceMade(video);
        Learner.settleUntil(() -> !players.isEmpty() && shadowOf(players.get(players.size() - 1)).getState()
                == ShadowMediaPlayer.State.PREPARED);
        video.getPresenter().onVideoSizeChanged(players.get(players.size() - 1), 320, 240);
        Learner.settle();
        assertTrue(players.get(players.size() - 1).isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        Learner.settleUntil(() -> Backend.store().doneBy(baby).contains("mc-l1-video"));

        // the coins count up and go (no reward follows), the video closes and the lesson's speaking card starts by itself
        Learner.settleUntil(500, () -> {
            for (Intent next; (next = shadowOf(road).getNextStartedActivity()) != null; ) {
                if (ParentSpeakActivity.class.getName().equals(next.getComponent().getClassName())) {
                    return true;
                }
            }
            return false;
        });
        Learner.settle();
        OnScreen.tap(subs.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.background));
        assertEquals(VideoActivity.class.getName(), shadowOf(road).getNextStartedActivity().getComponent().getClassName());
    }
}
