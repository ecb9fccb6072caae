/*
 * Builds the home screen of featured games fetched from the server, with Google Analytics page
 * tracking. onCreate creates the tracker and onStart reports a page-open event, both gated by a
 * settings flag. onViewCreated binds the views for the phone or tablet layout and then starts
 * FeaturedGameListTask. That task fetches the list and downloads a banner image off the UI thread.
 * On tablets, item 0 becomes the banner, items 1 to 6 go to a carousel whose images
 * CarouselImagesTask downloads, and items 7 onward fill a grid. Phones show the whole list in one
 * ListView. Both tasks read mViewHolder, which onViewCreated fills before the fetch starts.
 */
package com.ralvoria.mary.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.ralvoria.mary.R;
import com.ralvoria.mary.activities.WelcomeActivity;
import com.ralvoria.mary.adapters.MainFragmentAdapter;
import com.ralvoria.mary.constants.GAText;
import com.ralvoria.mary.context.ApplicationDataContext;
import com.ralvoria.mary.context.ApplicationUserContext;
import com.ralvoria.mary.dialogs.AppDialogs;
import com.ralvoria.mary.listeners.DataClickListener;
import com.ralvoria.mary.models.AssetModel;
import com.ralvoria.mary.models.CategoryGamePayloadModel;
import com.ralvoria.mary.utils.AssetUtils;
import com.ralvoria.mary.utils.CarouselHelper;
import com.ralvoria.mobileportal.lib.Util.Dialogs;
import com.ralvoria.mobileportal.lib.enums.DeviceMode;
import com.ralvoria.mobileportal.lib.fragment.BaseConcreteFragment;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

public class MainFragment extends BaseConcreteFragment {
	/**
	 * Created in onCreate; used for the page-open event and passed to each MainFragmentAdapter.
	 */
	private Tracker mGaTracker;
	private GoogleAnalytics mGaInstance;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// GA INSTANCE CREATED
		mGaInstance = GoogleAnalytics.getInstance(getActivity());
		// GA debug mode from application settings
		mGaInstance.setDebug(ApplicationDataContext.GADebugMode);

		// GA INSTANCE TRACKER CREATED ACCORDING TO TRACKING ID
		mGaTracker = mGaInstance.getTracker(getString(R.string.ga_trackingId));
	}

	@Override
	public void onStart() {
		// onStop checks the same flag, so the EasyTracker start and stop calls stay paired.
		if (ApplicationDataContext.allowGA_MainFragment) {
			EasyTracker.getInstance().activityStart(getActivity());
			mGaTracker.sendEvent("ui_action",
					"Page_Open",
					GAText.GA_PREFIX + "_05_WelcomePage", 1L);
		}
		super.onStart();
	}

	@Override
	public void onStop() {
		if (ApplicationDataContext.allowGA_MainFragment) {
			EasyTracker.getInstance().activityStop(getActivity());
		}
		super.onStop();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View retView = inflater.inflate(R.layout.fragment_main, null);
		// Consume touches so they don't reach views underneath
		retView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		return retView;
	}

	/**
	 * Filled in onViewCreated; views that belong only to the other device mode stay null, which is
	 * why later code null-checks them.
	 */
	ViewHolder mViewHolder;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mViewHolder = new ViewHolder();

		WindowManager.LayoutParams closeHackParams = null;
		if (ApplicationDataContext.DEVICE_MODE == DeviceMode.PHONE) {
			closeHackParams = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
					WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
							| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
							| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
							| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					PixelFormat.TRANSLUCENT);
        }

		((SlidingFragmentActivity) getActivity()).getSlidingMenu()
				.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		mViewHolder.listHeader = (TextView) view.findViewById(R.id.listHeader);

		mViewHolder.pageImage1 = (ImageView) view.findViewById(R.id.pageImage1);

		mViewHolder.mainImageProgress = (ProgressBar) view
				.findViewById(R.id.mainImageProgress);
		// The tablet layout provides the grid, carousel list and carousel progress; the phone
		// layout provides the list and page header.
		if (ApplicationDataContext.DEVICE_MODE == DeviceMode.TABLET) {
			mViewHolder.grid = (GridView) view.findViewById(R.id.grid);
			mViewHolder.caruselList = (ListView) view
					.findViewById(R.id.carouselList);
			mViewHolder.carouselProgress = (ProgressBar) view
					.findViewById(R.id.carouselProgress);
		} else {
			mViewHolder.list = (ListView) view.findViewById(R.id.list);
			mViewHolder.pageHeader = (TextView) view
					.findViewById(R.id.pageHeader);
		}

		// Started only after the holder is filled, because the tasks write into these views.
		refreshData();

		// The guide dialog appears while the fetch is still running.
		AppDialogs.showHomeGuideDialog(getActivity());

	}

	@Override
	public void onResume() {
		// Only the phone layout sets pageHeader. A session with loaded user data shows the
		// username in the KEY11 pattern; every other case puts KEY12 into the same pattern.
		if ( mViewHolder != null && mViewHolder.pageHeader != null ) {
			if ( ApplicationUserContext.hasSessionId() ) {
				if ( ApplicationUserContext.userData != null ) {
					mViewHolder.pageHeader.setText(String.format(getString(R.string.KEY11), ApplicationUserContext.userData.tuna_username));
				} else {
					mViewHolder.pageHeader.setText(String.format(getString(R.string.KEY11), getString(R.string.KEY12)));
				}
			} else {
				mViewHolder.pageHeader.setText(String.format(getString(R.string.KEY11), getString(R.string.KEY12)));
			}
		}

		super.onResume();
	}

	/**
	 * Opens the welcome screen and finishes the host activity, so Back does not return here.
	 */
	public void goToWelcome(View view) {
		startActivity(WelcomeActivity.class);
		getActivity().finish();
	}

	private class ViewHolder {
		TextView listHeader;
		Button loginButton;
		TextView pageHeader;
		ListView list;
		ListView caruselList;
		GridView grid;
		ImageView pageImage1;
		ProgressBar mainImageProgress;
		ProgressBar carouselProgress;
	}

	/**
	 * Load featured games from server
	 */
	private void refreshData() {

		// When offline, KEY172 is shown and nothing is loaded until refreshData runs again.
		if (!ApplicationDataContext.isInternetConnection()) {
			Dialogs.showMessageDialogV1(getActivity(),
					getActivity().getString(R.string.KEY172));
		} else {
			FeaturedGameListTask task = new FeaturedGameListTask(getActivity());
			task.execute();
		}

	}

	/**
	 * Returns null for an empty list; the list itself must not be null.
	 */
	private AssetModel getFirstAsset(List<AssetModel> assets) {
		if (assets.size() == 0)
			return null;

		return assets.get(0);
	}

	public class FeaturedGameListTask extends
			AsyncTask<Void, List<CategoryGamePayloadModel>, List<CategoryGamePayloadModel>> {

		/**
		 * Set only for a socket timeout; onPostExecute uses it to choose the error message.
		 */
		Exception exception = null;
		Context mContext;
		Dialog dialog;
		/**
		 * Banner asset holding the downloaded image; it stays null if any part of the image step
		 * fails.
		 */
		AssetModel firstAsset;

		public FeaturedGameListTask(Context ctx) {
			this.mContext = ctx;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
			double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
			// Screen diagonal in inches; a 7-inch screen (6.5 up to 7.5) gets no progress dialog.
			double screenInches = Math.sqrt(x + y);

			// Example: a 1080 by 1920 screen at 420 dpi is 2.57 by 4.57 inches, a diagonal of
			// about 5.24, which rounds to 5, so the dialog is shown.
			if (Math.round(screenInches) != 7) {
				dialog = Dialogs.showProgressDialog(mContext,
						getString(R.string.KEY57a));
			}

		}

		@Override
		protected List<CategoryGamePayloadModel> doInBackground(Void... params) {
			// Stays null if the fetch throws, which onPostExecute reports as an error.
			List<CategoryGamePayloadModel> model = null;
			AssetModel featuredBigImageAsset;

			try {

				model = ApplicationDataContext.serviceData
						.getFeaturedGameList();

				// The image step has its own try, so a failed image still returns the list.
				// firstAsset then stays null and no banner is shown.
				try {
					// An empty list makes get(0) throw; the inner catch handles it, so the empty
					// list is still returned, with no banner.
					featuredBigImageAsset = getFirstAsset(model
							.get(0).featuredAssetsBig);
					// The downloaded image is stored on a new AssetModel built from the first big
					// asset, not on the asset inside the list.
					this.firstAsset = new AssetModel(featuredBigImageAsset);
					String pathF = AssetUtils
							.getProperAssetString(firstAsset);
					this.firstAsset.image = ApplicationDataContext.serviceData
							.imageDownload(pathF); // download

				} catch (Exception ex) {
					Log.e("IMAGE_ERROR",
							"Image for main featured game is not valid on model ");
				}

			} catch (SocketTimeoutException e) {
				// A timeout is kept in exception. Any other failure is only printed. In both cases
				// model may be null, which onPostExecute reports: KEY172 for a timeout, else KEY181.
				exception = e;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return model;
		}

		@Override
		protected void onPostExecute(List<CategoryGamePayloadModel> result) {
			super.onPostExecute(result);
			// The dialog is null on 7-inch screens, where onPreExecute created none.
			if (dialog != null) {
				dialog.hide();
				dialog.dismiss();
			}

			if (result == null) {
				Log.e("ERROR", "Featured Game List Task Failed!!!");
				Dialogs.showMessageDialogV1(mContext, mContext.getString(exception != null ? R.string.KEY172 : R.string.KEY181));
			} else {

				try {
					// The banner is shown only when its image was downloaded; tapping it opens the
					// detail page of result.get(0), the game it came from.
					if (this.firstAsset != null && this.firstAsset.image != null) {
						BitmapDrawable dw = new BitmapDrawable(
								this.firstAsset.image);
						mViewHolder.pageImage1.setBackgroundDrawable(dw);

						mViewHolder.pageImage1.setClickable(true);
						mViewHolder.pageImage1
								.setOnClickListener(new DataClickListener<CategoryGamePayloadModel>(
										result.get(0)) {
									@Override
									public void onClick(View v) {
										ApplicationDataContext.openGameDetail(
												getActivity(), data.appId,
												data.appName);
									}
								});
					}
				} catch (Exception ex) {
					Log.e("ERROR",
							"Featured game list first item image part failed!!!");
				}

				if (ApplicationDataContext.DEVICE_MODE == DeviceMode.TABLET) {

					// Example with 10 items: the carousel gets indices 1 to 6 and the grid gets 7
					// to 9. With 4 items, getSubListOf clamps the carousel to 1 to 3 and no grid
					// adapter is set. With 1 item, the carousel list is empty.
					if (result.size() > 6) {

						List<CategoryGamePayloadModel> normalList = getSubListOf(
								result, 7,
								result.size() - 1);
						List<CategoryGamePayloadModel> carouselList = getSubListOf(
								result, 1, 6);
						CarouselImagesTask carouselTask = new CarouselImagesTask(
								carouselList);
						carouselTask.execute();
						MainFragmentAdapter adapter = new MainFragmentAdapter(
								mContext, normalList, mGaTracker);
						if (mViewHolder != null && mViewHolder.grid != null)
							mViewHolder.grid.setAdapter(adapter);
					} else if (result.size() > 0 && result.size() < 7) {

						List<CategoryGamePayloadModel> carouselList = getSubListOf(
								result, 1, 6);
						CarouselImagesTask carouselTask = new CarouselImagesTask(
								carouselList);
						carouselTask.execute();

					} else if (result.size() == 0) {

					}

				} else {
					// Phones show every item, including the game already used for the banner.
					MainFragmentAdapter adapter = new MainFragmentAdapter(
							mContext, result, mGaTracker);
					if (mViewHolder != null && mViewHolder.list != null)
						mViewHolder.list.setAdapter(adapter);
				}
			}
		}
	}

	/**
	 * Copies items from start to end, both inclusive, clamping end to the last index. If start
	 * passes the clamped end, the result is empty; for example, size 1 with start 1 gives end 0
	 * and no items.
	 */
	public List<CategoryGamePayloadModel> getSubListOf(
			List<CategoryGamePayloadModel> mainList, int start, int end) {
		List<CategoryGamePayloadModel> retList = new ArrayList<CategoryGamePayloadModel>();
		if (end > mainList.size() - 1) {
			end = mainList.size() - 1;
		}
		for (int i = start; i < end + 1; i++) {
			retList.add(mainList.get(i));
		}
		return retList;
	}

	public class CarouselImagesTask extends
			AsyncTask<Void, Boolean, Boolean> {
		/**
		 * Each downloaded image is stored on the game's first small asset inside this list, so
		 * CarouselHelper finds it through mGames.
		 */
		List<CategoryGamePayloadModel> mGames;

		public CarouselImagesTask(List<CategoryGamePayloadModel> games) {
			this.mGames = games;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Both spinners are null-checked because either may be missing from the layout.
			if (mViewHolder.carouselProgress != null)
				mViewHolder.carouselProgress.setVisibility(View.VISIBLE);
			if (mViewHolder.mainImageProgress != null)
				mViewHolder.mainImageProgress.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			try {
				for (CategoryGamePayloadModel model : mGames) {
					// Games with no small assets are skipped and get no image.
					if (model.featuredAssetsSmall != null && !model.featuredAssetsSmall.isEmpty()) {
						AssetModel featuredSmallImageAsset = getFirstAsset(model.featuredAssetsSmall);
						String path = AssetUtils
								.getProperAssetString(featuredSmallImageAsset);

						featuredSmallImageAsset.image = ApplicationDataContext.serviceData
								.imageDownload(path); // download
					}

				}
			} catch (Exception e) {
				// Any failure stops the loop and returns false, so no carousel is built even if
				// some images were already downloaded.
				return false;
			}
			return true;

		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The spinners are hidden whether or not the downloads succeeded.
			if (mViewHolder.carouselProgress != null)
				mViewHolder.carouselProgress.setVisibility(View.GONE);
			if (mViewHolder.mainImageProgress != null)
				mViewHolder.mainImageProgress.setVisibility(View.GONE);

			if (result) {
				new CarouselHelper(getActivity(),
						mViewHolder.caruselList, mGames);
			}

		}
	}

}
