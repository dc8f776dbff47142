/*
 * Displays a full-screen pager of images handed over in intent extras or in saved state, with a
 * drawer gallery fragment, a WebView caption popup, and actions to share, save, or email the
 * current image. onCreate builds the toolbar, pager, popup and image loader before
 * restoreOrIntializeState fills the image array, because the restore step hands the loader to the
 * gallery and starts prefetching. After that, mSelectedPosition is the one index that drives the
 * pager, the gallery highlight, the caption and the title. Saving asks for storage permission
 * first and resumes in the permission callback. Emailing a remote image downloads it before the
 * chooser opens, and mPendingEmailShare is saved so the share restarts after a restore.
 */
package com.evrinia.activities.ImageCarouselActivity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.evrinia.R;
import com.evrinia.activities.ArticleViewActivity.DetailFragmentActivity;
import com.evrinia.activities.ArticleViewActivity.SupplementalMaterialViewActivity;
import com.evrinia.adapters.ImagePagerAdapter;
import com.evrinia.appState.AppPreferences;
import com.evrinia.caches.ImageCache;
import com.evrinia.controllers.ArticleController;
import com.evrinia.dialogs.CustomDialogFragment;
import com.evrinia.dialogs.ShareDialogFragment;
import com.evrinia.entities.ImageEntity;
import com.evrinia.fragments.ImageGalleryFragment;
import com.evrinia.image_gallery.ImageLoader;
import com.evrinia.image_gallery.WebViewImageHelper;
import com.evrinia.social.SharingHelper;
import com.evrinia.utils.IOUtils;
import com.evrinia.utils.MCALogger;
import com.evrinia.utils.PermissionUtil;
import com.evrinia.utils.Utils;

import java.io.File;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Besides the screen itself, the activity receives callbacks from the gallery fragment (item
 * picked), the share dialog (email chosen) and the permission request.
 */
public class ImageCarouselActivity extends DetailFragmentActivity
		implements ImageGalleryFragment.ImageGalleryCallbacks,
		ShareDialogFragment.ShareDialogFragmentCallbacks,
		ActivityCompat.OnRequestPermissionsResultCallback
{
	/**
	 * These keys serve both as intent extras and as saved-state keys, so restoreOrIntializeState
	 * can read either bundle the same way.
	 */
	public static final String EXTRA_IMAGE_CAROUSEL_IS_FULL_TEXT_IMAGE = "isFullTextImage";
	public static final String EXTRA_IMAGE_CAROUSEL_ARTICLE_ID = "carouselArticleIdExtra";
	public static final String EXTRA_IMAGE_CAROUSEL_IMAGE_ARRAY = "carouselImageArrayExtra";
	public static final String EXTRA_IMAGE_CAROUSEL_START_INDEX = "carouselStartIndexExtra";
    public static final String EXTRA_PENDING_EMAIL_SHARE = "pendingEmailShareExtra";
    public static final String EXTRA_ARTICLE_TITLE = "articleTitleExtra";
    public static final String EXTRA_ARTICLE_AUTHORS = "articleAuthorsExtra";
	public static final String EXTRA_ARTICLE_LINK = "articleLinkExtra";

	/**
	 * Directory name for the loader's image cache, given to ImageCacheParams.
	 */
	private static final String IMAGE_CACHE_DIR = "image_carousel";
	/**
	 * Subdirectory, resolved through IOUtils, where a remote image is downloaded before it is
	 * attached to an email.
	 */
	private static final String EMAIL_IMAGES_DIR = "image_cache";
	private static final String IMAGE_CAROUSEL = "Image Carousel";
	private static final String DIALOG = "Dialog";
	private static final String WARNING_DIALOG = "warning_dialog";

    /**
     * The page gap in dp, converted to pixels in configureImagePager.
     */
    private static final int PAGE_MARGIN = 5;
	/**
	 * Fraction of memory given to the loader's in-memory cache.
	 */
	private static final float CACHE_PERCENTAGE_SIZE = 0.2f;
	public static final int REQUEST_CODE = 9902;

	// Storage Permissions
	private static final int REQUEST_STORAGE = 1;

	/**
	 * Both permissions are requested together, but checkPermissionsAndSaveImage tests only the
	 * read permission before deciding to save.
	 */
	private static String[] PERMISSIONS_STORAGE = {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};

	private ImageLoader mImageLoader;
	private ImageGalleryFragment mImageGalleryFragment;

	private PopupWindow mPopupLegend;

	// Menu Items
	private MenuItem mViewCaptionMenuItem;

	private ImagePagerAdapter mImagePagerAdapter;
	private GestureDetector mTapOnPagerGestureDetector;
	private ViewPager mImagePager;
    private WebView mWebViewLegend;

	// DrawerLayout
	private DrawerLayout mDrawerContainer;
	/**
	 * Filled by restoreOrIntializeState and shared by reference with the pager adapter and the
	 * gallery fragment, so all three see the same entries.
	 */
	private ImageEntity[] mImages;
	/**
	 * Stays null until restoreOrIntializeState runs; when true, the gallery menu item is hidden
	 * and the drawer is locked closed.
	 */
	private Boolean mIsFullTextImage;
	private static Toolbar mToolbar;
    /**
     * Index of the page on screen; save and email use it to pick the image.
     */
    private int mSelectedPosition;
	/**
	 * Set to the app name; it becomes a subfolder of the public Pictures directory where saved
	 * images go.
	 */
	private String mSavedImagesDir;
    /**
     * True only while the email attachment is downloading; it is written to saved state so a
     * recreated activity starts the share again.
     */
    private boolean mPendingEmailShare;
    private String mArticleTitle;
    private String mArticleAuthors;
	private String mArticleLink;

	/**
	 * Starts at -1 and is overwritten on restore; a bundle without the key yields 0 from getInt.
	 * It is the id passed to the share dialog.
	 */
	public int mArticleIdViewed = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_carousel);
		configureToolbar();

		// Initialize Pager
		configureImagePager();

		// Initilize Popup Message
		configurePopupWindow();

        // The loader must exist before the restore below, which passes it to the gallery fragment
        // and starts prefetching with it.
        this.initImageLoaderAndCache();

		mSavedImagesDir = getString(R.string.app_name);

		// If activity's state is being restored from memory
		if (savedInstanceState != null)
		{
			// Saved state takes priority over the launching intent; both bundles use the same
			// keys.
			this.restoreOrIntializeState(savedInstanceState);
		}
		else
		{
			// Pull images from extras
			this.restoreOrIntializeState(getIntent().getExtras());
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
        // Lets the loader's background work run again after onStop told it to exit early.
        this.mImageLoader.setExitTasksEarly(false);
	}

	@Override
	public void onStop()
	{
        // Asks the loader to end its tasks early and write out its cache while the activity is not
        // visible.
        this.mImageLoader.setExitTasksEarly(true);
        this.mImageLoader.flushCache();

        AppPreferences msp = new AppPreferences(getApplicationContext());
        msp.savePreference("flagImageCarousel", false);
        super.onStop();
    }

	@Override
	public void onDestroy()
	{
        // The cache is closed only at destroy, so a stop followed by a restart keeps using it.
        this.mImageLoader.closeCache();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
        outState.putParcelableArray(EXTRA_IMAGE_CAROUSEL_IMAGE_ARRAY, this.mImages); // Save Images
        // Boolean.TRUE.equals writes false when the field is still null, instead of unboxing null.
        outState.putBoolean(EXTRA_IMAGE_CAROUSEL_IS_FULL_TEXT_IMAGE, Boolean.TRUE.equals(mIsFullTextImage));
        outState.putInt(EXTRA_IMAGE_CAROUSEL_ARTICLE_ID, mArticleIdViewed);
        outState.putBoolean(EXTRA_PENDING_EMAIL_SHARE, mPendingEmailShare);

		// Article strings and the gallery position are saved only when the gallery fragment
		// exists; otherwise a restore falls back to empty strings and index 0.
		if (mImageGalleryFragment != null)
		{
			outState.putString(EXTRA_ARTICLE_AUTHORS, mArticleAuthors);
			outState.putString(EXTRA_ARTICLE_TITLE, mArticleTitle);
			outState.putString(EXTRA_ARTICLE_LINK, mArticleLink);
			// The position is taken from the gallery adapter, which onPageSelected keeps equal to
			// the pager page.
			outState.putInt(EXTRA_IMAGE_CAROUSEL_START_INDEX, mImageGalleryFragment.mImageGalleryAdapter.getSelectedItem()); // Save position of Gallery
		}

		super.onSaveInstanceState(outState);
	}

	/**
	 * The bundle must hold the image array, since its length is read directly. Both onCreate paths
	 * call this method after the pager and loader are built.
	 */
	private void restoreOrIntializeState(Bundle bundle)
	{
		// Set isFullTextImage info
		mIsFullTextImage = bundle.getBoolean(EXTRA_IMAGE_CAROUSEL_IS_FULL_TEXT_IMAGE);
		// Rebuilds the menu so that onCreateOptionsMenu hides the gallery action and locks the
		// drawer.
		if (mIsFullTextImage) {
			invalidateOptionsMenu();
		}

		// start with images, if there are any to display
		Parcelable[] parcels = bundle.getParcelableArray(EXTRA_IMAGE_CAROUSEL_IMAGE_ARRAY);
		mImages = new ImageEntity[parcels.length];
        mArticleIdViewed = bundle.getInt(EXTRA_IMAGE_CAROUSEL_ARTICLE_ID);

        // The adapter gets the array before its slots are filled; this works because it is the
        // same object, and notifyDataSetChanged below runs once it is full.
        mImagePagerAdapter.images = mImages;

		for (int i = 0; i < parcels.length; i++)
        {
            mImages[i] = (ImageEntity) parcels[i];
        }

        // Setup drawer and send it something if we got it.
        this.configureImageGalleryDrawer();

		// Missing index means the first image. This one value positions the pager, the gallery,
		// the caption, the title and the prefetch order.
		int position = bundle.getInt(EXTRA_IMAGE_CAROUSEL_START_INDEX, 0);
		mSelectedPosition = position;

		// Set image viewer item
		mImagePager.setCurrentItem(position);

		// Set image gallery item
		this.mImageGalleryFragment.mImageGalleryAdapter.setSelectedItem(position);

        mImagePager.getAdapter().notifyDataSetChanged();

		// Set legend
		this.updateLegend(position);
        this.updateTitle(position);

        this.startPrefetchTask(position);

		// Missing strings become "", so the email body built by shareByEmail never contains the
		// text null. They are read before the pending-share check because shareByEmail uses them.
		mArticleAuthors = bundle.getString(EXTRA_ARTICLE_AUTHORS) != null ? bundle.getString(EXTRA_ARTICLE_AUTHORS) : "";
		mArticleTitle = bundle.getString(EXTRA_ARTICLE_TITLE) != null ? bundle.getString(EXTRA_ARTICLE_TITLE): "";
		mArticleLink = bundle.getString(EXTRA_ARTICLE_LINK) != null ? bundle.getString(EXTRA_ARTICLE_LINK) : "";

		// A download interrupted by recreation is restarted: the flag is cleared first, and
		// shareByEmail sets it again if it must download.
		if (bundle.getBoolean(EXTRA_PENDING_EMAIL_SHARE, false)) {
			mPendingEmailShare = false;
			this.shareByEmail();

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu
		getMenuInflater().inflate(R.menu.menu_carousel, menu);
		// Kept so that updateLegend can show or hide the caption action when the page changes.
		mViewCaptionMenuItem = menu.findItem(R.id.action_legend);

		// Unboxes mIsFullTextImage, which restoreOrIntializeState has set by the time the menu is
		// built.
		if (mIsFullTextImage)
		{
			MenuItem item = menu.findItem(R.id.action_image_gallery);
			item.setVisible(false);
			mDrawerContainer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
		else
        {
            mDrawerContainer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }

		// Setup the caption
		updateLegend(mSelectedPosition);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		boolean result = true;

		// The gallery action returns true without calling super; every other id runs its handler
		// and then returns whatever super reports.
		if (id == R.id.action_image_gallery)
		{
            mImageGalleryFragment.openGallery();
		}
		else
		{
			if (id == R.id.action_share)
			{
	            showShareDialog(mArticleIdViewed);
			}
			else if (id == R.id.action_legend)
			{
				showLegend();
			}
			else if (id == R.id.action_download)
			{
				checkPermissionsAndSaveImage(true);
			}
			else {
				// Any other id, such as the home button, is treated as a back press.
				onBackPressed();
			}

			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	private void configureImageGalleryDrawer()
	{
		// The gallery fragment comes from the layout and is stored here, so mImageGalleryFragment
		// stays null until the restore step calls this method.
		mImageGalleryFragment = (ImageGalleryFragment) getSupportFragmentManager().findFragmentById(R.id.image_carousel_gallery_drawer);
		mDrawerContainer = (DrawerLayout) findViewById(R.id.image_carousel_drawer_layout);

		mImageGalleryFragment.setUp(R.id.image_carousel_gallery_drawer, mDrawerContainer);
		mImageGalleryFragment.setImages(mImages);
		mImageGalleryFragment.setImageLoader(mImageLoader);
    }

	private void configureToolbar()
	{
		mToolbar = (Toolbar) findViewById(R.id.image_carousel_toolbar);
		setSupportActionBar(mToolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(false);

		// The style_by_theme resource chooses which color key, "accent_1" or "primary", and which
		// fallback color resource are passed to Utils.getColorForJournal.
		if (getResources().getBoolean(R.bool.style_by_theme)) {
			mToolbar.setBackgroundColor(Utils.getColorForJournal(this, "accent_1", R.color.background));
		}
		else {
			mToolbar.setBackgroundColor(Utils.getColorForJournal(this, "primary", R.color.primary));
		}
	}

	private void configureImagePager()
	{
		// mImages is still null at this point; restoreOrIntializeState later sets the adapter's
		// images field to the filled array.
		mImagePagerAdapter = new ImagePagerAdapter(getSupportFragmentManager(), this.mImages);
		mImagePager = (ViewPager) findViewById(R.id.image_gallery_pager);
		mImagePager.setAdapter(mImagePagerAdapter);
		// Clears earlier listeners so that only the one below reacts to page changes.
		mImagePager.clearOnPageChangeListeners();
		mImagePager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				// Every page change, whether from a swipe or from setCurrentItem, updates the
				// caption, the title and the gallery highlight from the same index.
				mSelectedPosition = position;
				updateLegend(mSelectedPosition);
                updateTitle(mSelectedPosition);
				updateImageGalleryPosition(mSelectedPosition);
			}
		});

		// Set up margin density
		float scale = getResources().getDisplayMetrics().density;
        // Converts dp to pixels and adds 2. At density 2.0 this gives 5 × 2 + 2 = 12 px; at
        // density 1.5 it gives 9.5, truncated to 9.
        int pageMargin = (int) (PAGE_MARGIN * scale + 2);

		// Set page margin
		mImagePager.setPageMargin(pageMargin);
		// Exposed through getSingleTapGestureDetector; its listener only defers to the default
		// single-tap handling.
		this.mTapOnPagerGestureDetector = new GestureDetector(ImageCarouselActivity.this, new ViewPagerGestureListener());
	}

    public void configurePopupWindow()
	{
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.popup_legend, null, false);
        this.mWebViewLegend = (WebView) v.findViewById(R.id.popup_caption);

		int width = (int) getResources().getDimension(R.dimen.pop_up_legend_width);
		int height = (int) getResources().getDimension(R.dimen.pop_up_legend_height);

		// The window is focusable and touchable outside. A non-null background drawable, here a
		// 1×1 bitmap, is what lets outside touches dismiss a PopupWindow on older Android
		// versions.
		mPopupLegend = new PopupWindow(v, width, height, true);
		mPopupLegend.setFocusable(true);
		mPopupLegend.setOutsideTouchable(true);
		mPopupLegend.setBackgroundDrawable(new BitmapDrawable(getApplicationContext().getResources(), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
    }

    private void initImageLoaderAndCache()
	{
		// Memory cache size is a fraction of available memory, and the cache is attached through
		// the fragment manager.
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
        cacheParams.setMemCacheSizePercent(CACHE_PERCENTAGE_SIZE);
        mImageLoader = new ImageLoader(this, true);
        mImageLoader.addImageCache(getSupportFragmentManager(), cacheParams);
    }

    private void updateTitle(int selectedPosition)
	{
        String title = "";
        if (this.mImages != null) {
            // With no images loaded, the title is set to an empty string.
            title = this.mImages[selectedPosition].getTitle();
        }
        setTitle(title);
    }

	private void updateImageGalleryPosition(int position)
	{
		this.mImageGalleryFragment.mImageGalleryAdapter.setSelectedItem(position);
	}

    private void startPrefetchTask(int initialPosition)
	{
        // Sanitize initial position value
        final int anchor = (initialPosition >= 0 && initialPosition < this.mImages.length) ? initialPosition : 0;

        // Create a new TreeMap with a custom comparator that will sort by the distance from anchor
        // which is the position currently focused
        Map<Integer, String> positionsAndUrls = new TreeMap<>(new Comparator<Integer>() {

            // Orders indexes by distance from the anchor, breaking ties by the lower index. With
            // anchor 2 and five images, the order is 2, 1, 3, 0, 4. Different indexes never
            // compare equal, so no entry is lost from the map.
            @Override
            public int compare(Integer lhs, Integer rhs) {
                int distanceFromLeftToInitialPosition = Math.abs(anchor - lhs);
                int distanceFromRightToInitialPosition = Math.abs(anchor - rhs);

                int result = distanceFromLeftToInitialPosition - distanceFromRightToInitialPosition;
                if (result == 0) {
                    result = lhs.compareTo(rhs);
                }

                return result;
            }
        });

		String url;
        for (int index = 0; index < this.mImages.length; ++index)
		{
			// Only thumbnail URLs are prefetched; full-size images are fetched separately when
			// saving or emailing.
			url =  this.mImages[index].getThumbnailURL();
			positionsAndUrls.put(index, url);
		}

        mImageLoader.startPrefetchTask(positionsAndUrls, new ImageLoader.SimpleImageLoaderListener() {

            @Override
            public void onImagePrefetched(int position)
            {
                // The gallery is refreshed after each prefetched image, so thumbnails appear in
                // order of nearness to the current page.
                mImageGalleryFragment.refreshData();
                MCALogger.logWithTag("Refreshed", "Image Gallery refreshed");
            }
        });
    }

    public void showShareDialog(int articleId)
	{
        Context context = getApplicationContext();
        ArticleController articleController = new ArticleController(context);

        // Get article data
        articleController.getArticleById(String.valueOf(articleId));

        // Check if device is connected to the internet.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Connectivity decides which dialog appears: the share dialog when online, the no-internet
        // dialog otherwise.
        boolean isConnected = Utils.isOnline(cm);

        if (isConnected) // Connected. Show sharing dialog.
        {
            FragmentManager fm = getSupportFragmentManager();
            ShareDialogFragment.newInstance(articleId, "share",
                    !Utils.isTablet(context), true, false, null , null, IMAGE_CAROUSEL, true).show(fm, DIALOG);
        }
        else // Device no connected. Show 'No Internet Access' dialog
        {
            CustomDialogFragment.noInternetAccess(context).show(getFragmentManager(), DIALOG);
        }
    }

	public void showLegend()
    {
        Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		// The popup is anchored to the drawer layout at Gravity.TOP; its offsets come from
		// dimension resources chosen by orientation.
		View parent = findViewById(R.id.image_carousel_drawer_layout);

		int margin_left;
		int margin_top;

		if (Utils.isPortrait(this))
		{
			margin_left = (int) getResources().getDimension(R.dimen.pop_up_legend_margin_left_portrait);
			margin_top = (int) getResources().getDimension(R.dimen.pop_up_legend_margin_top_portrait);
		}
		else
		{
			margin_left = (int) getResources().getDimension(R.dimen.pop_up_legend_margin_left_landscape);
			margin_top = (int) getResources().getDimension(R.dimen.pop_up_legend_margin_top_landscape);
		}

		mPopupLegend.showAtLocation(parent, Gravity.TOP, size.y - margin_left, margin_top);
    }

	private void updateLegend(int selectedPosition)
	{
		// The caption belongs to the image at the given index. A null or empty caption hides the
		// caption menu item and leaves the WebView as it was.
		String strCaption = null;
		if (mImages != null){
			strCaption = mImages[selectedPosition].getCaption();
		}

        if (strCaption != null && strCaption.length() > 0)
        {
			if (mViewCaptionMenuItem != null)
			{
				mViewCaptionMenuItem.setVisible(true);
			}

            // A fresh client is set each time, sending http and https links in the caption to
            // openURL.
            this.mWebViewLegend.setWebViewClient(this.getWebViewClient());

			// Above Gingerbread MR1, the caption WebView is drawn with a software layer.
			if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
			{
				mWebViewLegend.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
			}
			String captionHTML = WebViewImageHelper.getFinalCaption(this, strCaption);

			mWebViewLegend.loadDataWithBaseURL("file:///", captionHTML, "text/html", "utf-8", "");
		}
		else if (mViewCaptionMenuItem != null)
		{
			mViewCaptionMenuItem.setVisible(false);
		}
	}

	/**
	 * On Android M and later, if read permission is missing, the save is replaced by a permission
	 * request, and onRequestPermissionsResult performs the save once permission is granted. Older
	 * versions save at once.
	 */
	private void checkPermissionsAndSaveImage(boolean showWarningMessage)
	{
		boolean saveImage = true;

		// Check if we have permissions on storage
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			int storagePermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

			if (storagePermission != PackageManager.PERMISSION_GRANTED) {
				saveImage = false;
				requestStoragePermission();
			}
		}

		if (saveImage) {
			this.saveImageOnDevice(showWarningMessage);
		}
	}
	
	private void saveImageOnDevice(boolean showWarningMessage)
	{
		// Saves the full-size image of the current page into Pictures/<app name>.
		ImageEntity selectedImage = this.mImages[mSelectedPosition];

		// Get the full image url
		String imageUrl = selectedImage.getFullURL();

		// Directory that will hold the downloaded image
		File dataDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), mSavedImagesDir);
		String imageFilePath = dataDir.getAbsolutePath();

		// Download the image and save it on device
        mImageLoader.saveImageToDisk(imageUrl, imageFilePath, false, new ImageLoader.ImageDownloadedToDiskListener()
		{
			@Override
			public void onImageDownloaded(String downloadImageFilePath)
			{
				// A null path means the download failed, so no scan and no message follow.
				if (downloadImageFilePath != null)
				{
					// Scan newly downloaded file
					scanFile(downloadImageFilePath);

					// Show message
					Toast.makeText(ImageCarouselActivity.this, getString(R.string.image_saved_message), Toast.LENGTH_SHORT).show();
				}
			}
		});

		if (showWarningMessage)
		{
			// Show warning message
			CustomDialogFragment warningDialogFragment =
					CustomDialogFragment.newInstance(null, getString(R.string.copyright_warning), 550, false, false);

			if(warningDialogFragment != null){
				warningDialogFragment.show(getFragmentManager(), WARNING_DIALOG);
			}
		}
	}

	private boolean handleShouldOverrideUrl(WebView view, String url)
	{
		boolean result = false;
		// Only http and https URLs are handled here and return true; any other URL returns false
		// and the WebView loads it itself.
		if (url != null && !url.isEmpty() && (url.startsWith("http://") || url.startsWith("https://")))
		{
			this.openURL(url);
			result = true;
		}

		return result;
	}

    private WebViewClient getWebViewClient()
	{
		return new WebViewClient()
		{

            // Both overloads are overridden, covering the String callback and the
            // WebResourceRequest callback added in Lollipop, and both share
            // handleShouldOverrideUrl.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
                return handleShouldOverrideUrl(view, url);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
			{
                Uri uri = request.getUrl();
                return handleShouldOverrideUrl(view, uri.toString());
            }
		};
	}

	private void openURL(String url)
	{
		// Links open in SupplementalMaterialViewActivity, started for a result with that
		// activity's request code.
		Intent i = new Intent(this, SupplementalMaterialViewActivity.class);
		i.putExtra("supplementalURL", url);
		startActivityForResult(i, SupplementalMaterialViewActivity.REQUEST_CODE);
	}

    private void shareByEmail()
	{
        // Gets the email address preference if exists.
        AppPreferences smp = new AppPreferences(this);
        final String email = smp.getSharingEmail();
		final String title = getString(R.string.email_sharing_title);
		final String subject = mArticleTitle;
        // Eight arguments fill the format in order: the prefix message, the title, the authors,
        // the article link twice (href and text), the signature, and the signature link twice.
        final String body = String.format("<p><font size=22>%s <b>%s</b></font><br/>%s<br/><a href='%s'>%s</a></p>" +
							"<br/><br/><br/>" +
                            "<p>%s<br/><a href='%s'>%s</a></p>",
                getString(R.string.share_image_prefix_message), mArticleTitle, mArticleAuthors, mArticleLink, mArticleLink, getString(R.string.email_sharing_signature), getString(R.string.email_sharing_signature_link), getString(R.string.email_sharing_signature_link));

		Uri imageUri = null;

        // Get Image URL
        String imageUrl = this.mImages[mSelectedPosition].getFullURL();

        // If the image has a location...
        if (imageUrl != null)
		{
			// A remote image is downloaded first, and the chooser opens from the callback.
			// imageUri stays null in this branch, so the final check below does nothing.
			if (imageUrl.startsWith("http")) // Coming from the internet
			{
				// Get the image cache directory and send it to download the image if needed
				final String imageFilePath = IOUtils.getExternalStorageDirectory(this, EMAIL_IMAGES_DIR).getAbsolutePath();

				// Flag the image pending to download
				mPendingEmailShare = true;

				// Download the image
				mImageLoader.saveImageToDisk(imageUrl, imageFilePath, true, new ImageLoader.ImageDownloadedToDiskListener()
                {
					@Override
					public void onImageDownloaded(String downloadImageFilePath)
					{
						// Unflag the image pending to download
						mPendingEmailShare = false;

						if (downloadImageFilePath != null)
						{
							final File imageFile = new File(downloadImageFilePath);
							// This local imageUri hides the outer one, which is why the outer
							// variable stays null for remote images.
							final Uri imageUri = Uri.fromFile(imageFile);

							if (imageUri != null) {
								// Open Intent
								openEmailIntentChooser(title, email, subject, body, imageUri);
							}
						}
					}
				});
			}
			else // Coming from a local file
			{
				// Any URL not starting with "http" is treated as a local file path and attached
				// directly.
				final File imageFile = new File(imageUrl);
				imageUri = Uri.fromFile(imageFile);
			}
		}

		// Reached with a URI only for local images; a null image URL sends nothing.
		if (imageUri != null) {
			// Open Intent
			openEmailIntentChooser(title, email, subject, body, imageUri);
		}
	}

	private void openEmailIntentChooser(String title, String email, String subject, String body, Uri imageUri)
	{
		// A recipient is filled in only when a sharing email preference is stored; otherwise the
		// recipient array is null.
		String[] toEmails = null;
		if (email != null && email.length() > 0) {
			toEmails = new String[]{email};
		}

		Intent emailIntent = SharingHelper.shareEmailChooser(title, toEmails, subject, body, imageUri, false, null);
		this.startActivity(emailIntent);
	}

	public void scanFile(String downloadImageFilePath)
	{
		// No MIME types and no completion callback are given to the scanner.
		MediaScannerConnection.scanFile(this, new String[] { downloadImageFilePath }, null, null);
	}

	@Override
	public void onImageGalleryItemSelected(int position)
	{
		// Set the current item on the ViewPager
		mImagePager.setCurrentItem(position);
	}

	private class ViewPagerGestureListener extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e)
		{
			return super.onSingleTapConfirmed(e);
		}
	}

    public GestureDetector getSingleTapGestureDetector()
	{
        return this.mTapOnPagerGestureDetector;
    }

	@Override
	public void onShareImageViaEmailSelected()
	{
		// Called when the share dialog chooses email; it follows the same path as a pending share
		// restored from state.
		shareByEmail();
	}

	/**
	 * Asks for storage permission
	 */
	private void requestStoragePermission()
	{
		// Permission has not been granted and must be requested.
		if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
		{
			// Provide an additional rationale to the user if the permission was not granted
			// and the user would benefit from additional context for the use of the permission.
			// Display a SnackBar with a button to request the missing permission.
			Snackbar.make(findViewById(R.id.image_carousel_drawer_layout), R.string.permission_storage_rationale, Snackbar.LENGTH_INDEFINITE).setAction("OK", new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Request the permission
					ActivityCompat.requestPermissions(ImageCarouselActivity.this, PERMISSIONS_STORAGE, REQUEST_STORAGE);
				}
			}).show();
		}
		else
		{
			// Request the permission. The result will be received in onRequestPermissionResult().
			ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_STORAGE);
		}
	}

	/**
	 * Callback received when a permissions request has been completed.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		if (requestCode == REQUEST_STORAGE) {
			// Received permission result for storage permission.

			// Check if the required permissions have been granted
			if (PermissionUtil.verifyPermissions(grantResults)) {
				// Storage permission has been granted, the image can be saved
				Snackbar.make(findViewById(R.id.image_carousel_drawer_layout), R.string.permision_available_storage, Snackbar.LENGTH_SHORT).show();

				this.saveImageOnDevice(true);
				this.mImageLoader.setExitTasksEarly(false);
			} else {
				Snackbar.make(findViewById(R.id.image_carousel_drawer_layout), R.string.permissions_not_granted, Snackbar.LENGTH_SHORT).show();

			}

		} else {
			// Results for other request codes go to the superclass.
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

}
