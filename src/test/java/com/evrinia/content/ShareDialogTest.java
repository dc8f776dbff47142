/*
 * Checks each option of the share dialog opened from the All Articles list for one stub article,
 * whose link is read from the database after a first launch. The choose helper opens the dialog
 * through the list fragment and clicks the row whose item id equals the option constant. It then
 * returns the next activity intent that Robolectric recorded for home. The test checks that intent
 * for e-mail, Facebook and SMS, the latest dialog's message field for Twitter, and the latest
 * toast for LinkedIn.
 */
package com.evrinia.content;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.evrinia.AppHost;
import com.evrinia.ServerTest;
import com.evrinia.R;
import com.evrinia.activities.HomeActivity.HomeActivity;
import com.evrinia.daos.ArticleDAO;
import com.evrinia.dialogs.ShareDialogFragment;
import com.evrinia.fragments.AllArticlesFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShareDialogTest extends ServerTest {

    /**
     * Exact title of the shared article; both lookups pass it as a bound selection argument and
     * take the first matching row.
     */
    private static final String TITLE = "Sleep duration and memory consolidation in adults";
    private HomeActivity home;
    private String link;

    @Before
    public void setUp() throws Exception {
        home = ContentApp.home();
        link = ContentApp.articles(ArticleDAO.COL_LINK, ArticleDAO.COL_TITLE + " = ?", TITLE).get(0);
    }

    /**
     * The e-mail choice hands the chooser a mail with the article's title and link; Facebook opens its
     * share page for the link; SMS carries them too; Twitter offers them in its message dialog;
     * LinkedIn, not signed in, shows the app's error.
     */
    @Test
    public void eachChoiceSharesTheArticle() throws Exception {
        Intent chooser = choose(ShareDialogFragment.SHARELINKBYEMAIL);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent in EXTRA_INTENT, so subject and body are read
        // from that inner intent.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(TITLE, mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = String.valueOf(mail.getCharSequenceExtra(Intent.EXTRA_TEXT));
        assertTrue(body, body.contains(TITLE) && body.contains(link));
        Intent view = choose(ShareDialogFragment.SHAREONFACEBOOK);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("www.facebook.com", view.getData().getHost());
        // Facebook's share page gets the article link as its u query parameter.
        assertEquals(link, view.getData().getQueryParameter("u"));
        // SMS also arrives inside a chooser, so its smsto intent is unwrapped the same way.
        Intent sms = choose(ShareDialogFragment.SHAREBYSMS).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("smsto", sms.getData().getScheme());
        assertTrue(sms.getStringExtra("sms_body").contains(TITLE) && sms.getStringExtra("sms_body").contains(link));
        // The returned intent is ignored here; the Twitter message is read from the most recent
        // dialog's text field.
        choose(ShareDialogFragment.SHAREONTWITTER);
        String tweet = ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.twitterMessage)).getText().toString();
        assertTrue(tweet, tweet.contains(TITLE) && tweet.contains(link));
        choose(ShareDialogFragment.SHAREONLINKEDIN);
        assertEquals(home.getString(R.string.linked_in_settings_error_message), ShadowToast.getTextOfLatestToast());
    }

    // Shows the dialog from the article list as its share button does, and picks the option
    private Intent choose(int option) throws Exception {
        // The id is looked up on every call so that each option opens a new dialog for the same
        // article.
        String id = ContentApp.articles(ArticleDAO.COL_ID, ArticleDAO.COL_TITLE + " = ?", TITLE).get(0);
        ContentApp.fragment(home.getSupportFragmentManager().getFragments(), AllArticlesFragment.class)
                .showShareDialog(Integer.parseInt(id));
        AppHost.pump();
        ShareDialogFragment dialog = ContentApp.fragment(home.getSupportFragmentManager().getFragments(), ShareDialogFragment.class);
        ListView options = (ListView) dialog.getDialog().findViewById(R.id.option_list);
        for (int i = 0; i < options.getCount(); i++) {
            // Rows are matched by adapter item id, not position, so the option constants must
            // equal the adapter's item ids; the id is passed on as the click's id argument.
            if (options.getAdapter().getItemId(i) == option) {
                options.performItemClick(null, i, option);
            }
        }
        AppHost.pump();
        // Robolectric removes the intent it returns from its queue, so each call sees the activity
        // started by this choice, or null if none was started.
        return shadowOf(home).getNextStartedActivity();
    }
}
