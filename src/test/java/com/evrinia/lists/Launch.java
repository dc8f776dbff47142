package com.evrinia.lists;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrinia.AppHost;
import com.evrinia.activities.HomeActivity.HomeActivity;

/** Brings the app to its home screen as a first launch does: splash, first sync, home and its article sync. */
final class Launch {

    private Launch() {
    }

    /**
     * Launches home, then pauses: the condition is never true, so waitFor runs its whole 2000 ms
     * while the launch's syncs go on.
     */
    static HomeActivity home() throws Exception {
        HomeActivity home = AppHost.launchHome();
        AppHost.waitFor(() -> false, 2000);
        return home;
    }

    /** The first shown view with this id, or the first TextView showing this text (id 0). */
    static View find(View view, int id, String text) {
        // Hidden views and everything under them are skipped, so a tap never lands on something
        // the user can't see.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // With id 0 the match is by exact TextView text; otherwise the id alone decides and text
        // is ignored.
        if (id != 0 ? view.getId() == id : view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), id, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the shown text (or view with the id) as a user does: the nearest view listening for clicks takes it. */
    static void tap(Activity activity, int id, String text) throws Exception {
        View root = activity.getWindow().getDecorView();
        AppHost.waitFor(() -> find(root, id, text) != null, 60000);
        View view = find(root, id, text);
        // Walks up from the matched view to the nearest ancestor that handles clicks, as a real
        // touch would reach it.
        while (!view.hasOnClickListeners() && !view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // A 1.5 s pause lets the tap's work run before the caller looks.
        AppHost.waitFor(() -> false, 1500);
    }
}
