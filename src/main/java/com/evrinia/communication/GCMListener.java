/*
 * Turns a push message into a silent status-bar notification that opens the home screen.
 * onMessageReceived parses the badge field and, only when it is positive, starts a background task
 * with six message fields. The task downloads the image at the given URL off the main thread. Back
 * on the main thread, it builds the message text and posts the notification with that image as its
 * large icon. Every notification here is posted under one fixed ID, so a new one replaces the one
 * still showing.
 */
package com.evrinia.communication;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;
import com.evrinia.R;
import com.evrinia.activities.HomeActivity.HomeActivity;
import com.evrinia.utils.MCALogger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class GCMListener extends GcmListenerService {
    /**
     * Shared by both notify calls, so at most one notification from this class is shown at a time.
     */
    public static final int NOTIFICATION_ID = 255;

    @Override
    public void onMessageReceived(String from, Bundle data) {
        String notifyState = data.getString("badge");
        String notifyVol = data.getString("vol");
        String notifyIssue = data.getString("issue");
        String notifyJournalName = data.getString("journal_name");
        String notifyArticleCount = data.getString("count");
        String notifyImageURL = data.getString("url");

        try {
            // A missing or non-numeric badge such as "abc" throws NumberFormatException, which is
            // logged, and the message is dropped; "0" or "-2" parse but post nothing.
            Integer badgeNumber = Integer.valueOf(notifyState);
            if (badgeNumber > 0) {
                // The argument order must match the indices read in doInBackground.
                new sendNotification(this).execute(notifyState, notifyVol, notifyIssue, notifyJournalName, notifyArticleCount, notifyImageURL);
            }
        } catch (NumberFormatException e) {
            MCALogger.logException(e);
        }
    }

    /**
     * Formats the badge count into the message text and posts a text-only notification with the
     * same silent settings and tap action as the task below.
     */
    private void showNotification(String badgeNumber) {
        Context context = getApplicationContext();
        String appName = context.getString(R.string.notificationName);
        CharSequence tickerText = String.format(context.getResources().getString(R.string.notification_title), appName);
        CharSequence contentTitle = String.format(context.getResources().getString(R.string.notification_message_title), appName);
        CharSequence contentText;
        contentText = String.format(context.getResources().getString(R.string.notification_message), badgeNumber);

        Intent notificationIntent = new Intent(context, HomeActivity.class);
        // NEW_TASK is needed to start an activity from a service context; CLEAR_TOP with
        // SINGLE_TOP hands the intent to an existing HomeActivity instead of stacking a new one.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.putExtra("exit", false);
        notificationIntent.putExtra("startFullSync", true);
        // Extras are not part of Intent matching and no update flag is given, so an existing
        // PendingIntent for HomeActivity is reused with its earlier extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        // No defaults, a null sound and a one-entry vibration pattern of zero delay keep the
        // notification silent.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setTicker(tickerText)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setDefaults(0)
                .setSound(null)
                .setVibrate(new long[]{0});

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notif = mBuilder.build();

        mNotificationManager.notify(NOTIFICATION_ID, notif);
    }

    /**
     * The fields are set in doInBackground and read in onPostExecute; AsyncTask runs these in that
     * order, so the text builder sees the message values.
     */
    private class sendNotification extends AsyncTask<String, Void, Bitmap> {
        Context ctx;
        String notifyState;
        String notifyVol;
        String notifyIssue;
        String notifyJournalName;
        String notifyArticleCount;
        String notifyImageURL;

        public sendNotification(Context context) {
            super();
            this.ctx = context;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // Expects exactly six parameters in the order passed from onMessageReceived; fewer
            // would throw here.
            notifyState = params[0];
            notifyVol = params[1];
            notifyIssue = params[2];
            notifyJournalName = params[3];
            notifyArticleCount = params[4];
            notifyImageURL = params[5];

            try {
                // A null or malformed URL, or any read failure, leads to a null result; the
                // notification is then still posted without a large icon.
                URL url = new URL(notifyImageURL);
                HttpURLConnection connection = (HttpURLConnection) url
                        .openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                return BitmapFactory.decodeStream(input);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            // Any exception while building or posting is printed and swallowed, so a bad message
            // cannot crash the service.
            try {
                Context notiContext = getApplicationContext();
                String appName = notiContext.getString(R.string.notificationName);
                CharSequence tickerText = String.format(notiContext.getResources().getString(R.string.notification_title), appName);
                CharSequence contentTitle = String.format(notiContext.getResources().getString(R.string.notification_message_title), appName);
                CharSequence contentText;
                // Both volume and issue must be non-null and contain non-whitespace; for example
                // vol "12" with issue "3" gives the new-issue text, while vol "  " falls through
                // to the article-count text.
                if (notifyVol != null && notifyIssue != null && !notifyVol.isEmpty() && !notifyIssue.isEmpty() &&
                        notifyVol.trim().length() > 0 && notifyIssue.trim().length() > 0) {
                    // Joins string resources and message values in a fixed order: new-issue text,
                    // volume, number label, issue, availability text, journal name and a period.
                    contentText = notiContext.getString(R.string.new_issue) +
                            notifyVol +
                            notiContext.getString(R.string.number) +
                            notifyIssue +
                            notiContext.getString(R.string.issue_available) +
                            notifyJournalName + ".";
                } else {
                    // Reports the article count instead of volume and issue; the
                    // title_first_edition resource is used twice in this text.
                    contentText = notiContext.getString(R.string.new_pap) +
                            notiContext.getString(R.string.title_first_edition) +
                            ": " +
                            notifyArticleCount +
                            notiContext.getString(R.string.new_messgae) +
                            notiContext.getString(R.string.title_first_edition) +
                            notiContext.getString(R.string.pap_available) +
                            notifyJournalName;
                }

                Intent notificationIntent = new Intent(notiContext, HomeActivity.class);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                notificationIntent.putExtra("exit", false);
                notificationIntent.putExtra("startFullSync", true);
                PendingIntent contentIntent = PendingIntent.getActivity(notiContext, 0, notificationIntent, 0);
                // BigTextStyle repeats the content text so the expanded view shows the whole
                // message, which can be longer than one line.
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(notiContext)
                        .setSmallIcon(R.drawable.notification_icon)

                        .setLargeIcon(result)

                        .setContentTitle(contentTitle)
                        .setContentText(contentText)
                        .setTicker(tickerText)
                        .setContentIntent(contentIntent)
                        .setAutoCancel(true)
                        .setDefaults(0)
                        .setSound(null)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(contentText))
                        .setVibrate(new long[]{0});

                NotificationManager mNotificationManager = (NotificationManager) notiContext.getSystemService(Context.NOTIFICATION_SERVICE);

                Notification notif = mBuilder.build();

                mNotificationManager.notify(NOTIFICATION_ID, notif);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
