/*
 * Static helpers that turn an article, event, feed, news feed or web page into shareable content.
 * titleAndLink maps each type to a title and decoded link, and the LinkedIn path and the other
 * share classes here build on it. The e-mail and SMS methods only build chooser intents for the
 * caller to start; shareOnLinkedIn authenticates first and posts only after that succeeds, showing
 * the same toast for every failure.
 */
package com.evrinia.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.widget.Toast;

import com.evrinia.R;
import com.evrinia.entities.ArticleEntity;
import com.evrinia.entities.EventEntity;
import com.evrinia.entities.FeedEntity;
import com.evrinia.entities.NewsEntity;
import com.evrinia.entities.WebpageEntity;
import com.evrinia.utils.Utils;
import com.linkedin.platform.APIHelper;
import com.linkedin.platform.LISessionManager;
import com.linkedin.platform.errors.LIApiError;
import com.linkedin.platform.errors.LIAuthError;
import com.linkedin.platform.listeners.ApiListener;
import com.linkedin.platform.listeners.ApiResponse;
import com.linkedin.platform.listeners.AuthListener;
import com.linkedin.platform.utils.Scope;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the sharing intents (e-mail, SMS) and shares on LinkedIn through its SDK.
 */
public class SharingHelper {

    private static final String LINKEDIN_SHARE_URL = "https://api.linkedin.com/v1/people/~/shares";

    public static Intent shareEmailChooser(String chooserTitle, String[] recipients, String subject, String body,
                                           Uri attachment, boolean attachArticle, Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // With an attachment, a generic binary type lets apps that send files appear; without one,
        // the e-mail message type narrows the chooser toward mail apps.
        intent.setType(attachment != null ? "application/octet-stream" : "message/rfc822");
        if (recipients != null) {
            intent.putExtra(Intent.EXTRA_EMAIL, recipients);
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        if (body != null) {
            // The plain text extra carries the HTML rendered to styled text; the raw HTML is added
            // too only when attachArticle is true.
            intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
            if (attachArticle) {
                intent.putExtra(Intent.EXTRA_HTML_TEXT, body);
            }
        }
        if (attachment != null) {
            intent.putExtra(Intent.EXTRA_STREAM, attachment);
            // Lets the receiving app read the attachment URI, which it could not open otherwise.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return Intent.createChooser(intent, chooserTitle);
    }

    /**
     * Joins title, then authors, then link with newlines, skipping null or empty parts: title "A",
     * authors "" and link "L" give "A\nL". The title must not be null, since the StringBuilder
     * constructor rejects it.
     */
    public static String formatSMSBody(Context context, String title, String link, String authors) {
        StringBuilder body = new StringBuilder(title);
        if (authors != null && !authors.isEmpty()) {
            body.append('\n').append(authors);
        }
        if (link != null && !link.isEmpty()) {
            body.append('\n').append(link);
        }
        return body.toString();
    }

    public static Intent shareSMSChooser(String chooserTitle, String body, Context context) {
        // ACTION_SENDTO with an empty smsto: URI limits the chooser to messaging apps and leaves
        // the recipient open; the text goes in the sms_body extra.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", body);
        return Intent.createChooser(intent, chooserTitle);
    }

    public static void shareOnLinkedIn(final Object entity, final Activity activity) {
        // Requests only the share scope; everything below runs inside the auth callback, so
        // nothing is posted unless authentication succeeds.
        LISessionManager.getInstance(activity.getApplicationContext()).init(activity,
                Scope.build(Scope.W_SHARE), new AuthListener() {
            @Override
            public void onAuthSuccess() {
                String[] titleAndLink = titleAndLink(entity, activity);
                try {
                    JSONObject content = new JSONObject().put("title", titleAndLink[0])
                            .put("submitted-url", titleAndLink[1]);
                    // Resulting body: {content: {title, submitted-url}, visibility: {code:
                    // anyone}}.
                    JSONObject share = new JSONObject().put("content", content)
                            .put("visibility", new JSONObject().put("code", "anyone"));
                    APIHelper.getInstance(activity).postRequest(activity, LINKEDIN_SHARE_URL, share, new ApiListener() {
                        @Override
                        public void onApiSuccess(ApiResponse apiResponse) {
                        }

                        @Override
                        public void onApiError(LIApiError liApiError) {
                            showLinkedInError(activity);
                        }
                    });
                } catch (JSONException e) {
                    showLinkedInError(activity);
                }
            }

            @Override
            public void onAuthError(LIAuthError error) {
                showLinkedInError(activity);
            }
        }, true);
    }

    private static void showLinkedInError(Activity activity) {
        Toast.makeText(activity, R.string.linked_in_settings_error_message, Toast.LENGTH_SHORT).show();
    }

    /** The title and link of an entity the share dialog offers, as {title, link}. */
    static String[] titleAndLink(Object entity, Context context) {
        // Checks the known types in turn; only articles use a context-dependent display title, and
        // news feeds use linkAlt, which the XML parser never fills, so it must be set beforehand.
        if (entity instanceof ArticleEntity) {
            ArticleEntity info = (ArticleEntity) entity;
            return new String[]{info.getDisplayTitle(context), Utils.decodeUrl(info.getLink())};
        } else if (entity instanceof EventEntity) {
            EventEntity info = (EventEntity) entity;
            return new String[]{info.getTitle(), Utils.decodeUrl(info.getLink())};
        } else if (entity instanceof FeedEntity) {
            FeedEntity info = (FeedEntity) entity;
            return new String[]{info.getTitle(), Utils.decodeUrl(info.getLink())};
        } else if (entity instanceof NewsEntity) {
            NewsEntity info = (NewsEntity) entity;
            return new String[]{info.getTitle(), Utils.decodeUrl(info.getLinkAlt())};
        } else if (entity instanceof WebpageEntity) {
            WebpageEntity info = (WebpageEntity) entity;
            return new String[]{info.getTitle(), Utils.decodeUrl(info.getLink())};
        }
        // Any other type, null included, yields two empty strings, so callers can always index [0]
        // and [1].
        return new String[]{"", ""};
    }
}
