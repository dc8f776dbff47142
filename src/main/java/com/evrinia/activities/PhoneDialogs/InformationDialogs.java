/*
 * Shows a text screen whose title and HTML body are picked by the integer extra "Dialog Type" from
 * the launching intent. onCreate colors and installs the toolbar, reads that extra into
 * mDialogType, then calls fillDialog, which converts the chosen string resources with
 * Utils.fromHtml. The inner ImageGetter turns each image source in the body into a drawable of
 * this package. The up arrow and any other menu item lead to onBackPressed.
 */
package com.evrinia.activities.PhoneDialogs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.widget.TextView;

import com.evrinia.R;
import com.evrinia.activities.baseActionBarActivities.BaseFragmentActionBarActivity;
import com.evrinia.utils.Utils;

/**
 * Reusable dialog class
 * 
 */
public class InformationDialogs extends BaseFragmentActionBarActivity
{
	/**
	 * Set once in onCreate: 1 picks the about strings, 2 help, 3 disclaimer, and any other value
	 * falls to the default case, which also shows about.
	 */
	private int mDialogType;
	private TextView mDialogMessage;
	
	public final static int REQUEST_CODE = 9905;
	
	Toolbar mToolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);	
		
		setContentView(R.layout.phone_information_dialog);

        mToolbar = (Toolbar) findViewById(R.id.toolbar_dialogs);

        // The style_by_theme boolean resource decides which color key and fallback color resource
        // are handed to Utils.getColorForJournal.
        if(getResources().getBoolean(R.bool.style_by_theme))
        {
            mToolbar.setBackgroundColor(Utils.getColorForJournal(getApplicationContext(), "accent_1", R.color.accent_1));
        }
        else
        {
            mToolbar.setBackgroundColor(Utils.getColorForJournal(getApplicationContext(), "primary", R.color.primary));
        }

		setSupportActionBar(mToolbar);

		// Enabling up makes the toolbar arrow arrive in onOptionsItemSelected.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		mDialogMessage = (TextView) findViewById(R.id.dialog_msg);
		
		Bundle extras = getIntent().getExtras();
        
		// Bundle.getInt returns 0 when the key is absent, so a launch without the extra reaches
		// the default case and shows the about text.
		mDialogType = extras.getInt("Dialog Type");
		
        fillDialog();
        
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Every menu item, not only home, is handled as back navigation before the superclass
        // result is returned.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }
	
    public void fillDialog()
    {
    	Spanned dialogTitle;
        Spanned dialogMessage;
        
        switch (mDialogType)
        {
			case 1:            
                dialogTitle = Utils.fromHtml(getString(R.string.about_title));
                // The ImageGetter lets image tags in the body be resolved to local drawables
                // instead of being left empty.
                dialogMessage = Utils.fromHtml(getString(R.string.about_body), new ImageGetter(this), null);
                break;
                
			case 2:            
                dialogTitle = Utils.fromHtml(getString(R.string.help_title));
                dialogMessage = Utils.fromHtml(getString(R.string.help_body), new ImageGetter(this), null);
                break;
                
			case 3:            
                dialogTitle = Utils.fromHtml(getString(R.string.disclaimer_title));
                dialogMessage = Utils.fromHtml(getString(R.string.disclaimer_body), new ImageGetter(this), null);
                break;
                
			default:
                dialogTitle = Utils.fromHtml(getString(R.string.about_title));
                dialogMessage = Utils.fromHtml(getString(R.string.about_body), new ImageGetter(this), null);
				break;
		}
    	
    	getSupportActionBar().setTitle(dialogTitle);
    	// Without LinkMovementMethod, links in the Spanned text would be drawn but would not
    	// respond to taps.
    	mDialogMessage.setMovementMethod(LinkMovementMethod.getInstance());
    	mDialogMessage.setText(dialogMessage);
        mDialogMessage.setTypeface(Utils.getFontRobotoRegular(this));
    }
    
    /**
     * Resolves img sources in the HTML text to drawables of this package.
     */
    private class ImageGetter implements Html.ImageGetter 
    {
       Context mContext;

       public ImageGetter(Context context)
       {
           mContext = context;
       }

       @Override
       public Drawable getDrawable(String source)
       {
		   int id;
		   // The image source is used as a drawable resource name in this package, so a source
		   // "logo" would resolve to the drawable named logo.
		   id = mContext.getResources().getIdentifier(source,"drawable", mContext.getPackageName());
           Drawable d = ContextCompat.getDrawable(mContext,id);
           // Bounds must be set to the intrinsic size; a drawable left with zero bounds would take
           // no space and not be drawn inside the text.
           d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
           return d;
       }
   };
}
