/*
 * Base for sliding-menu fragment activities whose menu animates through a canvas transformer
 * supplied by the subclass constructor. onCreate loads the content frame layout and keeps the
 * action bar container. It builds a private analytics tracker and attaches a search handler to
 * whichever of the two search buttons exists. It then places a MainFragment, tagged with the HOME
 * menu name, into the content frame and configures the sliding menu. setActionBarVisibility maps a
 * three-state Boolean onto the container's visibility, and startActivity(Class) launches an
 * activity by class.
 */
package com.ralvoria.mary.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.ralvoria.mary.R;
import com.ralvoria.mary.constants.GAText;
import com.ralvoria.mary.context.ApplicationDataContext;
import com.ralvoria.mary.context.ApplicationUserContext;
import com.ralvoria.mary.dialogs.AppDialogs;
import com.ralvoria.mary.fragment.MainFragment;
import com.ralvoria.mary.menu.MenuEnumPort;
import com.slidingmenu.lib.SlidingMenu;

public abstract class BaseAnimationSlidingFragmentActivity extends
		BaseSlidingFragmentActivity {
	
	private SlidingMenu.CanvasTransformer mTransformer;
	RelativeLayout actionbar_container;
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;

	/**
	 * Subclasses pass the transformer the menu should animate with; it is only stored here and
	 * applied later, in onCreate.
	 */
	public BaseAnimationSlidingFragmentActivity(SlidingMenu.CanvasTransformer transformer) {
		mTransformer = transformer;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.content_frame);

		// Kept as a field because setActionBarVisibility works on it; it stays null when the
		// layout has no such view, and visibility calls then do nothing.
		actionbar_container = (RelativeLayout) BaseAnimationSlidingFragmentActivity.this
				.findViewById(R.id.actionbar_container);

		// Google analytics set up

		mGaInstance = GoogleAnalytics.getInstance(this);
		mGaInstance.setDebug(ApplicationDataContext.GADebugMode);
		mGaTracker = mGaInstance.getTracker(getString(R.string.ga_trackingId));

		// Set the search button click listener

		Button search = (Button) findViewById(R.id.actionbar_search);
		// The two ids are looked up separately, and each button that is found gets the same search
		// behaviour.
		Button actionbar_searchButton = (Button) findViewById(R.id.searchButton);

		if (search != null)

		{
			search.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (ApplicationDataContext.allowGA_SearchButton) {

						// Signed in or not, the same search event is sent; the session check only
						// picks the branch.
						if (ApplicationUserContext.getSessionId() != null
								&& ApplicationUserContext.getSessionId() != "") {

							mGaTracker
									.sendEvent(
											"ui_action",
											"button_press",
											GAText.GA_PREFIX + "_05_B2_Search",
											1L);
						} else {
							mGaTracker
									.sendEvent(
											"ui_action",
											"button_press",
											GAText.GA_PREFIX + "_05_B2_Search",
											1L);
						}

					}

					AppDialogs
							.showSearchDialog(
									BaseAnimationSlidingFragmentActivity.this,
									new String(""));

				}
			});
		}

		if (actionbar_searchButton != null)

		{
			actionbar_searchButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (ApplicationDataContext.allowGA_SearchButton) {

						if (ApplicationUserContext.getSessionId() != null
								&& ApplicationUserContext.getSessionId() != "") {

							mGaTracker
									.sendEvent(
											"ui_action",
											"button_press",
											GAText.GA_PREFIX + "_05_B2_Search",
											1L);
						} else {
							mGaTracker
									.sendEvent(
											"ui_action",
											"button_press",
											GAText.GA_PREFIX + "_05_B2_Search",
											1L);
						}

					}

					AppDialogs
							.showSearchDialog(
									BaseAnimationSlidingFragmentActivity.this,
									new String(""));

				}
			});
		}

		// show the main fragment in the content frame
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.content_frame, new MainFragment(),
						MenuEnumPort.HOME.name()).commit();

		// customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu();
		setSlidingActionBarEnabled(true);
		// A behind scroll scale of 0 keeps the menu behind still while the content slides, so its
		// motion comes only from the transformer.
		sm.setBehindScrollScale(0);
		sm.setBehindCanvasTransformer(mTransformer);
	}

	/***
	 * Method that starts the intent
	 * 
	 * */
	public void startActivity(Class<?> clazz) {
		// Builds an explicit intent from this activity to the given class, with no extras or
		// flags.
		super.startActivity(new Intent(BaseAnimationSlidingFragmentActivity.this, clazz));
	}
	
	/**
	 * Controls the visibility of the actionBar 
	 * @param mode of null means to set the Visibility to GONE
	 * 			 TRUE means to set the Visibility to VISIBLE
	 * 			 FALSE means to set the Visibility to INVISIBLE
	 * */
	
	public void setActionBarVisibility(Boolean mode) {
		// GONE frees the bar's space for the content, while INVISIBLE keeps that space empty.
		if (actionbar_container != null) {

			if (mode == null) {

				actionbar_container.setVisibility(View.GONE);

			} else if (mode == true) {

				actionbar_container.setVisibility(View.VISIBLE);

			} else if (mode == false) {

				actionbar_container.setVisibility(View.INVISIBLE);
			}

		}

	}

}
