/*
 * Each test writes lyric text to a temporary file and hands its path to a parser, then checks the
 * rows it returns. Timed rows come back sorted by start time, and a text lyric keeps its file
 * order.
 */
package com.alvetro.niuwa.module.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alvetro.niuwa.common.widget.lyric.LyricLine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

/** The lyrics shown beside a song, read from its downloaded .lrc or .txt file. */
@RunWith(RobolectricTestRunner.class)
public class DefaultLrcParserTest {

    /**
     * Returns the path of a new temporary file holding text; the file is removed when the JVM
     * exits.
     */
    private static String write(String text) throws IOException {
        File file = File.createTempFile("lyric", ".lrc");
        file.deleteOnExit();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
        return file.getPath();
    }

    @Test
    public void timedLinesAreSortedAndLastUntilTheNextOne() throws IOException {
        List<LyricLine> rows = DefaultLrcParser.getInstance().getLrcRows(write(
                "[ti:Twinkle]\n[00:05.50]Up above the world\n[00:01.00][00:09.00]Twinkle twinkle\n"));
        // The title tag gives no row, and the line with two time tags gives two rows, so there are
        // three in all.
        assertEquals(3, rows.size());
        assertEquals(1000, rows.get(0).getStartTime());
        assertEquals("Twinkle twinkle", rows.get(0).getContent());
        // Runs from 1000 to the next start, 5500: 5500 - 1000 = 4500.
        assertEquals(4500, rows.get(0).getDuration());
        assertEquals("Up above the world", rows.get(1).getContent());
        assertEquals(3500, rows.get(1).getDuration());
        assertEquals(5000, rows.get(2).getDuration());
    }

    @Test
    public void aLyricOfOneLineOrNoneShowsNothing() throws IOException {
        // Both cases give null rather than an empty list.
        assertNull(DefaultLrcParser.getInstance().getLrcRows(write("[00:01.00]Only line\n")));
        assertNull(DefaultLrcParser.getInstance().getLrcRows(write("no time tags here\n")));
    }

    @Test
    public void aTextLyricKeepsItsOrder() throws IOException {
        // The blank line yields no row.
        List<LyricLine> rows = DefaultTxtLrcParser.getInstance().getLrcRows(write("Row row\n\nyour boat\n"));
        assertEquals(2, rows.size());
        assertEquals("Row row", rows.get(0).getContent());
        assertEquals("your boat", rows.get(1).getContent());
    }
}
