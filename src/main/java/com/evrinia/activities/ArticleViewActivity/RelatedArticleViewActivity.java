/*
 * Opens a related article full-screen in a web view. The intent's related-article entity gives an
 * article id, ArticleController looks the article up, and its HTML is rendered with JavaScript
 * enabled. The toolbar is titled with the article's display title, and its Up button closes the
 * screen.
 */
package com.evrinia.activities.ArticleViewActivity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.evrinia.R;
import com.evrinia.activities.baseActionBarActivities.BaseFragmentActionBarActivity;
import com.evrinia.controllers.ArticleController;
import com.evrinia.entities.ArticleEntity;
import com.evrinia.entities.RelatedArticleEntity;
import com.evrinia.utils.Utils;
import com.evrinia.web.MCAWebView;

/**
 * Shows a related article whose contents are downloaded, as ArticleViewActivity renders it.
 */
public class RelatedArticleViewActivity extends BaseFragmentActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supplemental_material_view);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // A boolean resource picks the toolbar color: the journal's accent color when styling by
        // theme, otherwise its primary color. The resource colors are the fallbacks.
        if (getResources().getBoolean(R.bool.style_by_theme))
            toolbar.setBackgroundColor(Utils.getColorForJournal(this, "accent_1", R.color.accent_1));
        else
            toolbar.setBackgroundColor(Utils.getColorForJournal(this, "primary", R.color.primary));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Requires the mRelatedArticleEntity extra and a stored article with that id, since both
        // are dereferenced directly.
        RelatedArticleEntity related = (RelatedArticleEntity) getIntent().getSerializableExtra("mRelatedArticleEntity");
        ArticleController articleController = new ArticleController(this);
        ArticleEntity article = articleController.getArticleById(String.valueOf(related.getaId()));
        getSupportActionBar().setTitle(article.getDisplayTitle(this));

        MCAWebView webView = new MCAWebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        ((ViewGroup) findViewById(R.id.supplemental_material_content)).addView(webView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.loadDataWithBaseURL("file:///", articleController.getArticleHTMLByID(article), "text/html", "UTF-8", null);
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
