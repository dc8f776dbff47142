/*
 * Runs local full-text search over stored article text, and helps the search form by filling its
 * type spinner and checking and cleaning what the user typed. insertArticleFTS writes an article's
 * text, authors and title to the full-text provider. At search time formatAnnualMeetingSearch
 * turns the keywords into the expression that searchAticlesId takes as formattedSearch, while
 * author and title words become column-prefixed terms. Each criterion runs one provider query
 * through match, and each query keeps only ids that earlier queries also returned. The result is
 * therefore the intersection of all criteria, in the row order of the last query run.
 */
package com.evrinia.controllers;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.evrinia.R;
import com.evrinia.constants.Constants;
import com.evrinia.daos.FullTextSearchDAO;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Local full-text search over the stored articles and the search form helpers.
 */
public class SearchController {
    // Labels matched by SearchResultFragment.setSearchType, in search type order 0, 1, 2
    private static final String[] SEARCH_TYPES = {"All Terms", "Any Terms", "Exact Phrase"};
    /**
     * Used for both the content resolver and nothing else; each public query goes through it.
     */
    private final Context mContext;

    public SearchController(Context context) {
        mContext = context;
    }

    public void insertArticleFTS(String aId, String allText, String authors, String title) {
        mContext.getContentResolver().insert(FullTextSearchDAO.CONTENT_URI,
                FullTextSearchDAO.contentValuesToInsert(aId, allText, authors, title));
    }

    public void initSpinner(Activity activity) {
        Spinner spinner = (Spinner) activity.findViewById(R.id.search_type_spinner);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, SEARCH_TYPES);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    /**
     * True when at least one of the three fields still has a character left after filtering and
     * trimming. For example, input made only of rejected characters or spaces in every field gives
     * false.
     */
    public boolean isValidSearch(String keywords, String authors, String title) {
        return !formatSearchText(keywords, true).isEmpty() || !formatSearchText(authors, true).isEmpty()
                || !formatSearchText(title, true).isEmpty();
    }

    /**
     * Keeps only the characters a search accepts; trims the result when asked.
     */
    public String formatSearchText(String text, boolean trim) {
        StringBuilder result = new StringBuilder();
        if (text != null) {
            for (int i = 0; i < text.length(); i++) {
                // Each character is tested alone, as a one-character string, against
                // SEARCH_FORMAT_PATTERN. Characters that fail are dropped, not replaced, so a null
                // or fully rejected input gives "".
                String c = String.valueOf(text.charAt(i));
                if (Constants.SEARCH_FORMAT_PATTERN.matcher(c).matches()) {
                    result.append(c);
                }
            }
        }
        // With trim false, leading and trailing spaces survive, so joinTerms still sees the
        // original word boundaries.
        return trim ? result.toString().trim() : result.toString();
    }

    /**
     * Turns the keywords into a full-text match: all terms (0), any term (1) or the exact phrase (2).
     */
    public String formatAnnualMeetingSearch(String keywords, int searchType) {
        // Blank keywords give "", which searchAticlesId treats as no keyword criterion.
        if (keywords == null || keywords.trim().isEmpty()) {
            return "";
        }
        // Inner double quotes are removed before wrapping, so the result holds exactly one quoted
        // phrase. For example, ` heart "valve" ` becomes `"heart valve"`.
        if (searchType == Constants.SEARCH_PHRASE) {
            return "\"" + keywords.replace("\"", "").trim() + "\"";
        }
        // The any-terms type joins words with " OR ", and every other type joins them with a
        // single space. For example, "heart valve" becomes "heart OR valve" or "heart valve".
        return joinTerms(keywords, searchType == Constants.SEARCH_ANY_TERMS ? " OR " : " ", "");
    }

    /**
     * Ids of the stored articles matching every criterion given.
     */
    public List<String> searchAticlesId(String author, String title, String formattedSearch, int searchType) {
        // Null means no criterion has run yet, so the first match call accepts every hit.
        Set<String> ids = null;
        if (author != null && !author.trim().isEmpty()) {
            // Each author word gets the authors column prefix. For example, "Smith Jones" becomes
            // COL_AUTHORS + ":Smith " + COL_AUTHORS + ":Jones".
            ids = match(ids, joinTerms(author, " ", FullTextSearchDAO.COL_AUTHORS + ":"));
        }
        if (title != null && !title.trim().isEmpty()) {
            ids = match(ids, joinTerms(title, " ", FullTextSearchDAO.COL_TITLE + ":"));
        }
        if (formattedSearch != null && !formattedSearch.isEmpty()) {
            ids = match(ids, formattedSearch);
        }
        // With no criteria given, the result is an empty list, not every article. Once a criterion
        // matches nothing, ids stays empty through later calls.
        return ids == null ? new ArrayList<String>() : new ArrayList<>(ids);
    }

    private String joinTerms(String text, String separator, String prefix) {
        StringBuilder terms = new StringBuilder();
        // Splits on spaces only, and runs of spaces yield no empty tokens. The prefix goes before
        // every token, and the separator goes only between tokens, never at the end.
        StringTokenizer tokenizer = new StringTokenizer(text, " ");
        while (tokenizer.hasMoreTokens()) {
            terms.append(prefix).append(tokenizer.nextToken());
            if (tokenizer.hasMoreTokens()) {
                terms.append(separator);
            }
        }
        return terms.toString();
    }

    // Narrows the ids found so far (all, when null) to those matching the expression
    private Set<String> match(Set<String> ids, String expression) {
        Set<String> found = new LinkedHashSet<>();
        // The expression is passed as a selection argument, not concatenated into the selection.
        Cursor cursor = mContext.getContentResolver().query(FullTextSearchDAO.CONTENT_URI,
                FullTextSearchDAO.ARTICLEID_BY_WORDS_COLUMNS, FullTextSearchDAO.ARTICLEID_BY_WORDS_SELECTION,
                new String[]{expression}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // Column 0 is the first of ARTICLEID_BY_WORDS_COLUMNS. The set collapses an id
                    // returned on several rows into one entry.
                    String id = cursor.getString(0);
                    if (ids == null || ids.contains(id)) {
                        found.add(id);
                    }
                } while (cursor.moveToNext());
            }
            // A null cursor skips reading and closing, so the method returns an empty set.
            cursor.close();
        }
        return found;
    }
}
