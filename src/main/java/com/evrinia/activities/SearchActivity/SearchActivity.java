/*
 * Hosts a SearchResultFragment built from the search terms in the launching intent and marked as
 * not opened from home. It sits under a toolbar titled with the app name, whose Up button finishes
 * the activity.
 */
package com.evrinia.activities.SearchActivity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.evrinia.R;
import com.evrinia.activities.BaseAdsActionBarActivity;
import com.evrinia.fragments.SearchResultFragment;

/**
 * Lists the results of the search drawer's search in hybrid mode, outside the home screen.
 */
public class SearchActivity extends BaseAdsActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supplemental_material_view);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.app_name));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Runs only on first creation. After a recreation the fragment manager restores the
        // existing fragment, so replacing it again would rebuild the results needlessly.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            // Each missing extra becomes an empty string, but getExtras itself must not return
            // null here.
            SearchResultFragment fragment = SearchResultFragment.newInstance(
                    extras.getString("Intent Keywords Key", ""), extras.getString("Intent Search Type Key", ""),
                    extras.getString("Intent Authors Key", ""), extras.getString("Intent Title Key", ""));
            fragment.setmFromHome(false);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.supplemental_material_content, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
