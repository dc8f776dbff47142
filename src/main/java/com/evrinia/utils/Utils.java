package com.evrinia.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.annotation.AnyRes;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.evrinia.R;
import com.evrinia.activities.ArticleViewActivity.CustomTypefaceSpan;
import com.evrinia.appState.AppInfo;
import com.evrinia.appState.AppPreferences;
import com.evrinia.appState.AppState;
import com.evrinia.communication.RequestHttp;
import com.evrinia.constants.Constants;
import com.evrinia.controllers.JournalController;
import com.evrinia.daos.DatabaseHelper;
import com.evrinia.dialogs.CustomDialogFragment;
import com.evrinia.sync.ServiceInteraction;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * @file Utils.java
 * <p>
 * Class designed to provide general methods needed throughout the application
 */
public final class Utils {

    private static Typeface mFontRobotoMedium;
    private static Typeface mFontRobotoRegular;
    private static Typeface mFontRobotoItalic;
    private static String mMcdsServerPrefix = "mcds.";

    public static final String PROVIDER_AUTH = ".providers.SheridanProvider";
    public static final String SHOULD_SHOW_API_MESSAGE = "ShouldShowApiAssetMessage";
    public static final String ERROR_TEXT = "errorMessage";
    public static final String ERROR_URL = "URL";
    public static final String ERROR_RESPONSE_CODE = "responseCode";
    public static final int ERROR_MESSAGE_MAX_LENGTH = 250;
    public static final String DIALOG = "Dialog";

    public static final String COLOR_PRIMARY = "primary";
    public static final String BACKGROUND_COLOR = "background";
    public static final String HOME_BACKGROUND_COLOR = "homebackground";
    public static final String TEXT = "text";
    public static final String HOME_TEXT = "home_text";
    public static final String COLOR_ACCENT_1 = "accent_1";
    public static final String HOME_COLOR_ACCENT_1 = "homeaccent_1";
    public static final String COLOR_ACCENT_2 = "accent_2";
    public static final String GLOBAL_BACKGROUND_COLOR = "global_background_color";
    public static final String AD_BACKGROUND_COLOR = "ad_background_color";
    public static final String TAB_INDICATOR_COLOR = "category_tab_indicator_color";
    public static final String SEARCH_DRAWER_BACKGROUND_COLOR = "search_drawer_banner_color";
    public static final String SUBCATEGORY_TEXT_COLOR = "SubcategoryText_Color";
    public static final String SUBCATEGORY_TEXT_READ_COLOR = "SubcategoryTextRead_Color";
    public static final String ARTICLE_CARD_TITLE_TEXT_COLOR = "article_card_title_text_color";
    public static final String ARTICLE_CARD_TOC_BACKGROUND_COLOR = "article_card_toc_background_color";
    public static final String ARTICLE_CARD_TOC_TEXT_COLOR = "article_card_toc_text_color";

    /**
     * Static variable that indicates that the application should stop all tasks
     * because the device is running out of memory.
     */
    public static boolean memoryFlag = false;

    /**
     * Instances of this class should not be constructed
     */
    private Utils() {
    }

    /**
     * Get Roboto Medium typeface
     *
     * @param context Context
     * @return Roboto medium typeface
     */
    public static Typeface getFontRobotoMedium(final Context context) {
        // Cached after the first load; later calls ignore their context. The unsynchronized check
        // may load the font twice under concurrent first calls.
        if (mFontRobotoMedium == null) {
            mFontRobotoMedium = Typeface.createFromAsset(context.getAssets(), "Roboto-Medium.ttf");
        }
        return mFontRobotoMedium;
    }

    /**
     * Get Roboto Regular typeface
     *
     * @param context Context
     * @return Roboto regular typeface
     */
    public static Typeface getFontRobotoRegular(final Context context) {
        if (mFontRobotoRegular == null) {
            mFontRobotoRegular = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
        }
        return mFontRobotoRegular;
    }

    /**
     * Get Roboto Italic typeface
     *
     * @param context Context
     * @return Roboto italic typeface
     */
    public static Typeface getFontRobotoItalic(final Context context) {
        if (mFontRobotoItalic == null) {
            mFontRobotoItalic = Typeface.createFromAsset(context.getAssets(), "Roboto-Italic.ttf");
        }
        return mFontRobotoItalic;
    }

    /**
     * Method to check if the app was upgraded
     *
     * @param context Context
     * @return true/false if the application was upgraded or not
     */
    public static boolean wasAppUpgraded(Context context) {
        AppPreferences appPreferences;
        boolean upgraded = false;
        appPreferences = new AppPreferences(context);
        int oldVersion = appPreferences.getLastVersionCode();
        int newVersion = AppInfo.getAppVersionCode(context);

        // A stored version of -1 marks the first run; because newVersion is normally greater, a
        // first run is also reported as an upgrade.
        if (oldVersion == -1) {
            // FIRST RUN
            appPreferences.setFlagFirstRun(true);
        }

        // A version code of 0 or below, an unreadable one, never counts as an upgrade, and
        // lastVersionCode is not overwritten in that case.
        if (newVersion > 0 && newVersion > oldVersion) {
            // APP UPGRADED
            MCALogger.logWithTag("UPGRADED", "App was upgraded from version " + oldVersion + " to version " + newVersion);
            upgraded = true;
            // save current versionCode as lastVersionCode
            appPreferences.savePreference("lastVersionCode", newVersion);
        }

        return upgraded;
    }

    /**
     * Method to check if the current device is a tablet or not
     *
     * @param context Context
     * @return true/false if the device is a tablet or not
     */
    public static boolean isTablet(Context context) {
        // Both LARGE and XLARGE count as tablets because the masked size is compared numerically.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * isOnline - Check network connection
     *
     * @param connManager ConnectivityManager
     * @return boolean
     */
    public static boolean isOnline(final ConnectivityManager connManager) {
        boolean state = false;

        NetworkInfo netInfo = connManager.getActiveNetworkInfo();
        // An available network is treated as online even when it is not yet connected.
        if (netInfo != null && (netInfo.isAvailable() || netInfo.isConnectedOrConnecting())) {
            state = true;
        }

        return state;
    }

    /**
     * Check if an email address has a valid format with the regex as declared in the Constants class
     *
     * @param email Email address to be checked
     * @return true if the email is valid, false otherwise
     */
    public static boolean checkEmail(String email) {
        return Constants.EMAIL_ADDRESS_PATTERN.matcher(email).matches();
    }

    /**
     * Method to check if the string has the correct IP format. If the string is null,
     * the method returns false
     *
     * @param ipFormat IP format to check
     * @return true/false if the String contains a correct IP format
     */
    public static boolean hasValidIPFormat(String ipFormat) {
        boolean validFormat = false;
        if (ipFormat != null && !ipFormat.isEmpty()) {
            validFormat = Constants.IP_FORMAT_PATTERN.matcher(ipFormat).matches();
        }
        return validFormat;
    }

    /**
     * Method to get the image name from its URL
     *
     * @param imageURL URL to be checked
     * @return String with the image name on the URL resource
     */
    public static String getImageNameFromUrl(String imageURL) {
        String result;
        int separator = imageURL.lastIndexOf('/');
        // A slash at index 0 is treated as "no directory", so "/a.png" keeps the leading slash.
        if (separator > 0) {
            separator++;
        } else {
            separator = 0;
        }

        int parameters = imageURL.lastIndexOf('?');

        // A query mark at index 0 is ignored like a missing one, so the name runs to the end of
        // the string.
        if (parameters <= 0) {
            parameters = imageURL.length();
        }

        // An empty name, for example a URL ending in "/" or with "?" right after the last slash,
        // falls back to a random integer so the caller still gets a non-empty name.
        if (separator < parameters) {
            result = imageURL.substring(separator, parameters);
        } else {
            MCALogger.logWithTag("IMAGES PARSING", "ERROR EXTRACTING IMAGE NAME FROM URL: " + imageURL);
            result = String.valueOf(new Random().nextInt());
        }

        return result;
    }

    /**
     * Check if the device is holding enough free memory in the data directory.
     *
     * @return true if more than 5 MB are available, false otherwise
     */
    public static boolean hasEnoughMemory() {
        File path = Environment.getDataDirectory();

        StatFs stat = new StatFs(path.getPath());
        long blockSize;
        long availableBlocks;

        // The long-returning StatFs getters exist only from API 18; the int versions can overflow
        // on large volumes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSizeLong();
            availableBlocks = stat.getAvailableBlocksLong();
        } else {
            blockSize = stat.getBlockSize();
            availableBlocks = stat.getAvailableBlocks();
        }

        // Get memory in MB!
        long availableMemory = (blockSize * availableBlocks) / 1048576;

        return availableMemory > 5;
    }

    /**
     * Method to check if the application has enough available memory
     * to run normally.
     * If the condition is not met, the application has to be stopped immediately
     */
    public static void checkForAvailableMemory(Context context) {
        if (!hasEnoughMemory()) {
            cancelTasksOnMemoryFull(context);
        }
    }

    /**
     * Method to cancel all tasks and show the exit dialog when the memory is full.
     */
    public static void cancelTasksOnMemoryFull(Context context) {
        // Set the flag
        setMemoryFlag(true);

        // Stop all tasks
        ServiceInteraction si = ServiceInteraction.getInstance(context.getApplicationContext());
        // The immediate tasks are stopped first, then the queued ones, before the exit dialog asks
        // the user to leave.
        si.stopImmediateTasks();
        si.stopTasks(false);

        // Show the exit dialog
        int title = R.string.no_memory_title;
        int message = R.string.no_memory_message;
        exitAppAndSendBroadcast(context, title, message);
    }

    /**
     * Method to show the exit dialog and broadcast a message to stop all tasks
     *
     * @param title   Title that will appear on the dialog
     * @param message Message that will appear on the dialog
     */
    public static void exitAppAndSendBroadcast(Context context, int title, int message) {
        if (context instanceof FragmentActivity && !((Activity) context).isFinishing()) {
            sendStopAllBroadcast(context);
            CustomDialogFragment.showExitDialog(context, title, message)
                    .show(((FragmentActivity) context).getFragmentManager(), Utils.DIALOG);
        } else if (context instanceof Activity && !((Activity) context).isFinishing()) {
            sendStopAllBroadcast(context);
            CustomDialogFragment.showExitDialog(context, title, message)
                    .show(((Activity) context).getFragmentManager(), Utils.DIALOG);
        }
    }

    /**
     * Return the value of the variable memoryFlag. This method should be synchronized for
     * thread-safe behaviour
     *
     * @return true/false whether the device has enough memory or not
     */
    public static synchronized boolean isMemoryFlag() {
        return memoryFlag;
    }

    /**
     * Set the value of the variable memoryFlag. This method should be synchronized for
     * thread-safe behaviour
     *
     * @param memoryFlag boolean value to assign to this global variable
     */
    public static synchronized void setMemoryFlag(boolean memoryFlag) {
        Utils.memoryFlag = memoryFlag;
    }


    /**
     * Method to show the exit dialog and broadcast a message to stop all tasks
     *
     * @param title   Title that will appear on the dialog
     * @param message Message that will appear on the dialog
     */
    public static void exitAppNoExternalStorageAndSendBroadcast(Context context, int title, int message) {
        if (context instanceof FragmentActivity && !((Activity) context).isFinishing()) {
            sendStopAllBroadcast(context);
            CustomDialogFragment.showExitDialogNoExternalStorage(context, title, message)
                    .show(((FragmentActivity) context).getFragmentManager(), Utils.DIALOG);
        }
    }

    /**
     * Method to show the dialog with the No connection message when the pdf is clicked
     *
     * @param title   Title that will appear on the dialog
     * @param message Message that will appear on the dialog
     */
    public static void showNoConnectionDialog(Context context, int title, int message) {
        CustomDialogFragment pdfNoCon = CustomDialogFragment.showPdfNoConection(context, title, message);
        if (pdfNoCon != null) {
            // The cast assumes the caller is a FragmentActivity; a null result from the factory
            // means no dialog is shown.
            pdfNoCon.show(((FragmentActivity) context).getFragmentManager(), "Dialog");
        }
    }

    /**
     * Method to check for upgrades
     *
     * @param context Context
     */
    public static void checkIfWasUpgraded(Context context) {
        // Check if the application was upgraded. If so, reset the first dialog and first sync flags
        if (wasAppUpgraded(context)) {
            AppPreferences msp = new AppPreferences(context);
            msp.savePreference("flagFirstDialog", true);
            msp.savePreference("firstSyncAfterUpgrade", true);
            // Update the content retention period
            Utils.configureContentRetentionPeriod(context);
        }
    }

    /**
     * decodeUrl method
     *
     * @param url url
     * @return String decoded url
     */
    public static String decodeUrl(final String url) {
        // Null input yields an empty string rather than null.
        String decodedUrl = "";
        if (url != null) {
            try {
                decodedUrl = URLDecoder.decode(url, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                //Default String
                decodedUrl = "";
                MCALogger.logException(e);
            }
        }
        return decodedUrl;
    }

    public static void hideSoftKeyboard(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public static void showSoftKeyboard(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static String getDeviceSize(Context context) {
        int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        String size;

        switch (screenSize) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                size = "large";
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                size = "normal";
                break;
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                size = "small";
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                size = "xlarge";
                break;
            default:
                size = "undefined";
        }
        return size;
    }

    /**
     * Method to obtain the System's device density
     *
     * @return Device density as string
     */
    public static String getDeviceDensity() {
        DisplayMetrics ds = Resources.getSystem().getDisplayMetrics();
        return getDeviceDensity(ds);
    }

    /**
     * Method to obtain the device density from the DisplayMetrics object received as a parameter
     * @param ds DisplayMetrics that contains the config for a specific context
     * @return Density as string
     */
    public static String getDeviceDensity(DisplayMetrics ds) {
        String density;

        // Thresholds are upper bounds, so in-between densities round up; 200 dpi reports "hdpi",
        // and anything above 320 reports "xxhdpi".
        if (ds.densityDpi <= DisplayMetrics.DENSITY_LOW) {
            density = "ldpi";
        } else if (ds.densityDpi <= DisplayMetrics.DENSITY_MEDIUM) {
            density = "mdpi";
        } else if (ds.densityDpi <= DisplayMetrics.DENSITY_HIGH) {
            density = "hdpi";
        } else if (ds.densityDpi <= DisplayMetrics.DENSITY_XHIGH) {
            density = "xhdpi";
        } else {
            density = "xxhdpi";
        }
        return density;
    }

    /**
     * Method to compare two version codes. The method expects the version in this format:
     * "\d+\.\d+\.\d+(\-\d+)?"
     *
     * @param newVersion       New version name
     * @param referenceVersion Current version name
     * @param equalsIncluded   If the equal sign should be included in the comparison or not
     * @return true if the comparison is satisfied, false otherwise
     */
    public static boolean checkIfVersionIsGreater(String newVersion, String referenceVersion, boolean equalsIncluded) {
        // Default: the new version is not greater and both versions are considered equal
        boolean result = false;
        boolean isEqual = true;

        // Get the versions without the hyphen part, if exists
        newVersion = newVersion.split("-")[0];
        referenceVersion = referenceVersion.split("-")[0];
        // Get each of the individual parts of each of the version numbers
        String[] newVersionSplit = newVersion.split("\\.");
        String[] referenceVersionSplit = referenceVersion.split("\\.");

        // Compare only the parts both versions have
        final int min = Math.min(newVersionSplit.length, referenceVersionSplit.length);
        int i;
        for (i = 0; i < min; i++) {
            // Get the two values and convert them to int
            int newInt = Integer.valueOf(newVersionSplit[i]);
            int referenceInt = Integer.valueOf(referenceVersionSplit[i]);
            if (newInt > referenceInt) {
                // New version is higher than the reference version
                result = true;
                isEqual = false;
                break;
            } else if (newInt < referenceInt) {
                // New version is less recent
                result = false;
                isEqual = false;
                break;
            }
        }

        // If the version is similar (i.e. 1.10 and 1.10.0), check them again starting from the next position and verify that they are all 0's
        if (!result && isEqual) {
            for (i = min; i < newVersionSplit.length; i++) {
                if (Integer.valueOf(newVersionSplit[i]) > 0) {
                    result = true;
                    isEqual = false;
                    break;
                }
            }
        }

        // If equalsIncluded, return result || isEqual
        if (equalsIncluded) {
            // Return the value
            result = result || isEqual;
        }
        return result;
    }

    /**
     * This method adjust the content restriction setting when the user upgrades the application
     * It will try to keep the selected option, otherwise, it will take the next highest available option and
     * store it as the default one
     *
     * @param context Context
     */
    private static void configureContentRetentionPeriod(Context context) {
        AppPreferences appPreferences = new AppPreferences(context);
        // Get the currently selected content retention period
        int currentUserRetainDays = appPreferences.getContRetentionPeriod();
        // Get the values of the possible period restrictions
        List<Integer> retainArray = getRetentionContentIntArray(context);
        // Check if the current value is available
        if (retainArray.indexOf(currentUserRetainDays) < 0) {
            // The current option is not available anymore/this is the first time the option is checked.
            // Calculate the amount that will become the default one:
            int selectedNewOption = -1;
            int maxOption = -1;
            for (int option : retainArray) {
                // The final value is the one immediately bigger than the current selection
                if (option > currentUserRetainDays) {
                    if (selectedNewOption == -1) {
                        selectedNewOption = option;
                    } else if (option < selectedNewOption) {
                        selectedNewOption = option;
                    }
                }
                if (option > maxOption) {
                    maxOption = option;
                }
            }

            // Still -1 only when the resource array is empty, and -1 is then saved as the period.
            if (selectedNewOption == -1) {
                // No bigger option was found, use the largest available one
                selectedNewOption = maxOption;
            }

            // Store the new value as the default restriction
            appPreferences.savePreference("retention_period", selectedNewOption);
        }
    }

    /**
     * Method to get the values of the possible number generated for the retention period
     *
     * @param context Context
     * @return List of integers which contains the possible number of days the content can be retained
     */
    private static List<Integer> getRetentionContentIntArray(Context context) {
        int[] retainArray = context.getResources().getIntArray(R.array.content_retention_array);
        List<Integer> intArray = new ArrayList<>(retainArray.length);

        for (int i = 0; i < retainArray.length; i++) {
            intArray.add(i, retainArray[i]);
        }
        return intArray;
    }

    /**
     * Method to set the left, top, right and bottom margins in a touchable view
     *
     * @param v      View to change the margins
     * @param left   Left margin
     * @param top    Top margin
     * @param right  Right margin
     * @param bottom Bottom margin
     */
    public static void setMargins(View v, int left, int top, int right, int bottom) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            v.requestLayout();
        }
    }

    /**
     * Helper method to get the current orientation, based on the context device
     *
     * @return True if portrait, false otherwise
     */
    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Method to check if the device diagonal is between 6.8 and 9.8 inches
     */
    public static boolean isSevenInchTablet(Context context) {
        boolean sevenInches = false;
        // GET DISPLAY METRICS
        DisplayMetrics metrics = new DisplayMetrics();

        // GET WINDOW MANAGER
        WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mWindowManager.getDefaultDisplay().getMetrics(metrics);

        // GET SIZE
        int mWidthPixels = metrics.widthPixels;
        int mHeightPixels = metrics.heightPixels;
        float mWidthDpi = metrics.xdpi;
        float mHeightDpi = metrics.ydpi;
        // Uses the physical xdpi and ydpi, not the density bucket. For example 1200x1920 px at 216
        // dpi gives about 5.56 by 8.89 inches, a diagonal of about 10.5, which is not counted.
        float mWidthInches = mWidthPixels / mWidthDpi;
        float mHeightInches = mHeightPixels / mHeightDpi;

        double diagonalInches = Math.sqrt(
                (mWidthInches * mWidthInches) +
                        (mHeightInches * mHeightInches));

        // Diagonals from 6.8 up to, but not including, 9.8 inches return true.
        if (diagonalInches >= 9.8) {
            sevenInches = false;
        } else {
            if (diagonalInches >= 6.8) {
                sevenInches = true;
            }
        }


        return sevenInches;
    }

    /**
     * Check if the running app is Lollipop or not
     *
     * @return true if on Lollipop, false otherwise
     */
    public static boolean isLollipop() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Check if the app is running on Lollipop or higher
     *
     * @return true if on Lollipop or higher, false otherwise
     */
    public static boolean isLollipopOrHighter() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Creates the spannable string with the current required typeface for the device
     *
     * @param itemTitle    Item to be set as the title
     * @param tf           TypefaceSpan - Roboto medium/italic
     * @param textColor    Color Id
     * @param scaleFactor  ScaleFactor to be applied to all items
     * @return Spannable string to be set on the item view
     */
    public static SpannableString createCustomSpannableString(final String itemTitle, CustomTypefaceSpan tf, int textColor, float scaleFactor) {
        SpannableString spanString = new SpannableString(itemTitle);
        //ForeGround Span
        spanString.setSpan(new ForegroundColorSpan(textColor), 0, spanString.length(), 0);
        //Setting Roboto Fonts Span
        spanString.setSpan(tf, 0, spanString.length(), 0);
        spanString.setSpan(new RelativeSizeSpan(scaleFactor), 0, spanString.length(), 0);

        return spanString;
    }

    /**
     * Converts a value by dividing it by the screen density, for use in web views
     *
     * @param context Context
     * @param dp      Value to convert
     * @return Converted value
     */
    public static int dpiToWebViewPixels(final Context context, final int dp) {

        float scale = context.getResources().getDisplayMetrics().density;
        // Divides by density, so this turns physical pixels into density-independent units. For
        // example 300 px at density 2.0 gives 150, truncated toward zero.
        int pixels = (int) (dp / scale);

        return pixels;
    }

    public static float dpiToViewPixels(final Context context, final float f) {

        float pixels = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, f, context.getResources().getDisplayMetrics());

        return pixels;
    }

    /**
     * Method to obtain an array of the search strings written by the user.
     *
     * @param context Context to retrieve preferences
     * @return Array of search strings
     */
    public static ArrayList<String> getmSearchStrings(Context context) {
        ArrayList<String> searchStrings = new ArrayList<String>();
        AppPreferences msp = new AppPreferences(context);
        String searchWords = msp.getSearchStrings();
        List<String> arrayStrings;
        if (msp.shouldSplitSearchStrings()) {
            // A leading whitespace produces an empty first element from split; splitting on
            // newlines keeps inner spaces within each search term.
            arrayStrings = Arrays.asList(searchWords.split("\\s+"));
        } else {
            arrayStrings = Arrays.asList(searchWords.split("\n"));
        }
        if (arrayStrings != null) {
            searchStrings = new ArrayList<>(arrayStrings);
        }
        return searchStrings;
    }

    /**
     * Method to evaluate if the current journal supports the issue TOC:
     *
     * @param context Context
     * @return True or false depending if the current issue tab is enabled for the current journal
     */
    public static boolean isCurrentIssueTabEnabled(Context context) {
        AppPreferences msp = new AppPreferences(context);
        return context.getResources().getBoolean(R.bool.isCurrentIssueCardEnabled)
                && msp.isSingleJournal() && !context.getResources().getBoolean(R.bool.pageTOC);
    }


    /***
     * Method to obtain the height of the action bar, measured from the bottom of the toolbar
     *
     * @param context Context
     * @return Height of the action bar converted with dpiToWebViewPixels
     */
    public static int getActionBarSizeInPixels(Context context) {
        int actionBarHeight = 0;
        FragmentActivity act = (FragmentActivity)context;
        if (act != null) {
            // Throws if the layout has no toolbar view; a non-FragmentActivity context fails at
            // the cast above, so the else branch is reached only with a null context.
            actionBarHeight = act.findViewById(R.id.toolbar).getBottom();

            // Convert from pixels to dp
            actionBarHeight = dpiToWebViewPixels(context, actionBarHeight);
        } else {
            MCALogger.logWithTag("js error","null fragment");
        }

        return actionBarHeight;
    }

    /**
     * Method to send stop tasks intent
     *
     * @param context Context
     */
    private static void sendStopAllBroadcast(Context context) {
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(new Intent(Utils.getIntentString(context, "stopAllTasks")));
        }
    }

    /**
     * Get the intent string built from the package name, the configured intent path and the base intent name
     *
     * @param baseIntent Base intent name
     * @param context    Context
     * @return Intent name
     */
    public static String getIntentString(Context context, String baseIntent) {
        String intent_path = context.getResources().getString(R.string.intent_path) + baseIntent;

        // The package prefix is fixed here rather than read from the context, so the action string
        // does not follow applicationId changes.
        return "com.evrinia.rsna.radiographics" + intent_path;
    }

    /**
     * Get the provider authority: the package name + Utils.PROVIDER_AUTH
     *
     * @return Provider Authority
     */
    public static String getProviderAuthority() {
        return "com.evrinia.rsna.radiographics" + Utils.PROVIDER_AUTH;
    }

    /**
     * Method to reset data uuid settings given a new url
     *
     * @param context Context to retrieve preferences and database helper
     */
    public static void resetAppEnvironment(Context context) {
        // Obtain the application preferences
        AppPreferences msp = new AppPreferences(context);

        // Obtain the new server and update the clientID
        String server = msp.getEnvironmentServer();
        String clientID = server.replaceAll("^.*//|\\..*$", "");

        msp.savePreference("server", server);
        msp.savePreference("ClientID", clientID);

        // Drop and create tables
        msp.savePreference("flagFillDb", false);
        // Reset all other info
        msp.savePreference("registeredDevice", false);
        msp.savePreference("registrationKey", "");
        msp.savePreference("CurrentSelectedJournal", 0);
        msp.savePreference("CurrentSelectedJournalPosition", 0);
        msp.savePreference("oa_authenticated", false);
        msp.savePreference("lastVersionName", "");
        msp.resetDeviceUUID();

        // Stop all tasks
        // cancel all running services
        ServiceInteraction si = ServiceInteraction.getInstance(context.getApplicationContext());
        // Tasks are stopped before the service, and both happen before the tables are emptied, so
        // no running task writes into the freshly cleared database.
        si.stopTasks(false);
        si.stopImmediateTasks();
        si.stopService();

        // Delete all previously downloaded data
        DatabaseHelper dbhelper = new DatabaseHelper(context);
        dbhelper.deleteDataFromTables();

        ((Activity) context).setResult(1010);
        ((Activity) context).finish();
    }

    /**
     * Method to get the number of minutes between two time stamps
     *
     * @param initialDate Earlier date
     * @param finalDate   Later date
     * @return Number of minutes between two dates, or -1 if any date is null
     */
    public static long minutesBetweenDates(Date initialDate, Date finalDate) {
        // Difference in milliseconds
        long diff;
        if (initialDate != null && finalDate != null) {
            // Argument order does not matter; the absolute difference is used. Null input returns
            // -1 unchanged.
            if (initialDate.before(finalDate)) {
                diff = finalDate.getTime() - initialDate.getTime();
            } else {
                diff = initialDate.getTime() - finalDate.getTime();
            }
        } else {
            diff = -1;
        }
        if (diff >= 0) {
            // Integer division drops partial minutes, so 119 seconds gives 1.
            diff = diff / 1000; // In seconds
            diff = diff / 60; // In minutes
        }
        return diff;
    }

    /**
     * Method to check the status code of the response. If it is not 200 for an MCDS server,
     * it will broadcast the offline message for the user.
     *
     * @param state HttpState
     */
    public static void checkAndShowMCDSOfflineMessage(int state, String url, String errorMessage) {
        AppState context = (AppState) AppState.getContext();
        AppPreferences appPreferences = new AppPreferences(context);
        boolean isMCDSServer = url.contains(mMcdsServerPrefix);
        // Element [2] of each environment string array is treated as the API asset host; the
        // production and staging arrays must keep that host at the same index or these checks
        // silently change meaning.
        boolean isProdApiAsset = url.contains(context.getResources().getStringArray(R.array.production_environment)[2]);
        boolean isStagingConfig = appPreferences.getCurrentEnvironment().equals("staging_environment");

        // The offline broadcast fires only for non-200 responses from hosts containing "mcds.",
        // and a production API asset URL is ignored unless the staging environment is the current
        // configuration.
        if (isMCDSServer && state != RequestHttp.STATUS_OK && (!isProdApiAsset || (isProdApiAsset && isStagingConfig))) {

            Date lastShownDate = context.getMcdsOfflineDialogTimestamp();
            Date currentDate = Calendar.getInstance().getTime();
            long timeDiff = Utils.minutesBetweenDates(lastShownDate, currentDate);

            // Throttles the broadcast: a null timestamp means it was never shown, so it fires at
            // once; otherwise it waits at least the configured number of minutes since the last
            // one.
            if (lastShownDate == null || timeDiff >= context.getResources().getInteger(R.integer.offline_message_minutes_time_lapse)) {
                // Update the last shown date to the current time and send the broadcast
                context.setMcdsOfflineDialogTimestamp(currentDate);
                Intent intent = new Intent(Utils.getIntentString(context, "OfflineMcdsMessage"));
                boolean isStagingApiAsset = url.contains(context.getResources().getStringArray(R.array.staging_environment)[2]);
                // Request details are attached only for a staging API asset URL under a staging
                // configuration; every other receiver gets just the boolean flag.
                boolean shouldShowApiMessage = isStagingApiAsset && isStagingConfig;
                intent.putExtra(Utils.SHOULD_SHOW_API_MESSAGE, shouldShowApiMessage);
                if (shouldShowApiMessage) {
                    intent.putExtra(Utils.ERROR_URL, url);
                    intent.putExtra(Utils.ERROR_RESPONSE_CODE, String.valueOf(state));
                    intent.putExtra(Utils.ERROR_TEXT, errorMessage);
                }
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }
    }

    public static int getColorForJournal(Context context, String column, int idForColorBackup) {
        return ContextCompat.getColor(context, JournalController.getResourceIdByCurrentJournal(
                column,
                "color",
                idForColorBackup));
    }

    public static boolean isAndroidN() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.N;
    }

    public static boolean isAndroidNOrHighter() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    @SuppressLint("NewApi")
    public static Spanned fromHtml(final String html) {
        Spanned imported;

        // The flags variant exists from API N; 0 selects legacy mode, matching the older
        // single-argument behaviour.
        if (isAndroidNOrHighter()) {
            imported = Html.fromHtml(html, 0);
        } else {
            imported = Html.fromHtml(html);
        }

        return imported;
    }

    @SuppressLint("NewApi")
    public static Spanned fromHtml(final String html, Html.ImageGetter imageGetter, Html.TagHandler tagHandler) {
        Spanned imported;

        if (isAndroidNOrHighter()) {
            imported = Html.fromHtml(html, 0, imageGetter, tagHandler);
        } else {
            imported = Html.fromHtml(html, imageGetter, tagHandler);
        }

        return imported;
    }

    /**
     * Method to get the Uri of a given drawable
     *
     * @param context    Context
     * @param drawableId Drawable id
     * @return Uri pointing to the id
     */
    public static Uri getUriToDrawable(@NonNull Context context, @AnyRes int drawableId) {
        Uri imageUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                "://" + context.getResources().getResourcePackageName(drawableId)
                + '/' + context.getResources().getResourceTypeName(drawableId)
                + '/' + context.getResources().getResourceEntryName(drawableId));
        return imageUri;
    }
}
