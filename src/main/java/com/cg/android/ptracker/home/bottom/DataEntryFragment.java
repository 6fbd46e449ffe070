/*
 * Shows one day's page inside the bottom sliding panel: a date header, a summary strip and a
 * data-entry list for the day chosen by the "position" argument. onCreateView builds a view
 * holder, wires touch and click listeners, starts a background task that picks a theme image, and
 * starts a loader keyed by the day number. onLoadFinished passes the loaded entity to the entry
 * adapter and rebuilds the summary strip. The shared CgUtils.mBottomPanelState decides whether the
 * entry list or the summary is visible. Touch handlers lock pager swiping during a press and
 * expand the bottom panel on a tap. Picker results, permission grants and returns from other
 * screens come back through onActivityResult and onRequestPermissionsResult, which hand off to the
 * adapter.
 */
package com.cg.android.ptracker.home.bottom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.calendar.CalendarActivity;
import com.cg.android.ptracker.calendar.CalendarUtils;
import com.cg.android.ptracker.home.HomeActivity;
import com.cg.android.ptracker.home.bottom.dataSummary.DataSummaryAdapter;
import com.cg.android.ptracker.home.bottom.dataSummary.DataSummaryEntity;
import com.cg.android.ptracker.home.bottom.dataentry.DataEntryAdapter;
import com.cg.android.ptracker.home.bottom.dataentry.DataEntryDetailLoader;
import com.cg.android.ptracker.home.bottom.dataentry.DataEntryEntity;
import com.cg.android.ptracker.home.bottom.dataentry.viewholders.LocationViewHolder;
import com.cg.android.ptracker.utils.CgUtils;
import com.cg.android.ptracker.utils.FontUtils;
import com.cg.android.ptracker.utils.ThemeUtils;
import com.cg.android.ptracker.utils.imageutils.ImageUtils;
import com.cg.android.ptracker.utils.uiutils.DataEntryLayoutManager;
import com.cg.android.ptracker.utils.uiutils.SpaceItemDecoration;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

/**
 * Fragment plus loader callbacks for a DataEntryEntity; its instance fields hold the views,
 * adapter and loaded entity between lifecycle calls.
 */
public class DataEntryFragment extends Fragment implements LoaderManager.LoaderCallbacks<DataEntryEntity> {

	private static final String		TAG								= DataEntryFragment.class
																			.getSimpleName();
	/**
	 * Request codes that onRequestPermissionsResult matches to decide which adapter action to
	 * resume once permission is granted.
	 */
	public static final int			PERMISSION_REQUEST_CODE_READ_GALLERY	= 2345;
	public static final int			PERMISSION_REQUEST_CODE_CAMERA	= 1234;
	public static final int			PERMISSION_REQUEST_CODE_LOCATION_AUTO	= 3456;
	/**
	 * One-based day: argument position 0 gives 1. It also serves as the loader id and the calendar
	 * extra, and as dayNumber - 1 when picking theme images.
	 */
	int								dayNumber;

	/**
	 * Cached copy of the "show_fertility" preference; onResume compares it with the stored value
	 * to detect a change.
	 */
	boolean							isShowFertile					= false;
	ViewTreeObserver				vto;

	/**
	 * When false, the next onLoadFinished skips pushing data into the adapter and sets the flag
	 * back to true, so each clear skips exactly one delivery.
	 */
	public boolean					shouldRefresh					= true;

	/**
	 * Holds the page's views; initializeControls fills it and onCreateView replaces it with a new
	 * one each time.
	 */
	public static class DataEntryViewHolder {
		public View			rootLayout;
		public LinearLayout	dateLayout, dataSummaryLayout;
		public TextView		txtDate, txtTodayButton, randomPhrases;
		public RelativeLayout	dataSummaryRecyclerViewContainer;
		public ImageView	weatherIcon, backgroundImage;
		public RecyclerView	dataEntryRecyclerView, dataSummaryRecyclerView;

		/**
		 * Only these three text views get the selected typeface.
		 */
		public void setFont(Typeface typeface) {
			txtDate.setTypeface(typeface);
			txtTodayButton.setTypeface(typeface);
			randomPhrases.setTypeface(typeface);
		}

	}

	/**
	 * Reads the theme image list off the main thread, then shows the entry at index 1 in the
	 * background image.
	 */
	class PopulateImageAsync extends AsyncTask<Void, Void, Void> {
		List<Integer>	themeImages;
		Context			mContext;

		PopulateImageAsync(Context mContext) {
			this.mContext = mContext;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Uses the "selected_theme" preference with default 3 and a zero-based day index. It
			// reads sharedPreferences, so it must run after onCreate has set that field.
			themeImages = ThemeUtils.getThemeImages(mContext,
					sharedPreferences.getInt("selected_theme", 3), false,
					(dayNumber - 1));
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			// Posted to the image view's queue so it runs after the view is attached. By then the
			// fragment may be detached, which is why getActivity is checked first.
			dataEntryViewHolder.backgroundImage.post(new Runnable() {
				@Override
				public void run() {
					if (getActivity() == null) {
						return;
					}
					// Takes element 1, so the list returned for this theme and day must have at
					// least two entries.
					ImageUtils	.getImageFetcher(getActivity(), getFragmentManager())
								.loadImage(
										themeImages.get(1),
										dataEntryViewHolder.backgroundImage);
					// The background is fully opaque only while the bottom panel is expanded, and
					// transparent otherwise.
					dataEntryViewHolder.backgroundImage
							.setAlpha(CgUtils.mBottomPanelState == SlidingUpPanelLayout.PanelState.EXPANDED ? 1 : 0);

					// Offset is -(screen height - bottom panel height - status bar height); for
					// example 1920, 300 and 75 px give -1545 px. isAdded is checked because
					// getResources needs an attached fragment.
					if (getActivity() != null && isAdded()){
						// Push the background up so only the bottom panel part shows while collapsed
						if (CgUtils.mBottomPanelState != SlidingUpPanelLayout.PanelState.EXPANDED)
							dataEntryViewHolder.backgroundImage.setTranslationY((CgUtils.getScreenHeight(mContext)
									- getResources().getDimensionPixelSize(R.dimen.bottom_panel_height) - CgUtils
									.getStatusBarHeight(mContext)) * (-1));
					}
				}
			});
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// sharedPreferences is set here before any view exists; the image task and onResume both
		// read it.
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// The font index comes from preferences, defaulting to 0.
		typeface = FontUtils.getTypeface(sharedPreferences.getInt(FontUtils.SELECTED_FONT, 0));
		dateWithDay = new SimpleDateFormat("EEE, MMM dd");
		dateWithoutDay = new SimpleDateFormat(", MMM dd");
		isShowFertile = sharedPreferences.getBoolean("show_fertility", false);
	}

	@Override
	public @Nullable
	View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// getArguments must be non-null. Without a "position" key, dayNumber keeps its earlier
		// value (0 on a fresh instance).
		if (getArguments().containsKey("position"))
			dayNumber = getArguments().getInt("position") + 1;
		// selectedItemDate feeds both the loader query and every adapter created for this page.
		selectedItemDate = CalendarUtils.getDateForSelectedDay(dayNumber, true);

		// If an earlier root view exists, it is detached from its old parent before a new holder
		// and view replace it.
		if (dataEntryViewHolder != null && dataEntryViewHolder.rootLayout != null) {
			ViewGroup parent = (ViewGroup) dataEntryViewHolder.rootLayout.getParent();
			if (parent != null)
				parent.removeView(dataEntryViewHolder.rootLayout);
		}

		// On InflateException the error is only logged. rootLayout stays null and the method
		// returns null.
		try {
			dataEntryViewHolder = new DataEntryViewHolder();
			dataEntryViewHolder.rootLayout = inflater.inflate(R.layout.data_entry_bottom_layout,
					container, false);
			initializeControls(dataEntryViewHolder.rootLayout);
			setupDateLayout();
			new PopulateImageAsync(getContext()).execute();
		}
		catch (InflateException e) {
			CgUtils.showLog(TAG, e.getMessage());
		}
		CgUtils.showLog(TAG, "Day # " + dayNumber);
		// The loader id is the day number, so each day page has its own loader. initLoader reuses
		// an existing loader with that id and redelivers its data.
		getLoaderManager().initLoader(dayNumber, null, this);

		return dataEntryViewHolder.rootLayout;
	}

	/**
	 * Looks up the views and sets their start state from the panel. Expanded shows the entry list
	 * at full height and hides the summary. Otherwise the summary shows and the entry list gets
	 * zero height and zero alpha.
	 */
	public void initializeControls(View view) {
		dataEntryViewHolder.dateLayout = (LinearLayout) view.findViewById(R.id.date_layout);
		dataEntryViewHolder.dataSummaryLayout = (LinearLayout) view
				.findViewById(R.id.data_summary_layout);
		dataEntryViewHolder.dataEntryRecyclerView = (RecyclerView) view
				.findViewById(R.id.data_entry_recycler_view);
		dataEntryViewHolder.txtDate = (TextView) view.findViewById(R.id.txt_Date);
		dataEntryViewHolder.txtDate.setOnClickListener(txtDateOnClickListener);
		dataEntryViewHolder.txtTodayButton = (TextView) view.findViewById(R.id.txt_Today);
		dataEntryViewHolder.txtTodayButton.setOnClickListener(todayButtonOnClickListener);
		dataEntryViewHolder.weatherIcon = (ImageView) view.findViewById(R.id.imgClimateIcon);
		dataEntryViewHolder.randomPhrases = (TextView) view.findViewById(R.id.data_summary_random_text);
		dataEntryViewHolder.dataSummaryRecyclerViewContainer = (RelativeLayout) view.findViewById(R.id.data_summary_recycler_view_container);
		dataEntryViewHolder.dataSummaryRecyclerView = (RecyclerView) view.findViewById(R.id.data_summary_recycler_view);
		dataEntryViewHolder.dataSummaryLayout.setAlpha(CgUtils.mBottomPanelState == SlidingUpPanelLayout.PanelState.EXPANDED ? 0 : 1);
		dataEntryViewHolder.dataEntryRecyclerView.setAlpha(CgUtils.mBottomPanelState == SlidingUpPanelLayout.PanelState.EXPANDED ? 1 : 0);

		// A height of 0 while collapsed keeps the hidden list from taking space in the layout.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dataEntryViewHolder.dataEntryRecyclerView.getLayoutParams();
		if (CgUtils.mBottomPanelState == SlidingUpPanelLayout.PanelState.EXPANDED)
			params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
		else
			params.height = 0;

		dataEntryViewHolder.dataEntryRecyclerView.setLayoutParams(params);
		dataEntryViewHolder.backgroundImage = (ImageView) view.findViewById(R.id.imgBackground);

		// All four views share one touch listener that consumes every event. The click listeners
		// on the date and Today views therefore fire only through its performClick calls.
		dataEntryViewHolder.dataSummaryLayout.setOnTouchListener(layoutTouchListener);
		dataEntryViewHolder.dateLayout.setOnTouchListener(layoutTouchListener);
		dataEntryViewHolder.txtDate.setOnTouchListener(layoutTouchListener);
		dataEntryViewHolder.txtTodayButton.setOnTouchListener(layoutTouchListener);
	}

	/**
	 * Always creates a new adapter for selectedItemDate, replacing the old one. Callers pass
	 * shouldDecorate true only on the first setup, because each addItemDecoration call adds one
	 * more spacing decoration.
	 */
	public void setupDataEntryRecyclerView(RecyclerView rcv, boolean shouldDecorate) {
		rcv.setLayoutManager(new DataEntryLayoutManager(getContext()));

		dataEntryAdapter = new DataEntryAdapter(getActivity(), this, selectedItemDate);
		rcv.setAdapter(dataEntryAdapter);
		if (shouldDecorate)
			rcv.addItemDecoration(new SpaceItemDecoration((int) getContext().getResources()
					.getDimension(R.dimen.dimen_8), false));

		// A zero change duration makes item updates swap in place with no cross-fade.
		rcv.getItemAnimator().setChangeDuration(0);
	}

	void setupDateLayout() {
		vto = dataEntryViewHolder.txtDate.getViewTreeObserver();
		// The listener stays registered. On each layout pass where the date wraps, the text
		// shrinks by 2 px, which triggers another layout. A 48 px date on two lines goes to 46,
		// then 44, and so on until it fits one line.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Shrink the date text until it fits on one line
				if (dataEntryViewHolder.txtDate != null
						&& dataEntryViewHolder.txtDate.getLineCount() > 1) {
					float tSize = dataEntryViewHolder.txtDate.getTextSize();
					dataEntryViewHolder.txtDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, tSize - 2);
				}
			}
		});

		dataEntryViewHolder.txtDate
				.setText(CalendarUtils.getDateString(getActivity(), dayNumber));

		// Today is shown on every day before MAX_DAYS - 1. INVISIBLE hides it on later days but
		// keeps its space.
		if (dayNumber < CgUtils.MAX_DAYS - 1)
			dataEntryViewHolder.txtTodayButton.setVisibility(View.VISIBLE);
		else
			dataEntryViewHolder.txtTodayButton.setVisibility(View.INVISIBLE);
	}

	/**
	 * Builds the summary list from the current entity. A non-empty list shows as a horizontal
	 * strip; a null entity or empty list shows a random phrase instead.
	 */
	void setDataSummaryLayout() {
		List<DataSummaryEntity> summaryEntityList = null;
		if (mDataEntryEntity != null)
			summaryEntityList = DataSummaryEntity.getDataSummaryList(getActivity(),
					mDataEntryEntity, false);
		if (summaryEntityList != null && !summaryEntityList.isEmpty()) {
			dataEntryViewHolder.randomPhrases.setVisibility(View.GONE);
			dataEntryViewHolder.dataSummaryRecyclerViewContainer
					.setVisibility(View.VISIBLE);
			dataEntryViewHolder.dataSummaryRecyclerView.setLayoutManager(new LinearLayoutManager(
					getActivity(), LinearLayoutManager.HORIZONTAL, false));
			dataEntryViewHolder.dataSummaryRecyclerView.setAdapter(new DataSummaryAdapter(
					getActivity(), summaryEntityList, false));

			// This method runs on every load and refresh, so the previous listener is removed
			// first; otherwise listeners would pile up on the same list.
			if (summaryTouchListener != null)
				dataEntryViewHolder.dataSummaryRecyclerView
						.removeOnItemTouchListener(summaryTouchListener);
			// Mirrors layoutTouchListener but returns false, so the summary list can still scroll.
			// A press locks pager swipes; release or cancel unlocks them. A tap expands the bottom
			// panel when the top one is collapsed.
			summaryTouchListener = new RecyclerView.OnItemTouchListener() {

						private final float SCROLL_THRESHOLD = 10;
						private boolean isOnClick;
						private float mDownX;
						private float mDownY;

						@Override
						public void onRequestDisallowInterceptTouchEvent(
								boolean disallowIntercept) {

						}

						@Override
						public boolean onInterceptTouchEvent(RecyclerView rv,
								MotionEvent e) {
							CgUtils.showLog(TAG, "onInterceptTouchEvent " + e.getAction());
							// Moves fall to default and return early without unlocking, so swiping
							// stays locked until up or cancel.
							switch (e.getAction()) {
								case MotionEvent.ACTION_DOWN:
									((HomeActivity) getActivity()).mDataEntryPager
											.setAllowedSwipeDirection(CgUtils.SwipeDirection.none);
									mDownX = e.getX();
									mDownY = e.getY();
									isOnClick = true;
									return false;
								case MotionEvent.ACTION_UP:
									// A tap means the release lands within 10 px of the press on
									// both axes; a drag of 12 px in either direction is not a tap.
									if (isOnClick
											&& Math.abs(mDownX - e.getX()) < SCROLL_THRESHOLD
											&& Math.abs(mDownY - e.getY()) < SCROLL_THRESHOLD) {
										if (CgUtils.mBottomPanelState != SlidingUpPanelLayout.PanelState.EXPANDED) {
											HomeActivity homeActivity = (HomeActivity) getActivity();
											if (homeActivity.mTopSlidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
												homeActivity.mBottomSlidingPanel
														.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
												// Shows the entry list exactly as initializeControls
												// does for the expanded state, since this panel
												// change happens without rebuilding the page.
												RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dataEntryViewHolder.dataEntryRecyclerView
														.getLayoutParams();
												params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
												dataEntryViewHolder.dataEntryRecyclerView
														.setLayoutParams(params);
												dataEntryViewHolder.dataEntryRecyclerView
														.setAlpha(1f);
											}
										}
									}
									break;
								case MotionEvent.ACTION_CANCEL:
									break;
								default:
									return false;
							}

							((HomeActivity) getActivity()).mDataEntryPager
									.setAllowedSwipeDirection(CgUtils.SwipeDirection.all);
							isOnClick = false;

							return false;
						}

						@Override
						public void onTouchEvent(RecyclerView rv, MotionEvent e) {

						}
					};
			dataEntryViewHolder.dataSummaryRecyclerView
					.addOnItemTouchListener(summaryTouchListener);
		}
		else {
			dataEntryViewHolder.dataSummaryRecyclerViewContainer.setVisibility(View.GONE);
			dataEntryViewHolder.randomPhrases.setVisibility(View.VISIBLE);
			// Picks an index from 0 to 4, so the random_phrases array needs at least five entries.
			int id = (new Random()).nextInt(5);
			dataEntryViewHolder.randomPhrases.setText(getResources().getStringArray(
					R.array.random_phrases)[id]);
		}
		// The font is reapplied on both branches.
		dataEntryViewHolder.setFont(typeface);
	}

	@Override
	public Loader<DataEntryEntity> onCreateLoader(int id, Bundle args) {
		// The loader looks up the entry for the selected day's time in milliseconds.
		return new DataEntryDetailLoader(getActivity(), selectedItemDate.getTimeInMillis());
	}

	@Override
	public void onLoadFinished(Loader<DataEntryEntity> loader, DataEntryEntity data) {
		CgUtils.showLog(TAG,
				"----> Date for dataEntryPager: " + selectedItemDate.getTime().toString());
		// Data may be null; it is stored anyway, and setDataSummaryLayout then shows a random
		// phrase.
		mDataEntryEntity = data;

		// The first delivery can arrive before onResume has created the adapter, so it is created
		// here with decoration.
		if (dataEntryAdapter == null)
			setupDataEntryRecyclerView(dataEntryViewHolder.dataEntryRecyclerView, true);
		if (shouldRefresh) {
			dataEntryAdapter.setDataEntryEntity(mDataEntryEntity);
		}
		else
			shouldRefresh = true;

		// When there is no weather text, the icon is cleared so an earlier day's icon does not
		// linger.
		if (data != null && data.locationWeather != null && !TextUtils.isEmpty(data.locationWeather))
			LocationViewHolder.setWeatherIcon(dataEntryViewHolder.weatherIcon, data.locationWeather);
		else
			dataEntryViewHolder.weatherIcon.setImageDrawable(null);

		setDataSummaryLayout();
	}

	/**
	 * Latest entity, set either by the loader or, after edits, from the adapter.
	 */
	DataEntryEntity	mDataEntryEntity;

	/**
	 * Kept so the next setDataSummaryLayout call can remove it before adding a new one.
	 */
	RecyclerView.OnItemTouchListener	summaryTouchListener;

	/**
	 * Takes the entity from the adapter so the summary reflects edits made in the list. The
	 * rebuild is posted to the summary list's queue; a page detached by then (the pager rebuilt
	 * it) is left alone.
	 */
	public void refreshDataSummaryList() {
		// Without an adapter, the entity from the last load is kept.
		if (dataEntryAdapter != null)
			mDataEntryEntity = dataEntryAdapter.getDataEntryEntity();

		dataEntryViewHolder.dataSummaryRecyclerView.post(new Runnable() {
			@Override
			public void run() {
				if (isAdded())
					setDataSummaryLayout();
			}
		});
	}

	/**
	 * Rebuilds the list with a fresh undecorated adapter, then refills it with the held entity if
	 * one exists.
	 */
	public void refreshEntryRecyclerView() {
		setupDataEntryRecyclerView(dataEntryViewHolder.dataEntryRecyclerView, false);
		if (mDataEntryEntity != null)
			dataEntryAdapter.setDataEntryEntity(mDataEntryEntity);
	}

	@Override
	public void onLoaderReset(Loader<DataEntryEntity> loader) {
	}

	/**
	 * Acts only while the top panel is collapsed. It moves the activity to today's page, rebuilds
	 * this page's list, then calls controlInteraction.
	 */
	View.OnClickListener	todayButtonOnClickListener	= new View.OnClickListener() {
															@Override
															public void onClick(View v) {
																HomeActivity homeActivity = (HomeActivity) getActivity();
																if (homeActivity.mTopSlidingPanel
																		.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
																	homeActivity.setTodayPage();
																	setupDataEntryRecyclerView(
																			dataEntryViewHolder.dataEntryRecyclerView,
																			false);
																	homeActivity.controlInteraction(
																			true, false, 0);
																}
															}
														};
	/**
	 * Acts only while the top panel is collapsed. The calendar is started from the activity, so
	 * its result (code 8201) goes to the activity rather than to this fragment's onActivityResult.
	 */
	View.OnClickListener	txtDateOnClickListener		= new View.OnClickListener() {
															@Override
															public void onClick(View v) {
																HomeActivity homeActivity = (HomeActivity) getActivity();
																if (homeActivity.mTopSlidingPanel
																		.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
																	Intent calendarIntent = new Intent(
																			getActivity(),
																			CalendarActivity.class);
																	calendarIntent.putExtra(
																			"position",
																			dayNumber);
																	homeActivity
																			.startActivityForResult(
																					calendarIntent,
																					8201);
																	setupDataEntryRecyclerView(
																			dataEntryViewHolder.dataEntryRecyclerView,
																			false);
																	homeActivity.controlInteraction(
																			true, false, 0);
																}
															}
														};
	Calendar				selectedItemDate;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// When a page leaves view while the panel is expanded, its list scrolls back to the first
		// item.
		if (!isVisibleToUser && dataEntryViewHolder != null
				&& CgUtils.mBottomPanelState == SlidingUpPanelLayout.PanelState.EXPANDED) {
			dataEntryViewHolder.dataEntryRecyclerView.scrollToPosition(0);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		// Reads selectedItemDate and the view holder, so it relies on onCreateView having run.
		CgUtils.showLog(TAG, "onResume " + selectedItemDate.getTime().toString());
		super.onResume();
		if (dataEntryAdapter == null)
			setupDataEntryRecyclerView(dataEntryViewHolder.dataEntryRecyclerView, true);
		// Detects a change to the fertility preference made elsewhere. It then rebuilds the list
		// and forces the loader created in onCreateView to reload.
		boolean show_fertility = sharedPreferences.getBoolean("show_fertility", false);
		if (isShowFertile != show_fertility) {
			isShowFertile = show_fertility;
			setupDataEntryRecyclerView(dataEntryViewHolder.dataEntryRecyclerView, false);
			getLoaderManager().getLoader(dayNumber).forceLoad();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stored under "URI" and restored in onActivityCreated. A uri set before leaving for
		// another activity is then still known when the result arrives after the fragment is
		// recreated.
		if (imageUri != null) {
			CgUtils.showLog(TAG, "onSaveInstanceState");
			outState.putParcelable("URI", imageUri);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (savedInstanceState != null && savedInstanceState.containsKey("URI")) {
			imageUri = savedInstanceState.getParcelable("URI");
			CgUtils.showLog(TAG, "onActivityCreated : " + imageUri);

		}
	}

	/**
	 * uri must be non-null because toString is called on it.
	 */
	public void setImageUri(Uri uri) {
		CgUtils.showLog(TAG, "setImageUri " + uri.toString());
		this.imageUri = uri;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		CgUtils.showLog(TAG, "onActivityResult " + requestCode);
		switch (requestCode) {
			// image picked from the gallery or taken with the camera
			case 795:
				if (resultCode == Activity.RESULT_OK) {
					String	cameraUrl	= null;

					// A result carrying a Uri is resolved to a file path via MediaStore. Without
					// one, the path of the stored imageUri is used.
					if (data != null && data.getData() instanceof Uri) {
						cameraUrl = getPath(getActivity(), data.getData());
					}
					else if (imageUri != null) {
						cameraUrl = imageUri.getPath();
					}
					CgUtils.showLog(TAG, "cameraUrl " + cameraUrl);
					// Only a non-empty path is saved, onto the adapter's entity. dataEntryAdapter
					// must exist by the time this result arrives.
					if (!TextUtils.isEmpty(cameraUrl)) {
						DataEntryEntity entity = dataEntryAdapter.getDataEntryEntity();
						if (entity != null) {
							entity.imagePath = cameraUrl;
							DataEntryEntity.asyncSaveDataEntryEntity(getActivity(), entity);
						}
					}
				}
				break;
			// back from symptoms
			case 796:
				if (dataEntryAdapter != null && dataEntryViewHolder.dataEntryRecyclerView != null) {
					dataEntryAdapter.notifyBackFromSymptoms(dataEntryViewHolder.dataEntryRecyclerView);
				}
				break;
			// back from medication
			case 797:
				if (dataEntryAdapter != null && dataEntryViewHolder.dataEntryRecyclerView != null) {
					dataEntryAdapter.notifyBackFromMedication(dataEntryViewHolder.dataEntryRecyclerView);
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		CgUtils.showLog(TAG, "Inside onRequestPermissionResult");
		// Every branch needs the first result to be a grant. Only the camera case also checks the
		// rest, and it does nothing if any of them was denied.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			switch (requestCode) {
				case PERMISSION_REQUEST_CODE_READ_GALLERY:
					if (dataEntryAdapter != null)
						dataEntryAdapter.selectLibraryImage(795);
					break;

				case PERMISSION_REQUEST_CODE_CAMERA:
					for (int result: grantResults) {
						if (result != PackageManager.PERMISSION_GRANTED)
							return;
					}
					if (dataEntryAdapter != null)
						dataEntryAdapter.selectCameraImage(795);
					break;
				case PERMISSION_REQUEST_CODE_LOCATION_AUTO:
					if (dataEntryAdapter != null)
						dataEntryAdapter.getCurrentCity();
					break;
			}
		}
	}

	/**
	 * Queries the MediaStore DATA column for the uri and reads the first row. It returns null when
	 * the query yields no cursor, and the cursor is closed in finally even if reading throws.
	 */
	private String getPath(Context context, Uri uri) {
		String path = null;
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
		if (cursor != null) {
			try {
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				path = cursor.getString(column_index);
			}
			finally {
				cursor.close();
			}
		}
		return path;
	}

	/**
	 * Returns true for every event, so the views' own click listeners never fire directly; taps
	 * are replayed with performClick. For example, a press at (100,50) and release at (106,52) is
	 * a tap, while a release at (115,50) is not.
	 */
	private View.OnTouchListener	layoutTouchListener	= new View.OnTouchListener() {
			private final float SCROLL_THRESHOLD = 10;
			private boolean isOnClick;
			private float mDownX;
			private float mDownY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						((HomeActivity) getActivity()).mDataEntryPager
								.setAllowedSwipeDirection(CgUtils.SwipeDirection.none);
						mDownX = event.getX();
						mDownY = event.getY();
						isOnClick = true;
						return true;
					case MotionEvent.ACTION_UP:
						if (isOnClick && Math.abs(mDownX - event.getX()) < SCROLL_THRESHOLD
								&& Math.abs(mDownY - event.getY()) < SCROLL_THRESHOLD) {
							// Taps on the date or Today view run their click listeners. Taps on
							// the two layouts expand the bottom panel only if it is not already
							// expanded and the top panel is collapsed.
							if (v == dataEntryViewHolder.txtDate) {
								dataEntryViewHolder.txtDate.performClick();
							}
							else if (v == dataEntryViewHolder.txtTodayButton) {
								dataEntryViewHolder.txtTodayButton.performClick();
							}
							else if ((v == dataEntryViewHolder.dataSummaryLayout || v == dataEntryViewHolder.dateLayout)
									&& CgUtils.mBottomPanelState != SlidingUpPanelLayout.PanelState.EXPANDED) {
								HomeActivity homeActivity = (HomeActivity) getActivity();
								if (homeActivity.mTopSlidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED)
									homeActivity.mBottomSlidingPanel
											.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
							}
						}
						break;
					case MotionEvent.ACTION_CANCEL:
						break;
					// Moves return true without unlocking, leaving pager swipes locked until up or
					// cancel.
					default:
						return true;
				}
				((HomeActivity) getActivity()).mDataEntryPager
						.setAllowedSwipeDirection(CgUtils.SwipeDirection.all);
				isOnClick = false;
				return true;
			}
		};

	/**
	 * Path of a pending image capture, kept across recreation through the saved instance state.
	 */
	private Uri				imageUri;
	SharedPreferences		sharedPreferences;

	public DataEntryViewHolder	dataEntryViewHolder;
	/**
	 * Replaced each time setupDataEntryRecyclerView runs; null until the first load or resume
	 * creates it.
	 */
	public DataEntryAdapter		dataEntryAdapter;
	Typeface				typeface;
	SimpleDateFormat	dateWithDay;
	SimpleDateFormat	dateWithoutDay;

	StringBuilder			sb;

}
