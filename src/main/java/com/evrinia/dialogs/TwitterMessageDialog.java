/*
 * Shows a dialog with an editable tweet, prefilled with the given message, and a live count of the
 * characters left out of 140. The tweet button posts the text through the supplied twitter4j
 * client on a background AsyncTask while a progress dialog shows. When the task ends, both dialogs
 * close and a toast reports success or a recognised failure. Text longer than 140 characters is
 * refused with a toast and nothing is posted.
 */
package com.evrinia.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evrinia.R;
import com.evrinia.utils.MCALogger;

import twitter4j.Twitter;
import twitter4j.TwitterException;

/**
 * Dialog to enter a tweet message and post it through the given Twitter client.
 */

public class TwitterMessageDialog extends Dialog {

	private final Context mContext;
	private final TextView counterText;

	private final Twitter mTwitter;
	private final Dialog twitterDialog;
	
	public TwitterMessageDialog(final Activity context, Twitter twitter, String pMessage) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_twitter_message);
		mContext = context;
		mTwitter = twitter;
		final EditText messageBox = (EditText) findViewById(R.id.twitterMessage);
		messageBox.setText(pMessage);
		messageBox.addTextChangedListener(messageBoxListener);
		
		counterText = (TextView) findViewById(R.id.counter);
		// pMessage must be non-null; the counter starts at 140 minus its length, and the red
		// colour only appears after the first edit, because the watcher sets the colour and this
		// line does not.
		counterText.setText(String.valueOf(140 - pMessage.length()));

		final Button btnTweet = (Button) findViewById(R.id.tweetButton);
		btnTweet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (messageBox.getText().length() <= 140) {
					// A new task is built for each click because an AsyncTask can be executed only
					// once.
					TwiterTask dataTask = new TwiterTask(context);
					dataTask.execute(messageBox.getText().toString());
				} else {
					Toast.makeText(mContext, "Tweet too large..", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Kept so the inner task can close this dialog once posting ends.
		twitterDialog = this;
	}

	private final TextWatcher messageBoxListener = new TextWatcher() {
		public void afterTextChanged(Editable s) {
			// For example, 150 characters gives -10, shown in red, while 140 or fewer gives zero
			// or more, shown in black.
			int lengthMessage = 140 - s.length();
			counterText.setText(String.valueOf(lengthMessage));
			if (lengthMessage < 0) {
				counterText.setTextColor(ContextCompat.getColor(mContext, R.color.TwitterCounterRed));
			} else {
				counterText.setTextColor(ContextCompat.getColor(mContext, R.color.TwitterCounterBlack));
			}
		}
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Do nothing
		}
	};

	class TwiterTask extends AsyncTask<Object, Void, Boolean> {
		private final ProgressDialog mSpinner;
		private final Activity tActivity;
		private String result;

		private TwiterTask(Activity activity) {
			tActivity = activity;
			mSpinner = new ProgressDialog(getContext());
			mSpinner.setMessage("Posting..");
		}

		/**
         * {@inheritDoc}
         */
		@Override
		protected void onPreExecute() {
			mSpinner.show();
		}

		/**
         * {@inheritDoc}
         */
		@Override
		protected Boolean doInBackground(Object... args) {
			// Returns true only if updateStatus returns without throwing; on failure, result holds
			// a short tag picked from the exception message, which onPostExecute reads on the UI
			// thread.
			boolean rpt = false;
			try {
				mTwitter.updateStatus((String) args[0]);
				rpt = true;
			} catch (TwitterException e) {
				MCALogger.logException(e);
				rpt=false;
				if(e.getMessage().contains("Network")){
					result = "Network error";
				}
				else if(e.getMessage().contains("duplicate")){
					result = "duplicate";
				}
			} catch (IllegalStateException e) {
				MCALogger.logException(e);
				if(e.getMessage().contains("credentials")){
					result = "Error";
				}
			}
			return rpt;
		}

		/**
         * {@inheritDoc}
         */
		@Override
		protected void onPostExecute(Boolean rpt) {
			// Both dialogs close in every case; failures whose message matched neither tag,
			// including the credentials case tagged "Error", close without a toast.
			mSpinner.dismiss();
			twitterDialog.dismiss();
			if (rpt) {
				Toast.makeText(tActivity, "Posted", Toast.LENGTH_SHORT).show();
			} else if ("Network error".equals(result)) {
				Toast.makeText(tActivity, result, Toast.LENGTH_SHORT).show();
			} else if ("duplicate".equals(result)) {
				Toast.makeText(tActivity, "Duplicate post", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
