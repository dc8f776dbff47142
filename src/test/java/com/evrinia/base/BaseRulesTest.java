/*
 * Robolectric tests of rules the app's base code depends on, each checked in isolation. Every
 * content URI declared by the DAO classes is queried against a fresh database, byte order marks
 * are detected and skipped for five Unicode encodings, stub server XML files are parsed with
 * Simple XML into the app's entities, and FeedsAdapter's cursor counting and swapping are
 * exercised. Stub data is read from files relative to the working directory, so the tests expect
 * to run from the module directory.
 */
package com.evrinia.base;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.evrinia.adapters.recyclerAdapters.FeedsAdapter;
import com.evrinia.controllers.ArticleController;
import com.evrinia.entities.ArticleEntity;
import com.evrinia.entities.FeedArticle;
import com.evrinia.entities.FeedEntity;
import com.evrinia.entities.FeedRDF;
import com.evrinia.entities.ListEntity;
import com.evrinia.entities.NewsEntity;
import com.evrinia.utils.UnicodeBomInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.simpleframework.xml.core.Persister;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Rules the app rests on: its schema, byte order marks, the XML it parses, its cursor adapters. */
@RunWith(RobolectricTestRunner.class)
public class BaseRulesTest {

    private static String data(String name) throws Exception {
        // Reads a stub server file as UTF-8 text.
        return new String(Files.readAllBytes(Paths.get("stubs/server/data", name)), StandardCharsets.UTF_8);
    }

    /** DatabaseHelper builds every table and column the provider's queries name (fresh install). */
    @Test
    public void providerQueriesRunOnFreshDatabase() throws Exception {
        // A TreeMap keyed by the URI string drops URIs shared by several classes and visits them
        // in sorted order.
        TreeMap<String, Uri> uris = new TreeMap<>();
        for (String file : new File("src/main/java/com/evrinia/daos").list()) {
            // Each source file name maps to its class; getFields returns only public fields,
            // including inherited ones.
            for (Field f : Class.forName("com.evrinia.daos." + file.replace(".java", "")).getFields()) {
                if (f.getType() == Uri.class) {
                    // get(null) reads static fields; public Uri fields are expected to be static.
                    uris.put(f.get(null).toString(), (Uri) f.get(null));
                }
            }
        }
        int queried = 0;
        for (Uri uri : uris.values()) {
            Cursor c;
            try {
                c = RuntimeEnvironment.getApplication().getContentResolver()
                        .query(uri, null, uri.getPath().endsWith("TocByIssue") ? "1" : "", null, null);
            } catch (IllegalArgumentException e) {
                // A URI the provider does not route is tolerated only when its message starts with
                // "Unknown URI"; any other IllegalArgumentException fails.
                assertTrue(uri + ": " + e, e.getMessage().startsWith("Unknown URI"));
                continue;
            }
            assertNotNull(uri.toString(), c);
            c.close();
            queried++;
        }
        // Guards against the scan finding few URIs, which would make the test pass vacuously.
        assertTrue("queried " + queried, queried > 40);
    }

    /** Each byte order mark is found and skipped as RequestHttp reads it; text without one passes whole. */
    @Test
    public void bomDetectedAndSkipped() throws Exception {
        String[] charsets = {"UTF-8", "UTF-16BE", "UTF-16LE", "UTF-32BE", "UTF-32LE"};
        for (String cs : charsets) {
            // The BOM character encoded in each charset, followed by a short tag.
            byte[] text = "\uFEFF<a/>".getBytes(cs);
            UnicodeBomInputStream in = new UnicodeBomInputStream(new ByteArrayInputStream(text));
            assertEquals(cs, in.getBOM().getName());
            char[] read = new char[8];
            // After skipBOM the remaining bytes decode in the detected charset to exactly "<a/>".
            int n = new InputStreamReader(in.skipBOM(), in.getBOM().getName()).read(read);
            assertEquals(cs, "<a/>", new String(read, 0, n));
        }
        byte[] plain = "{}".getBytes(StandardCharsets.UTF_8);
        UnicodeBomInputStream in = new UnicodeBomInputStream(new ByteArrayInputStream(plain));
        // Text without a BOM reports NONE; assertSame compares the name strings by identity.
        assertSame(UnicodeBomInputStream.BOM.NONE.getName(), in.getBOM().getName());
        byte[] read = new byte[4];
        // Both bytes of "{}" are read whole, since nothing is skipped.
        assertEquals(2, in.read(read));
        assertArrayEquals(plain, Arrays.copyOf(read, 2));
    }

    /** The article feed parses as ArticleController and CountArticlesTask read it. */
    @Test
    public void articleFeedParses() throws Exception {
        // Wraps the stub articles in a feed with the namespaces the mapping needs and a total of
        // 11, and fills the first empty historic_ids with 901 and 902.
        String feed = "<feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:opensearch=\"http://a9.com/-/spec/opensearch/1.1/\""
                + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><opensearch:totalResults>11</opensearch:totalResults>"
                + data("articles.xml").replaceAll("</?feed>", "").replaceFirst("<historic_ids/>", "<historic_ids><historic_id>901</historic_id><historic_id>902</historic_id></historic_ids>")
                + "</feed>";
        assertEquals(11, new Persister().read(FeedArticle.class, feed).getTotalResults());
        List<ArticleEntity> list = new ArticleController(RuntimeEnvironment.getApplication())
                .createArticleList(feed, Arrays.asList(101));
        // Ten entries are built, while the declared total stays 11.
        assertEquals(10, list.size());
        ArticleEntity first = list.get(0);
        assertEquals(1001, first.getAid());
        assertEquals(101, first.getRelIssue());
        assertEquals(2, first.getAuthorsList().size());
        assertEquals("Lopez", first.getAuthorsFamilyName());
        assertEquals("10.5555/ej.1001", first.getDcIdentifier());
        assertEquals("Original Research", first.getTocList().getTocList().get(0).getName());
        assertEquals(1002, first.getRelArticlesList().getRelArticleList().get(0).getaId());
        // These are the two ids injected into the first article.
        assertEquals(Arrays.asList("901", "902"), first.getHistoricIds().getHistoricId());
        assertEquals("Review", list.get(1).getTocList().getTocList().get(0).getName());
    }

    /** Journal, issue, contents-head and article-type lists parse as the controllers read them. */
    @Test
    public void listsParse() throws Exception {
        Persister p = new Persister();
        // Journals, issues, contents heads and article types all map to ListEntity, each filling
        // its own list.
        ListEntity journals = p.read(ListEntity.class, data("journals.xml"));
        assertEquals("el", journals.getJournalList().get(1).getJid());
        assertEquals(2, journals.getJournalList().get(1).getJournalId());
        assertEquals("EJ", journals.getJournalList().get(0).getAbbreviation());
        ListEntity issues = p.read(ListEntity.class, data("issues-ej.xml"));
        assertEquals(102, issues.getIssueList().get(1).getIssueId());
        assertEquals("Volume 12, Issue 2", issues.getIssueList().get(1).getDisplayName());
        ListEntity tocs = p.read(ListEntity.class, data("tocs-ej.xml"));
        assertEquals(3, tocs.getTocList().size());
        assertEquals("Reviews", tocs.getTocList().get(1).getPluralName());
        assertEquals(2, tocs.getTocList().get(1).getOrderNum());
        ListEntity types = p.read(ListEntity.class, data("article_types-ej.xml"));
        assertEquals("Review Article", types.getArticleTypes().get(1).getName());
        assertEquals(2, types.getArticleTypes().get(1).getId());
    }

    /** RSS, RDF and Atom feeds parse as FeedController reads them. */
    @Test
    public void newsFeedsParse() throws Exception {
        Persister p = new Persister();
        // RSS, RDF and Atom each map to their own entity class.
        FeedEntity rss = p.read(FeedEntity.class, data("feeds/news.rss"));
        assertEquals("News", rss.getTitle());
        assertEquals("New issue out now", rss.getEntryList().get(0).getTitle());
        assertEquals("10.5555/ej.1001", rss.getEntryList().get(1).getDoi());
        FeedRDF rdf = p.read(FeedRDF.class, data("feeds/highlights.rdf"));
        assertEquals(2, rdf.getRdfItems().size());
        assertEquals("2024-02-15", rdf.getRdfItems().get(0).getPublicationDate());
        assertEquals("10.5555/ej.1004", rdf.getRdfItems().get(0).getIdentifier());
        assertEquals("Highlighted articles.", rdf.getFeed().getDescription());
        NewsEntity atom = p.read(NewsEntity.class, data("feeds/blog.atom"));
        assertEquals("blog", atom.getFeedId());
        assertEquals(2, atom.getEntryList().size());
        assertEquals("Reading a forest plot", atom.getEntryList().get(0).getTitle());
        assertTrue(atom.getEntryList().get(0).getContent().startsWith("<p>Each line"));
    }

    /** The cursor adapter counts its cursor's rows, none for a null or closed one, and swaps without closing. */
    @Test
    public void cursorAdapterCountsAndSwaps() {
        MatrixCursor one = new MatrixCursor(new String[]{"_id"});
        one.addRow(new Object[]{1});
        // Built with a null cursor, the adapter counts 0 rows.
        FeedsAdapter adapter = new FeedsAdapter(RuntimeEnvironment.getApplication(), null, "1", 1, false, "", false);
        assertEquals(0, adapter.getItemCount());
        // swapCursor returns the previous cursor, here null.
        assertSame(null, adapter.swapCursor(one));
        assertEquals(1, adapter.getItemCount());
        MatrixCursor two = new MatrixCursor(new String[]{"_id"});
        two.addRow(new Object[]{1});
        two.addRow(new Object[]{2});
        assertSame(one, adapter.swapCursor(two));
        // The old cursor is handed back open, leaving closing it to the caller.
        assertTrue(!one.isClosed());
        assertEquals(2, adapter.getItemCount());
        two.close();
        // A closed cursor counts as 0 rows, though it is still the adapter's cursor.
        assertEquals(0, adapter.getItemCount());
    }
}
