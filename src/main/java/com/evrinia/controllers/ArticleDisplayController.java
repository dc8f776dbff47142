/*
 * Turns an article's stored HTML into the page a WebView shows: image URLs are swapped for local
 * copies, links and images get onclick handlers that call the page's window.multimedia object or
 * getImagesData, and a viewport tag, the MathJax script, a modal box, stylesheets, scripts and a
 * font class are added. getArticleHTML does every edit in place on one builder, in order, and
 * skips all of them when the content is empty. Each journal stylesheet falls back to the "default"
 * file of the same kind when the journal's own file is missing. The two caption stylesheet links
 * are only saved to AppPreferences, not put into the page.
 */
package com.evrinia.controllers;

import android.content.Context;

import com.evrinia.R;
import com.evrinia.appState.AppPreferences;
import com.evrinia.entities.ArticleContentsEntity;
import com.evrinia.utils.IOUtils;
import com.evrinia.utils.SheridanStringBuilder;

public class ArticleDisplayController {
    
    /**
     * Supplies resources, preferences and file checks to every step of getArticleHTML.
     */
    private final Context mContext;
    
    //MultiMedia Patterns
    public static final String VIDEO_TAG = "class=\"videoLink\"";
    public static final String AUDIO_TAG = "class=\"audioLink\"";
    public static final String MAIL_TAG = "href=\"mailto:";
    public static final String VIDEO_TAG_START_VIDEO = "class=\"videos\"";

    public static final String END_HEAD_TAG = "</head>";
    private static final String HEADER_TAG = "</header>";
    public static final String BODY_TAG = "<body";
    private static final String END_BODY_TAG = "</body>";

    private static final String STYLESHEETS = "<link href='%s' media='all' rel='stylesheet' type='text/css' />";

    private static final String JAVASCRIPTS = "<script type='text/javascript' src='%s' ></script>";

    private static final String MATH_JAX_JS = "<script type='text/javascript' src='android_asset/MathJax/MathJax.js?config=TeX-AMS-MML_HTMLorMML' ></script>";

    private static final String CSS_NAME_JOURNAL = "%s_articleJournalCSS.css";
    private static final String CSS_NAME_BASE = "%s_articleBaseCSS.css";
    private static final String CSS_NAME_CUSTOMER = "%s_articleCustomerCSS.css";
    private static final String CSS_CAPTION_NAME_BASE = "%s_captionBaseCSS.css";
    private static final String CSS_CAPTION_NAME_CUSTOMER = "%s_captionCustomerCSS.css";
    private static final String JS_NAME = "%s_articleJS.js";
    private static final String JS_LIBRARY = "%s_libraryJS.js";
    private static final String DEFAULT = "default";
    private static final String VIEWPORT = "<meta name=\"viewport\"";
    private static final String VIEWPORT_METATAG = "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=0\" /></head>";

    private static final String TARGET_DENSITYDPI_TAG = "target-densitydpi=device-dpi,";

    private static final String SIMPLE_MODAL_BOX = " <div id='simpleModal'><div id='indicatorUp'></div><div id='simpleModalBox'></div><div id='indicatorDown'></div></div>";

    private static final String APP_LOGIN = "\"APP_LOGIN\" onclick=\"\"";

    /**
     * Each of these handler strings still contains the text it replaces, so running the same edits
     * again on already processed HTML would add a second onclick.
     */
    private static final String APP_LOGIN_FUNCTION = "'APP_LOGIN' onclick='window.multimedia.clickOnAuthentication() '";
    public static final String VIDEO_FUNCTION = "class=\"videoLink\" onclick='window.multimedia.startVideo(href) ' ";
    public static final String AUDIO_FUNCTION = "class=\"audioLink\" onclick='window.multimedia.startAudio(href) ' ";
    public static final String MAIL_FUNCTION = " onclick='window.multimedia.email(text) ' href=\"mailto:";
    /**
     * Finds the first child whose tag is A, starts the video at its href, swallows any script
     * error and returns false so the click does not follow the link.
     */
    public static final String VIDEO_FUNCTION_START_VIDEO = "class=\"videos\" onclick='try{ for (i=0;i<this.childNodes.length;i++) {" +
            "    if(this.childNodes[i].tagName == \"A\" || this.childNodes[i].tagName == \"a\") {        " +
            "window.multimedia.startVideo(this.childNodes[i].href);        " +
            "break;      } }; } catch (err) {} return false;'";

    private static final String IMAGE_FULL = "class=\"img-scaled\"";
    private static final String EQUATION_FULL = "<img class=\"display-equation\"";
    private static final String INLINE_EQUATION_FULL = "<img class=\"inline-equation\"";
    /**
     * %p is swapped for the carousel flags in getArticleHTML, e.g. ",true,false,true" gives
     * onclick='getImagesData(href,true,false,true)'.
     */
    private static final String IMAGE_FULL_FUNCTION = "class=\"img-scaled\" onclick='getImagesData(href%p)'";
    private static final String EQUATION_FULL_FUNCTION = "<img class=\"display-equation\" onclick='getImagesData(this.parentNode.href%p)'";
    private static final String INLINE_EQUATION_FULL_FUNCTION = "<img class=\"inline-equation\" onclick='getImagesData(this.parentNode.href%p)'";
    /**
     * Regular expression read from resources once per instance; it selects the font class to
     * overwrite when update_font_size is false.
     */
    private final String CLASS_SEARCHED;

    public ArticleDisplayController(Context context){
        this.mContext = context;
        CLASS_SEARCHED = mContext.getString(R.string.css_font_regular_expression);
    }

    /**
     * Builds the HTML to display for a given article, with local image paths,
     * multimedia handlers, stylesheets and scripts added.
     *
     * @param artContent
     *            The ArticleContentsEntity object (to access the HTML source)
     * @param journal
     *            which journal
     * @return the resulting HTML
     */
    public StringBuffer getArticleHTML(ArticleContentsEntity artContent,
            String journal) {

        SheridanStringBuilder strHTML = new SheridanStringBuilder(
                artContent.getContent());

        // On empty content every edit is skipped and the builder is returned unchanged.
        if (!strHTML.isEmptyString()) {

            // point the image urls to the locally saved copies

            ArticleImageController imageController = new ArticleImageController(
                    mContext);
            // Returns a new builder in which each URL whose downloaded file still exists in
            // external storage is replaced by its local path; later edits work on this builder.
            strHTML = imageController.replaceUrlsWithLocalPaths(
                    artContent.getAid(), strHTML);

            //
            // replace the links to images with links with onclick to access
            // multimedia component
            //
            strHTML.replaceAll(MAIL_TAG, MAIL_FUNCTION);
            // Leading comma so the three flags follow the href argument, e.g. ",true,false,true".
            String parameters = ","
                    + mContext.getResources().getBoolean(R.bool.IncludeImagesOnCarousel)
                    + ","
                    + mContext.getResources().getBoolean(R.bool.IncludeTablesOnCarousel)
                    + ","
                    + mContext.getResources().getBoolean(R.bool.IncludeEquationsOnCarousel);
            String imageFullFunctionFinal = IMAGE_FULL_FUNCTION.replace("%p", parameters);
            String equationFullFunctionFinal = EQUATION_FULL_FUNCTION
                    .replace("%p", parameters);
            String inlineEquationFullFunctionFinal = INLINE_EQUATION_FULL_FUNCTION
                    .replace("%p", parameters);

            strHTML.replaceAll(IMAGE_FULL, imageFullFunctionFinal);
            strHTML.replaceAll(EQUATION_FULL, equationFullFunctionFinal);
            strHTML.replaceAll(INLINE_EQUATION_FULL,
                    inlineEquationFullFunctionFinal);

            // multimedia functions
            strHTML.replaceAll(VIDEO_TAG, VIDEO_FUNCTION);
            strHTML.replaceAll(VIDEO_TAG_START_VIDEO, VIDEO_FUNCTION_START_VIDEO);
            strHTML.replaceAll(AUDIO_TAG, AUDIO_FUNCTION);
            strHTML.replaceAll(APP_LOGIN, APP_LOGIN_FUNCTION);

            // Pages without a viewport tag get a fixed device-width, non-zoomable one put before
            // </head>; pages that have one only lose "target-densitydpi=device-dpi,".
            if (!strHTML.contains(VIEWPORT)) {
                strHTML.replace(END_HEAD_TAG, VIEWPORT_METATAG);
            } else {
                strHTML.replaceAll(TARGET_DENSITYDPI_TAG, "");
            }
            strHTML.append(MATH_JAX_JS);
            // Puts the modal box markup right after the closing header tag.
            strHTML.replace(HEADER_TAG,
                    HEADER_TAG + SIMPLE_MODAL_BOX);

            AppPreferences msp = new AppPreferences(mContext);
            // Bare file names such as "abc_articleBaseCSS.css" for journal "abc"; fileExist is
            // checked on this name, and the link is then built as memoryDirectory + "/" + name.
            String cssRefBase = String.format(CSS_NAME_BASE, journal);
            String cssRefCustomer = String.format(CSS_NAME_CUSTOMER, journal);
            String cssRefJournal = String.format(CSS_NAME_JOURNAL, journal);
            String cssCaptionRefBase = String.format(CSS_CAPTION_NAME_BASE,
                    journal);
            String cssCaptionRefCustomer = String.format(
                    CSS_CAPTION_NAME_CUSTOMER, journal);

            IOUtils utils = IOUtils.getInstance(mContext);

            String memoryDirectory = msp.getMemoryDirectory();

            // fall back to the default files when the journal ones don't exist
            if (!utils.fileExist(cssRefBase)) {
                // Missing journal file: the link points to
                // memoryDirectory/default_articleBaseCSS.css instead.
                cssRefBase = String.format(STYLESHEETS, memoryDirectory + "/"
                        + String.format(CSS_NAME_BASE, DEFAULT));
            } else {
                cssRefBase = String.format(STYLESHEETS, memoryDirectory + "/"
                        + cssRefBase);

            }
            if (!utils.fileExist(cssRefCustomer)) {
                cssRefCustomer = String.format(STYLESHEETS,
                        memoryDirectory + "/"
                                + String.format(CSS_NAME_CUSTOMER, DEFAULT));
            } else {
                cssRefCustomer = String.format(STYLESHEETS, memoryDirectory
                        + "/" + cssRefCustomer);

            }

            if (!utils.fileExist(cssRefJournal)) {
                cssRefJournal = String.format(
                        STYLESHEETS,
                        memoryDirectory + "/"
                                + String.format(CSS_NAME_JOURNAL, DEFAULT));
            } else {
                cssRefJournal = String.format(STYLESHEETS, memoryDirectory
                        + "/" + cssRefJournal);

            }

            // Both script links always use the "default" files; there is no journal check for
            // them.
            String jsArticleRef = String.format(JAVASCRIPTS, memoryDirectory
                    + "/" + String.format(JS_NAME, DEFAULT));
            String jsLibraryRef = String.format(JAVASCRIPTS, memoryDirectory
                    + "/" + String.format(JS_LIBRARY, DEFAULT));

            // The caption stylesheets fall back to the "default" files the same way, but they only
            // end up in preferences.
            if (!utils.fileExist(cssCaptionRefBase)) {
                cssCaptionRefBase = String.format(STYLESHEETS, memoryDirectory
                        + "/"
                        + String.format(CSS_CAPTION_NAME_BASE, DEFAULT));
            } else {
                cssCaptionRefBase = String.format(STYLESHEETS, memoryDirectory
                        + "/" + cssCaptionRefBase);
            }

            if (!utils.fileExist(cssCaptionRefCustomer)) {
                cssCaptionRefCustomer = String.format(STYLESHEETS,
                        memoryDirectory
                                + "/"
                                + String.format(CSS_CAPTION_NAME_CUSTOMER,
                                        DEFAULT));
            } else {
                cssCaptionRefCustomer = String.format(STYLESHEETS,
                        memoryDirectory + "/" + cssCaptionRefCustomer);
            }
            // Font size preference 0, 1 or 2 maps to the standard, medium or large class; any
            // other value yields null.
            String cssFontSize = getCssFontClass(msp.getArticleFontSize(), mContext);

            // With update_font_size the page is expected to hold a "<!--fontClass-->" placeholder;
            // otherwise the class matched by CLASS_SEARCHED is replaced.
            if (mContext.getResources().getBoolean(R.bool.update_font_size)) {
                strHTML.replace("<!--fontClass-->",
                        cssFontSize);
            } else {
                strHTML.replaceRegExp(CLASS_SEARCHED, cssFontSize);
            }

            // Each link goes right after </head>, ahead of the one added before it, so the final
            // order is base, customer, journal and the journal sheet is applied last.
            strHTML.replace(END_HEAD_TAG, END_HEAD_TAG + cssRefJournal);
            strHTML.replace(END_HEAD_TAG, END_HEAD_TAG + cssRefCustomer);
            strHTML.replace(END_HEAD_TAG, END_HEAD_TAG + cssRefBase);

            // Same insertion after </body>: the library script ends up before the article script.
            strHTML.replace(END_BODY_TAG, END_BODY_TAG + jsArticleRef);
            strHTML.replace(END_BODY_TAG, END_BODY_TAG + jsLibraryRef);

            // Stores the full <link> tags, not just paths, under these keys.
            msp.savePreference("cssCaptionLink_Base", cssCaptionRefBase);
            msp.savePreference("cssCaptionLink_Customer", cssCaptionRefCustomer);
        }

        // The content is copied into the builder, so the entity itself is never modified.
        return strHTML.toStringBuilder();
    }

    /**
     * Maps a font size preference to the CSS class name held in string resources; the result is
     * null for any value outside 0 to 2.
     */
    public static String getCssFontClass(int idFont, Context context) {
        String cssClass = null;
        switch (idFont) {
        case 0:
            cssClass = context.getString(R.string.css_font_standard);
            break;
        case 1:
            cssClass = context.getString(R.string.css_font_medium);
            break;
        case 2:
            cssClass = context.getString(R.string.css_font_large);
            break;
        }
        return cssClass;
    }
}
