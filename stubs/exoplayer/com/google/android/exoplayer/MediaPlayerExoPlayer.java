/*
 * Stand-in for ExoPlayer 1.x (com.google.android.exoplayer, not served by any registry): the
 * player hands on to android.media.MediaPlayer, which loads and plays the audio of the one
 * renderer it is given.
 */
package com.google.android.exoplayer;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer.extractor.ExtractorSampleSource;

import java.util.concurrent.CopyOnWriteArrayList;

/** The player: one MediaPlayer for the audio renderer, with ExoPlayer's states told to the listeners. */
final class MediaPlayerExoPlayer implements ExoPlayer {
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private MediaCodecAudioTrackRenderer renderer;
    private boolean playWhenReady;
    private int state = STATE_IDLE;

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void prepare(TrackRenderer... renderers) {
        stop();
        for (TrackRenderer r : renderers) {
            if (r instanceof MediaCodecAudioTrackRenderer) {
                renderer = (MediaCodecAudioTrackRenderer) r;
            }
        }
        // Only a MediaCodecAudioTrackRenderer reading an ExtractorSampleSource can be played here;
        // any other renderer is dropped, and without that one prepare ends in onPlayerError,
        // whereas ExoPlayer drives every renderer it is given.
        if (renderer == null || !(renderer.source instanceof ExtractorSampleSource)) {
            error("no audio renderer");
            return;
        }
        ExtractorSampleSource source = (ExtractorSampleSource) renderer.source;
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setVolume(renderer.volume, renderer.volume);
                setState(STATE_READY);
                if (playWhenReady) {
                    mp.start();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setState(STATE_ENDED);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                error("MediaPlayer error " + what + "/" + extra);
                return true;
            }
        });
        try {
            player.setDataSource(source.dataSource.context, source.uri);
            setState(STATE_PREPARING);
            player.prepareAsync();
        } catch (Exception e) {
            error(String.valueOf(e));
        }
    }

    @Override
    public void sendMessage(ExoPlayerComponent target, int messageType, Object message) {
        try {
            // The target handles the message at once on the calling thread, unlike ExoPlayer,
            // whose sendMessage hands it to the playback thread for later.
            target.handleMessage(messageType, message);
        } catch (ExoPlaybackException e) {
            error(e.getMessage());
            return;
        }
        if (target == renderer && player != null && messageType == MediaCodecAudioTrackRenderer.MSG_SET_VOLUME) {
            player.setVolume(renderer.volume, renderer.volume);
        }
    }

    @Override
    public void setPlayWhenReady(boolean play) {
        if (play == playWhenReady) {
            return;
        }
        // onPlayWhenReadyCommitted is never called in this stub, whereas ExoPlayer calls it once
        // its playback thread has taken the new value.
        playWhenReady = play;
        if (player != null && (state == STATE_READY || state == STATE_ENDED)) {
            if (play) {
                player.start();
                state = STATE_READY;
            } else if (player.isPlaying()) {
                player.pause();
            }
        }
        // told at once, so a listener that sets the same value again changes nothing
        for (Listener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void seekTo(long positionMs) {
        if (player != null && state != STATE_PREPARING && state != STATE_IDLE) {
            player.seekTo((int) positionMs);
        }
    }

    @Override
    public void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
        if (state != STATE_IDLE) {
            setState(STATE_IDLE);
        }
    }

    @Override
    public void release() {
        stop();
        listeners.clear();
    }

    @Override
    public long getDuration() {
        return player == null || state == STATE_IDLE || state == STATE_PREPARING ? -1 : player.getDuration();
    }

    @Override
    public long getCurrentPosition() {
        return player == null || state == STATE_IDLE || state == STATE_PREPARING ? 0 : player.getCurrentPosition();
    }

    private void setState(int newState) {
        state = newState;
        notifyState();
    }

    /** Tells a state change later, with the player's values at that time. */
    private void notifyState() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : listeners) {
                    listener.onPlayerStateChanged(playWhenReady, state);
                }
            }
        });
    }

    private void error(String message) {
        final ExoPlaybackException error = new ExoPlaybackException(message);
        state = STATE_IDLE;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : listeners) {
                    listener.onPlayerError(error);
                }
            }
        });
    }
}
