/*
 * Plays the video named by the videoPath intent extra in a VideoView with media controls and a
 * close button. When offline it shows a no-internet dialog instead of loading the layout, and each
 * resume runs the shared low-memory check.
 */
package com.evrinia.activities.ArticleViewActivity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.VideoView;

import com.evrinia.R;
import com.evrinia.activities.baseActionBarActivities.BaseFragmentActionBarActivity;
import com.evrinia.dialogs.CustomDialogFragment;
import com.evrinia.utils.Utils;

public class VideoActivity extends BaseFragmentActionBarActivity {
	
	public static final int REQUEST_CODE =9903;
	private VideoView videoHolder;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, so this runs
		// first.
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
	    if(Utils.isOnline((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))){
			
			setContentView(R.layout.activity_video);
			
			// The intent must carry extras with a videoPath string, which is parsed as the video's
			// URI.
			final String videoPath = getIntent().getExtras().getString("videoPath");
			
			videoHolder = (VideoView) findViewById(R.id.video_view);
			videoHolder.setMediaController(new MediaController(this));
			videoHolder.setVideoURI(Uri.parse(videoPath));
			videoHolder.requestFocus();
			// Calling start() before the video is prepared only marks it to play, so playback
			// begins once loading finishes.
			videoHolder.start();
			
			final Button btnClose = (Button) findViewById(R.id.btn_close); 
			btnClose.setOnClickListener(new View.OnClickListener() { 
				@Override
				public void onClick(View v) {
					// Finishing here skips the playback stop in onBackPressed.
					finish();
				}
			});
	    }else{
			CustomDialogFragment.noInternetAccess(this, 552).show(getFragmentManager(), "Dialog");
		}			
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Utils.checkForAvailableMemory(this);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// videoHolder stays null when the activity was opened offline
		if(videoHolder != null && videoHolder.isPlaying())
			videoHolder.stopPlayback();
	}
}
