/*
 * Shows one of three fixed text dialogs (about, help or disclaimer), chosen by an integer placed
 * in the fragment arguments by newInstance. onCreateDialog builds a title-less dialog from a
 * layout, looks up the title and body views, reads the type, and only then calls fillDialog and
 * setDialogStyle, which both use those fields. Texts are string resources parsed as HTML with
 * clickable links. ImageGetter resolves image tags in the body texts to drawables by resource
 * name.
 */
package com.evrinia.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Window;
import android.widget.TextView;

import com.evrinia.R;
import com.evrinia.utils.Utils;

public class DialogFragmentMessage extends DialogFragment {

    /**
     * Key under which newInstance stores the dialog type and onCreateDialog reads it back.
     */
    private static final String DIALOG_TYPE_BUNDLE = "dialog_type";
    private static final int ABOUT_DIALOG = 1;
    private static final int HELP_DIALOG = 2;
    private static final int DISCLAIMER_DIALOG = 3;

    private int mDialogType;
    private TextView mDialogTitle;
    private TextView mDialogBody;

    /**
     * The type goes into the arguments Bundle rather than a field, so it survives when the
     * framework recreates the fragment.
     */
    public static DialogFragmentMessage newInstance(int dialogType) {
        DialogFragmentMessage frag = new DialogFragmentMessage();
        Bundle args = new Bundle();
        args.putInt(DIALOG_TYPE_BUNDLE, dialogType);
        frag.setArguments(args);
        return frag;
    }

    @Override
	@NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity());
        // The title feature must be requested before setContentView; Android rejects window
        // feature requests once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialogs_main_menu);
        mDialogTitle = (TextView) dialog.findViewById(R.id.dialog_message_title);
        mDialogBody = (TextView) dialog.findViewById(R.id.dialog_message_content);
        // The arguments exist only when the fragment was made through newInstance; the type must
        // be read before fillDialog, whose switch depends on it.
        mDialogType = getArguments().getInt(DIALOG_TYPE_BUNDLE);
        fillDialog();
        // Styling runs after the views are found; calling either method before onCreateDialog
        // would hit null TextView fields.
        setDialogStyle();
        return dialog;
    }

    public void setDialogStyle() {
        mDialogBody.setTypeface(Utils.getFontRobotoRegular(getActivity()));
        mDialogTitle.setTypeface(Utils.getFontRobotoMedium(getActivity()));
    }

    public void fillDialog() {
        // Values 1, 2 and 3 pick a text pair; any other value falls to default and leaves the
        // views with their layout text, while fonts are still applied.
        switch (mDialogType) {
            case ABOUT_DIALOG:
                Spanned dialogBodyAboutTitle = Utils.fromHtml(getString(R.string.about_title));
                // LinkMovementMethod makes anchors in the HTML clickable; without it links render
                // but ignore taps.
                mDialogTitle.setMovementMethod(LinkMovementMethod.getInstance());
                mDialogTitle.setText(dialogBodyAboutTitle);

                mDialogBody.setMovementMethod(LinkMovementMethod.getInstance());
                // The body parse passes an ImageGetter so img tags load drawables; the tag handler
                // is null, so unknown tags get only the built-in handling.
                Spanned dialogBodyAboutText = Utils.fromHtml(getString(R.string.about_body), new ImageGetter(getActivity()), null);
                mDialogBody.setText(dialogBodyAboutText);
                break;
            case HELP_DIALOG:
                Spanned dialogBodyHelpTitle = Utils.fromHtml(getString(R.string.help_title));
                mDialogTitle.setMovementMethod(LinkMovementMethod.getInstance());
                mDialogTitle.setText(dialogBodyHelpTitle);

                mDialogBody.setMovementMethod(LinkMovementMethod.getInstance());
                Spanned dialogBodyHelpText = Utils.fromHtml(getString(R.string.help_body), new ImageGetter(getActivity()), null);
                mDialogBody.setText(dialogBodyHelpText);
                break;
            case DISCLAIMER_DIALOG:
                Spanned dialogBodyDisclaimerTitle = Utils.fromHtml(getString(R.string.disclaimer_title));
                mDialogTitle.setMovementMethod(LinkMovementMethod.getInstance());
                mDialogTitle.setText(dialogBodyDisclaimerTitle);

                mDialogBody.setMovementMethod(LinkMovementMethod.getInstance());
                Spanned dialogBodyDisclaimerText =
                        Utils.fromHtml(getString(R.string.disclaimer_body), new ImageGetter(getActivity()), null);
                mDialogBody.setText(dialogBodyDisclaimerText);
                break;
            default:
                break;
        }
    }

    /**
     * Non-static inner class holding its own context, used only for the body texts.
     */
    private class ImageGetter implements Html.ImageGetter {
        Context mContext;

        public ImageGetter(Context context) {
            mContext = context;
        }

        @Override
        public Drawable getDrawable(String source) {
            // Looks up the img src value as a drawable name in the app package, e.g. src="logo"
            // resolves to the id of R.drawable.logo.
            int id = mContext.getResources().getIdentifier(source, "drawable", mContext.getPackageName());
            Drawable d = ContextCompat.getDrawable(mContext, id);
            // A drawable's bounds start empty and it draws nothing, so they are set to its
            // intrinsic size for the image to appear at its natural dimensions.
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            return d;
        }
    }
}
