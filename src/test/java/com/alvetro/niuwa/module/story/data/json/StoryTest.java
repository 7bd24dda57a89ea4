/*
 * Checks how a Story parsed by Gson lays out a five-page book. With spread_layout false, each page
 * is its own turn. With it true, pages pair into facing spreads. story(spread) builds the same
 * JSON both ways, so the two tests differ only in that flag. getAllArtwork's size and order are
 * asserted too.
 */
package com.alvetro.niuwa.module.story.data.json;

import static org.junit.Assert.assertEquals;

import com.alvetro.niuwa.module.story.data.internal.Asset;
import com.alvetro.niuwa.module.story.data.internal.SpreadStoryPage;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** How a story book's pages are laid out for the reader, one page or two facing pages a turn. */
@RunWith(RobolectricTestRunner.class)
public class StoryTest {

    private static Story story(boolean spread) {
        StringBuilder pages = new StringBuilder();
        for (int i = 1; i <= 5; i++) {
            pages.append(i > 1 ? "," : "").append("{\"background\":\"http://h/p").append(i)
                    .append(".png\",\"text\":\"page ").append(i).append("\"}");
        }
        return new Gson().fromJson("{\"_id\":\"s1\",\"title\":\"Ball\",\"author\":\"A\",\"spread_layout\":" + spread
                + ",\"cover\":{\"image\":\"http://h/cover.png\",\"voice\":\"http://h/cover.mp3\"},\"pages\":[" + pages + "]}",
                Story.class);
    }

    @Test
    public void singlePagesTurnOneAtATime() {
        Story story = story(false);
        assertEquals(5, story.getStoryPageCount());
        assertEquals("page 3", story.getStoryPages()[2].getText());
        assertEquals("A", story.getCover().getStoryAuthor());
        // The cover image plus five page backgrounds gives 6 artwork entries.
        assertEquals(6, story.getAllArtwork().size());
    }

    @Test
    public void facingPagesPairUpAndDropAnOddLastPage() {
        Story story = story(true);
        // The five pages pair as (1,2) and (3,4), and page 5 has no partner, so there are 2
        // spreads.
        assertEquals(2, story.getStoryPageCount());
        SpreadStoryPage second = (SpreadStoryPage) story.getStoryPages()[1];
        assertEquals("page 4", second.getText());
        assertEquals(Asset.make("http://h/p3.png"), second.getLeftArtwork());
        List<Asset> artwork = story.getAllArtwork();
        // Artwork starts with the cover, then the first spread's right image, p2, comes before its
        // left image, p1.
        assertEquals(Asset.make("http://h/cover.png"), artwork.get(0));
        assertEquals(Asset.make("http://h/p2.png"), artwork.get(1));
        assertEquals(Asset.make("http://h/p1.png"), artwork.get(2));
    }
}
