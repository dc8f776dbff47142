/*
 * Checks how the feed controller stores the app's configured feeds after a first launch syncs them
 * from the stub server. The first test rewrites each stub feed so that its items run in reverse.
 * It then reads the feeds back with the controller's fetch methods in both orders and checks the
 * titles, the date and the first entry's link. The second test gives the podcast dates a weekday
 * and checks the stored day strings. Cursor columns are read by position: 1 is the title, 2 the
 * date and 4 the link.
 */
package com.evrinia.content;

import android.database.Cursor;

import com.evrinia.AppHost;
import com.evrinia.ServerTest;
import com.evrinia.controllers.FeedController;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FeedControllerTest extends ServerTest {

    /** Each feed of the app configuration is served with its items oldest first, so XML order and date order differ. */
    @Test
    public void feedsOfEachTypeAreStoredInXmlAndDateOrder() throws Exception {
        // Reversing the items of each feed format before launch makes XML order differ from date
        // order, so ordered reads show which of the two the controller used.
        for (String feed : new String[]{"news.rss", "highlights.rdf", "podcast.xml", "blog.atom"}) {
            String xml = new String(Files.readAllBytes(Paths.get("stubs/server/data/feeds", feed)), "UTF-8");
            // (?s) lets .*? span lines. The backreference makes a match close with the tag it
            // opened, so both item and entry elements match. [ >] keeps longer tag names out, and
            // the lazy quantifier makes each match a single item.
            Matcher m = Pattern.compile("(?s)<(item|entry)[ >].*?</\\1>").matcher(xml);
            List<String> items = new ArrayList<>();
            while (m.find()) {
                items.add(m.group());
            }
            // head is the text before the first item and the tail is the text after the last, so
            // the rewritten feed keeps its channel data and closing tags around the reversed
            // items.
            String last = items.get(items.size() - 1), head = xml.substring(0, xml.indexOf(items.get(0)));
            Collections.reverse(items);
            server.setData("feeds/" + feed, head + String.join("\n", items) + xml.substring(xml.lastIndexOf(last) + last.length()));
        }
        ContentApp.home();
        FeedController feeds = new FeedController(RuntimeEnvironment.getApplication());
        List<String> news = Arrays.asList("Author guidelines (PDF)", "Editor's pick: sleep and memory", "New issue out now");
        // With true, News entries come back in the order listed and with false in the reverse, so
        // the first entry's link differs between the two calls.
        assertEntries(feeds.fetchRssRdfEntries(feeds.getFeedId("News"), true), news, "/content/1004/article.pdf");
        List<String> reversed = new ArrayList<>(news);
        Collections.reverse(reversed);
        assertEntries(feeds.fetchRssRdfEntries(feeds.getFeedId("News"), false), reversed, "/web/index.html#n1");
        assertEntries(feeds.fetchRssRdfEntries(feeds.getFeedId("Highlights"), false),
                Arrays.asList("Iron levels and fatigue in young athletes", "Altitude and sleep quality in hikers"), "/content/1004/full.html");
        assertEntries(feeds.fetchItunesEntries(feeds.getFeedId("Podcast"), true),
                Arrays.asList("Episode 1: Sleep and memory", "Episode 2: Iron and fatigue"), "#ep1");
        // Atom entries are checked through the cursor: column 0 is passed to getAtomEntryById to
        // reach the entry's alternate link.
        Cursor atom = feeds.fetchAtomEntries(feeds.getFeedId("Blog"), false);
        assertTrue(atom.moveToFirst());
        assertEquals("Reading a forest plot", atom.getString(1));
        assertTrue(feeds.getAtomEntryById(atom.getString(0)).getLinkAlt().endsWith("/web/index.html#b2"));
        assertEquals(Arrays.asList("Why we publish ahead of print", "Reading a forest plot"),
                ContentApp.column(feeds.fetchAtomEntries(feeds.getFeedId("Blog"), true), 1));
    }

    /** A podcast's pubDate in the usual RSS form, with its weekday, is stored as a day like the others. */
    @Test
    public void podcastDatesWithWeekdayAreStoredAsDays() throws Exception {
        // Only the pubDates starting with these two days gain a weekday prefix; the rest of the
        // stub file is served unchanged.
        server.setData("feeds/podcast.xml", new String(Files.readAllBytes(Paths.get("stubs/server/data/feeds/podcast.xml")), "UTF-8")
                .replace("<pubDate>15 Jan", "<pubDate>Mon, 15 Jan").replace("<pubDate>15 Feb", "<pubDate>Thu, 15 Feb"));
        ContentApp.home();
        FeedController feeds = new FeedController(RuntimeEnvironment.getApplication());
        List<String> days = ContentApp.column(feeds.fetchItunesEntries(feeds.getFeedId("Podcast"), true), 2);
        // Sorting makes the check independent of the order the fetch returns.
        Collections.sort(days);
        assertEquals(Arrays.asList("2024-01-15", "2024-02-15"), days);
    }

    // Titles in order; the first entry has a date and the given link
    private static void assertEntries(Cursor c, List<String> titles, String firstLink) {
        // The first row must exist before its link and date are read; the link is also the failure
        // message.
        assertTrue(c.moveToFirst());
        assertTrue(c.getString(4), c.getString(4).endsWith(firstLink));
        assertTrue(c.getString(2).length() > 0);
        // column moves back to the first row itself and closes the cursor, so all titles are
        // compared, including the row checked above.
        assertEquals(titles, ContentApp.column(c, 1));
    }
}
