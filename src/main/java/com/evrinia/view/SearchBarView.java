/*
 * A horizontal search bar that switches between a collapsed state, where only a search button
 * shows, and an expanded state, which shows a text field, a cancel button and up/down arrows. The
 * search field's visibility is the only open/closed flag: showBar and hideBar change visibilities
 * first, and then configureSearchBar reads that flag to choose the width and background. The first
 * onMeasure records the width declared in the layout, so that later expansions can restore it.
 * Text edits, cancel taps and the keyboard's done action are passed to an optional
 * OnSearchListener.
 */
package com.evrinia.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrinia.R;
import com.evrinia.activities.ArticleViewActivity.ArticleViewActivity;
import com.evrinia.utils.Utils;

public class SearchBarView extends LinearLayout {

    private Context mContext;
    private OnSearchListener listener;
    private ImageView up, down;
    private LinearLayout arrowLayout, searchLayout;
    private AutoCompleteTextView mSearchField;
    private ImageButton mSearchButton;
    private ImageView mCancelButton;
    /**
     * Width from the layout params at the first measure, restored each time the bar expands; 0
     * means it has not been captured yet.
     */
    private int mInitialLayoutWidth = 0;

    public SearchBarView(Context context) {
        super(context);
        initializeFields(context);
    }

    public SearchBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeFields(context);
    }

    @SuppressLint("NewApi")
    public SearchBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeFields(context);
    }

    public AutoCompleteTextView getmSearchField() {
        return mSearchField;
    }

    public ImageView getUp() {
        return up;
    }

    public ImageView getDown() {
        return down;
    }

    public LinearLayout getArrowLayout() {
        return arrowLayout;
    }

    /**
     * Setting "" fires afterTextChanged, so a registered listener receives onSearchTextChanged("")
     * unless a completion is in progress.
     */
    public void resetText() {
        mSearchField.setText("");
    }

    /**
     * The guard makes repeated calls harmless, and configureSearchBar must run after the
     * visibility changes because it branches on them.
     */
    public void hideBar() {
        if (isShowingSearchBar()) {
            mSearchButton.setVisibility(View.VISIBLE);
            mSearchField.setVisibility(View.GONE);
            mCancelButton.setVisibility(View.GONE);
            arrowLayout.setVisibility(View.GONE);
            searchLayout.setVisibility(View.GONE);

            configureSearchBar();
        }
    }

    public void showBar() {
        if (!isShowingSearchBar()) {
            mSearchButton.setVisibility(View.GONE);
            mSearchField.setVisibility(View.VISIBLE);
            mCancelButton.setVisibility(View.VISIBLE);
            arrowLayout.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.VISIBLE);

            configureSearchBar();
        }
    }

    private boolean isShowingSearchBar() {
        return (mSearchField.getVisibility() == View.VISIBLE);
    }


    /**
     * Skipped in the layout editor's edit mode, where every view field stays null and every
     * listener stays unset.
     */
    private void initializeFields(final Context context) {
        if (!isInEditMode()) {
            this.mContext = context;
            setOrientation(LinearLayout.HORIZONTAL);

            LayoutInflater layoutInflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layoutInflater.inflate(R.layout.search_bar, this);

            // No callbacks reach anyone until setListener is called.
            listener = null;
            mSearchButton = (ImageButton) findViewById(R.id.searchButton);
            // Tapping the collapsed button expands the bar, then focuses the field and raises the
            // keyboard so typing can start at once.
            mSearchButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showBar();
                    mSearchField.requestFocus();
                    Utils.showSoftKeyboard(context, mSearchField);
                }
            });

            mSearchField = (AutoCompleteTextView) findViewById(R.id.searchField);
            up = (ImageView) findViewById(R.id.up);
            down = (ImageView) findViewById(R.id.down);
            arrowLayout = (LinearLayout) findViewById(R.id.arrowLayout);
            searchLayout = (LinearLayout) findViewById(R.id.searchLayout);

            mSearchField.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Text inserted by picking a suggestion is not reported. For typed text, the
                    // static ShowAutoComplete flag is raised before the listener sees it.
                    if (!mSearchField.isPerformingCompletion() && listener != null) {
                        ArticleViewActivity.ArticleFragment.ShowAutoComplete=true;
                        listener.onSearchTextChanged(s.toString());
                    }

                }
            });
            mSearchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Returning false leaves the action unconsumed, so the editor's default
                    // handling still runs after onKeyboardClosed.
                    if (actionId == EditorInfo.IME_ACTION_DONE && listener != null)
                        listener.onKeyboardClosed();

                    return false;
                }
            });

            mCancelButton = (ImageView) findViewById(R.id.cancelButton);
            mCancelButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The listener is told of the cancel while the bar is still expanded, and only
                    // then is the bar collapsed.
                    if (listener != null)
                        listener.onSearchCancelled();

                    hideBar();

                }
            });
        }

    }

    /**
     * Collapsed uses wrap_content with a transparent background; expanded uses the recorded width
     * with a colored background. The params are changed in place, so requestLayout is needed for
     * the new width to apply.
     */
    private void configureSearchBar() {
        if (!isShowingSearchBar()) {
            getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.transparent));
        } else {
            getLayoutParams().width = mInitialLayoutWidth;
            setBackgroundColor(ContextCompat.getColor(mContext, R.color.ad_background_color));
        }

        requestLayout();
    }

    /**
     * Worked case: a layout width of match_parent is stored as -1, which is not 0, so it is
     * captured only once. configureSearchBar then shrinks a collapsed bar to wrap_content, and a
     * later showBar sets the width back to -1.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mInitialLayoutWidth == 0) {
            mInitialLayoutWidth = getLayoutParams().width;
            configureSearchBar();
        }

    }



    /**
     * Callbacks for the bar's three events. Every call is skipped while no listener is set.
     */
    public abstract static class OnSearchListener {
        public abstract void onSearchTextChanged(String text);

        public abstract void onSearchCancelled();

        public abstract void onKeyboardClosed();
    }

    public void setListener(OnSearchListener l) {
        listener = l;
    }
}
