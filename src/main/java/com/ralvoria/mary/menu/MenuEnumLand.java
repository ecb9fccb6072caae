/*
 * Defines the tablet menu entries, each bundling icon, pressed icon, label, text colour and
 * pressed colour resource IDs behind IMenuItem. MenuHelper picks this enum when the device mode is
 * TABLET and uses each constant's name() as the fragment tag. MenuItemListContainer builds one
 * MenuItem per constant in declaration order, so reordering constants reorders the menu and
 * renaming one changes its tag.
 */
package com.ralvoria.mary.menu;

import com.ralvoria.mary.R;

public enum MenuEnumLand implements IMenuItem {

	/**
	 * HOME passes the selected icon and the blue colour for both the normal and the pressed state,
	 * so touching it does not change how it looks.
	 */
	HOME(R.drawable.menu_home_selected, R.drawable.menu_home_selected, R.string.KEY1, R.color.menu_down_blue,
			R.color.menu_down_blue),
	NEW(R.drawable.menu_latest, R.drawable.menu_latest_selected, R.string.KEY7, R.color.menu_white,
			R.color.menu_down_blue),
	POPULAR(R.drawable.menu_popular, R.drawable.menu_popular_selected, R.string.KEY8, R.color.menu_white,
			R.color.menu_down_blue),
	VIDEO_GAMES(R.drawable.menu_videos, R.drawable.menu_videos_selected, R.string.KEY55a, R.color.menu_white,
			R.color.menu_down_blue),
	SALE(R.drawable.menu_sale, R.drawable.menu_sale_selected, R.string.KEY9, R.color.menu_white,
			R.color.menu_down_blue),
	CATEGORIES(R.drawable.menu_category, R.drawable.menu_category_selected, R.string.KEY69, R.color.menu_white,
			R.color.menu_down_blue),
	FOR_ME(R.drawable.menu_forme, R.drawable.menu_forme_selected, R.string.KEY2, R.color.menu_normal_orange,
			R.color.menu_down_blue),
	ACTIVITIES(R.drawable.menu_activity, R.drawable.menu_activity_selected, R.string.KEY3, R.color.menu_normal_orange,
			R.color.menu_down_blue),
	CHECKINS(R.drawable.menu_checkin, R.drawable.menu_checkin_selected, R.string.KEY4, R.color.menu_normal_orange,
			R.color.menu_down_blue),
	MY_RANKINGS(R.drawable.menu_my_ranking, R.drawable.menu_my_ranking_selected, R.string.KEY182,
			R.color.menu_normal_orange, R.color.menu_down_blue),
	/**
	 * SETTINGS takes the tablet-specific settings icon but the same selected icon as the portrait
	 * enum.
	 */
	SETTINGS(R.drawable.menu_settings_land, R.drawable.menu_settings_selected, R.string.KEY5, R.color.menu_white,
			R.color.menu_down_blue);

	/**
	 * Fields are declared in a different order from the constructor arguments; only the
	 * assignments below tie them together.
	 */
	private int drawableResourceID, stringResourceID, colorResourceID, colorDownResourceID, drawableDownResourceID;

	/**
	 * Arguments run icon, pressed icon, label, colour, pressed colour; new constants must follow
	 * this order, because all five are plain ints and a swap still compiles.
	 */
	private MenuEnumLand(int drawableResourceID, int drawableDownResourceID, int stringResourceID,
			int colorResourceID, int colorDownResourceID) {
		this.drawableResourceID = drawableResourceID;
		this.stringResourceID = stringResourceID;
		this.colorResourceID = colorResourceID;
		this.colorDownResourceID = colorDownResourceID;
		this.drawableDownResourceID = drawableDownResourceID;
	}

	@Override
	public int getDrawableResourceID() {
		return drawableResourceID;
	}

	@Override
	public int getStringResourceID() {
		return stringResourceID;
	}

	@Override
	public int getColorResourceID() {
		return colorResourceID;
	}

	@Override
	public int getColorDownResourceID() {
		return colorDownResourceID;
	}

	@Override
	public int getDrawableDownResourceID() {
		return drawableDownResourceID;
	}

}
