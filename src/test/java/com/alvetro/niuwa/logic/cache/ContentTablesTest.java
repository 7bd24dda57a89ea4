/*
 * Exercises the cached tables the audio and video screens read: a key-to-path cache and per-baby
 * favourite stores. Each store is an AsyncRecordStore that queues writes on its own handler. Every
 * write is therefore followed by written(), which posts a marker behind the queued work and waits
 * for it before anything is read. Favourites are scoped to the baby UserManager holds as current,
 * so the tests sign a user in and switch setCurrentBabyId to see each baby's view. replaceAll with
 * an explicit baby id stores a fetched list for that baby and leaves the current baby's list in
 * place.
 */
package com.alvetro.niuwa.logic.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.json.SingleAudioData;
import com.alvetro.niuwa.logic.network.json.SingleVideoData;
import com.alvetro.niuwa.logic.network.json.UserInfoTemplate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The content provider's tables as the audio screens use them: file paths by key, favourites per baby. */
@RunWith(RobolectricTestRunner.class)
public class ContentTablesTest {

    /** Waits until the writes the store has queued on its own thread have run. */
    private static void written(AsyncRecordStore store) throws InterruptedException {
        // A handler runs tasks posted to it in order, so by the time countDown runs, every write
        // posted earlier has run.
        CountDownLatch done = new CountDownLatch(1);
        store.handler.post(done::countDown);
        // The five-second bound makes a stuck store fail the test instead of hanging it.
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    private static SingleAudioData audio(String id) {
        // Builds the record from JSON with Gson, as a server reply would arrive, setting only _id
        // and channel; the channel is what a later check reads back.
        return new Gson().fromJson("{\"_id\":\"" + id + "\",\"channel\":\"songs\"}", SingleAudioData.class);
    }

    private static SingleVideoData video(String id) {
        // Only _id is set; the video favourite test checks by id alone.
        return new Gson().fromJson("{\"_id\":\"" + id + "\"}", SingleVideoData.class);
    }

    /** A parent with two babies, signed in, with the first baby chosen. */
    private static void signInWithTwoBabies() {
        UserInfoTemplate user = new UserInfoTemplate();
        user.data = new UserInfoTemplate.UserData();
        user.data._id = "u1";
        user.data.u = "u1";
        user.data.access_token = "t1";
        ArrayList<UserInfoTemplate.BabyInfoData> babies = new ArrayList<>();
        babies.add(new UserInfoTemplate.BabyInfoData("b1", "Lily", "2021-03-04", "mother", "a.png", "girl"));
        babies.add(new UserInfoTemplate.BabyInfoData("b2", "Tom", "2019-05-06", "mother", "b.png", "boy"));
        user.data.setB(babies);
        // onLoginSuccess installs this user in UserManager; the current baby chosen next decides
        // whose favourites the stores read and write.
        UserManager.getInstance().onLoginSuccess(user);
        UserManager.getInstance().setCurrentBabyId("b1");
    }

    @Test
    public void aDownloadedFileIsFoundByItsKeyUntilRemoved() throws Exception {
        KeyValueCache cache = KeyValueCache.getInstance();
        cache.put("song-1", "/data/audio/song-1.mp3");
        // Without waiting here, the read below could run before the queued put.
        written(cache);
        assertEquals("/data/audio/song-1.mp3", cache.get("song-1"));
        // A key that was never put reads back as null.
        assertNull(cache.get("song-2"));

        cache.remove("song-1");
        written(cache);
        assertNull(cache.get("song-1"));
    }

    @Test
    public void favouritesBelongToTheBabyThatChoseThem() throws Exception {
        // The same sign-in as signInWithTwoBabies, with baby b1 current.
        UserInfoTemplate user = new UserInfoTemplate();
        user.data = new UserInfoTemplate.UserData();
        user.data._id = "u1";
        user.data.u = "u1";
        user.data.access_token = "t1";
        ArrayList<UserInfoTemplate.BabyInfoData> babies = new ArrayList<>();
        babies.add(new UserInfoTemplate.BabyInfoData("b1", "Lily", "2021-03-04", "mother", "a.png", "girl"));
        babies.add(new UserInfoTemplate.BabyInfoData("b2", "Tom", "2019-05-06", "mother", "b.png", "boy"));
        user.data.setB(babies);
        UserManager.getInstance().onLoginSuccess(user);
        UserManager.getInstance().setCurrentBabyId("b1");

        FavoriteAudioCache favs = FavoriteAudioCache.getInstance();
        // Both additions are stored under the current baby, b1.
        favs.addToFav(audio("a1"));
        favs.addToFav(audio("a2"));
        written(favs);
        assertTrue(favs.isFavorite("a1"));
        // Both records carry channel "songs", so this shows stored fields come back, not just ids.
        assertEquals("songs", favs.getAllFavorites().get(0).channel);
        assertEquals(2, favs.getAllFavorites().size());

        // Switching to b2 hides b1's favourites: it is the same store, seen for the other baby.
        UserManager.getInstance().setCurrentBabyId("b2");
        assertFalse(favs.isFavorite("a1"));
        assertEquals(0, favs.getAllFavorites().size());
        // Removing a1 while b2 is current leaves b1's a1 untouched, as the check after switching
        // back shows.
        favs.removeFavorite("a1");
        written(favs);

        UserManager.getInstance().setCurrentBabyId("b1");
        // With b1 current again, a2 is removed from b1's list.
        favs.removeFavorite("a2");
        written(favs);
        assertTrue(favs.isFavorite("a1"));
        assertFalse(favs.isFavorite("a2"));
    }

    /** The second baby's audio favourites, fetched and stored as the audio screen stores them, leave the first baby's. */
    @Test
    public void anotherBabysFetchedAudioFavouritesKeepThisBabysOwn() throws Exception {
        signInWithTwoBabies();
        FavoriteAudioCache favs = FavoriteAudioCache.getInstance();
        favs.addToFav(audio("a1"));
        written(favs);

        ArrayList<SingleAudioData> fetched = new ArrayList<>();
        fetched.add(audio("a2"));
        // replaceAll names b2 while b1 is current; b1's a1 must survive the replacement.
        favs.replaceAll(fetched, "b2");
        written(favs);
        assertTrue(favs.isFavorite("a1"));
        UserManager.getInstance().setCurrentBabyId("b2");
        // a2 reads as a favourite only once b2 is the current baby.
        assertTrue(favs.isFavorite("a2"));
    }

    /** The same for video favourites, as the video screen stores them. */
    @Test
    public void anotherBabysFetchedVideoFavouritesKeepThisBabysOwn() throws Exception {
        signInWithTwoBabies();
        VideoFavStore favs = VideoFavStore.getInstance();
        favs.addToFav(video("v1"));
        written(favs);

        ArrayList<SingleVideoData> fetched = new ArrayList<>();
        fetched.add(video("v2"));
        // Same case as the audio test: the fetched list goes to b2 while b1's v1 stays.
        favs.replaceAll(fetched, "b2");
        written(favs);
        assertTrue(favs.isFav("v1"));
        UserManager.getInstance().setCurrentBabyId("b2");
        assertTrue(favs.isFav("v2"));
    }
}
