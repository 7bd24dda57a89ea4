/*
 * Asset interns URLs: make hashes the URL string with StringHashingHelper and returns the one
 * Asset stored under that hash in a static map, creating and caching it on the first request, so
 * every later request for the same URL gets the same object. The stub URIs are base paths under
 * one CDN root, one each for cover art, cover audio, page art and page audio.
 */
package com.alvetro.niuwa.module.story.data.internal;

import android.net.Uri;

import com.alvetro.niuwa.module.story.helpers.StringHashingHelper;

import java.util.HashMap;

public class Asset {
    public static final Uri CDN_STUB = Uri.parse("http://cdn.example/uploads/");
    public static final Uri COVER_ART_STUB = CDN_STUB.buildUpon().appendEncodedPath("story/cover_art").build();
    public static final Uri COVER_AUDIO_STUB = CDN_STUB.buildUpon().appendEncodedPath("story/cover_voice_over").build();
    public static final Uri PAGE_ART_STUB = CDN_STUB.buildUpon().appendEncodedPath("page/background_image").build();
    public static final Uri PAGE_AUDIO_STUB = CDN_STUB.buildUpon().appendEncodedPath("page/voice_over").build();
    public static HashMap<String, Asset> sAssetCache = new HashMap<>();

    public static Asset make(Uri uri) {
        // Delegates through toString, so a Uri and its string form share one cache entry.
        return make(uri.toString());
    }

    public static Asset make(String url) {
        String hash = StringHashingHelper.sha1Hash(url);
        Asset result = sAssetCache.get(hash);
        // The map is never cleared or trimmed here, so each distinct URL stays cached for the life
        // of the process.
        if (result == null) {
            result = new Asset(url, hash);
            sAssetCache.put(hash, result);
        }
        return result;
    }

    public String mHash;
    public String mUrl;

    private Asset(String url, String hash) {
        mHash = hash;
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getHash() {
        return mHash;
    }

}
