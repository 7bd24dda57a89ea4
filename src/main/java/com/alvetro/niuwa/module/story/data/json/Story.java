/*
 * A story parsed from JSON with its pages array. In spread layout, consecutive page pairs are
 * grouped into SpreadStoryPage objects, built on first request and cached in a transient field,
 * and the page count is halved. getCover copies author, illustrator, length and level onto the
 * cover object before returning it. The asset lists gather cover and page artwork and audio, and
 * the source and last-read time are transient values set by callers.
 */
package com.alvetro.niuwa.module.story.data.json;

import com.alvetro.niuwa.module.story.data.internal.Asset;
import com.alvetro.niuwa.module.story.data.internal.SourceAttachable;
import com.alvetro.niuwa.module.story.data.internal.SpreadStoryPage;

import java.util.ArrayList;
import java.util.List;

/**
 * Json/POJO of a story.
 */
public class Story extends StorySummary implements SourceAttachable {


    private JSONStoryPage pages[];
    private transient SpreadStoryPage[] mSpreadStoryPages;
    boolean spread_layout; // 跨页

    private transient String mSource;
    private transient long mLastReadTime;

    public int getStoryPageCount() {
        // Integer division: 7 pages in spread layout give 3 spreads, so the seventh page belongs
        // to no spread.
        return pages.length / (isSpreadLayout() ? 2 : 1);
    }

    public StoryPage[] getStoryPages() {
        if (!isSpreadLayout())
            return pages;
        else {
            if (mSpreadStoryPages == null)
                mSpreadStoryPages = makeSpreadStoryPages();
            return mSpreadStoryPages;
        }
    }

    public StoryPage getStoryPage(int which) {
        // Indexes the raw pages array in both layouts.
        return pages[which];
    }

    private SpreadStoryPage[] makeSpreadStoryPages() {
        SpreadStoryPage[] spreadPages = new SpreadStoryPage[getStoryPageCount()];
        for (int i = 0; i < spreadPages.length; i++) {
            // Spread i takes page 2i as left and page 2i+1 as right; spread 1 uses pages 2 and 3.
            spreadPages[i] = new SpreadStoryPage(pages[i * 2], pages[i * 2 + 1]);
        }
        return spreadPages;
    }

    public Cover getCover() {
        // Copy the story details onto the cover
        cover.setStoryAuthor(author);
        cover.setStoryIllustrator(illustrator);
        cover.setStoryLength(length);
        cover.setStoryLevel(level);
        return cover;
    }

    public boolean isSpreadLayout() {
        return spread_layout;
    }

    public List<Asset> getAllArtwork() {
        ArrayList<Asset> result = new ArrayList<>();
        result.add(cover.getCoverArtwork());
        for (StoryPage page : getStoryPages()) {
            result.add(page.getArtwork());
            // Each spread adds its right artwork first and then its left.
            if (isSpreadLayout()) {
                result.add(((SpreadStoryPage)page).getLeftArtwork());
            }
        }
        return result;
    }

    public List<Asset> getAllAudio() {
        ArrayList<Asset> result = new ArrayList<>();
        // Goes through getCover, which also copies the story details onto the cover. This entry is
        // added without the hasAudio check that is applied to the pages.
        result.add(getCover().getAudio());
        for (StoryPage page : getStoryPages()) {
            if (page.hasAudio())
                result.add(page.getAudio());
        }
        return result;
    }

    public List<Asset> getAllAssets() {
        ArrayList<Asset> result = new ArrayList<>();
        // Artwork comes first, then audio. Repeated URLs appear more than once, as the same cached
        // Asset object.
        result.addAll(getAllArtwork());
        result.addAll(getAllAudio());
        return result;
    }

    @Override
    public String getSource() {
        return mSource;
    }

    @Override
    public void setSource(String s) {
        mSource = s;
    }

    public long getLastReadTime() {
        return mLastReadTime;
    }

    public void setLastReadTime(long lastReadTime) {
        mLastReadTime = lastReadTime;
    }

}
