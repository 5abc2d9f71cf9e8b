/*
 * Shows a comic one page per ViewPager item, taking pages from one of three sources that onCreate
 * picks from the launching intent: a store preview opened in the background, a streamed list of
 * page addresses, or a downloaded bundle opened from local storage. For downloaded comics that
 * have community uviews, setUViewMode can replace the standard ComicPagerAdapter with
 * ComicPagerAdapterUView. That adapter zooms the page onto one frame at a time and covers the rest
 * with coloured mask bars. It turns horizontal swipes into frame steps until the last frame hands
 * off to the next page. The navigation overlay, seek bar and help overlay follow the pager
 * position, and the uview popup writes the chosen mode to preferences so that state saving can
 * read it back. When the screen is destroyed the current page is written back as the bookmark, and
 * a delete button removes the comic either locally or, for on-demand comics, through the server
 * first.
 */
package com.talviro.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.talviro.archie.android.R;
import com.talviro.client.IverseApplication;
import com.talviro.client.Storage;
import com.talviro.client.comic.AsyncMyComicSourceOpenTask;
import com.talviro.client.comic.ComicBookmark;
import com.talviro.client.comic.ComicBundlePreviewAdapter;
import com.talviro.client.comic.ComicBundleSourceAdapter;
import com.talviro.client.comic.ComicMode;
import com.talviro.client.comic.IComicSourceAdapter;
import com.talviro.client.comic.IComicSourceListener;
import com.talviro.client.comic.IMyComicSourceAdapter;
import com.talviro.client.comic.viewer.ComicBundleOnDemandAdapter;
import com.talviro.client.comic.viewer.ComicNav;
import com.talviro.client.comic.viewer.example.ComicInformationActivity;
import com.talviro.client.comic.viewer.example.ComicPreferencesActivity;
import com.talviro.client.comic.viewer.prefs.ComicPreferences;
import com.talviro.client.my.MyComicsModel;
import com.talviro.client.my.db.MyComic;
import com.talviro.client.my.db.UViewDetails;
import com.talviro.client.my.db.UViewList;
import com.talviro.client.store.ComicStore;
import com.talviro.client.store.ComicStoreException;
import com.talviro.client.store.OnDemandOfflineQueue;
import com.talviro.client.store.ServerConfig;
import com.talviro.client.store.model.Comic;
import com.talviro.client.util.AndroidInfo;
import com.talviro.client.util.ConnectionHelper;
import com.talviro.client.util.UIUtil;
import com.talviro.json.JSONException;
import com.talviro.json.JSONObject;
import com.talviro.logging.Logger;
import com.talviro.logging.LoggerFactory;
import com.talviro.ui.pager.ExtendedViewPager;
import com.talviro.util.Util;
import com.talviro.util.crashreporter.PostMortemReportExceptionHandler;
import com.talviro.util.ui.ABaseTransformer;
import com.talviro.util.ui.FixedSpeedScroller;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.Future;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Serves both as the listener of the preview open task, called back when a preview finishes
 * opening, and as the comic source listener, called when a bundle source reports new content or a
 * loaded bitmap.
 */
public class ComicReaderPhotoViewActivity extends FragmentActivity implements AsyncMyComicSourceOpenTask.OnAsyncMyComicSourceOpenTaskListener, IComicSourceListener
{
    /**
     * Gson target for the server's reply to an on-demand request; the field names must match the
     * JSON keys because Gson maps by name, and any field the reply lacks stays null or zero.
     */
    class OnDemandResponse implements Serializable
    {
        class ErrorData
        {
        	public int errorCode;
        	public String errorMessage;
        }

        class MetaData
        {
        	public String description;
        	public int horizontal_fades;
        	public int manga_orientation;
        	public String name;
        	public String product_id;
        	public String product_type;
        	public String publisher_id;
        	public String publisher_name;
        	public String series_product_id;
        	public String synopsis;
        }

        public ErrorData error;
        public MetaData metadata;
        public String status;
        public ArrayList<String> pages;

        /**
         * True only when metadata arrived and horizontal_fades is non-zero; a missing metadata
         * block counts as false.
         */
        public boolean isHorizontalOnly()
        {
            return (metadata != null) && (metadata.horizontal_fades != 0);
        }

        public boolean isRemotePages()
        {
            // Fixed to true whatever the reply contains.
            return true;
        }

        /**
         * A reply counts as failed when it carries an error object, or when status is exactly the
         * case-sensitive string error; a null status with no error object counts as success.
         */
        public boolean isError()
        {
            return (error != null) || ((status != null) && (status.equals("error")));
        }
    }
	/**
	 * Static, so every instance of this screen shares it; onCreate sets it to false before the
	 * bundle metadata can turn it on, so a previous comic's value does not carry over into preview
	 * or streaming sessions.
	 */
	public static boolean isWideFormat = false; 
	
    public static final String EXTRA_COMIC_BUNDLE_NAME = "com.iverse.COMIC_BUNDLE_NAME";
    /**
     * Only the presence of this extra matters here, not its value: having it switches onCreate
     * into streaming mode.
     */
    public static final String EXTRA_ONDEMAND_PAGES = "EXTRA_ONDEMAND_PAGES";
    public static final String EXTRA_PREVIEW = "PREVIEW";

    private static final Logger LOG = LoggerFactory.getLogger(ComicReaderPhotoViewActivity.class);

    /**
     * Position inside the comic; read at start-up to choose the first page, and rewritten with the
     * pager's current item in saveComicBookmark.
     */
    private ComicBookmark mBookmark;
    private Comic mComic;
    private View mLoadingOverlay;
    private RelativeLayout mNavOverlay;
	private RelativeLayout mUviewOverlay;
    private SeekBar mSeekBar;
    private TextView mCurrentPageTextView;
    private ExtendedViewPager mViewPager;
    private ComicPagerAdapter mAdapter;
    private ComicPagerAdapterUView mAdapterUView;
    /**
     * Supplies the page count, bitmaps and URIs to both pager adapters; onCreate sets it once to
     * the preview, on-demand or local bundle adapter.
     */
    private IMyComicSourceAdapter mComicSource;
    private AsyncMyComicSourceOpenTask previewDownloadTask;
    RelativeLayout viewInfoBackContainer = null;
    View viewInfoBack = null;
    /**
     * Portrait and landscape help callouts, which showInfo picks between by orientation; they are
     * built only when configureInstructionsOverlay gets a font.
     */
    Vector<View> listInfoViewsPortrait = null;
    Vector<View> listInfoViewsLandscape = null;
    /**
     * Whether the help overlay is showing; the info button flips it.
     */
    boolean bShowInfo = false;
    private MyComic mMyComic;

    private final static int INFORMATION = 1;
    private final static int NAVIGATION = 2;
    private final static int PREFERENCES = 3;

    protected PostMortemReportExceptionHandler mDamageReport = new PostMortemReportExceptionHandler(this);

	/**
	 * Two-group menu model for the uview popup, built from mUviewlist by prepareMultipleUviewData.
	 */
	private ArrayList<Parent> mUviewParentList;
	private PopupWindow mUviewPopup;
	private ComicReaderPhotoViewActivity mActivity;

	/**
	 * Every frame of the selected uview across all pages; performReload filters it down to the
	 * frames of the current page.
	 */
	ArrayList<UViewDetails> uViewPageList = null;
	/**
	 * The page the uview adapter treats as current; only the uview pager listener updates it, and
	 * both performReload and notifyDataSetChanged read it.
	 */
	int currentPageposition = 0;
	int pageIndex = 0;
	int frameIndex = 0;
	/**
	 * Frames of the page being shown, in stored order; currentFrame is an index into this list.
	 */
	ArrayList<UViewDetails> frameList;
	/**
	 * Scale reached by the last zoomCurrentFrame call; mPrevLeft and mPrevTop hold its end
	 * translation, which the next animation starts from.
	 */
	private float mZoomScale;
	private float mPrevLeft = 0f;
	private float mPrevTop = 0f;
	private TranslateAnimation leftTrans;
	private TranslateAnimation topTrans;
	private TranslateAnimation rightTrans;
	private TranslateAnimation bottomTrans;

	private ViewGroup.LayoutParams param;
	private ViewGroup.LayoutParams paramLeft;
	private ViewGroup.LayoutParams paramTop;
	private ViewGroup.LayoutParams paramRight;
	private ViewGroup.LayoutParams paramBottom;

	private ArrayList<UViewList> mUviewlist = null;
	/**
	 * The kind of display the reader is in; setUViewMode uses the uview adapter only when this is
	 * MODE_COMMUNITY_VIEW.
	 */
	private UviewModeTypes selectedModeType = UviewModeTypes.MODE_STANDARD;
	private String uviewName = null;

	/**
	 * Set when a saved frame index has been restored, so the next reload zooms to currentFrame
	 * instead of the first or last frame; any touch on a frame-mode page clears it, and so does
	 * the standard adapter's getCount.
	 */
	boolean isHasFrame = false;
	/**
	 * Tick image of the last popup row picked; it is reset to unchecked when another row is
	 * picked, so only one row shows a tick.
	 */
	private ImageView previousView = null;

	/**
	 * Both hold the application object, one taken from the static accessor and one from
	 * getApplication.
	 */
	IverseApplication mApp, mIverseApp;

	Future<?> serverConfigFuture;

	/**
	 * Cross-fade used for wide-format comics: alpha drops with distance from the centre. Example:
	 * position 0.5 gives scale 1.5, so alpha is 1 - 0.5 = 0.5; position 1 gives alpha 0, and any
	 * page more than one position away is fully transparent.
	 */
	public class FadingPageTransformer extends ABaseTransformer
	{
		@Override
		protected void onTransform(View view, float position)
		{
			float scale = 1 + Math.abs(position);
			view.setPivotX(view.getWidth() * .5f);
			view.setPivotY(view.getHeight() * .5f);
			view.setAlpha((position < -1f || position > 1f) ? 0f : 1f-(scale-1));
			// At exactly -1, the outgoing page's horizontal translation is set to minus its own
			// width.
			if (position == -1)
			{
				view.setTranslationX(view.getWidth() * -1);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_comic_reader_photo_view);
		mActivity = this;

		Intent intent = getIntent();

		mApp = IverseApplication.getApplication();

		String comicBundleName = intent.getStringExtra(EXTRA_COMIC_BUNDLE_NAME);
		previewMode = intent.getBooleanExtra(EXTRA_PREVIEW, false);
		streamingMode = intent.hasExtra(EXTRA_ONDEMAND_PAGES);
		String comicName;
		mIverseApp = (IverseApplication) getApplication();

		mLoadingOverlay = findViewById(R.id.overlay_loading);
		mViewPager = ((ExtendedViewPager) findViewById(R.id.view_pager));
		mUviewPopup = new PopupWindow(this);

		mUviewPopup.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mUviewPopup.setFocusable(true);

		/*
		 * Load comic bundle
		 */
		int pageIdx = 0; // Page index to start the user off on
		// Cleared before the branches, so only a local bundle whose metadata reports wide format
		// can turn it on.
		isWideFormat = false;
		// Preview: the comic comes from the store database and opens later in a background task,
		// and the bookmark starts on preview page 0.
		if (previewMode)
		{
			mComic = mIverseApp.getComicStore().getDatabaseApi().getComicByBundleName(comicBundleName);
			if (mComic == null)
			{
				Toast.makeText(this, getResources().getString(R.string.could_not_find_comic) + comicBundleName, Toast.LENGTH_LONG).show();
				finish();
				return;
			}
			mComicSource = new ComicBundlePreviewAdapter(mComic);
			mBookmark = ComicBookmark.fromModeAndIndex(ComicMode.PREVIEW, 0);
			comicName = mComic.getName();
		}
		else if (streamingMode)
		{
			// Streaming: the page list arrives in the intent, and the store record supplies only
			// the title and sharing. No bookmark is made, so the pager starts on page 0.
			ArrayList<String> pages = intent.getStringArrayListExtra(EXTRA_ONDEMAND_PAGES);
			mComicSource = new ComicBundleOnDemandAdapter(pages);
			mComic = mIverseApp.getComicStore().getDatabaseApi().getComicByBundleName(comicBundleName);
			if (mComic == null)
			{
				Toast.makeText(this, getResources().getString(R.string.could_not_find_comic) + comicBundleName, Toast.LENGTH_LONG).show();
				finish();
				return;
			}
			comicName = mComic.getName();
		}
		else
		{
			// Local bundle: the comic must exist in the user's library. The store record may be
			// null, and that only disables the share buttons.
			mComic = mIverseApp.getComicStore().getDatabaseApi().getComicByBundleName(comicBundleName);
			MyComicsModel myComicsModel = new MyComicsModel(this);
			mMyComic = myComicsModel.getComicByBundleName(comicBundleName);
			if (mMyComic == null)
			{
				Toast.makeText(this, getResources().getString(R.string.could_not_find_comic_name) + comicBundleName, Toast.LENGTH_LONG).show();
				finish();
				return;
			}

			// Grab file for comic bundle
			comicName = mMyComic.getName();
			File comicFile;

			try
			{
				// Resolving the asset can throw IOException when storage is unavailable; the
				// screen then closes with a toast.
				Storage storage = new Storage();
				comicFile = storage.getFile(mMyComic.getAssetFilename());
			}
			catch (IOException e)
			{
				Toast.makeText(this, getResources().getString(R.string.unable_to_open_sdcard), Toast.LENGTH_LONG).show();
				finish();
				return;
			}

			Uri uri = Uri.fromFile(comicFile);
			if (!"file".equals(uri.getScheme()))
			{
				Toast.makeText(this, getResources().getString(R.string.error_cant_read_comic), Toast.LENGTH_LONG).show();
				finish();
				return;
			}

			ComicBundleSourceAdapter myComicSource = new ComicBundleSourceAdapter(comicFile);
			myComicSource.setOwnership(mIverseApp.getOwnership());

			// Prepare bookmark
			if (mMyComic.getBookMark() != null)
			{
				// The saved bookmark string carries both the mode and the page index; without one,
				// the reader starts in page mode at index 0.
				mBookmark = ComicBookmark.fromURIString(mMyComic.getBookMark());
			}
			else
			{
				mBookmark = ComicBookmark.fromModeAndIndex(ComicMode.PAGE, 0);
			}
			  // Uviews are loaded only for local bundles. The first uview's frames become the
			  // default uViewPageList, which setUViewMode keeps when no matching name is given.
			  mUviewlist = myComicsModel.checkForUviews(comicBundleName);
			    mUviewParentList = prepareMultipleUviewData(mUviewlist);
			    if(mUviewlist != null && mUviewlist.size()>0){
				uViewPageList = myComicsModel.getUViewFrameDetails(mUviewlist.get(0).getUviewId());
				}

			ComicMode mode;
			// A wide-format comic always reads panel by panel, overriding the bookmark's mode; the
			// same flag also selects the fading transformer and the fixed-speed scroller below.
			isWideFormat = myComicSource.getMetadata().isWideFormat();
			if(myComicSource.getMetadata().isWideFormat()){
				 mode = ComicMode.PANEL;
			}else{
				mode = mBookmark.getMode();
			}
			myComicSource.setComicMode(mode);
			// Registers this activity so the source's callbacks reach onComicSourceUpdated and
			// onBitmapLoaded.
			myComicSource.setComicSourceListener(this);
			mComicSource = myComicSource;

			// pageIdx feeds the seek bar; in preview and streaming it stays 0.
			pageIdx = mBookmark.getIndex();
		}

		
		// Must run before updateSeekBar and setSliderMax, which use the text view and seek bar
		// looked up here.
		setupNavigationLayer(comicName);
		setupUviewLayer();

		{
			// Only the local bundle is opened synchronously here. A failure is logged and the
			// error dialog is shown, and its OK button closes the screen.
			if (!previewMode && !streamingMode)
			{
				try
				{
					mComicSource.open();
				}
				catch (Exception e)
				{
					LOG.error("error opening mComic bundle for reading: %s", e.getLocalizedMessage());
					if (!isFinishing())
					{
						showFailDialog();
					}
				}
			}

			// Reflection replaces the pager's private mScroller field with a FixedSpeedScroller.
			// If the field cannot be found or set, the exceptions are swallowed and the stock
			// scroller stays; the fading transformer is installed in either case.
			if (isWideFormat && !previewMode)
			{
				try
				{
					Field mScroller;
					mScroller = ViewPager.class.getDeclaredField("mScroller");
					mScroller.setAccessible(true);
					FixedSpeedScroller scroller = new FixedSpeedScroller(mViewPager.getContext());
					mScroller.set(mViewPager, scroller);
				}
				catch (NoSuchFieldException e)
				{
				}
				catch (IllegalArgumentException e)
				{
				}
				catch (IllegalAccessException e)
				{
				}
				mViewPager.setPageTransformer(true, new FadingPageTransformer());

			}

			// The bookmark is null in streaming mode, so that path starts on the pager's default
			// item.
			if (mBookmark != null)
				mViewPager.setCurrentItem(mBookmark.getIndex());
			updateSeekBar(pageIdx);
			// Preview pages are not ready yet. The standard adapter is attached at once, and the
			// loading overlay stays up until OnAsyncMyComicSourceOpenTaskFinished hides it and
			// sets the slider range.
			if ( previewMode )
			{
				setUViewMode(null);
				previewDownloadTask = new AsyncMyComicSourceOpenTask(this, mComicSource);
				previewDownloadTask.execute();
			
				mLoadingOverlay.setVisibility(View.VISIBLE);
			}
			else
			{
				// The bundle has finished opening
				mLoadingOverlay.setVisibility(View.GONE);
				// The source is already open at this point, so its image count is known and the
				// slider range can be set.
				setSliderMax();
				// Streaming attaches the standard adapter here. The local-bundle path attaches no
				// adapter in onCreate; onComicSourceUpdated and setUViewMode are where one gets
				// set.
				if (streamingMode)
					setUViewMode(null);
			}
		}
	}

	

	/**
	 * Chooses between the frame-by-frame uview adapter and the plain page adapter. A non-null name
	 * in community mode first reloads uViewPageList from the uview with that name, compared
	 * without case. The uview adapter is used only if the list then has frames and the mode is
	 * community. Example: picking a community uview whose frame list is empty falls back to
	 * standard pages with paging enabled.
	 */
	private void setUViewMode(String uViewUserName) {
   
     int prevPosition = 0;
     
    if(uViewUserName!=null && selectedModeType == UviewModeTypes.MODE_COMMUNITY_VIEW){
		// If several uviews share a name, the last match wins, because the loop does not stop
		// early.
		for (UViewList listItem : mUviewlist) {
		if(listItem.getName().equalsIgnoreCase(uViewUserName)){
			String uviewId = listItem.getUviewId();
			MyComicsModel myComicsModel = new MyComicsModel(this);
			uViewPageList = myComicsModel.getUViewFrameDetails(uviewId);
			}
		}
    }	
    if ((uViewPageList != null && uViewPageList.size() > 0) && selectedModeType == UviewModeTypes.MODE_COMMUNITY_VIEW) {

    	// The adapter instance is kept across switches, so state such as prevZoom carries over.
    	if (mAdapterUView == null){
    		mAdapterUView = new ComicPagerAdapterUView();
    	}
    	
    	if (mViewPager.getAdapter() != null){
    		prevPosition = mViewPager.getCurrentItem();
    	}
		// Already on the uview adapter: its overridden notifyDataSetChanged reloads the current
		// page's view in place instead of rebuilding the pager.
		if ( mViewPager.getAdapter() != null &&  mViewPager.getAdapter() instanceof ComicPagerAdapterUView )
		{
			mViewPager.getAdapter().notifyDataSetChanged();
		}
		else {
		mViewPager.setAdapter(mAdapterUView);
		// This listener also records the direction of travel. Moving to a lower index sets
		// isForward to false, so the new page opens on its last frame; otherwise it opens on its
		// first.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
			    updateSeekBar(position);
				currentPageposition = position;
				if(position < prevPageIndex)
					isForward = false;
				else
					isForward = true;
				prevPageIndex = position;
				LOG.debug("currentPageposition", "" + currentPageposition);
				// Reloads the newly selected page so its frames are laid out for
				// currentPageposition.
				mViewPager.getAdapter().notifyDataSetChanged();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// Posted 10 ms later so it runs after the pager has handled the newly set adapter.
		new Handler().postDelayed(new Runnable() {

			public void run() {
				mAdapterUView.notifyDataSetChanged();
			}
		}, 10);
		
		}
		// Keeps the reader on the same page index across the adapter swap.
		mViewPager.setCurrentItem(prevPosition);
	} else {
		// Paging is turned back on because frame mode disables it while a page has several frames.
		mViewPager.setPagingEnabled(true);
		if(mAdapter ==null){
			mAdapter = new ComicPagerAdapter();
		}
		// The adapter is swapped only when a different one is attached, so the pager is not reset
		// while standard pages are already showing.
		if ((mViewPager.getAdapter() == null || !(mViewPager.getAdapter() instanceof ComicPagerAdapter)))
		{
			prevPosition = mViewPager.getCurrentItem();
			mViewPager.setAdapter(mAdapter);
			mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
				    updateSeekBar(position);
					LOG.debug("currentPageposition", "" + position);
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});
			
			mViewPager.setCurrentItem(prevPosition);
	
			// Forces every page to be recreated after the swap, since getItemPosition returns
			// POSITION_NONE.
			new Handler().postDelayed(new Runnable() {

				public void run() {
					mAdapter.notifyDataSetChanged();
				}
			}, 10);
		}
	}

}
    private void updateViewPagerOnPageSelect(int position) {
	}

	/**
	 * Bundle keys that carry the page, the frame and the uview mode across configuration changes.
	 */
	private static final String CURRENT_PAGE = "com.iverse.CURRENT_PAGE";
	private static final String CURRENT_FRAME = "com.iverse.CURRENT_FRAME";
	private static final String CURRENT_UVIEW_MODE_TYPE = "com.iverse.CURRENT_UVIEW_MODE_TYPE";
	private static final String CURRENT_UVIEW_MODE = "com.iverse.CURRENT_UVIEW_MODE";
	/**
	 * Index into frameList of the frame being shown; -1 means no frame, and in that case it is not
	 * saved.
	 */
	int currentFrame;
	boolean previewMode;
	boolean streamingMode;

	/**
	 * The uview mode is read back from preferences, not from fields. Element 0 must be the mode
	 * ordinal as a decimal string, or Integer.parseInt throws; element 1 is the uview name.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
    {
    	super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putInt(CURRENT_PAGE, mViewPager.getCurrentItem());

		// Preview has no uviews, so only the page is saved.
		if (!previewMode)
        {
			if (currentFrame != -1)
			{
				savedInstanceState.putInt(CURRENT_FRAME, currentFrame);
			}
			String[] uviewMode = Util.getUviewModeFromPrefs(mActivity);
			savedInstanceState.putString(CURRENT_UVIEW_MODE, uviewMode[1]);
			savedInstanceState.putInt(CURRENT_UVIEW_MODE_TYPE,Integer.parseInt( uviewMode[0] ) );
        }
    }
	
	@Override
	public void onRestoreInstanceState(final Bundle savedInstanceState)
    {
    	super.onRestoreInstanceState(savedInstanceState);
		final int currentPage = savedInstanceState.getInt(CURRENT_PAGE, mViewPager.getCurrentItem());
		if (!previewMode)
		{
			// Any saved ordinal other than standard, including MODE_USER_CREATED, restores
			// community mode; setUViewMode then chooses the adapter using the saved uview name.
			int currentUviewModeType = savedInstanceState.getInt(CURRENT_UVIEW_MODE_TYPE,UviewModeTypes.MODE_STANDARD.ordinal());
			if (currentUviewModeType == UviewModeTypes.MODE_STANDARD.ordinal() )
			{
				selectedModeType = UviewModeTypes.MODE_STANDARD;
			}
			else
			{
				selectedModeType = UviewModeTypes.MODE_COMMUNITY_VIEW;
			}
			String currentUviewMode = savedInstanceState.getString(CURRENT_UVIEW_MODE, null);
			setUViewMode(currentUviewMode);
		}
		else
		{
			setUViewMode(null);
		}

		// Posted so it runs after the adapter switch above has been handled. The frame index is
		// restored first, and isHasFrame tells the next reload to zoom to it rather than reset to
		// the first or last frame.
		new Handler().postDelayed(new Runnable()
		{
			public void run()
			{
				if (!previewMode)
				{
					if (savedInstanceState.containsKey(CURRENT_FRAME))
					{
						currentFrame = savedInstanceState.getInt(CURRENT_FRAME);
						isHasFrame = true;
					}
				}
				// The page is set again only if the adapter switch moved the pager somewhere else.
				if (currentPage != mViewPager.getCurrentItem())
				{
					mViewPager.setCurrentItem(currentPage);
				}
			}
		}, 0);
	}
		
    /**
     * Wires up the overlay's title, page label, seek bar, page buttons, sharing, help and delete,
     * then hides it; showNavigationLayer brings it back in preview mode.
     */
    private void setupNavigationLayer(String comicTitle)
    {
        mNavOverlay = (RelativeLayout) findViewById(R.id.navPage);
        mNavOverlay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The overlay is set GONE in onAnimationEnd, so it stays drawn for the whole 300
                // ms fade.
                AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
                alpha.setDuration(300);
                alpha.setAnimationListener(new Animation.AnimationListener()
                {
                       public void onAnimationStart(Animation animation)
                       {
                       }
                       public void onAnimationRepeat(Animation animation)
                       {
                       }
                       public void onAnimationEnd(Animation animation)
                       {
							mNavOverlay.setVisibility(View.GONE);
                       }
                   });
				mNavOverlay.startAnimation(alpha);
            }
        });

        ((TextView) findViewById(R.id.txtTitle)).setText(comicTitle);

        mCurrentPageTextView = (TextView) findViewById(R.id.txtPage);
        mSeekBar = (SeekBar) findViewById(R.id.sliderPage);
        // Placeholder range until setSliderMax knows the page count; each page takes ten progress
        // steps.
        mSeekBar.setMax(100);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                // Snaps the thumb to the nearest page when released. Example: progress 137 gives
                // 13.7, which rounds to page 14; progress is reset to 140 and the pager moves to
                // index 14, shown as page 15.
                float progress = (float) mSeekBar.getProgress() / 10 ;
                int page = Math.round(progress);
                mSeekBar.setProgress(page * 10);
                mViewPager.setCurrentItem(page);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }
            
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {

            }
        });

        findViewById(R.id.btnNavLeft).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	if (isWideFormat){
            		applyFadeIn(mViewPager);
            	}
            	// Left stops at the first page. Right, below, does not check the end, because
            	// ViewPager clamps setCurrentItem to its last index.
            	if (mViewPager.getCurrentItem() > 0)
            	{
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
            	}
            }
        });
        UIUtil.makeButton(findViewById(R.id.btnNavLeft));

        findViewById(R.id.btnNavRight).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	if (isWideFormat){
            		applyFadeIn(mViewPager);
            	}
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
            }
        });
        UIUtil.makeButton(findViewById(R.id.btnNavRight));
        findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener()
        {
            @Override 
            public void onClick(View v)
            {
                onBackPressed();
				// Runs after onBackPressed; it resets the stored uview mode to standard, so a
				// later read of the preferences sees the standard display.
				Util.saveUviewModeToPrefs(mActivity, UviewModeTypes.MODE_STANDARD.ordinal(), null);
            }
        });
        UIUtil.makeButton(findViewById(R.id.btnDone));
        findViewById(R.id.btnInfo).setOnClickListener(new View.OnClickListener()
        {
            @Override 
            public void onClick(View v)
            {
            	if (bShowInfo){
            		bShowInfo = false;
            		hideInfo();
            	}else{
            		bShowInfo = true;
            		showInfo();
            	}
            }
        });

        // The help button is shown only for an English locale; otherwise it keeps its layout
        // visibility.
        if(AndroidInfo.getLanguage(this).equalsIgnoreCase("en")){
        	findViewById(R.id.btnInfo).setVisibility(View.VISIBLE);
        	UIUtil.makeButton(findViewById(R.id.btnInfo));
        }
        
        findViewById(R.id.btnFacebook).setOnClickListener(new View.OnClickListener()
        {
            @Override 
            public void onClick(View v)
            {
                if (mComic != null)
                {
                	// The second argument picks the share channel: 0 for this button and 1 for the
                	// next. Sharing is skipped when no store record was found.
                	mIverseApp.getShareManager().shareComicVia(ComicReaderPhotoViewActivity.this, 0, mComic, null);
                }
            }
        });
        findViewById(R.id.btnTwitter).setOnClickListener(new View.OnClickListener()
        {
            @Override 
            public void onClick(View v)
            {
                if (mComic != null)
                {
                	mIverseApp.getShareManager().shareComicVia(ComicReaderPhotoViewActivity.this, 1, mComic, null);
                }
            }
        });
        
        // Delete is offered only for local bundles, and only if the device is online when the
        // screen opens.
        if(!previewMode && !streamingMode){
        if(ConnectionHelper.isConnectedToInternet(mActivity)){
            findViewById(R.id.btndelete).setVisibility(View.VISIBLE);
            findViewById(R.id.btndelete).setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    showDeleteComicDialog(mMyComic);
                    
                }
            });
        } 
        }

        UIUtil.makeButton(findViewById(R.id.btnFacebook));
        UIUtil.makeButton(findViewById(R.id.btnTwitter));
        
        // Must come before removeInfo, which walks the view lists created there.
        configureInstructionsOverlay();

        removeInfo();

        mNavOverlay.setVisibility(View.GONE);


    }

    /**
     * The uview bar's done button leaves the screen, and its view button toggles the mode popup
     * under it; the bar starts hidden, and page taps toggle it.
     */
    private void setupUviewLayer()
    {
        mUviewOverlay = (RelativeLayout) findViewById(R.id.uview_info_page);
        UIUtil.makeButton(findViewById(R.id.btnView));
        UIUtil.makeButton(findViewById(R.id.doneBtn));
        findViewById(R.id.doneBtn).setOnClickListener(new View.OnClickListener()
        {
            @Override 
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
        findViewById(R.id.btnView).setOnClickListener(new View.OnClickListener()
        {
            @Override 
            public void onClick(View v)
            {
            	showMultipleUviewsPopup(mUviewPopup, (TextView)findViewById(R.id.btnView));
            }
        });
        mUviewOverlay.setVisibility(View.GONE);
    }
 
    /**
     * A second tap on the view button closes the popup that is already open.
     */
    private void showMultipleUviewsPopup(PopupWindow popupWindow, TextView bindedTV)
	{
		if (popupWindow.isShowing())
		{
			popupWindow.dismiss();
		} else
		{
			showPopupWindow(popupWindow, bindedTV);
		}
	}

	private void showPopupWindow(PopupWindow popupWindow, TextView bindedTV)
	{
		// The popup content is built once and kept, so later changes to mUviewParentList do not
		// show in it.
		if( popupWindow.getContentView() == null )
		{	popupWindow.setContentView( prepareMultipleUviewsPopup( bindedTV, popupWindow ));
		}
		popupWindow.showAsDropDown(bindedTV);
	}

	/**
	 * Builds a table with a grey header row for each group and a tappable row for each entry.
	 * Picking a row saves the mode to preferences, moves the tick to that row and switches the
	 * pager through setUViewMode.
	 */
	private ScrollView prepareMultipleUviewsPopup(TextView bindedTV, final PopupWindow uviewPopup)
	{
		ScrollView scrollView = new ScrollView(this);
		TableLayout tableLayout = UIUtil.initPopupWindow(this, bindedTV, uviewPopup);
		if (mUviewParentList != null && mUviewParentList.size() > 0)
		{
			for (int index = 0; index < mUviewParentList.size(); index++)
			{
				final Parent parent = mUviewParentList.get(index);
				TableRow tblRow = UIUtil.createTableRow(this, parent.getName(), false );
				tblRow.setBackgroundColor(Color.GRAY);
				tableLayout.addView(tblRow);
				ArrayList<MultipleUview> children = parent.getChildren();
				// The community group has null children when there are no uviews, so the null
				// check leaves it as a bare header.
				for (int subIndex = 0; children != null && subIndex < children.size(); subIndex++)
				{
					final MultipleUview child = children.get(subIndex);
					TableRow currentRow =  UIUtil.createTableRow(this, child.getName(), true );
					
					currentRow.setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View view)
						{
							boolean isChecked = false;
							// Resetting the previous tick and its tag first means that tapping the
							// same row again keeps it ticked instead of toggling it off.
							if (previousView != null)
							{
								previousView.setImageResource(R.drawable.un_checkd);
								previousView.setTag(false);
							}
							selectedModeType = child.getMode();
							uviewName = child.getName();
							Util.saveUviewModeToPrefs(mActivity, selectedModeType.ordinal(), uviewName);
							// The tick image is the row's second child, and its tag must be a
							// Boolean for the cast below to work.
							ImageView imgView = (ImageView) ((TableRow) view).getChildAt(1);//selected view
							if (!(Boolean) imgView.getTag())
							{
								isChecked = true;
							}
							imgView.setImageResource(isChecked ? R.drawable.tick : R.drawable.un_checkd);
							previousView = ((ImageView) ((TableRow) view).getChildAt(1));
							imgView.setTag(isChecked);
							// For the standard entry the name is its display label, which
							// setUViewMode ignores outside community mode.
							setUViewMode(child.getName());
						}
					});
					currentRow.setTag(subIndex);
					tableLayout.addView(currentRow);
				}
			}
		}
		scrollView.addView(tableLayout);
		return scrollView;
	}

	
    /**
     * Always returns two groups. The first holds one standard-display entry. The second holds one
     * community entry per uview in list order, or no children when the list is null or empty.
     */
    private ArrayList<Parent> prepareMultipleUviewData(ArrayList<UViewList> multipleUviewList) 
	{
		ArrayList<Parent> list = new ArrayList<Parent>();
		for (int i = 1; i < 3; i++)
		{
			Parent parent = new Parent();
			if (i == 1)
			{
				parent.setName(getString(R.string.uview_modes));
				ArrayList<MultipleUview> childList = new ArrayList < MultipleUview >();
				MultipleUview child = new MultipleUview();
				child.setName( getString(R.string.standard_display) );
				child.setMode( UviewModeTypes.MODE_STANDARD );
				childList.add( child );
				parent.setChildren( childList );
			}
			else if (i == 2)
			{
				parent.setName(getString(R.string.community_uviews));
				if (multipleUviewList != null && multipleUviewList.size() > 0)
				{
					ArrayList<MultipleUview> childList = new ArrayList < MultipleUview >();
					for (int j = 0; j < multipleUviewList.size(); j++)
					{
						String uviewUserName = multipleUviewList.get(j).getName();
						MultipleUview child = new MultipleUview();
						child.setName( uviewUserName );
						child.setMode( UviewModeTypes.MODE_COMMUNITY_VIEW );
						childList.add( child );
					}
					parent.setChildren( childList );
				}
			}
			list.add(parent);
		}
		return list;
	}
	 
    /**
     * Test / configure the instructions overlay
     */
    private void configureInstructionsOverlay()
    {
    	// Loads the chalk font, collects the portrait and landscape help callouts by id and
    	// applies the font to those that are text views. If the font is null the lists stay null,
    	// and showInfo, removeInfo and hideInfo all depend on them.
    	Typeface fontInfo = Typeface.createFromAsset(getAssets(), "font/ChalkDust.ttf");
    	if(fontInfo != null){
        	viewInfoBack = findViewById(R.id.info_back);
        	viewInfoBackContainer = (RelativeLayout) findViewById(R.id.info_back_container);
        	bShowInfo = false;
        	listInfoViewsPortrait = new Vector<View>();
        	listInfoViewsLandscape = new Vector<View>();
        	int[] ids = {
        			R.id.info1,
        			R.id.info2,
        			R.id.info3,
        			R.id.info4,
        			R.id.info5,
        			R.id.info6,
        			R.id.info7,
        			R.id.info8,
        			R.id.info9,
        			R.id.info10,
        			R.id.info11,
        			R.id.info12,
        			R.id.info13,
        			R.id.info14,
        			R.id.info15,
        			R.id.info16
        	};
        	int[] wids = {
        			R.id.winfo1,
        			R.id.winfo2,
        			R.id.winfo3,
        			R.id.winfo4,
        			R.id.winfo5,
        			R.id.winfo6,
        			R.id.winfo7,
        			R.id.winfo8,
        			R.id.winfo9,
        			R.id.winfo10,
        			R.id.winfo12,
        			R.id.winfo13,
        			R.id.winfo14,
        			R.id.winfo15,
        			R.id.winfo16
        	};
        	for(int i=0; i<ids.length; i++) {
        		View view = findViewById(ids[i]);
        		if(view instanceof TextView) {
        			((TextView)view).setTypeface(fontInfo);
        		}
        		listInfoViewsPortrait.add(view);
        	}

        	for(int i=0; i<wids.length; i++) {
        		View view = findViewById(wids[i]);
        		if(view instanceof TextView) {
        			((TextView)view).setTypeface(fontInfo);
        		}
        		listInfoViewsLandscape.add(view);
        	}
    	}
    }

     /**
     * Set the proper max on and offset the slider
     */
    private void setSliderMax()
    {
		// Ten steps per page, counted from zero. Example: a 25-page comic gets a max of (25 - 1) *
		// 10 = 240, so the last page sits at the right end.
		mSeekBar.setMax((mComicSource.getImageCount() - 1) * 10);
    }
    
    private void updateSeekBar(int page)
    {
        // The label is one-based while the pager index is zero-based, so page 0 shows as 1 and
        // puts the thumb at 0.
        mCurrentPageTextView.setText(getResources().getString(R.string.current_pages) + (page + 1));

        mSeekBar.setProgress(page * 10);
    }
    
    /**
     * The overlay is made visible before its 300 ms fade-in starts, so the animation is drawn.
     */
    private void showNavigationLayer()
    {
		AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
		mNavOverlay.setVisibility(View.VISIBLE);
		alpha.setDuration(300);
		mNavOverlay.startAnimation(alpha);
    }

    private void showUviewInformationLayer(boolean isSingleTap)
    {
		// true fades the uview bar in; false hides it at once.
		if (isSingleTap)
		{
			AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
			mUviewOverlay.setVisibility(View.VISIBLE);
			alpha.setDuration(300);
			mUviewOverlay.startAnimation(alpha);
		}
		else
		{
			AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
			mUviewOverlay.setVisibility(View.GONE);
			alpha.setDuration(300);
			mUviewOverlay.startAnimation(alpha);
		}
    }

    /**
     * Only the callouts for the current orientation are shown; any orientation other than
     * landscape uses the portrait set.
     */
    private void showInfo()
    {
    	viewInfoBack.setVisibility(View.VISIBLE);
		applyFadeIn(viewInfoBack);

    	Iterator<View> iterator; 
		if (getResources().getConfiguration()
				.orientation != Configuration.ORIENTATION_LANDSCAPE)
		{
			iterator = listInfoViewsPortrait.iterator();
		}
		else
		{
			iterator = listInfoViewsLandscape.iterator();
		}
		while(iterator.hasNext()) {
			View view = iterator.next();
			view.setVisibility(View.VISIBLE);
			applyFadeIn(view);
		}
    }

    /**
     * Hides the backdrop and both callout sets without animation, whatever the orientation.
     */
    private void removeInfo()
    {
    	viewInfoBack.setVisibility(View.GONE);
    	Iterator<View> iterator = listInfoViewsPortrait.iterator();
		while(iterator.hasNext()) {
			View view = iterator.next();
			view.setVisibility(View.GONE);
		}
    	iterator = listInfoViewsLandscape.iterator();
		while(iterator.hasNext()) {
			View view = iterator.next();
			view.setVisibility(View.GONE);
		}
    }

    private void hideInfo()
    {
		// Only the backdrop's fade carries the listener, so every callout is set GONE once that
		// fade ends; the callouts' own fades have no listener.
		applyFadeOut(viewInfoBack, new Animation.AnimationListener()
		{
			public void onAnimationStart(Animation animation)
			{
			}
			public void onAnimationRepeat(Animation animation)
			{
			}
			public void onAnimationEnd(Animation animation)
			{
				removeInfo();
			}
		});

    	Iterator<View> iterator = listInfoViewsPortrait.iterator();
		while(iterator.hasNext()) {
			View view = iterator.next();
			applyFadeOut(view, null);
		}
    	iterator = listInfoViewsLandscape.iterator();
		while(iterator.hasNext()) {
			View view = iterator.next();
			applyFadeOut(view, null);
		}
    }

    /**
     * Slower two-second version of applyFadeIn.
     */
    private void applyNewFadeIn(View view) {
		AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
		alpha.setDuration(2000);
		view.startAnimation(alpha);
    }
    private void applyFadeIn(View view) {
		AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
		alpha.setDuration(300);
		view.startAnimation(alpha);
    }
    /**
     * Without fillAfter the view returns to full opacity when the fade ends, so a caller that
     * wants the view hidden sets its visibility in the listener.
     */
    private void applyFadeOut(View view, Animation.AnimationListener listener) {
		AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
		alpha.setDuration(300);
		if(listener!=null) {
			alpha.setAnimationListener(listener);
		}
		view.startAnimation(alpha);
    }

    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {

        // Only the navigation entry is added to the menu here.
        menu.add(Menu.NONE, NAVIGATION, 1, R.string.menu_navigation).setIcon(R.drawable.menu_navigation);

        return true;
    }

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// The page is saved before the source is closed, while the pager view still holds its
		// current item.
		saveComicBookmark();
		if (mComicSource != null)
		{
			try
			{
				// A close failure is only logged, so it does not stop the screen from closing.
				mComicSource.close();
			} 
			catch (IOException e)
			{
				LOG.error("error closing mComicSource: %s", e.getLocalizedMessage());
			}
		}
		// The page views die with this screen, so they leave the application-wide map too.
		mApp.getmViewHash().clear();
	}

	/**
	 * Writes the pager position into the bookmark, and stores it only for library comics. Preview
	 * never stores it, and streaming has neither a bookmark nor a library record, so nothing is
	 * written.
	 */
	void saveComicBookmark()
	{
		if (mBookmark != null)
		{
			mBookmark.setIndex(mViewPager.getCurrentItem());
			String serializedBookmark = mBookmark.asBookmarkString();

			if (!previewMode && mMyComic != null )
			{
				mMyComic.setBookMark(serializedBookmark);
				MyComicsModel mcm = new MyComicsModel(this);
				mcm.update(mMyComic);
			}
		}
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case INFORMATION:
            {
                Intent i = new Intent(this, ComicInformationActivity.class);
                startActivityForResult(i, 0);
                break;
            }

            case NAVIGATION:
            {

                openNavigation();

                break;
            }

            case PREFERENCES:
            {

                openPreferences();

                break;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens a page-jump dialog seeded with the page count and the current page. On dismiss, any
     * message is shown as a toast and, unless the dialog was cancelled, the pager moves to the
     * chosen panel position.
     */
    private void openNavigation()
    {
        final ComicNav nav = new ComicNav();

        nav.setMaxAndCurrent(mComicSource.getImageCount(), mViewPager.getCurrentItem());

        Dialog dlg = nav.createDialog(this);
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                String message = nav.getMessage();
                if (message != null)
                {
                    Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
                }

                if (!nav.isCanceled())
                {
                    mViewPager.setCurrentItem(nav.getPanelPosition());
                }
            }
        });
        dlg.show();
    }

    private void openPreferences()
    {
        Intent i = new Intent(this, ComicPreferencesActivity.class);
        startActivityForResult(i, 0);
    }

    /**
     * The OK button closes the reader.
     */
    public void showFailDialog()
    {
        new AlertDialog.Builder(this).setIcon(com.jess.ui.R.drawable.icon).setTitle(R.string.comic_open_error_dialog_title).setMessage(R.string.comic_open_error_dialog_message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                finish();
            }

        }).create().show();
    }
  
	/**
	 * Callback of the preview open task. On success the loading overlay is hidden, the source is
	 * told it is open, and the slider range is set from its page count. On failure the error
	 * dialog is shown unless the screen is already closing.
	 */
	@Override
	public void OnAsyncMyComicSourceOpenTaskFinished(boolean bSuccess)
	{
		if ( bSuccess )
		{
			mLoadingOverlay.setVisibility( View.GONE );
			mComicSource.onOpenFinished(true);
			setSliderMax();
		}
		else
		{
			if ( ! this.isFinishing() )
			{
				showFailDialog();
			}
		}
	}
	/**
	 * Direction of the last page change in uview mode; it decides whether a multi-frame page
	 * starts on its first or its last frame.
	 */
	boolean isForward = true;
	/**
	 * Index of the last page selected in uview mode, compared with the new one to set isForward.
	 */
	int prevPageIndex = 0;
	/**
	 * Standard page adapter: one PhotoView per page with pinch zoom. Pages come from a local
	 * bundle through a background task, or from a URI through the image loader.
	 */
	private class ComicPagerAdapter extends PagerAdapter implements PhotoViewAttacher.OnPhotoTapListener
	{
		final ImageLoader mImageLoader = ImageLoader.getInstance();
		final boolean mIsBundle;

		ComicPagerAdapter()
		{
			// Decided once, when the adapter is created, from the source's type; if the source
			// changes a new adapter is needed, which is what onComicSourceUpdated does.
			mIsBundle = mComicSource instanceof ComicBundleSourceAdapter;
		}

		@Override
		public int getCount()
		{
			// Asking for the count also clears isHasFrame, and the pager asks often, so a restored
			// frame index does not last while this adapter is attached.
			isHasFrame = false;
			return mComicSource.getImageCount();
		}

		@Override
		public int getItemPosition(Object object)
		{
			// POSITION_NONE makes each notifyDataSetChanged destroy and recreate every live page.
			return POSITION_NONE;
		}

		@Override
		public View instantiateItem(ViewGroup container, final int position)
		{
			final PhotoView photoView = new PhotoView(container.getContext());
			photoView.setOnPhotoTapListener(this);
			// The tag holds the page index for tap handling.
			photoView.setTag(position);
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			if (mIsBundle)
			{
				// Local bundle pages are decoded off the main thread. The bitmap is set in
				// onPostExecute, and a null result leaves the page blank.
				AsyncTask<Void, Void, Bitmap> task = new AsyncTask<Void, Void, Bitmap>()
				{
					@Override
					protected Bitmap doInBackground(Void... params)
					{
						return mComicSource.loadComicPage(position);
					}

					@Override
					protected void onPostExecute(Bitmap bitmap)
					{
						if (bitmap != null)
						{
							photoView.setImageBitmap(bitmap);
							if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
							{
								if ( isWideFormat )
								{
								}
							}
						}
					}
				};
				task.execute();
			}
			else
			{
				// Remote pages load by URI. The shared loading overlay is shown while a page is
				// loading and hidden when a load completes or fails.
				mImageLoader.displayImage(mComicSource.getImageURI(position).toString(), photoView, new SimpleImageLoadingListener(){
					@Override
					public void onLoadingStarted(String imageUri, View view){
						mLoadingOverlay.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason)
					{
						String message = null;
						// Maps the kind of failure to the toast text; any other kind leaves
						// message null.
						switch (failReason.getType())
						{
							case IO_ERROR:
								message = "Input/Output error";
								break;
							case DECODING_ERROR:
								message = "Image can't be decoded";
								break;
							case NETWORK_DENIED:
								message = "Downloads are denied";
								break;
							case OUT_OF_MEMORY:
								message = "Out Of Memory error";
								break;
							case UNKNOWN:
								message = "Unknown error";
								break;
						}
						Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
						mLoadingOverlay.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, final View view, Bitmap loadedImage){
						// Posted so it runs after layout. In landscape a normal page is zoomed 2.5
						// times from the top-left corner, while wide-format pages stay fitted.
						if ( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE )
						{
							if (!isWideFormat){
								view.post(new Runnable() {
									public void run() {
										((PhotoView)view).setScale(2.5f, 0, 0, false);
									}
								});
							}
						}
						mLoadingOverlay.setVisibility(View.GONE);
					}
				});
			}
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

		@Override
		public void onPhotoTap(View view, float x, float y)
		{
			// Outside preview, a tap toggles the uview bar. In preview it shows the navigation
			// overlay, which closes again on a tap of its own.
			if ( !previewMode )
			{
				if ( !isSingleTap )
				{
					isSingleTap = true;
					showUviewInformationLayer( isSingleTap );
				}
				else
				{
					isSingleTap = false;
					showUviewInformationLayer( isSingleTap );
				}
			}
			else
			{
				showNavigationLayer();
			}
		}
	}

	/**
	 * Builds a new standard adapter whenever the source reports new content and returns to the
	 * bookmarked page; this replaces any uview adapter that was attached.
	 */
	@Override
	public void onComicSourceUpdated(IComicSourceAdapter newSource)
	{
		LOG.info("onComicSourceUpdated");
		mViewPager.setAdapter(new ComicPagerAdapter());
		if (mBookmark != null)
		{
			mViewPager.setCurrentItem(mBookmark.getIndex());
			updateSeekBar(mBookmark.getIndex());
		}
    }

	@Override
	public void onBitmapLoaded(int index, Bitmap bitmap)
    {
		LOG.info("onBitmapLoaded");
    }

	/**
	 * Toggle for the uview bar shared by both adapters and the swipe listener: each tap flips it
	 * and shows or hides the bar to match.
	 */
	boolean isSingleTap = false;
	/**
	 * Turns touches into left and right swipe callbacks, which do nothing here and are overridden
	 * for each page in frame mode; a single tap toggles the uview bar.
	 */
	public class OnSwipeTouchListener implements View.OnTouchListener
	{

		private final GestureDetector gestureDetector;

		public OnSwipeTouchListener(Context context)
		{
			gestureDetector = new GestureDetector(context, new GestureListener());
		}

		public void onSwipeRight()
		{
		}

		public void onSwipeLeft()
		{
		}
		
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			// Any touch on a frame-mode page clears the restored-frame flag, so later reloads
			// start from the first or last frame.
			isHasFrame = false;
			return gestureDetector.onTouchEvent(event);
		}

		public final class GestureListener extends GestureDetector.SimpleOnGestureListener
	    {
			private static final int SWIPE_DISTANCE_THRESHOLD = 100;
			private static final int SWIPE_VELOCITY_THRESHOLD = 100;

	        @Override
	    	public boolean onDown(MotionEvent e)
	    	{
	    		// onTouch returns the detector's result, so returning true on down keeps the touch
	    		// sequence coming; without it the fling would never be seen.
	    		return true;
	    	}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
			{
				boolean result = false;
				float distanceX = e2.getX() - e1.getX();
				float distanceY = e2.getY() - e1.getY();
				// A swipe counts only when horizontal movement exceeds vertical movement and both
				// the distance and the speed pass 100. Example: dx -180, dy 40 and vx -900 make a
				// left swipe, while dx 80 is ignored however fast it is.
				if (Math.abs(distanceX) > Math.abs(distanceY) && Math.abs(distanceX) > SWIPE_DISTANCE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD)
				{
					if (distanceX > 0)
					{
						onSwipeRight();
					}
					else
					{
						onSwipeLeft();
					}
					result = true;
				}
				return result;
			}
			
			@Override
		    public boolean onSingleTapUp(MotionEvent e) {
				if (!isSingleTap )
				{
					isSingleTap = true;
					showUviewInformationLayer( isSingleTap );
				}
				else
				{
					isSingleTap = false;
					showUviewInformationLayer( isSingleTap );
				}
				return true;
		    }
	    }	 
	}

	/**
	 * Frame-by-frame uview pager. Each page is inflated from a layout that holds the image and
	 * four mask bars, and its view is stored in the application-wide view map. performReload then
	 * fits the image and zooms onto the frames of the current page.
	 */
	private class ComicPagerAdapterUView extends PagerAdapter implements PhotoViewAttacher.OnPhotoTapListener
	{
		float moveX;
		final ImageLoader mImageLoader = ImageLoader.getInstance();
		/**
		 * Scale at the end of the last frame zoom, which the next zoom starts from; it begins at
		 * 1.
		 */
		float prevZoom = 1.0f;
		final boolean mIsBundle = mComicSource instanceof ComicBundleSourceAdapter;

		ComicPagerAdapterUView()
		{
		    // Creating the adapter resets the frame index to the first frame.
		    currentFrame = 0;
		}

		@Override
		public int getCount()
		{
			return mComicSource.getImageCount();
		}

		@Override
		public int getItemPosition(Object object)
		{
			return POSITION_NONE;
		}

	    /**
	     * Instead of rebuilding the pager, reloads only the stored view for currentPageposition;
	     * the pager is rebuilt only when the map is empty. Any exception, such as a missing view
	     * for that page, is swallowed, and the page stays as it was.
	     */
	    @Override
	    public void notifyDataSetChanged() {
	    	try
	    	{
				if (IverseApplication.getApplication().getmViewHash() != null && IverseApplication.getApplication().getmViewHash().size() > 0)
				{
					View v = IverseApplication.getApplication().getmViewHash().get(currentPageposition);
					performReload(v, currentPageposition);
				}
				else
				{
					super.notifyDataSetChanged();
				}
			}
			catch (Exception e)
			{
				// reload failures are ignored
			}
	    }
	  
		@Override
		public View instantiateItem(ViewGroup container, final int position)
    	{
    		// The view is put in the map before the reload, so notifyDataSetChanged can find it
    		// later.
    		final View parentLayout = getLayoutInflater().inflate(R.layout.layout_uview, null);
    		setUIViewForReference(position, parentLayout);	

    		performReload(parentLayout, position);
			container.addView(parentLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			return parentLayout;
		}
			private void performReload(final View parentLayout, final int position) 	{
			final PhotoView ivImage = (PhotoView) parentLayout.findViewById(R.id.image);
			ivImage.setTag( position );
			
			ivImage.setOnPhotoTapListener(this);
			final ViewGroup rlParent = (ViewGroup) parentLayout.findViewById(R.id.rlParent);
			final ImageView ivLeft = (ImageView) parentLayout.findViewById(R.id.ivLeft);
			final ImageView ivTop = (ImageView) parentLayout.findViewById(R.id.ivTop);
			final ImageView ivRight = (ImageView) parentLayout.findViewById(R.id.ivRight);
			final ImageView ivBottom = (ImageView) parentLayout.findViewById(R.id.ivBottom);
			parentLayout.invalidate();
			// The work is posted to the image view, so it runs on the main thread after the view
			// has been attached.
			ivImage.post(new Runnable()
			{
				public void run()
				{
					{
						frameList = new ArrayList<UViewDetails>();
						{
							// Frames are selected by currentPageposition, the page the uview
							// listener last selected, not by this view's own position.
							for (UViewDetails frame : uViewPageList)
							{
								if (frame.getPageIndex() == currentPageposition)
								{
									frameList.add(frame);
								}
							}
						}
						final Bitmap bitmap = mComicSource.loadComicPage( position );

					ivImage.setImageBitmap(bitmap);
					// Frame mode needs at least two frames; a page with one frame or none is shown
					// whole.
					if (frameList != null && frameList.size() > 1)
					{
						
						// Paging stays off so that horizontal swipes step through frames; the
						// swipe handlers turn it back on when moving past the first or the last
						// frame.
						mViewPager.setPagingEnabled(false);
						
							float bitmapPageWidth = ivImage.getDrawable().getBounds().width();
							float bitmapPageHeight = ivImage.getDrawable().getBounds().height();
							// Height divided by width of the drawable, used to size the image from
							// the parent's width or height.
							float pageAspect = bitmapPageHeight/bitmapPageWidth ;
							
							ivImage.setScaleType(ImageView.ScaleType.FIT_XY);
							int orientation = getResources().getConfiguration().orientation ;
							if( orientation == Configuration.ORIENTATION_LANDSCAPE)	{
								ivImage.setLayoutParams(new FrameLayout.LayoutParams (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
								rlParent.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
								rlParent.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
								// In landscape the width follows the parent and the height keeps
								// the page's ratio. Example: a parent 1920 wide and a 1000 by 1500
								// page (aspect 1.5) give an image 1920 by 2880.
								bitmapPageWidth = rlParent.getWidth();
								bitmapPageHeight = (bitmapPageWidth * pageAspect);	
								
								ViewGroup.LayoutParams params = ivImage.getLayoutParams();
						         params.width = (int) bitmapPageWidth;
						         params.height = (int) bitmapPageHeight;
						         ivImage.setLayoutParams(params);							
						         // The 200 ms delay lets the new size take effect before the masks
						         // and the zoom are computed from the parent's size.
						         new Handler().postDelayed(new Runnable() {

									public void run() {
										rlParent.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
										// The masks restart from zero and are pushed fully off
										// every edge, so the first zoom animates them in from a
										// known state.
										prevLeftTrans = 0;
										prevTopTrans = 0;
										prevRightTrans = 0;
										prevBottomTrans = 0;
										rlParent.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
										performMask(rlParent, ivLeft, ivTop, ivRight, ivBottom,	prevLeftTrans,	prevTopTrans,	prevRightTrans,	prevBottomTrans,						
											-rlParent.getWidth(), -rlParent.getHeight(), rlParent.getWidth(), rlParent.getHeight(),	0); 	
										// Chooses the starting frame: the restored frame if
										// isHasFrame is set, otherwise the first frame when going
										// forward or the last when going back. It jumps there with
										// no animation.
										if (!isHasFrame){
										if (isForward)
										{
											currentFrame = 0;
											zoomCurrentFrame(rlParent, ivImage,	ivLeft, ivTop, ivRight,	ivBottom, frameList.get(currentFrame),	prevZoom, 0);
										}
										else
										{
											currentFrame = frameList.size()-1;
											zoomCurrentFrame( rlParent, ivImage, ivLeft,
	ivTop, ivRight,	ivBottom, frameList.get(currentFrame),	prevZoom,
	0 );
										}
										}
										else
										{
											zoomCurrentFrame( rlParent, ivImage, ivLeft,
	ivTop, ivRight,	ivBottom, frameList.get(currentFrame),	prevZoom,
	0 );
										}

								}	}, 200);							
							}
							else {
								rlParent.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
								ivImage.setLayoutParams(new FrameLayout.LayoutParams (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
								rlParent.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
								// In portrait the parent's height is used as the image width, and
								// the height again follows the page ratio.
								bitmapPageWidth = rlParent.getHeight();
								bitmapPageHeight = (bitmapPageWidth * pageAspect);							
								ViewGroup.LayoutParams params = ivImage.getLayoutParams();
						         params.width = (int) bitmapPageWidth;
						         params.height = (int) bitmapPageHeight;
						         ivImage.setLayoutParams(params);		
						         new Handler().postDelayed(new Runnable() {

									public void run() {
										rlParent.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
										prevLeftTrans = 0;
										prevTopTrans = 0;	
										prevRightTrans = 0;
										prevBottomTrans = 0;
										rlParent.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
										performMask(rlParent, ivLeft, ivTop, ivRight, ivBottom,	prevLeftTrans,	prevTopTrans,	prevRightTrans,	prevBottomTrans,						
											-rlParent.getWidth(), -rlParent.getHeight(), rlParent.getWidth(), rlParent.getHeight(),	0);
										if (!isHasFrame){
										if (isForward)	{
											currentFrame = 0;
											zoomCurrentFrame(rlParent, ivImage,	ivLeft, ivTop, ivRight,	ivBottom, frameList.get(currentFrame),	prevZoom, 0);
										}
										else	{
											currentFrame = frameList.size()-1;
											zoomCurrentFrame(rlParent, ivImage,	ivLeft, ivTop, ivRight,	ivBottom, frameList.get(currentFrame),	prevZoom, 0);
										}}									
										else	{
											zoomCurrentFrame(rlParent, ivImage,	ivLeft, ivTop, ivRight,	ivBottom, frameList.get(currentFrame),	prevZoom, 0);
 										}
	
								}	}, 200);							
							}
				        // Replaces the pager's own swipe with frame steps. Each step animates for
				        // the frame's duration in seconds times 1000 ms; for example, a duration
				        // of 0.8 gives an 800 ms move.
				        ivImage.setOnTouchListener( new OnSwipeTouchListener(ComicReaderPhotoViewActivity.this){
				            @Override
				            public void onSwipeLeft() {
				                super.onSwipeLeft();
				                // currentFrame is the index of the frame being shown. It is
				                // pre-incremented before use, so the bounds check must come first.
				                if ( currentFrame < frameList.size() - 1 )
								{
									UViewDetails bean = frameList.get(++currentFrame);
									zoomCurrentFrame( rlParent, ivImage, ivLeft, ivTop, ivRight, ivBottom, bean, prevZoom, (int) (bean.getAnimationDuration() *1000) );
								} 
				                else
				                {
				  					 // Past the last frame, the next page opens if there is one;
				  					 // on the last page nothing happens.
				  					 if ( position < mComicSource.getImageCount() - 1)
				  					 {
				  						 mViewPager.setPagingEnabled(true);
				  						 mViewPager.setCurrentItem(position+1);
				  						 
				  					 }
				                }
				            }
				            @Override
				            public void onSwipeRight() {
				                super.onSwipeRight();
				   					// currentFrame is decremented before use, so it must be above
				   					// 0 before stepping back; at the first frame the previous page
				   					// opens instead, if there is one.
				   					if (currentFrame > 0)
				   					{
				   						UViewDetails bean = frameList.get(--currentFrame);
				   						zoomCurrentFrame(rlParent, ivImage, ivLeft, ivTop, ivRight, ivBottom, bean, prevZoom,(int) (bean.getAnimationDuration() * 1000));	
				   					} 
				   					else
				   					{
				  					 if ( position - 1 >= 0)
				  					 {
				  						 mViewPager.setPagingEnabled(true);
				  						 mViewPager.setCurrentItem(position  - 1);
				  					 }
				   					}
				            }
				        });
					}

									else
											{
												// Whole-page display: the image is fitted and
												// centred, paging is allowed and the masks are
												// pushed off screen. A zero-length identity
												// animation with fillAfter clears any zoom left over
												// from frame mode.
												isHasFrame = false;
												ivImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
												mViewPager.setPagingEnabled(true);
												ivImage.invalidate();
												performMask(rlParent, ivLeft, ivTop, ivRight, ivBottom, 0,	0, 0, 0,	-rlParent.getWidth(), -rlParent.getHeight(), rlParent.getWidth(), rlParent.getHeight(),	0);
 								TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, 0);
								ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.0f, 1.0f, 1.0f);
									AnimationSet animSet = new AnimationSet(true);
									animSet.addAnimation(scaleAnimation);
									animSet.addAnimation(translateAnimation);
									animSet.setDuration(0);
									animSet.setFillAfter(true);
									ivImage.startAnimation(animSet);					
									( (View) ivImage.getParent( )).setBackgroundColor(Color.BLACK);
									ivImage.setBackgroundColor(Color.BLACK);
									rlParent.setBackgroundColor(Color.BLACK);		
									ivImage.setLayoutParams(new FrameLayout.LayoutParams (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
									rlParent.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
											}	}

			}});			
	}	
		
		/**
		 * Zooms the image so one uview frame fills the parent, animating from the previous
		 * framing. prevZoom, mPrevLeft and mPrevTop hold the end state of the last call, so
		 * frames chain smoothly. animDuration is in milliseconds, and 0 jumps straight there.
		 */
		private void zoomCurrentFrame(ViewGroup rlParent, View ivImage, View ivLeft, View ivTop, View ivRight,	View ivBottom, UViewDetails bean, double prevZoom, int animDuration) 	{	
		param = ivImage.getLayoutParams();
		paramLeft = ivLeft.getLayoutParams();
		paramTop = ivTop.getLayoutParams();
		paramRight = ivRight.getLayoutParams();
		paramBottom = ivBottom.getLayoutParams();
		ivImage.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);	
		
		imageWidth = ivImage.getWidth();
		imageHeight = ivImage.getHeight();
		
		// Frame edges are stored as fractions of the image size. Example: in a 1000 by 1500 image,
		// fractions 0.1, 0.2, 0.5 and 0.25 give left 100, top 300, width 500 and height 375.
		float left = (float) bean.getFrameLeftPercent()	* imageWidth;
		float top = (float) bean.getFrameTopPercent() * imageHeight;
		float width = (float) bean.getFrameWidthPercent() * imageWidth;
		float height = (float) bean.getFrameHeightPercent() * imageHeight;
		
		// The smaller of the two scales is kept so the whole frame stays visible. Example: a 1080
		// by 1920 parent gives 1080/500 = 2.16 and 1920/375 = 5.12, so 2.16 is used.
		mZoomScale = rlParent.getWidth() / width;
		float verticalZoomScale = rlParent.getHeight() / height;
		if (verticalZoomScale < mZoomScale)
		{
			mZoomScale = verticalZoomScale;
		}
		// The offsets centre the scaled frame. In the example, the width offset is (1080 - 1080)/2
		// = 0 and the height offset is (810 - 1920)/2 = -555, so the image moves to -216, -93.
		float widthOffset = (((mZoomScale * width) - rlParent.getWidth()) / 2f);
		float heightOffset = (((mZoomScale * height) - rlParent.getHeight()) / 2f);
		TranslateAnimation translateAnimation = new TranslateAnimation(	mPrevLeft,	-((mZoomScale * left) + widthOffset),	mPrevTop,	-((mZoomScale * top) + heightOffset));	 
		ScaleAnimation scaleAnimation = new ScaleAnimation((float) prevZoom, mZoomScale, (float) prevZoom, mZoomScale);
		AnimationSet animSet = new AnimationSet(true);
		animSet.addAnimation(scaleAnimation);
		animSet.addAnimation(translateAnimation);
		animSet.setDuration(animDuration);
		// fillAfter keeps the zoomed framing after the animation ends instead of snapping back.
		animSet.setFillAfter(true);
		ivImage.startAnimation(animSet);
		mPrevLeft = -((mZoomScale * left) + widthOffset);	
		mPrevTop = -((mZoomScale * top) + heightOffset);	
		this.prevZoom = mZoomScale;	
		// The frame's stored colour fills the image background and all four masks, so the area
		// around the frame takes that colour.
		int colorRed = (int) bean.getColorRedValue();	
		int colorGreen = (int) bean.getColorGreenValue();	
		int colorBlue = (int) bean.getColorBlueValue();	 
		( (View) ivImage.getParent( )).setBackgroundColor(Color.rgb(colorRed, colorGreen, colorBlue));	
		ivImage.setBackgroundColor(Color.rgb(colorRed, colorGreen, colorBlue));		
		ivLeft.setBackgroundColor(Color.rgb(colorRed, colorGreen, colorBlue));		
		ivTop.setBackgroundColor(Color.rgb(colorRed, colorGreen, colorBlue));		
		ivRight.setBackgroundColor(Color.rgb(colorRed, colorGreen, colorBlue));		
		ivBottom.setBackgroundColor(Color.rgb(colorRed, colorGreen, colorBlue));	 		
		// Each mask inset is half the space left around the scaled frame on that axis: in the
		// example, 0 left and right and 555 at top and bottom.
		performMask(rlParent, ivLeft, ivTop, ivRight, ivBottom, prevLeftTrans,	prevTopTrans,	prevRightTrans,	prevBottomTrans,							(int) (rlParent.getWidth() -  ((mZoomScale * width))) / 2 , 	(int) (rlParent.getHeight() - ((mZoomScale * height))) / 2,							(int) (rlParent.getWidth() - ((mZoomScale * width))) / 2,	(int) (rlParent.getHeight() - ((mZoomScale * height))) / 2,	animDuration );		
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView( (View) object );
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

		@Override
		public void onPhotoTap(View view, float x, float y)
		{
			if( !isSingleTap )
			{
				isSingleTap = true;
				showUviewInformationLayer( isSingleTap );
			}
			else
			{
				isSingleTap = false;
				showUviewInformationLayer( isSingleTap );
			}

		}

	}

	/**
	 * Stored by ordinal in preferences and in saved state, so reordering the constants changes
	 * what earlier saved values mean.
	 */
	enum UviewModeTypes
	{
		MODE_STANDARD, MODE_COMMUNITY_VIEW, MODE_USER_CREATED
	}

    /**
     * A popup group: a header name and the entries under it; children may be null.
     */
    public class Parent
	{
		private String name;
		private ArrayList<MultipleUview> children;

		public String getName()
		{
			return name;
		}

		public void setName(String name)
		{
			this.name = name;
		}

		public ArrayList<MultipleUview> getChildren()
		{
			return children;
		}

		public void setChildren(ArrayList<MultipleUview> children)
		{
			this.children = children;
		}
	}

	/**
	 * A popup entry: the label shown and the mode it switches to.
	 */
	public class MultipleUview
	{
		private String name;
		private UviewModeTypes modeTypes;

		public String getName()
		{
			return name;
		}

		public void setName(String name)
		{
			this.name = name;
		}

		public UviewModeTypes getMode()
		{
			return modeTypes;
		}

		public void setMode( UviewModeTypes modeTypes )
		{
			this.modeTypes = modeTypes;
		}

	}

	/**
	 * Stores the page view in the application-wide map under its page index, where
	 * notifyDataSetChanged looks it up; onDestroy clears the map.
	 */
	private void setUIViewForReference(int position, View UIView) {
		IverseApplication.getApplication().getmViewHash().put(position,	UIView);
		ViewPager.LayoutParams params = new ViewPager.LayoutParams();
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		UIView.setLayoutParams(params);
	}

	/**
	 * Image size from the last zoomCurrentFrame call, plus the mask end positions from the last
	 * performMask call, which the next call animates from.
	 */
	int imageWidth, imageHeight;
	int prevLeftTrans;
	int prevTopTrans;
	int prevRightTrans;
	int prevBottomTrans;

	/**
	 * Animates the four mask bars from their previous offsets to new ones, where each pres value
	 * is the inset to uncover on that side, and records the end positions for the next call.
	 */
	private void performMask(ViewGroup rlParent, View ivLeft, View ivTop, View ivRight, View ivBottom,
	int prevLeft, int prevTop, int prevRight, int prevBottom,	
	int presLeft, int presTop, int presRight, int presBottom, int duration) {						
		rlParent.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);						
		// The left and top bars rest one full parent size out, shifted in by the inset when the
		// inset is positive. Example: in a 1080 by 1920 parent, a left inset of 0 gives -1080 and
		// a top inset of 555 gives 555 - 1920 = -1365.
		int leftEnd = presLeft <= 0 ? - rlParent.getWidth() : presLeft + - rlParent.getWidth();
		int topEnd = presTop <= 0 ? - rlParent.getHeight() : presTop + - rlParent.getHeight();
		// The right and bottom bars move in only when both the new and the previous values are
		// positive, and the bottom bar also not when its inset equals the parent height; otherwise
		// they rest at the full parent size. Example: bottom 555 after a positive previous bottom
		// gives 1920 - 555 = 1365.
		int rightEnd = presRight > 0  && prevRight > 0 ? rlParent.getWidth() - presRight : rlParent.getWidth();
		int bottomEnd = presBottom > 0 && prevBottom > 0 && rlParent.getHeight() != presBottom ? rlParent.getHeight() - presBottom: rlParent.getHeight();
		// The left and right bars move only horizontally, and the top and bottom bars only
		// vertically.
		leftTrans = new TranslateAnimation(prevLeft, leftEnd, 0f, 0f);
		topTrans = new TranslateAnimation(0f, 0f, prevTop, topEnd);
		rightTrans = new TranslateAnimation(prevRight, rightEnd, 0f, 0f);
		bottomTrans = new TranslateAnimation(0f, 0f, prevBottom, bottomEnd);
		// fillAfter holds each bar at its end position between calls.
		leftTrans.setFillAfter(true);
		topTrans.setFillAfter(true);
		rightTrans.setFillAfter(true);
		bottomTrans.setFillAfter(true);
		leftTrans.setDuration(duration);
		topTrans.setDuration(duration);
		rightTrans.setDuration(duration);
		bottomTrans.setDuration(duration);
		ivLeft.startAnimation(leftTrans);
		ivTop.startAnimation(topTrans);
		ivRight.startAnimation(rightTrans);
		ivBottom.startAnimation(bottomTrans);
		prevLeftTrans = leftEnd;			
		prevTopTrans =  topEnd;
		prevRightTrans = rightEnd;
		prevBottomTrans = bottomEnd;	
	}
   
    /**
     * Asks for confirmation in a dialog that neither back nor an outside tap can dismiss; OK
     * removes the comic and Cancel does nothing.
     */
    private void showDeleteComicDialog(final MyComic comic)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.delete_comic_title).setIcon(android.R.drawable.stat_sys_warning).setMessage(R.string.delete_comic_message).setCancelable(false).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {
           
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                
                // On-demand comics are removed through the server first, and the local copy is
                // deleted only after the server accepts.
                if(comic.getOnDemand()){
                    removeOfflineProduct(comic.getComicId(), comic);
                }else{
                    MyComicsModel model = new MyComicsModel(mActivity);
                    // The database row is deleted first, so if the storage check or a later step
                    // throws, the error is only logged and the screen stays open with the record
                    // already gone.
                    model.delete(comic);
                    try
                    {
                        Storage.assertAvailable();
                        File comicAsset = new File(Storage.getExternalComicsStorageDir(), comic.getAssetFilename());
                        comicAsset.delete();
                        getFragmentManager().popBackStack();
                        finish();
                    }
                    catch (final Exception e)
                    {
                        LOG.error("error deleting comic: " + e.getLocalizedMessage());
                    }
                }
            }
            
        }).setNegativeButton(R.string.cancel, null);
        AlertDialog alert = builder.create();
        alert.show();
    }
  
    /**
     * Sends a remove-from-queue request for the product in the background and parses the reply
     * with Gson. On success it deletes the library record, the file and the offline queue entry,
     * then closes the reader.
     */
    private void removeOfflineProduct(final String productId, final MyComic comic)
	 {
	     final ComicStore.ServerApi server = mIverseApp.getComicStore().getServerApi();

	     final String deviceId = mIverseApp.getOwnership().getUniqueId();
	     AsyncTask<String, Void, OnDemandResponse> task = new AsyncTask<String, Void, OnDemandResponse>()
	        {
	            @Override
	            protected OnDemandResponse doInBackground(String... params)
	            {
	                JSONObject payload = new JSONObject();
	                try
	                {
	                    payload.put("productId", productId);
	                    payload.put("streamPages", false);
	                    payload.put("deviceId", deviceId);
	                    payload.put("installId", ComicPreferences.getInstance().getInstallId());
	                    payload.put("removeFromQueue", true);
	                }
	                catch (JSONException e)
	                {
	                    // A payload error is only logged, and the request is still sent with
	                    // whatever fields were added.
	                    LOG.error(e, "FetchOnDemandComicTask, error building payload json");
	                }

	                OnDemandResponse resp = null;
	                try
	                {
	                    JSONObject respJson = server.submitOnDemandComicRequest(payload);
	                    Gson gson = new Gson();
	                    resp = gson.fromJson(respJson.toString(), OnDemandResponse.class);
	                }
	                catch (ComicStoreException e)
	                {
	                    // A server failure leaves resp null, which onPostExecute reports with a
	                    // generic toast.
	                    LOG.error(e, "Unable to fetch on demand comic, productId:%s", productId);
	                }

	                return resp;
	            }

	            @Override
	            protected void onPostExecute(OnDemandResponse resp)
	            {
	                if (resp != null)
	                {
	                    LOG.info("FetchOnDemandComicTask, response json:%s", resp.toString());
	                    // The error object's message is shown if there is one; with only an error
	                    // status, the status text is shown.
	                    if (resp.isError())
	                    {
	                        // Error
	                        String s = (resp.error != null) ? resp.error.errorMessage : resp.status;
	                        Toast.makeText(mActivity, getResources().getString(R.string.error) +s, Toast.LENGTH_SHORT).show();
	                    }
	                    else
	                    {
	                      
	                        MyComicsModel model = new MyComicsModel(mActivity);
	                        model.delete(comic);
	                        try
	                        {
	                            Storage.assertAvailable();
	                            File comicAsset = new File(Storage.getExternalComicsStorageDir(), comic.getAssetFilename());
	                            comicAsset.delete();
	                            removeOnDemandOfflineQueueItem(productId);
	                            
	                            finish();
	                        }
	                        catch (final Exception e)
	                        {
	                            LOG.error("error deleting comic: " + e.getLocalizedMessage());
	                        }
	                    }
	                }
	                else
	                {
	                    Toast.makeText(mActivity, getResources().getString(R.string.error_in_processing_request) , Toast.LENGTH_SHORT).show();
	                }
	            }
	        };

	        task.execute();
	    }
    
    /**
     * Removes only the first queued entry whose bundle name matches the product id, ignoring case;
     * stopping right after the removal keeps the index loop from running over the shifted list.
     */
    private void removeOnDemandOfflineQueueItem(String productID) {
		int i;
		for (i=0;i<ServerConfig.getDefault().getOnDemandOfflineQueue().size();i++)
		{
			OnDemandOfflineQueue queuedComic = ServerConfig.getDefault().getOnDemandOfflineQueue().get(i);
			if (productID .equalsIgnoreCase(queuedComic.getComic_bundle_name() )){
				LOG.debug("OnDemandOfflineQueue Comic Removed",queuedComic.getName());
				ServerConfig.getDefault().getOnDemandOfflineQueue().remove(i);
				break;
			}
		}
	}

}
