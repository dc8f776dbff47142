package com.evrinia.activities.ArticleViewActivity;

import com.evrinia.activities.BaseAdsActionBarActivity;

/**
 * Base of the detail screens (article view, image carousel): an ads-capable action bar activity.
 */
public abstract class DetailFragmentActivity extends BaseAdsActionBarActivity {
}
