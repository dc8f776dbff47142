package com.evrinia.content;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrinia.AppHost;
import com.evrinia.activities.HomeActivity.HomeActivity;
import com.evrinia.daos.ArticleDAO;
import com.evrinia.daos.FullTextSearchDAO;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Brings the app to its home screen as a first launch does: splash, first sync, article sync and index. */
final class ContentApp {

    private ContentApp() {
    }

    /** The home screen after a first launch, once its articles are indexed for search. */
    static HomeActivity home() throws Exception {
        HomeActivity home = AppHost.launchHome();
        // The wait's result is ignored: after 120 s home is returned anyway, and callers fail on
        // their own assertions.
        AppHost.waitFor(() -> AppHost.count(FullTextSearchDAO.CONTENT_URI, null) > 0, 120000);
        return home;
    }

    /** The first fragment of the type among the activity's fragments and their children. */
    static <T extends Fragment> T fragment(List<Fragment> fragments, Class<T> type) {
        // A null fragment list counts as empty.
        for (Fragment f : fragments == null ? new ArrayList<Fragment>() : fragments) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            // Child fragments are searched only for added fragments, as an unattached one has no
            // child manager to ask.
            T child = f == null || !f.isAdded() ? null : fragment(f.getChildFragmentManager().getFragments(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** The texts the view shows, laid out on a phone-sized screen. */
    static List<String> texts(View view) {
        // Only a detached or root view is laid out here, at 480 × 800 px; children keep the layout
        // their parent gave them.
        if (view.getParent() == null || view.getRootView() == view) {
            view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 480, 800);
        }
        List<String> texts = new ArrayList<>();
        // A parent's visibility is not checked, so a visible TextView inside a hidden group is
        // still collected.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /**
     * Every row's value at the index as a string; a null cursor gives an empty list. The cursor is
     * always closed, so callers must not read it afterwards.
     */
    static List<String> column(Cursor c, int index) {
        List<String> list = new ArrayList<>();
        for (boolean row = c != null && c.moveToFirst(); row; row = c.moveToNext()) {
            list.add(c.getString(index));
        }
        if (c != null) {
            c.close();
        }
        return list;
    }

    static List<String> articles(String column, String selection, String... args) {
        return column(RuntimeEnvironment.getApplication().getContentResolver()
                .query(ArticleDAO.CONTENT_URI, new String[]{column}, selection, args, null), 0);
    }
}
