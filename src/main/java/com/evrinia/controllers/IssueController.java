/*
 * Collects the first column of IssueDAO.ISSUES_BY_JOURNALID_COLUMNS, read as an int, from every
 * issue row the content provider returns. It applies no filter and no sort. The constructor is
 * private, so callers use only the static method.
 */
package com.evrinia.controllers;

import android.content.Context;
import android.database.Cursor;

import com.evrinia.daos.IssueDAO;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the stored issues.
 */
public class IssueController {

    private IssueController() {
    }

    /**
     * Ids of every stored issue; an empty list when there are none.
     */
    public static List<Integer> getAllIssueIds(Context context) {
        List<Integer> issueIds = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(IssueDAO.CONTENT_URI,
                IssueDAO.ISSUES_BY_JOURNALID_COLUMNS, null, null, null);
        // A null cursor from the resolver gives the empty list instead of an exception, and a
        // non-null cursor is always closed once it has been read.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    issueIds.add(cursor.getInt(0));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return issueIds;
    }
}
