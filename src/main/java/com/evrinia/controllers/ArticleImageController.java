package com.evrinia.controllers;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.SQLException;
import android.util.Pair;

import com.evrinia.appState.AppPreferences;
import com.evrinia.communication.RequestHttp;
import com.evrinia.daos.GraphicalContentDAO;
import com.evrinia.entities.GraphicalContentEntity;
import com.evrinia.utils.IOUtils;
import com.evrinia.utils.MCALogger;
import com.evrinia.utils.SheridanStringBuilder;
import com.evrinia.utils.Utils;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The Class ArticleImageController.
 */
public class ArticleImageController {


    /** The context. */
    private transient Context mContext;

    /** The application preferences. */
    private AppPreferences appPreferences;

    /** Group number corresponding to the URL extracted from a determined pattern */
    private static final int URL_GROUP = 1;

    /**
     * The pattern used to identify the URLs of the thumbnails and equations in
     * the html
     */
    private static final Pattern THUMBNAIL_AND_EQUATIONS_PATTERN = Pattern
            .compile("(?:class=\"img-scaled\".*?src=\"([^\"]*?)\"|class=\"display-equation\".*?src=\"([^\"]*?)\"|class=\"inline-equation\".*?src=\"([^\"]*?)\")");

    /** The pattern used to identify the URL of the full images in the html */
    private static final Pattern FULL_IMAGES_PATTERN = Pattern
            .compile("(?:class=\"img-full\".*?href=\"([^\"]*?)\")");

    /**
     * Instantiates a new article image controller.
     *
     * @param context the context
     */
    public ArticleImageController(Context context) {
        mContext = context;
        appPreferences = new AppPreferences(mContext);
    }

    /**
     * Obtains the URL of the images found in an the html text and saves them to
     * database.
     *
     * @param articleId Identifies the article to which the given html text belongs
     * @param htmlText The html text from which the URLs are obtained
     */
    public void insertImageUrls(int articleId, String htmlText) {
        insertThumbnailsAndEquations(articleId, htmlText);
        insertFullImages(articleId, htmlText);
    }

    /**
     * Obtains and saves the URL of the thumbnail or equations images found in
     * an the html text to the database.
     *
     * @param articleId Identifies the article to which the given html text belongs
     * @param htmlText The html text from which the URLs are obtained
     */
    private void insertThumbnailsAndEquations(int articleId, String htmlText) {
        Matcher matcher = THUMBNAIL_AND_EQUATIONS_PATTERN
                .matcher(htmlText);
        // url is declared outside the loop, so a match where every group is empty inserts the
        // previous match's URL once more.
        String url = null;
        try {
            while (matcher.find()) {
                // find first non empty group because the content can be on one
                // of the 3 groups.
                boolean found = false;
                // Only one of the three alternatives can match, so the first non-empty group is
                // the URL.
                for (int i = URL_GROUP; i <= matcher.groupCount() && !found; i++) {
                    if (matcher.group(i) != null && matcher.group(i).length() > 0) {
                        found = true;
                        url = matcher.group(i);
                    }
                }
                if (url != null) {
                    insertArticleImage(articleId, url, false);
                }
            }
        } catch (Exception e) {
            MCALogger.logWithTag("IMAGES PARSING",
                    "Error while parsing thumbnails and equations images from the html of article with id "
                            + articleId, e);
        }

    }

    /**
     * Obtains and saves the URL of the full images found in an the html
     * text to the database.
     *
     * @param articleId Identifies the article to which the given html text belongs
     * @param htmlText The html text from which the URLs are obtained
     */
    private void insertFullImages(int articleId, String htmlText) {
        Matcher matcher = FULL_IMAGES_PATTERN.matcher(htmlText);
        // As above, a match with an empty href inserts the previous URL again.
        String url = null;
        try {
            while (matcher.find()) {
                if (matcher.group(1) != null && matcher.group(1).length() > 0) {
                    url = matcher.group(1);
                }
                if (url != null) {
                    insertArticleImage(articleId, url, true);
                }
            }
        } catch (Exception e) {
            MCALogger.logWithTag("IMAGES PARSING",
                    "Error while parsing full images from the html of article with id "
                            + articleId, e);
        }

    }

    /**
     * Saves the article images into the database.
     *
     * @param articleId Identifies the article to which the given html text belongs
     * @param url      URL to be parsed
     * @param isFull   Indicates whether the URL is from a thumbnail or a full size
     *                 image
     */
    private void insertArticleImage(int articleId, String url, boolean isFull) {
        GraphicalContentEntity entity = new GraphicalContentEntity();
        entity.setArticleId(articleId);
        // The URL also serves as the content id, so an image that is used twice becomes two rows
        // with the same id.
        entity.setContentId(url);
        entity.setUrl(url);
        entity.setImageType(isFull ? "full"
                : "scaled");
        mContext.getContentResolver().insert(GraphicalContentDAO.CONTENT_URI,
                GraphicalContentDAO.contentValuesToInsert(entity));
    }

    /**
     * Downloads to the SD card the next page of graphical contents that have
     * no local copy yet, and stores their local paths.
     *
     * @param offset current offset of the cursor for loading
     * @return 0 if the process was successful; 1 if an exception happened; 2 if
     * a download reported code 2 and stopped the process; 100 if there were no
     * images to fetch
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public int saveArticleImages(int offset) throws IOException {
        int result = 0;
        // Cache level 0 downloads nothing and returns 0. Level 1 downloads scaled images only.
        // Level 2 or above downloads all types.
        if (appPreferences.getCacheLevel() >= 1) {
            String selection = null;
            if (appPreferences.getCacheLevel() == 1) {
                selection = "GraphicalContent.typeImage = 'scaled'";
            }
            // The LIMIT clause is added to the sort order; offset 20 gives "LIMIT 20 , 10", which
            // is rows 21 to 30.
            String order = "GraphicalContent._id LIMIT  " + offset + " , 10";
            Cursor cursor = mContext
                    .getContentResolver()
                    .query(GraphicalContentDAO.CONTENT_URI_FETCH_BY_ARTICLES_ID,
                            GraphicalContentDAO.SAVE_ARTICLE_IMAGES_COLUMNS,
                            selection, null, order);
            // pathDownloaded is set on every branch that downloads, so a stale value is never
            // written to another row.
            String pathDownloaded = null;
            if (cursor != null) {
                try {
                    IOUtils imageHandler = IOUtils.getInstance(mContext);
                    if (cursor.getCount() > 0) {
                        // The loop stops on thread interrupt or on a result code of 2. Rows that
                        // already have an existing local file are skipped.
                        while(!cursor.isAfterLast() && !Thread.currentThread().isInterrupted() && (result != 2)){
                            String path = cursor.getString(cursor
                                    .getColumnIndexOrThrow("localPath"));
                            if (path == null || path.length() <= 0
                                    || !imageHandler.fileExistsInExternalStorage(path)) {
                                int _Id = cursor.getInt(cursor
                                        .getColumnIndexOrThrow("_id"));
                                String articleId = cursor.getString(cursor
                                        .getColumnIndexOrThrow("rArticle"));
                                String imageType = cursor.getString(cursor
                                        .getColumnIndexOrThrow("typeImage"));
                                String url = cursor
                                        .getString(cursor
                                                .getColumnIndexOrThrow("url"));
                                String imageFilename = getImageFilename(articleId,
                                        url, imageType);
                                try {
                                    if (url != null && url.length() > 0) {
                                        Pair<Integer, String> infoPathDownloaded = imageHandler
                                                .saveArticleImageToSD(
                                                        RequestHttp
                                                                .httpResponseBitmap(
                                                                        url,
                                                                        "GET"),
                                                        imageFilename);
                                        if (infoPathDownloaded.first == 0) {
                                            pathDownloaded = infoPathDownloaded.second;
                                        } else if (1 == infoPathDownloaded.first) {
                                            pathDownloaded = null;
                                        } else if (2 == infoPathDownloaded.first) {
                                            pathDownloaded = null;
                                            result = 2;
                                        }
                                    } else {
                                        pathDownloaded = null;
                                    }
                                } catch (NullPointerException e) {
                                    pathDownloaded = null;
                                }

                                if (pathDownloaded != null
                                        && pathDownloaded.length() > 0) {
                                    mContext.getContentResolver()
                                            .update(GraphicalContentDAO.CONTENT_URI,
                                                    GraphicalContentDAO.contentValuesToUpdate(pathDownloaded),
                                                    "_id = ?",
                                                    new String[] { String.valueOf(_Id) });
                                }
                            }
                            cursor.moveToNext();
                        }
                    } else {
                        // 100 means the page was empty, so the caller can stop paging.
                        result = 100;
                    }

                } catch (Exception e) {
                    result = 1;
                    MCALogger.logException(e);
                } finally {
                    cursor.close();
                }
            }
        }
        return result;
    }

    /**
     * Build a name for the image on the SD Card. This is done by concatenating
     * the following strings with underscore: Article Id, Image name and if it
     * is a full image, 'full'.
     *
     * @param articleIdString Id of the article to which the Image URL belongs
     * @param url The URL of the image
     * @param imageType the image type
     * @return the filename
     */
    private String getImageFilename(String articleIdString, String url,
            String imageType) {
        // For example, article "12", image "fig1.jpg" and type full give "12_fig1.jpg_full",
        // depending on what getImageNameFromUrl returns.
        String imageName = Utils.getImageNameFromUrl(url);
        StringBuilder filename = new StringBuilder();
        filename.append(articleIdString).append('_')
                .append(imageName);
        if (imageType
                .equals("full")) {
            filename.append('_').append(
                    "full");
        }
        return filename.toString();
    }

    /**
     * It replaces all the urls in the html text that have an associated file
     * path in the database with this path.
     *
     * @param articleId The Id of the article to which the html belongs
     * @param htmlText  The html text where the urls will be replaced
     * @return the sheridan string builder
     */
    public SheridanStringBuilder replaceUrlsWithLocalPaths(int articleId,
            SheridanStringBuilder htmlText) {
        Cursor cursor = mContext.getContentResolver().query(
                GraphicalContentDAO.CONTENT_URI_FETCH_BY_ARTICLES_ID,
                GraphicalContentDAO.SAVE_ARTICLE_IMAGES_COLUMNS,
                "rArticle = ?",
                new String[] { String.valueOf(articleId) }, null);
        /*To avoid make mutable the htmlText parameter. */
        String finalText = htmlText.toString();
        try {
            if (cursor != null) {
                IOUtils imageHandler = IOUtils.getInstance(mContext);
                // Iterates from the cursor's initial position without moving to the first row.
                while (!cursor.isAfterLast()) {
                    String path = cursor.getString(cursor
                            .getColumnIndexOrThrow("localPath"));
                    String url = cursor.getString(cursor
                            .getColumnIndexOrThrow("url"));
                    // A URL is replaced only when its local file still exists, so the page falls
                    // back to the remote URL for missing files.
                    if ((path != null)
                            && imageHandler.fileExistsInExternalStorage(path)) {
                        // String.replace replaces every occurrence of the URL in the text.
                        finalText = finalText.replace(url, path);

                    }
                    cursor.moveToNext();
                }
            }
        } catch (IllegalArgumentException e) {
            MCALogger.logException(e);
        } catch(NullPointerException e){
            MCALogger.logException(e);
        } catch(SQLException e){
            MCALogger.logException(e);
        } catch(CursorIndexOutOfBoundsException e) {
            MCALogger.logException(e);
        } catch (IllegalStateException e) {
            MCALogger.logException(e);
        } catch (OutOfMemoryError err){
            MCALogger.logError(err.getMessage());
        }finally {
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }
        // A new builder is always returned; the builder that was passed in is left as it was.
        return new SheridanStringBuilder(finalText);
    }

    /**
     * Returns the localPath of the last matching row, or null when there is none.
     */
    public String getVisualAbstractLocalPath(String url){
        String[] projection = null;
        String selection = "url = ?";
        String sortOrder = null;
        Cursor mCursor = mContext.getContentResolver().query(GraphicalContentDAO.CONTENT_URI_FETCH_LOCAL_PATH, projection, selection, new String[]{url}, sortOrder);

        String localPath = null;
        if(mCursor != null && mCursor.getCount() > 0) {
            if(mCursor.moveToFirst()) {
                do {
                    localPath = mCursor.getString(mCursor.getColumnIndex("localPath"));
                } while (mCursor.moveToNext());
            }
            mCursor.close();
        }
        return localPath;
    }

}
