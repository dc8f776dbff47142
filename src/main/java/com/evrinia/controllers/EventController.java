/*
 * Downloads event categories and events as XML through WebServiceConsumerBO, parses them with a
 * Simple XML Persister and upserts them into the content provider, updating each row by its server
 * id and inserting only when no row matched. Events are linked to categories by looking up each
 * category term among the stored categories, so cacheEventCategory has to run before
 * cacheEventData for those links to be written. Both methods return false on an empty response or
 * on any exception, which is logged.
 */
package com.evrinia.controllers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.evrinia.bo.WebServiceConsumerBO;
import com.evrinia.daos.EventCategoriesDAO;
import com.evrinia.daos.EventCategoryDAO;
import com.evrinia.daos.EventDAO;
import com.evrinia.entities.EventCategoryEntity;
import com.evrinia.entities.EventEntity;
import com.evrinia.entities.FeedEvent;
import com.evrinia.entities.JournalCategoryEntity;
import com.evrinia.entities.ListEntity;
import com.evrinia.utils.MCALogger;

import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Fetches the conference event categories and events and stores them.
 */
public class EventController {
    private final Context mContext;

    public EventController(Context context) {
        mContext = context;
    }

    public boolean cacheEventCategory() {
        String xml = WebServiceConsumerBO.getInstance(mContext).consumeEventsCategories();
        // An empty response is treated as no data, and nothing is written.
        if ("".equals(xml)) {
            return false;
        }
        try {
            Serializer serializer = new Persister();
            List<EventCategoryEntity> categories = serializer.read(ListEntity.class, xml).getEventCategories();
            // A null list stores nothing yet still reports success.
            if (categories != null) {
                ContentResolver cr = mContext.getContentResolver();
                for (EventCategoryEntity category : categories) {
                    ContentValues values = EventCategoryDAO.valuesToInsert(category);
                    // Upsert: update by category id, and insert only when the update touched zero
                    // rows.
                    if (cr.update(EventCategoryDAO.CONTENT_URI, values, EventCategoryDAO.COL_ID + " = ?",
                            new String[]{String.valueOf(category.getCategoryId())}) == 0) {
                        cr.insert(EventCategoryDAO.CONTENT_URI, values);
                    }
                }
            }
            return true;
        } catch (Exception e) {
            // Parse and provider errors land here; rows written before the failure stay in place.
            MCALogger.logException(e);
            return false;
        }
    }

    public boolean cacheEventData() {
        String xml = WebServiceConsumerBO.getInstance(mContext).consumeEvents();
        if ("".equals(xml)) {
            return false;
        }
        try {
            Serializer serializer = new Persister();
            List<EventEntity> events = serializer.read(FeedEvent.class, xml).getEventList();
            if (events != null) {
                ContentResolver cr = mContext.getContentResolver();
                // One ContentValues object is reused for every event and is also handed to the
                // link-row builder below.
                ContentValues values = new ContentValues();
                for (EventEntity event : events) {
                    String[] eventId = {String.valueOf(event.getEventId())};
                    EventDAO.valuesToInsert(event, values);
                    if (cr.update(EventDAO.CONTENT_URI, values, EventDAO.COL_EVENT_ID + " = ?", eventId) == 0) {
                        cr.insert(EventDAO.CONTENT_URI, values);
                    }
                    // The local _id is re-read after the upsert because the insert's returned Uri
                    // is not used; it is 0 when no row is found.
                    long rowId = getId(EventDAO.CONTENT_URI, EventDAO.COL_EVENT_ID + " = ?", eventId);
                    for (JournalCategoryEntity category : event.getCategoryList()) {
                        long categoryId = getId(EventCategoryDAO.CONTENT_URI, EventCategoryDAO.ID_BY_NAME_SELECTION,
                                new String[]{category.getTerm()});
                        // A term with no stored category, or a missing event row, gives an id of
                        // 0, and no link row is written.
                        if (rowId > 0 && categoryId > 0) {
                            cr.insert(EventCategoriesDAO.CONTENT_URI,
                                    EventCategoriesDAO.valuesToInsert(rowId, categoryId, values));
                        }
                    }
                }
            }
            return true;
        } catch (Exception e) {
            MCALogger.logException(e);
            return false;
        }
    }

    // _id of the first matching row, or 0
    private long getId(Uri uri, String selection, String[] args) {
        long id = 0;
        // Column 0 of ID_BY_NAME_COLUMNS is read as the id for both the event and the category
        // lookups.
        Cursor cursor = mContext.getContentResolver().query(uri, EventCategoryDAO.ID_BY_NAME_COLUMNS, selection, args, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                id = cursor.getLong(0);
            }
            cursor.close();
        }
        return id;
    }
}
