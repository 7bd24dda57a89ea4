package com.alvetro.niuwa.module.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.alvetro.niuwa.MediaTestSupport;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.SingleAudioData;
import com.alvetro.niuwa.module.audio.activity.AudioActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

/** Listening to a channel opened by the jlgl://audio link; next song, favourite, and the mobile-data question. */
@RunWith(RobolectricTestRunner.class)
public class AudioActivityTest {

    private MediaPlayerService service;

    @Before
    public void signIn() {
        MediaTestSupport.signInGuest();
        // the device decodes every source as a one-minute clip
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        service = MediaTestSupport.bindable(MediaPlayerService.class);
    }

    private AudioActivity open() {
        Intent intent = MediaTestSupport.route("jlgl://audio?channel=18&channel_name=Nursery rhymes");
        assertEquals(AudioActivity.class.getName(), intent.getComponent().getClassName());
        AudioActivity activity = Robolectric.buildActivity(AudioActivity.class, intent).setup().get();
        MediaTestSupport.settle(20);
        return activity;
    }

    private static String song(AudioActivity activity) {
        return ((TextView) activity.findViewById(R.id.song_title)).getText() + "|"
                + ((TextView) activity.findViewById(R.id.song_title_next)).getText();
    }

    @Test
    public void linkPlaysTheChannelNextSongAndFavourite() {
        MediaTestSupport.onWifi(true);
        AudioActivity activity = open();

        assertEquals("Nursery rhymes", ((TextView) activity.findViewById(R.id.channel_name)).getText().toString());
        assertTrue(song(activity).contains("Twinkle Twinkle"));
        assertTrue(service.isPlaying());

        activity.findViewById(R.id.audio_next_btn).performClick();
        MediaTestSupport.settle(20);
        assertTrue(song(activity), song(activity).contains("Old MacDonald"));
        assertTrue(service.isPlaying());

        activity.findViewById(R.id.love_this_song).performClick();
        MediaTestSupport.settle(10);
        List<SingleAudioData> favourites = ApiClient.getInstance().getApiService()
                .getAudioSets(UserManager.getInstance().getCurrentBabyId(), "1000").toBlocking().first().data;
        assertEquals(1, favourites.size());
        assertEquals("a2", favourites.get(0)._id);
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
        confirm.performClick();
        MediaTestSupport.settle(20);
        assertTrue(service.isPlaying());
    }
}
