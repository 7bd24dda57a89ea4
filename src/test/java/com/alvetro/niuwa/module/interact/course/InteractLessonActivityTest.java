package com.alvetro.niuwa.module.interact.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.alvetro.niuwa.MediaTestSupport;
import com.alvetro.niuwa.OnScreen;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.backend.Backend;
import com.alvetro.niuwa.module.Learner;
import com.alvetro.niuwa.module.PlayerFixture;
import com.alvetro.niuwa.module.interact.course.presenter.InteractLessonPresenter;
import com.alvetro.niuwa.module.interact.course.presenter.PlayingState;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The interactive lesson from a course's interaction card: its package is fetched and unzipped, the child
 * taps each widget's card over the video and the end posts the task done and praises the child; a wrong card tapped
 * plays the same widget again, as the lesson's jump table says.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {InteractLessonActivityTest.VideoSurface.class, InteractLessonActivityTest.VideoPlayer.class})
public class InteractLessonActivityTest {

    /** The player's repeating animations would otherwise run on in the next test class's looper. */
    @After
    public void stopAnimations() {
        com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
    }

    private String bid;

    /** Opens the lesson from unit 1's "Day 3" interaction card, as a child does, once its package is fetched. */
    private InteractLessonActivity open() throws Exception {
        bid = Learner.signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // the package's clips last two seconds each on the device's player
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        MediaTestSupport.onWifi(true);
        Learner.tapCard(Learner.courseCards(2), 0);
        PlayerFixture.runDownloads();
        Learner.settleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

        Intent lesson = Learner.started();
        assertEquals(InteractLessonActivity.class.getName(), lesson.getComponent().getClassName());
        assertTrue(new File(InteractLessonPresenter.PATH_PREFIX, "u1-c3u1-c3-interaction/success.txt").exists());
        InteractLessonActivity activity = Robolectric.buildActivity(InteractLessonActivity.class, lesson)
                .setup().windowFocusChanged(true).get();
        surfaceCreated(activity);
        return activity;
    }

    /** Taps the card of that id among the cards shown over the video, once the widget's clip shows them. */
    private static View tap(InteractLessonActivity activity, String card) {
        Learner.settleUntil(() -> Learner.find(activity.getWindow().getDecorView(), View.NO_ID, card) != null);
        View item = Learner.find(activity.getWindow().getDecorView(), View.NO_ID, card);
        OnScreen.tap(item);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return item;
    }

    @Test
    public void aWrongPickPlaysTheSameWidgetAgain() throws Exception {
        InteractLessonActivity activity = open();
        View wrong = tap(activity, "u1-c3-blue");
        // the first widget's clip plays again and shows its cards anew
        Learner.settleUntil(() -> Learner.find(activity.getWindow().getDecorView(), View.NO_ID, "u1-c3-blue") != wrong
                && activity.getPresenter().getCurPlayingState() == PlayingState.VIDEO_INTERACT);
        assertEquals("w1", activity.getPresenter().getCurWidgetId());
        assertFalse(Backend.store().doneBy(bid).contains("u1-c3-interaction"));
        tap(activity, "u1-c3-red");
        Learner.settleUntil(() -> "w2".equals(activity.getPresenter().getCurWidgetId()));
    }

    @Test
    public void aCoursesInteractionCardFetchesItsPackageAndTheChildTapsThroughTheLesson() throws Exception {
        InteractLessonActivity activity = open();
        // each widget's clip names a card: the child taps it among the cards shown over the video
        for (String card : new String[] {"u1-c3-red", "u1-c3-blue"}) {
            tap(activity, card);
        }
        // the end: the lesson is posted done and, after the finish animation, the avatar praises the child
        Learner.settleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.title) != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Great job: Colours!", OnScreen.text(ShadowDialog.getLatestDialog().findViewById(R.id.title)));
        assertTrue(Backend.store().doneBy(bid).contains("u1-c3-interaction"));
    }

    /** The device makes the video surface once the screen shows: the holder tells its callbacks. */
    private static void surfaceCreated(InteractLessonActivity activity) {
        ShadowSurfaceView.FakeSurfaceHolder holder = (ShadowSurfaceView.FakeSurfaceHolder)
                ((SurfaceView) activity.findViewById(R.id.surface)).getHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    /** A device's player tells the video's size once it is prepared. */
    @Implements(MediaPlayer.class)
    public static class VideoPlayer extends ShadowMediaPlayer {
        @RealObject
        private MediaPlayer player;

        @Override
        public void invokePreparedListener() {
            super.invokePreparedListener();
            try {
                java.lang.reflect.Field f = MediaPlayer.class.getDeclaredField("mOnVideoSizeChangedListener");
                f.setAccessible(true);
                MediaPlayer.OnVideoSizeChangedListener listener = (MediaPlayer.OnVideoSizeChangedListener) f.get(player);
                if (listener != null) {
                    listener.onVideoSizeChanged(player, 640, 360);
                }
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The host's video surface: a device's SurfaceView holds a Surface, which Robolectric's leaves out. */
    @Implements(SurfaceView.class)
    public static class VideoSurface extends ShadowSurfaceView {
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            private final Surface surface = new Surface(new SurfaceTexture(0)) {
                @Override
                public boolean isValid() {
                    return true;
                }
            };

            @Override
            public Surface getSurface() {
                return surface;
            }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }
}
