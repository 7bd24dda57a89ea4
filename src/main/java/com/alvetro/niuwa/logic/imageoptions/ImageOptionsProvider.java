/*
 * Builds five DisplayImageOptions objects once per provider and hands them out through many
 * getters, each of which returns one of those five shared objects. The network options start from
 * network(), which sets the placeholder for loading, empty URI and failure, turns on memory and
 * disk caching and applies EXIF rotation; the avatar and rounded variants add a displayer on top
 * of that. The local options have no placeholder and no disk cache. getInstance creates the single
 * provider on its first call, so all five options are built at that moment.
 */
package com.alvetro.niuwa.logic.imageoptions;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.DensityUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * The display options for {@code ImageLoader.displayImage}: pictures from the network are cached
 * in memory and on disk and show a grey placeholder until they arrive; avatars are round; local
 * files are cached in memory only.
 */
public class ImageOptionsProvider {

    /**
     * The single provider; it stays null until getInstance first runs.
     */
    private static ImageOptionsProvider sInstance;

    /**
     * Field initialisers run in order while the provider is constructed. Each call to network()
     * starts a fresh builder, so adding a displayer to one variant leaves the others unchanged.
     */
    private final DisplayImageOptions mDefault = network().build();
    private final DisplayImageOptions mAvatar = network().displayer(new CircleBitmapDisplayer()).build();
    /**
     * The 8 dp corner radius is turned into pixels by DensityUtils.dp2px once, when the provider
     * is built, and stays fixed after that.
     */
    private final DisplayImageOptions mRounded = network().displayer(new RoundedBitmapDisplayer(DensityUtils.dp2px(8))).build();
    /**
     * Local files get only the memory cache and EXIF rotation: no placeholder images and nothing
     * is written to the disk cache.
     */
    private final DisplayImageOptions mLocal = new DisplayImageOptions.Builder()
            .cacheInMemory(true).considerExifParams(true).build();
    private final DisplayImageOptions mLocalAvatar = new DisplayImageOptions.Builder()
            .cacheInMemory(true).considerExifParams(true).displayer(new CircleBitmapDisplayer()).build();

    /**
     * synchronized so that two threads calling first at the same time cannot both see null and
     * build two providers; every later call also takes the class lock.
     */
    public static synchronized ImageOptionsProvider getInstance() {
        if (sInstance == null) {
            sInstance = new ImageOptionsProvider();
        }
        return sInstance;
    }

    /**
     * Static, so that field initialisers can call it before the instance is complete. It returns a
     * new, unfinished builder on each call, and each caller finishes it with build().
     */
    private static DisplayImageOptions.Builder network() {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.image_placeholder)
                .showImageForEmptyUri(R.drawable.image_placeholder)
                .showImageOnFail(R.drawable.image_placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true);
    }

    /**
     * These avatar getters all return the same circular network options object, so a screen's
     * avatar look cannot be changed through one of them alone.
     */
    public DisplayImageOptions getAvatarOptions() { return mAvatar; }
    public DisplayImageOptions avatarOptions() { return mAvatar; }
    public DisplayImageOptions childAvatarOptions() { return mAvatar; }
    public DisplayImageOptions getAvatarImageOptions() { return mAvatar; }
    public DisplayImageOptions getBabyAvatarOptions() { return mAvatar; }
    public DisplayImageOptions getGroupAvatarOptions() { return mAvatar; }
    /**
     * Circle displayer over the memory-only local options.
     */
    public DisplayImageOptions getLocalAvatarOptions() { return mLocalAvatar; }
    public DisplayImageOptions getLocalImageOptions() { return mLocal; }
    public DisplayImageOptions getRoundedImageOptions() { return mRounded; }

    /**
     * Each getter from here down returns the one mDefault object. Giving one of these screens
     * different options means adding a field and changing only that getter.
     */
    public DisplayImageOptions getDisplayOptions() { return mDefault; }
    public DisplayImageOptions getDisplayImageOptions() { return mDefault; }
    public DisplayImageOptions getDefaultOptions() { return mDefault; }
    public DisplayImageOptions getOptions() { return mDefault; }
    public DisplayImageOptions getImageOptions() { return mDefault; }
    public DisplayImageOptions getThumbnailOptions() { return mDefault; }
    public DisplayImageOptions getThumbOptions() { return mDefault; }
    public DisplayImageOptions getCoverOptions() { return mDefault; }
    public DisplayImageOptions getAudioCoverOptions() { return mDefault; }
    public DisplayImageOptions getVideoCoverOptions() { return mDefault; }
    public DisplayImageOptions getRecentCoverOptions() { return mDefault; }
    public DisplayImageOptions getRecentAudioCoverOptions() { return mDefault; }
    public DisplayImageOptions getForumThumbOptions() { return mDefault; }
    public DisplayImageOptions getBoardThumbOptions() { return mDefault; }
    public DisplayImageOptions getLessonOptions() { return mDefault; }
    public DisplayImageOptions getUnitOptions() { return mDefault; }
    public DisplayImageOptions getWordOptions() { return mDefault; }
    public DisplayImageOptions getAlphabetOptions() { return mDefault; }
    public DisplayImageOptions getIconOptions() { return mDefault; }
    public DisplayImageOptions getCatIconOptions() { return mDefault; }
    public DisplayImageOptions getChannelIconOptions() { return mDefault; }
    public DisplayImageOptions channelOptions() { return mDefault; }
    public DisplayImageOptions tagOptions() { return mDefault; }
    public DisplayImageOptions backgroundOptions() { return mDefault; }
    public DisplayImageOptions getProfileBgOptions() { return mDefault; }
    public DisplayImageOptions getEntryImageOptions() { return mDefault; }
    public DisplayImageOptions courseThumbOptions() { return mDefault; }
    public DisplayImageOptions getCourseThumbnailOptions() { return mDefault; }
    public DisplayImageOptions getCourseImageOptions() { return mDefault; }
    public DisplayImageOptions getCourseBackgroundOptions() { return mDefault; }
}
