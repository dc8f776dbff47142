package com.evrinia.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evrinia.R;
import com.evrinia.activities.HomeActivity.HomeActivity;
import com.evrinia.activities.SettingsActivity.SettingsActivity;
import com.evrinia.analytics.Analytics;
import com.evrinia.appState.AppInfo;
import com.evrinia.appState.AppPreferences;
import com.evrinia.appState.AppState;
import com.evrinia.app_configurator.AppConfiguration;
import com.evrinia.app_configurator.JSONAppConfiguratorParser;
import com.evrinia.controllers.AuthenticationController;
import com.evrinia.controllers.BookmarkController;
import com.evrinia.controllers.JournalController;
import com.evrinia.daos.JournalDAO;
import com.evrinia.entities.UniversalAlertOptionEntity;
import com.evrinia.utils.MCALogger;
import com.evrinia.utils.Utils;

import java.util.List;

/**
 * This class is used to show Dialogs in the application. This class
 * allows the application to issue a Alert Message to the user that could be
 * confirmed or cancelled.
 */
public final class CustomDialogFragment extends DialogFragment {

    // Action identifiers for the type of dialog to create.
    public static final int ACTION_ENVIRONMENT_CHANGE = 561;
    /**
     * Values in the 550 to 563 range are only matched by createButton's switch; a new action needs
     * a case there, otherwise the dialog gets no button listeners.
     */
    private static final int ACTION_DO_NOTHING = 550;
    private static final int ACTION_UPDATE = 551;
    private static final int ACTION_FINISH = 552;
    private static final int ACTION_START_AUTHENTICATION = 553;
    /**
     * This action is skipped in setDialogInfo, so such a dialog gets no text and no button
     * listeners from createButton.
     */
    private static final int ACTION_NOTIFICATION_ERROR = 554;
    private static final int ACTION_EXIT = 557;
    private static final int ACTION_REMOVE_BOOKMARK = 562;
    private static final int ACTION_DO_REDIRECT = 563;
    static final int ACTION_FREE_ACCESS = 555;
    static final int ACTION_EXIT_NO_MEMORY = 558;
    static final int ACTION_EXIT_NO_EXTERNALSTORAGE = 559;
    static final int ACTION_WELCOME_MESSAGE = 560;
    public static final String DIALOG = "Dialog";
    /**
     * The key names are only read back inside this class; changing one affects nothing outside it.
     */
    private static final String IS_UPDATE_DIALOG_BUNDLE = "Dialog type id";
    private static final String DIALOG_TITLE_ID_BUNDLE = "Dialog title id";
    private static final String DIALOG_MESSAGE_ID_BUNDLE = "Dialog message id";
    private static final String DIALOG_ACTION_ID_BUNDLE = "Dialog action id";
    private static final String IS_UNIVERSAL_DIALOG_BUNDLE = "Universal dialog";
    /**
     * This market link is opened only by actionUpdateVersionCase. fillUpdateDialog opens the URL
     * stored in preferences.
     */
    private static final String MARKET_URL = "market://search?q=pname:SheridanMCA";
    private static final String EXIT = "exit";
    private static final String EMPTY_STRING = "";
    /**
     * These are filled in onCreateDialog by getInfoForDialog. A null value hides the title, and a
     * null or empty value hides the text.
     */
    String mDialogTitleString = EMPTY_STRING;
    String mDialogTextString = EMPTY_STRING;
    public static final String ALERT_TYPE_CLOSE = "close";
    public static final String ALERT_TYPE_URL = "url";
    Dialog mDialog;
    private TextView mDialogText;
    private TextView mDialogTitle;
    private Button mDialog_btn;
    private Button mDialog_market;
    /**
     * This field is bound to the dialog_btn_cancel view. It is used as the secondary or cancel
     * button, not only for the market.
     */
    private CheckBox mDialog_checkbox;

    /**
     * Static, so it is shared by every instance. The last showRemoveBookmarkDialog call decides
     * which article a Remove click acts on.
     */
    private static String mArticleID = "";

    /**
     * Static and last-write-wins, like mArticleID. It is set by doRedirect and read when the
     * redirect button is clicked.
     */
    private static boolean isFromHome = false;
    /**
     * Static. It is reassigned on every onCreateDialog, so it holds the analytics object of the
     * most recently created dialog.
     */
    private static Analytics mAnalytics;
    private Context mContext;

    // Empty constructor, required as per Android Fragment documentation
    public CustomDialogFragment() {
    }

    /**
     * Gets new instance of the Dialog Fragment
     *
     * @param dialogTitle      Title for the Dialog
     * @param message          Message for the Dialog
     * @param action           Integer to set the type of Dialog to create
     * @param isUpdateDialog Boolean to know whether the dialog is for update or not
     * @param isUniversalDialog Boolean to know whether the dialog is from universal manager
     * @return New instance of the Dialog Fragment
     */
    public static CustomDialogFragment newInstance(String dialogTitle, String message,
                                                   int action, boolean isUpdateDialog, boolean isUniversalDialog) {
        // Everything goes through the arguments Bundle so the values survive the fragment being
        // recreated. Field values would be lost.
        CustomDialogFragment dialog = new CustomDialogFragment();
        Bundle args = new Bundle();

        // For universal dialogs, title, message, action and update flag are not stored. The text
        // is pulled from universalAlertManager in onCreateDialog, and the action reads back as the
        // Bundle default of 0, which matches no action constant.
        if(!isUniversalDialog) {
            args.putString(DIALOG_TITLE_ID_BUNDLE, dialogTitle);
            args.putString(DIALOG_MESSAGE_ID_BUNDLE, message);
            args.putInt(DIALOG_ACTION_ID_BUNDLE, action);
            args.putBoolean(IS_UPDATE_DIALOG_BUNDLE, isUpdateDialog);
        }

        args.putBoolean(IS_UNIVERSAL_DIALOG_BUNDLE, isUniversalDialog);

        dialog.setArguments(args);
        return dialog;
    }

    /**
     * @param context              Activity Context.
     * @param dialogTitleResource  Resource identifier for String title of the alert dialog.
     * @param dialogMessageResource  Resource identifier for String message of the alert dialog.
     * @param actionId             Integer to set the type of Dialog to create
     * @param isUpdateDialog       Boolean to know whether the dialog is for update or not
     * @param isUniversalDialog    Boolean to know whether the dialog is from universal manager
     * @return New instance of the Dialog Fragment
     */
    public static CustomDialogFragment newInstance(Context context, int dialogTitleResource, int dialogMessageResource,
                                                   int actionId, boolean isUpdateDialog, boolean isUniversalDialog) {
        // A message resource of 0 leaves the message empty. setDialogInfo then hides the text
        // view, as the update dialog does until fillUpdateDialog fills it.
        StringBuilder messageDialog = new StringBuilder();
        StringBuilder titleStringDialog = new StringBuilder();

        // Adds the title to the dialog object from resource.
        titleStringDialog.append(context.getString(dialogTitleResource));

        // Adds the message to the dialog object from resource.
        if (dialogMessageResource != 0) {
            messageDialog.append(context.getString(dialogMessageResource));
        }

        return newInstance(titleStringDialog.toString(), messageDialog.toString(), actionId, isUpdateDialog, isUniversalDialog);
    }

    /**
     * Creates the Dialog and fills it depending on its type.
     *
     * @param savedInstanceState Saved state of the fragment
     * @return The created Dialog.
     */

    @Override
    @SuppressWarnings("deprecation")
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The window feature must be requested before setContentView, and the content view must be
        // set before any findViewById below.
        mDialog = super.onCreateDialog(savedInstanceState);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_custom_fragment);
        mContext = getActivity();

        // A missing key yields 0 or false, which is the case for universal dialogs.
        int dialogActionId = getArguments().getInt(DIALOG_ACTION_ID_BUNDLE);
        boolean isUniversalDialog = getArguments().getBoolean(IS_UNIVERSAL_DIALOG_BUNDLE);
        boolean isUpdateDialog = getArguments().getBoolean(IS_UPDATE_DIALOG_BUNDLE);

        // This must run before setDialogInfo, which reads mDialogTitleString and
        // mDialogTextString.
        getInfoForDialog(isUniversalDialog);

        mAnalytics = Analytics.getAnalytics(mContext);

        mDialogTitle = (TextView) mDialog.findViewById(R.id.dialog_title);
        mDialogText = (TextView) mDialog.findViewById(R.id.dialog_text);
        mDialog_market = (Button) mDialog.findViewById(R.id.dialog_btn_cancel);
        mDialog_btn = (Button) mDialog.findViewById(R.id.dialog_btn);
        mDialog_checkbox = (CheckBox) mDialog.findViewById(R.id.dialog_checkbox);

        // The views looked up above must be bound first, because setDialogInfo writes to all of
        // them.
        setDialogInfo(isUniversalDialog, dialogActionId);

        // The update flag takes precedence over the universal flag. The factory methods never set
        // both.
        if (isUpdateDialog) {
            fillUpdateDialog();
        }
        // Call universal dialog fill
        else if (isUniversalDialog) {
            // Call the method to know what to fill in the dialog depending on the case.
            mDialogText.setText(mDialogTextString);
            // Universal dialogs skip createButton in setDialogInfo. Their buttons are wired only
            // here.
            fillUniversalDialog();
        }
        return mDialog;
    }

    public void setText(String text)
    {
        // This only works after onCreateDialog has bound mDialogText; before that it throws
        // NullPointerException.
        mDialogText.setText(text);
    }

    public void getInfoForDialog(boolean isUniversalDialog)
    {
        if(!isUniversalDialog) {
            // These getString calls can return null if the key was stored as null. setDialogInfo
            // handles a null title and a null text.
            mDialogTitleString = getArguments().getString(DIALOG_TITLE_ID_BUNDLE);
            mDialogTextString = getArguments().getString(DIALOG_MESSAGE_ID_BUNDLE);
        } else {
            mDialogTitleString = AppConfiguration.universalAlertManager.getTitle();
            mDialogTextString = AppConfiguration.universalAlertManager.getMessage();
        }
    }

    public void setDialogInfo(boolean isUniversalDialog, int dialogActionId)
    {
        // A null title hides the view, but an empty title still shows an empty title bar.
        if (mDialogTitleString != null) {
            // Sets the title of the Dialog.
            mDialogTitle.setText(mDialogTitleString);
        } else {
            mDialogTitle.setVisibility(View.GONE);
        }

        if ((mDialogTextString == null)||(mDialogTextString.equals(EMPTY_STRING))) {
            mDialogText.setVisibility(View.GONE);
        }

        // The remove-bookmark texts and visibilities are set before createButton, because its
        // listeners depend on these buttons being shown.
        if (dialogActionId == ACTION_REMOVE_BOOKMARK){
            mDialog_btn.setText(R.string.remove);
            mDialog_market.setText(R.string.cancel);
            mDialog_checkbox.setVisibility(View.VISIBLE);
            mDialog_btn.setVisibility(View.VISIBLE);
            mDialog_market.setVisibility(View.VISIBLE);
        }

        if ((!isUniversalDialog)&&(dialogActionId != ACTION_NOTIFICATION_ERROR)) {
            // Sets the text of the Dialog
            mDialogText.setText(mDialogTextString);
            createButton(dialogActionId, mDialog, mContext); // Create Listeners for the
            // Buttons.
        }

        // This runs after createButton, so the final primary label for remove-bookmark is
        // fragment_dialog_btn_ok, not R.string.remove.
        if (dialogActionId == ACTION_REMOVE_BOOKMARK) {
            mDialog_btn.setText(R.string.fragment_dialog_btn_ok);
            mDialog_btn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fill The Update Dialog with the information to be shown.
     */
    private void fillUpdateDialog() {
        // The message comes from preferences, not from the arguments. The empty message passed by
        // createUpdateDialog is replaced here.
        final AppPreferences appPreferences = new AppPreferences(mContext);
        mDialogTextString = appPreferences.getUpdateMessage();
        mDialogText.setText(mDialogTextString);
        mDialogText.setVisibility(View.VISIBLE);

        mDialog_market.setVisibility(View.VISIBLE);
        mDialog_market.setText(mContext.getResources().getString(R.string.dialog_btn_market));

        mDialog_market.setOnClickListener(new View.OnClickListener() {
            // On click listener for the market option regarding an update.
            // This opens the update URL to download the update version.
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(appPreferences.getUpdateURL()));
                // If no app can handle the URL, the failure is only logged, and the dialog is
                // still dismissed.
                try {
                    mContext.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    MCALogger.logException(e);
                }
                mDialog.dismiss();
            }
        });

        // For a required upgrade the dismiss button is hidden and back or outside touches are
        // ignored, so the market button is the only way out.
        if (appPreferences.isRequiredUpgrade()) {
            mDialog_btn.setVisibility(View.GONE);
            setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
        } else {
            mDialog_btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
        }
    }

    /**
     * This method will be called to show the welcome message dialog.
     */
    public static CustomDialogFragment showWelcomeDialog(Context context) {
        // Like the other factories, this returns null when the context is not an Activity or the
        // Activity is finishing. Callers must check for null before showing.
        CustomDialogFragment dialogResponse = null;
        if (context instanceof Activity) {
            if (!((Activity) context).isFinishing()) {
                dialogResponse = newInstance(context, R.string.first_title, R.string.first_msg, ACTION_WELCOME_MESSAGE, false, false);
            }
        }
        return dialogResponse;
    }

    public static CustomDialogFragment showRemoveBookmarkDialog(Context context, String aid) {
        // The id is stored statically before the Activity check, so it is updated even when null
        // is returned.
        mArticleID = aid;
        CustomDialogFragment dialogResponse = null;
        if (context instanceof Activity) {
            if (!((Activity) context).isFinishing()) {
                dialogResponse = newInstance(context, R.string.remove_bookmark_title,
                        R.string.remove_bookmark_message, ACTION_REMOVE_BOOKMARK, false, false);
            }
        }
        return dialogResponse;
    }

    /**
     * Show the dialog message for update
     *
     * @param context The context to use.
     */
    public static CustomDialogFragment createUpdateDialog(Context context) {
        CustomDialogFragment dialogResponse = null;
        if (context instanceof Activity) {
            if (!((Activity) context).isFinishing()) {
                dialogResponse = newInstance(context, R.string.update_message_title, 0, ACTION_UPDATE, true, false);
            }
        }
        return dialogResponse;
    }

    public static CustomDialogFragment doRedirect(Context context, boolean isfromHome) {
        // This is set statically even when no dialog is created.
        isFromHome = isfromHome;
        CustomDialogFragment dialogResponse = null;
        if (context instanceof Activity) {
            if (!((Activity) context).isFinishing()) {
                dialogResponse = newInstance(context, R.string.journal_disable_title,
                        R.string.journal_disable, ACTION_DO_REDIRECT, false, false);
            }
        }
        return dialogResponse;
    }

    /**
     * Show the dialog message to authenticate
     *
     * @param context The context to use
     */
    public static void showAuthenticateDialog(Context context, int activityMode) {

        AppPreferences preferences = new AppPreferences(context);
        // An authentication prompt is offered only for a registered device that is currently
        // online, and only when activityMode is 0.
        if (preferences.isRegisteredDevice() &&
                Utils.isOnline((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))) {
            if (activityMode == 0) {
                showAuthenticateDialog(context);
            }
        }
    }

    /**
     * This method will be called to show the authenticate dialog.
     *
     * @param context
     */
    public static void showAuthenticateDialog(Context context) {

        AppPreferences msp = new AppPreferences(context);
        AuthenticationController authController = new AuthenticationController(context);
        JournalController mJournalController = new JournalController(context);
        int freeAccessJournals;
        // Only index 2 of the returned counts is used. Any free-access journal suppresses the
        // prompt.
        int[] freeAccessData = mJournalController.getCountOfAuthenticatedAndFreeAccessJournals();
       freeAccessJournals = freeAccessData[2];

        // Every condition must hold: the welcome message is not pending, the first-dialog flag is
        // still set, there is no OA or per-journal authentication, the Activity is alive, and
        // there are no free-access journals.
        if (!msp.isFlagShowingWelcomeMessage() && msp.isFlagShowFirstDialog() && !msp.isOAAuthenticated()
                && !authController.isNormalAuthenticatedInAtLeastOneJournal() && context instanceof Activity &&
                !((Activity) context).isFinishing() && freeAccessJournals == 0) {

            final CustomDialogFragment dialog = newInstance(context, R.string.authentication_dialog_title,
                    R.string.authentication_dialog_message, ACTION_START_AUTHENTICATION, false, false);
            dialog.show(((Activity) context).getFragmentManager(), DIALOG);
            // The flag is cleared as soon as the dialog is shown, so the prompt appears at most
            // once even if the user dismisses it without choosing.
            msp.savePreference("flagFirstDialog", false);
        }
    }

    /**
     * Creates the dialog with an important message about the server state.
     *
     * @param context Context to use
     * @param b       Bundle which contains the API call information
     */

    public static CustomDialogFragment mcdsOfflineServerMessage(Context context, Bundle b) {
        AppPreferences appPreferences = new AppPreferences(context);
        String serverMessage = appPreferences.getOfflineServerMessage();
        // Failure details are appended only when the caller sets ShouldShowApiAssetMessage.
        // Missing keys become empty strings.
        if (b.getBoolean("ShouldShowApiAssetMessage", false)) {
            String apiFailureMessage = "Url: " + (b.getString("URL", "")) + " - " +
                    "Error code: " + (b.getString("responseCode", "")) + " - " +
                    "Server response: " + (b.getString("errorMessage", ""));
            // The details are capped at 250 characters. For example, a 300-character line keeps
            // only its first 250 characters, so a long server response is cut off before the end.
            apiFailureMessage = apiFailureMessage.substring(0, Math.min(apiFailureMessage.length(), 250));
            serverMessage += "\n" + apiFailureMessage;
        }
        // The context is used unchecked here, unlike the other factories, so this never returns
        // null.
        return newInstance(context.getString(R.string.offline_server_title_text),
                serverMessage, ACTION_DO_NOTHING, false, false);
    }

    public static CustomDialogFragment freeAccessAlert(Context context) {
        CustomDialogFragment dialogResponse = null;
        if (context instanceof Activity) {
            if (!((Activity) context).isFinishing()) {
                dialogResponse =
                        newInstance(context, R.string.free_access_title, R.string.free_access_message,
                                ACTION_FREE_ACCESS, false, false);
            }
        }
        return dialogResponse;
    }

    /**
     * This reuses ACTION_FREE_ACCESS, so it gets the same two buttons as freeAccessAlert with
     * different text.
     */
    public static CustomDialogFragment freeAccessExpired(Context context) {
        CustomDialogFragment dialogResponse = null;
        if (context instanceof Activity) {
            if (!((Activity) context).isFinishing()) {
                dialogResponse = newInstance(context, R.string.expired_access_title,
                        R.string.expired_access_message, ACTION_FREE_ACCESS, false, false);
            }
        }
        return dialogResponse;
    }

    /**
     * Creates the dialog shown when there is no internet access.
     *
     * @param context
     * @return CustomDialogFragment object.
     */
    public static CustomDialogFragment noInternetAccess(Context context) {
        CustomDialogFragment dialogResponse = null;
        if (context instanceof Activity) {
            if (!((Activity) context).isFinishing()) {
                dialogResponse = newInstance(context, R.string.no_internet_access_title,
                        R.string.no_internet_access_message, ACTION_DO_NOTHING, false, false);
            }
        }
        return dialogResponse;
    }

    /**
     * The action argument is not read. This overload always creates an ACTION_FINISH dialog that
     * closes the Activity on OK.
     */
    public static CustomDialogFragment noInternetAccess(Context context, int action) {
        CustomDialogFragment dialogResponse = null;
        if (context instanceof Activity) {
            if (!((Activity) context).isFinishing()) {
                dialogResponse = newInstance(context, R.string.no_internet_access_title,
                        R.string.no_internet_access_message, ACTION_FINISH, false, false);
            }
        }
        return dialogResponse;
    }

    /**
     * This method will be called to show the exit dialog when memory is low.
     *
     * @param context
     * @param alertTitle   Title message
     * @param alertMessage Alert message
     */
    public static CustomDialogFragment showExitDialog(Context context, int alertTitle, int alertMessage) {
        // The memory flag is set before the Activity check, so it stays set even when null is
        // returned.
        Utils.setMemoryFlag(true);
        CustomDialogFragment dialogResponse = null;
        if (context instanceof Activity) {
            if (!((Activity) context).isFinishing()) {
                dialogResponse = newInstance(context, alertTitle, alertMessage, ACTION_EXIT_NO_MEMORY, false, false);
            }
        }
        return dialogResponse;
    }

    /**
     * This method will be called to show the exit dialog when there is no external storage.
     *
     * @param context
     * @param alertTitle   Title message
     * @param alertMessage Alert message
     */
    public static CustomDialogFragment showExitDialogNoExternalStorage(Context context, int alertTitle, int alertMessage) {
        CustomDialogFragment dialogResponse = null;
        if (context instanceof Activity) {
            if (!((Activity) context).isFinishing()) {
                dialogResponse = newInstance(context, alertTitle, alertMessage, ACTION_EXIT_NO_EXTERNALSTORAGE,
                        false, false);
            }
        }
        return dialogResponse;
    }

    /**
     * Shows no connection dialog for PdfViewer.
     *
     * @param context
     * @param title
     * @param message
     */
    public static CustomDialogFragment showPdfNoConection(Context context, int title, int message) {
        CustomDialogFragment dialogResponse = null;
        if (context instanceof Activity) {
            if (!((Activity) context).isFinishing()) {
                dialogResponse = newInstance(context, title, message, ACTION_DO_NOTHING, false, false);
            }
        }
        return dialogResponse;
    }

    public static CustomDialogFragment showNoJournalSubscribedDialog(Context context, int title, int message) {
        CustomDialogFragment dialogResponse = null;
        if (context instanceof Activity) {
            if (!((Activity) context).isFinishing()) {
                dialogResponse = newInstance(context, title, message, ACTION_DO_NOTHING, false, false);
            }
        }
        return dialogResponse;
    }

    public static CustomDialogFragment showGoogleServicesNotSupportedDialog(Context context) {
        CustomDialogFragment dialogResponse = null;
        if (context instanceof Activity) {
            if (!((Activity) context).isFinishing()) {
                dialogResponse = newInstance(context, R.string.gs_not_supported_title, R.string.gs_not_supported_message, ACTION_DO_NOTHING, false, false);
            }
        }
        return dialogResponse;
    }

    /**
     * Creates the dialog shown when the app environment changes.
     *
     * @param context
     * @param title
     * @param message
     * @return CustomDialogFragment object.
     */
    public static CustomDialogFragment showEnvironmentChangeDialog(Context context, int title, int message) {

        CustomDialogFragment dialogResponse = null;
        if (context instanceof Activity) {
            if (!((Activity) context).isFinishing()) {
                dialogResponse = newInstance(context, title, message, ACTION_ENVIRONMENT_CHANGE, false, false);
            }
        }
        return dialogResponse;
    }

    /**
     * Method to assign the button listeners corresponding to the type
     * of dialog.
     *
     * @param type           Type of dialog.
     * @param dialog_fragment Object for dialog creation.
     * @param mContext       Context
     */

    @SuppressWarnings("deprecation")
    public void createButton(int type, Dialog dialog_fragment, final Context mContext) {
        // Sets the Action to the button based in which type of dialog is to be shown.
        switch (type) {
            case ACTION_DO_NOTHING:
                actionDoNothingCase(dialog_fragment, mContext);
                break;
            case ACTION_FINISH:
                actionFinishCase(dialog_fragment, mContext);
                break;
            case ACTION_START_AUTHENTICATION:
                actionStartAuthenticationCase(dialog_fragment, mContext);
                break;
            case ACTION_FREE_ACCESS:
                actionFreeAccessCase(dialog_fragment, mContext);
                break;
            case ACTION_EXIT:
                actionExitApplicationCase(dialog_fragment, mContext);
                break;
            case ACTION_EXIT_NO_MEMORY:
                actionExitNoMemoryCase(dialog_fragment, mContext);
                break;
            case ACTION_EXIT_NO_EXTERNALSTORAGE:
                actionExitNoExternalStorageCase(dialog_fragment, mContext);
                break;
            case ACTION_UPDATE:
                actionUpdateVersionCase(dialog_fragment, mContext);
                break;
            case ACTION_WELCOME_MESSAGE:
                actionWelcomeCase(dialog_fragment, mContext);
                break;
            case ACTION_REMOVE_BOOKMARK:
                actionRemoveBookmarkCase(dialog_fragment, mContext);
                break;
            case ACTION_DO_REDIRECT:
                actionDoRedirectCase(dialog_fragment, mContext);
                break;
            case ACTION_ENVIRONMENT_CHANGE:
                actionEnvironmentChangeCase(dialog_fragment, mContext);
                break;
        }
    }

    /**
     * OK only dismisses the dialog. It stays cancelable by back press and by outside touch.
     */
    public void actionDoNothingCase(Dialog dialog_fragment, Context mContext) {
        final Dialog dialog = dialog_fragment;
        mDialog_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Nothing happens because is not necessary an action.
                dialog.dismiss();
            }
        });
    }

    /**
     * Ask for an update.
     *
     * @param dialog_fragment The dialog object.
     * @param mContext     The context to use.
     */
    public void actionUpdateVersionCase(Dialog dialog_fragment, final Context mContext) {
        // This path is reached only when a non-update dialog carries ACTION_UPDATE.
        // createUpdateDialog sets the update flag, so its dialog is wired by fillUpdateDialog
        // instead.
        final Dialog dialog = dialog_fragment;

        // Button to close the dialog without updating.
        mDialog_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });

        // Button to show when an update is available.
        mDialog_market.setVisibility(View.VISIBLE);

        // This casts the context to HomeActivity, so this action is valid only from that Activity
        // and throws ClassCastException elsewhere.
        mDialog_market.setText(mContext.getResources().getString(R.string.dialog_btn_market));

        mDialog_market.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the market to update the application.
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(MARKET_URL));
                ((HomeActivity) mContext).startActivityForResult(intent, 500);
            }
        });
    }

    /**
     * This method is to finish the current Activity whenever
     * the user uses this button
     *
     * @param dialog_fragment Dialog
     * @param mContext     Context in which this action is called
     */

    public void actionFinishCase(Dialog dialog_fragment, final Context mContext) {
        // The context must be an Activity, because the OK click casts it and finishes it after
        // dismissing.
        final Dialog dialog = dialog_fragment;
        mDialog_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // When ok button is pressed the activity will close
                dialog.dismiss();
                ((Activity) mContext).finish();
            }
        });
        // Only the button dismisses this fragment.
        setCancelable(false);
        // Together with setCancelable(false), this leaves the button as the only way to close the
        // dialog. Search key events are consumed so they cannot leave either.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    // If search button is pressed it wont do anything.
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    public void actionStartAuthenticationCase(Dialog dialog_fragment, final Context mContext) {
        final Dialog dialog = dialog_fragment;
        // Button to authenticate right away.
        mDialog_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // When the authenticate button is pressed it will open
                // the settings screen
                AppPreferences msp = new AppPreferences(mContext);
                // Both buttons clear the flag, so either choice stops showAuthenticateDialog from
                // prompting again.
                msp.savePreference("flagFirstDialog", false);
                Intent intent = new Intent();
                intent.setClass(mContext.getApplicationContext(), SettingsActivity.class);
                intent.putExtra("authentication from home", true);
                ((Activity) mContext).startActivityForResult(intent, 9904);
                dialog.dismiss();
            }
        });

        // Button to not authenticate and don't show the authenticate option
        // again.
        mDialog_market.setVisibility(View.VISIBLE);

        // The primary label is replaced with the authenticate text. The secondary button keeps its
        // layout text.
        mDialog_btn.setText(mContext.getResources().getString(R.string.fragment_dialog_btn_authenticate));

        mDialog_market.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Gives the analytics of this event
                AppPreferences msp = new AppPreferences(mContext);

                msp.savePreference("flagFirstDialog", false);
                // Declining is the only choice that logs an analytics event.
                mAnalytics.logAnalyticsEvent(AppInfo.getAppVersionName(mContext), "User Not Authenticated", null);
                dialog.dismiss();
            }
        });

    }

    /**
     * Both buttons clear the OA-dialog flag on the application object, so the context's
     * application must be an AppState.
     */
    public void actionFreeAccessCase(Dialog dialog_fragment, final Context mContext) {

        mDialog_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog_fragment.dismiss();
                ((AppState) mContext.getApplicationContext()).setShowingOADialog(false);
            }
        });

        // This uses a third view, dialog_btn_authenticate, that the other cases leave hidden. The
        // layout must contain it, or findViewById returns null.
        Button button_cancel = (Button) dialog_fragment.findViewById(R.id.dialog_btn_authenticate);
        button_cancel.setVisibility(View.VISIBLE);
        button_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog_fragment.dismiss();
                AppState networkState = ((AppState) mContext.getApplicationContext());
                networkState.setShowingOADialog(false);
                Intent intent = new Intent();
                intent.setClass(mContext.getApplicationContext(), SettingsActivity.class);
                intent.putExtra("authentication from home", true);
                ((Activity) mContext).startActivityForResult(intent, 9904);
            }
        });

    }

    /**
     * This method will exit the app
     *
     * @param dialog_fragment
     * @param mContext        Context
     */
    public void actionExitApplicationCase(Dialog dialog_fragment, final Context mContext) {
        final Dialog dialog = dialog_fragment;
        mDialog_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Closes the current activity.
                dialog.dismiss();
                ((Activity) mContext).finish();

            }
        });

        // Only this exit variant offers a cancel button that keeps the Activity running.
        mDialog_market.setVisibility(View.VISIBLE);

        mDialog_market.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only closes the dialog.
                dialog.dismiss();
            }
        });
    }

    /**
     * Closes the Application whenever this button is pressed and sends the exit
     * extra to the HomeActivity.
     *
     * @param dialog_fragment Dialog
     * @param mContext     Context in which this action is called
     */
    public void actionExitNoMemoryCase(Dialog dialog_fragment, final Context mContext) {
        final Dialog dialog = dialog_fragment;
        mDialog_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // The Intent goes to HomeActivity with CLEAR_TOP and the exit extra, so
                // HomeActivity is brought to front and can close the app. The current Activity is
                // finished right after.
                dialog.dismiss();
                Intent intent = new Intent();
                intent.putExtra(EXIT, true);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(mContext, HomeActivity.class);
                ((Activity) mContext).startActivityForResult(intent, 9907);
                ((Activity) mContext).finish();
            }
        });

        mDialog_market.setVisibility(View.GONE);

        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    // If search button is pressed it wont do anything.
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * Closes the Application whenever this button is pressed and sends the exit
     * extra to the HomeActivity.
     *
     * @param dialog_fragment Dialog
     * @param mContext     Context in which this action is called
     */
    public void actionExitNoExternalStorageCase(Dialog dialog_fragment, final Context mContext) {
        final Dialog dialog = dialog_fragment;
        // Unlike the no-memory case, the dialog is not dismissed first, and no key listener is
        // set.
        mDialog_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.putExtra(EXIT, true);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(mContext, HomeActivity.class);
                ((Activity) mContext).startActivityForResult(intent, 9907);
                ((Activity) mContext).finish();
            }
        });

        mDialog_market.setVisibility(View.GONE);

        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * This method marks the welcome message as shown and then offers authentication.
     *
     * @param dialog_fragment
     * @param mContext        Context in which this action is called
     */
    public void actionWelcomeCase(Dialog dialog_fragment, final Context mContext) {
        final Dialog dialog = dialog_fragment;
        mDialog_btn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Both welcome flags are cleared before the authentication check. Otherwise
                // isFlagShowingWelcomeMessage would still block showAuthenticateDialog.
                dialog.dismiss();
                AppPreferences appPreferences = new AppPreferences(mContext);
                appPreferences.savePreference("flagWelcomeMessage", false);
                appPreferences.savePreference("flagFirstTimeOpen", false);
                showAuthenticateDialog(mContext, 0);
            }
        });
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * This method will do the action for the remove bookmark Case
     *
     * @param dialog_fragment dialog_fragment
     * @param mContext     Context
     */

    public void actionRemoveBookmarkCase(Dialog dialog_fragment, final Context mContext) {
        final Dialog dialog = dialog_fragment;
        mDialog_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The don't-ask-again preference is written only when removal is confirmed, not on
                // cancel.
                if (mDialog_checkbox.isChecked()) {
                    AppPreferences msp = new AppPreferences(mContext);
                    msp.savePreference("remove_bookmark_dont_ask_again", true);
                }

                ContentValues values = new ContentValues();
                values.put("bookmarked", false);

                BookmarkController bookmarkController = new BookmarkController(mContext);
                // The article id is the static one from the last showRemoveBookmarkDialog call.
                bookmarkController.listOfUnBookmarkedDOIs(mArticleID);

                bookmarkController.confirmMarkAsBookmarked(mArticleID, values, true, false);

                // Listeners receive false after a removal and true after cancel.
                sendRemoveBookmarkStatus(false);
                dialog.dismiss();
            }
        });

        mDialog_market.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sendRemoveBookmarkStatus(true);
                dialog.dismiss();
            }
        });
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * This method will do the action for the redirect Case
     *
     * @param dialog_fragment dialog_fragment
     * @param mContext     Context
     */

    public void actionDoRedirectCase(Dialog dialog_fragment, final Context mContext) {
        final Dialog dialog = dialog_fragment;
        mDialog_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ContentValues values = new ContentValues();
                // The journal with the NAVIGATION_BLOOD jid is marked subscribed before the
                // preferences are written. This keeps the stored selection consistent with the
                // database.
                values.put("subscribed", 1);
                String WHERE_CLAUSE = "jid = ? ";
                String[] WHERE_ARGS = {JSONAppConfiguratorParser.NAVIGATION_BLOOD};
                ContentResolver cr = mContext.getContentResolver();
                cr.update(JournalDAO.CONTENT_URI, values, WHERE_CLAUSE, WHERE_ARGS);
                // Save in SharedPreferences the journal selected.
                AppPreferences msp = new AppPreferences(mContext);
                msp.savePreference("singleJournal", true);
                msp.savePreference("CurrentSelectedJournal", 1);
                msp.savePreference("CurrentSelectedJID", JSONAppConfiguratorParser.NAVIGATION_BLOOD);
                // From home, the stack is cleared and HomeActivity restarts. Elsewhere, a local
                // broadcast tells listeners the journal selection changed.
                if (isFromHome) {
                    Intent intent = new Intent(mContext, HomeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // This call goes through the fragment, not the Activity, and the Activity is
                    // finished right after.
                    startActivityForResult(intent, 9907);
                    ((Activity) mContext).finish();
                } else {
                    Intent journalsChangedIntent = new Intent(Utils.getIntentString(mContext, "Journals selection changed"));
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(journalsChangedIntent);
                }
                dialog.dismiss();
            }
        });

        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

    }

    private void sendRemoveBookmarkStatus(boolean status) {
        Intent intent = new Intent(Utils.getIntentString(mContext, "RemoveBookmarkStatus"));
        intent.putExtra("BookmarkStatus", status);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * This method will show the app environment change dialog.
     *
     * @param dialog_fragment
     * @param mContext
     */
    public void actionEnvironmentChangeCase(Dialog dialog_fragment, final Context mContext) {
        final Dialog dialog = dialog_fragment;
        mDialog_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                // The dialog is dismissed before the environment reset so it does not outlive the
                // state it was shown for.
                Utils.resetAppEnvironment(mContext);
            }
        });
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * This method contains the functionality of the universal dialog. It works
     * by getting the number of the buttons, getting the assigned attributes
     * from the entity manager, assigning the buttons corresponding properties,
     * then fill the text fields of the view and finally set the listener for
     * the buttons.
     */
    public void fillUniversalDialog() {

        List<UniversalAlertOptionEntity> alertOptions =
                AppConfiguration.universalAlertManager.getAlertOptionsSettings();

        // A null list wires no button, so the dialog can then only be closed by back press or by
        // an outside touch. An empty list gives a single close button.
        if (alertOptions != null) {
            if (alertOptions.size() == 0) {
                mDialog_btn.setVisibility(View.VISIBLE);

                mDialog_btn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Unlike the option buttons, this one does not clear the already-showing
                        // flag.
                        mDialog.dismiss();
                        AppConfiguration.universalAlertManager.setShouldShowAlert(false);
                    }
                });
            } else {
                createUniversalDialogButtons(alertOptions);
            }
        }
    }

    private void createUniversalDialogButtons(List<UniversalAlertOptionEntity> alertOptions) {
        // Only two distinct buttons exist. Index 2 and above map back to dialog_btn, so a later
        // option overwrites the first option's text and listener.
        for (int i = 0; i < alertOptions.size(); i++) {

            Button dialog_btn = (Button) mDialog.findViewById(getButtonIdForIndex(i));

            // Instantiate the class which will hold all the attributes of this
            // alert dialog, following the defined structures.
            UniversalAlertOptionEntity option = alertOptions.get(i);

            // Set the properties of each button extracted from the
            // alertOptions.
            dialog_btn.setText(option.getTitle());
            dialog_btn.setVisibility(View.VISIBLE);

            // Each button have one action depending of it's type
            if (ALERT_TYPE_CLOSE.equals(option.getType())) {
                dialog_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                        AppConfiguration.universalAlertManager.setShouldShowAlert(false);
                        AppConfiguration.universalAlertManager.setAlreadyShowingAlert(false);
                    }
                });
            } else if (ALERT_TYPE_URL.equals(option.getType())) {

                // Necessary for an inner class which works with a non final
                // variable.
                final String finalOptionUrl = option.getUrl();
                dialog_btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The alert is dismissed and its flags are cleared even when the URL is
                        // null or empty and no browser is started.
                        mDialog.dismiss();
                        // If the value is null or empty it shouldn't try to
                        // call the browser!
                        if (!(finalOptionUrl == null || finalOptionUrl.isEmpty())) {
                            // Makes the call to the Web Browser with the
                            // corresponding URL.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalOptionUrl));
                            // This starts the browser from the Activity context. If no app handles
                            // the URL, ActivityNotFoundException is not caught here.
                            mContext.startActivity(intent);
                        }
                        AppConfiguration.universalAlertManager.setShouldShowAlert(false);
                        AppConfiguration.universalAlertManager.setAlreadyShowingAlert(false);
                    }
                });
            }
        }
    }

    /**
     * Get the id of the button depending on its index.
     *
     * @param index the index of the button.
     * @return the id that corresponds to the button.
     */
    public int getButtonIdForIndex(int index) {
        int id;
        switch (index) {
            case 0:
                id = R.id.dialog_btn;
                break;
            case 1:
                id = R.id.dialog_btn_cancel;
                break;
            // Every index other than 1 maps to the primary button.
            default:
                id = R.id.dialog_btn;
                break;
        }
        return id;
    }
}
