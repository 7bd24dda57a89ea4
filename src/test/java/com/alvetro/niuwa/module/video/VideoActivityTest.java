package com.alvetro.niuwa.module.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.alvetro.niuwa.MediaTestSupport;
import com.alvetro.niuwa.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

/** Watching a video channel opened by the jlgl://video link. */
@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    @Before
    public void signIn() {
        MediaTestSupport.signInGuest();
        MediaTestSupport.onWifi(true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    private final List<MediaPlayer> players = new ArrayList<>();

    @Test
    public void linkPlaysTheChannel() {
        Intent intent = MediaTestSupport.route("jlgl://video?channel=26&channel_name=Songs");
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        // the device makes the video surface
        SurfaceView surfaceView = activity.findViewById(R.id.video_surface);
        ShadowSurfaceView.FakeSurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            final Surface surface = new Surface(new SurfaceTexture(0));

            @Override
            public Surface getSurface() {
                return surface;
            }
        };
        for (SurfaceHolder.Callback callback : shadowOf(surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // the device tells its receivers the connection it has
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        MediaTestSupport.settle(20);
        assertEquals("Songs", ((TextView) activity.findViewById(R.id.channel_name)).getText().toString());
        assertEquals("ABC Song", ((TextView) activity.findViewById(R.id.song_title)).getText().toString());
        // the decoder tells the video's size, and playback starts
        activity.getPresenter().onVideoSizeChanged(players.get(players.size() - 1), 320, 240);
        MediaTestSupport.settle(5);
        assertTrue(players.get(players.size() - 1).isPlaying());

        // the channel goes on after the video asked for, not from where it was
        com.alvetro.niuwa.logic.network.ApiService api = com.alvetro.niuwa.logic.network.ApiClient.getInstance().getApiService();
        String bid = com.alvetro.niuwa.logic.login.UserManager.getInstance().getCurrentBabyId();
        assertEquals("v2", api.getVideos(bid, "v2", "26").toBlocking().first().data._id);
        assertEquals("v3", api.getVideos(bid, null, "26").toBlocking().first().data._id);
    }
}
