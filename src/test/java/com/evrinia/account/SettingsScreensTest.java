/*
 * Robolectric tests of the settings screen and the subscription manager against a local server
 * started in setUp and stopped in tearDown. Helpers imitate the user: choose taps a settings row
 * and picks from its popup, submitEmail fills the email dialog, tick checks a journal box in the
 * subscription list, and result reads and removes the outcome dialog. Assertions read
 * AppPreferences, server records, toasts and activity results, so the tests check what the screens
 * store and send, not only what they show.
 */
package com.evrinia.account;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TableRow;
import android.widget.TextView;

import com.evrinia.AppHost;
import com.evrinia.R;
import com.evrinia.activities.PhoneDialogs.ManageSubscriptionsActivity;
import com.evrinia.activities.SettingsActivity.SettingsActivity;
import com.evrinia.appState.AppPreferences;
import com.evrinia.controllers.AuthenticationController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import server.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SettingsActivity and ManageSubscriptionsActivity against the local server (phone layout, two journals). */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    private LocalServer server;
    /**
     * Reads the same preferences the screens write.
     */
    private final AppPreferences msp = new AppPreferences(AccountApp.app());

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh server.
        server = AccountApp.start();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.endProcess();
        server.stop();
    }

    private static SettingsActivity settings() {
        // setup() runs create, start and resume so views are ready to click.
        return Robolectric.buildActivity(SettingsActivity.class, new Intent(AccountApp.app(), SettingsActivity.class)).setup().get();
    }

    /** Taps the row holding the view, then the popup item (by id, or the index-th when id is 0). */
    private static void choose(Activity a, int rowChild, int id, int index) {
        ((View) a.findViewById(rowChild).getParent()).performClick();
        // The row's click opened this popup; Robolectric keeps the most recent one.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Id 0 means pick by position instead, as for a menu whose items are chosen by index.
        MenuItem item = id != 0 ? popup.getMenu().findItem(id) : popup.getMenu().getItem(index);
        // The listener is called directly to act as the user choosing the item.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
    }

    private static void submitEmail(Dialog d, String email) {
        ((EditText) d.findViewById(R.id.email_dialog_text_field)).setText(email);
        // The dialog validates on submit, so a refused address leaves it open.
        d.findViewById(R.id.email_dialog_submit_button).performClick();
    }

    @Test
    public void settingsRowsSaveChoicesAndRefuseMalformedEmail() {
        SettingsActivity s = settings();
        // Large font is stored as 2, the second retention item as 90 days, and high caching as 2.
        choose(s, R.id.setting_font_size_value, R.id.font_size_large, 0);
        choose(s, R.id.setting_retention_value, 0, 1);
        choose(s, R.id.setting_caching_value, R.id.caching_high, 0);
        assertEquals(2, msp.getArticleFontSize());
        assertEquals(90, msp.getContRetentionPeriod());
        assertEquals(2, msp.getCacheLevel());
        ((View) s.findViewById(R.id.setting_default_email_value).getParent()).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // An address without a dot after the @ is refused: the dialog stays and the stored email
        // stays empty.
        submitEmail(d, "ann@example");
        assertTrue(d.isShowing());
        assertEquals("", msp.getSharingEmail());
        submitEmail(d, "ann@example.org");
        assertFalse(d.isShowing());
        assertEquals("ann@example.org", msp.getSharingEmail());
        // On a 480 px wide phone each value shows whole, inside its row and the screen
        View root = s.getWindow().getDecorView();
        // Measuring with exact 480 by 2000 specs and laying out gives every view a real position
        // and width to compare.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 2000);
        // Buffers reused by each getLocationInWindow call.
        int[] at = new int[2], rowAt = new int[2];
        for (int id : new int[]{R.id.setting_authentication_days_left_value, R.id.setting_subscriptions_message, R.id.setting_retention_value,
                R.id.setting_caching_value, R.id.setting_font_size_value, R.id.setting_default_email_value, R.id.setting_version_value}) {
            View v = s.findViewById(id), row = v;
            while (!(row instanceof TableRow)) row = (View) row.getParent();
            v.getLocationInWindow(at);
            row.getLocationInWindow(rowAt);
            // The value's right edge must stay inside the row's padded right edge, and the row
            // inside the 480 px screen.
            assertTrue(((TextView) v).getText() + " cut off", at[0] + v.getWidth() <= rowAt[0] + row.getWidth() - row.getPaddingRight()
                    && rowAt[0] + row.getWidth() <= 480);
        }
        // Leaving after a font change returns the result that asks the caller to resync fully.
        s.onBackPressed();
        assertEquals(SettingsActivity.FONT_SIZE_CHANGED_AND_FULL_SYNC_CALLED, shadowOf(s).getResultCode());
    }

    private static void tick(RecyclerView rv, int position) throws Exception {
        // Each poll lays the list out again so RecyclerView binds holders; the wait ends when all
        // three items exist and the requested one is bound.
        AppHost.waitFor(() -> {
            rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 480, 800);
            return rv.getAdapter().getItemCount() == 3 && rv.findViewHolderForAdapterPosition(position) != null;
        }, 5000);
        // Clicking the checkbox toggles that journal's subscription.
        rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ms_chk_suscribed).performClick();
    }

    @Test
    public void uncheckedJournalIsPostedAndLastOneCannotBeLeft() throws Exception {
        SettingsActivity s = settings();
        // The subscriptions row starts ManageSubscriptionsActivity; its intent is captured and
        // used to build that activity.
        s.findViewById(R.id.settings_subscriptions_row).performClick();
        Intent intent = shadowOf(s).getNextStartedActivity();
        ManageSubscriptionsActivity m = Robolectric.buildActivity(ManageSubscriptionsActivity.class, intent).setup().get();
        RecyclerView rv = (RecyclerView) m.findViewById(R.id.manage_subscriptions_recycler_view);
        // Unticking position 2 leaves "ej" as the device's only subscription on the server.
        tick(rv, 2);
        String uid = msp.getDeviceUUID();
        assertTrue(AppHost.waitFor(() -> Collections.singletonList("ej").equals(server.getSubscriptions(uid)), 60000));
        // Unticking the last journal leaves none, so OK and back are both refused with a toast and
        // the activity stays open.
        tick(rv, 1);
        String atLeastOne = m.getString(R.string.settings_manage_subscriptions_at_least_one_journal);
        m.findViewById(R.id.ms_ok_button).performClick();
        assertFalse(m.isFinishing());
        assertEquals(atLeastOne, ShadowToast.getTextOfLatestToast());
        // Cleared so the second check cannot pass on the first toast.
        ShadowToast.reset();
        m.onBackPressed();
        assertFalse(m.isFinishing());
        assertEquals(atLeastOne, ShadowToast.getTextOfLatestToast());
    }

    /** Waits for the result dialog the activity shows, returns its title and closes it. */
    private static String result(Activity a) throws Exception {
        Fragment[] f = new Fragment[1];
        assertTrue(AppHost.waitFor(() -> (f[0] = a.getFragmentManager().findFragmentByTag("Dialog")) != null, 60000));
        String title = f[0].getArguments().getString("Dialog title id");
        // commitNow removes the fragment at once, so the next wait cannot find this old dialog.
        a.getFragmentManager().beginTransaction().remove(f[0]).commitNow();
        return title;
    }

    private static Dialog signInDialog(SettingsActivity s) {
        // The status view opens the sign-in dialog; ShadowDialog returns it as the latest shown.
        s.authenticateFromStatusView();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void refusedSignInShowsResultAndStaysSignedOut() throws Exception {
        SettingsActivity s = settings();
        s.findViewById(R.id.settings_authentication_row).performClick();
        Dialog d = signInDialog(s);
        ((EditText) d.findViewById(R.id.username_edit_text)).setText("ann");
        ((EditText) d.findViewById(R.id.password_edit_text)).setText("pw");
        // The server has no user ann, so individual sign-in fails.
        d.findViewById(R.id.authentication_individual_authenticate_button).performClick();
        String failed = s.getString(R.string.authentication_dialog_failure_title);
        assertEquals(failed, result(s));

        d = signInDialog(s);
        d.findViewById(R.id.authentication_institutional_radio_button).performClick();
        View ip = d.findViewById(R.id.authentication_institutional_authenticate_button);
        // The institutional button is enabled only after an asynchronous step, hence the wait.
        assertTrue(AppHost.waitFor(ip::isEnabled, 60000));
        ip.performClick();
        assertEquals(failed, result(s));

        d = signInDialog(s);
        d.findViewById(R.id.authentication_authenticate_by_email_button).performClick();
        ((EditText) d.findViewById(R.id.authentication_email_edit_text)).setText("ann@example.org");
        d.findViewById(R.id.authentication_email_submit_button).performClick();
        assertEquals(failed, result(s));
        // None of the three ways signs in, and the refused address is not stored.
        assertFalse(new AuthenticationController(s).isNormalAuthenticatedInAtLeastOneJournal());
        assertEquals("", msp.getAuthEmail());
    }
}
