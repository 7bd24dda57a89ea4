/*
 * Stand-in for ExoPlayer 1.x (com.google.android.exoplayer, not served by any registry): the
 * player hands on to android.media.MediaPlayer, which loads and plays the audio of the one
 * renderer it is given.
 */
package com.google.android.exoplayer.extractor;

import android.net.Uri;

import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

/** The media at a URI, read through a data source. */
public class ExtractorSampleSource implements SampleSource {
    public final Uri uri;
    public final DefaultUriDataSource dataSource;

    public ExtractorSampleSource(Uri uri, DefaultUriDataSource dataSource, Allocator allocator, int requestedBufferSize) {
        this.uri = uri;
        this.dataSource = dataSource;
    }
}
