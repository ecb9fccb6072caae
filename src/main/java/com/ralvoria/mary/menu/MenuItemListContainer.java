/*
 * Builds the whole menu: one MenuItem per enum constant, each followed by two divider lines. The
 * layout comes from the tablet or phone enum, chosen once from the device mode. Before building,
 * init fills a public static map from each entry to a new fragment instance. Each item's
 * MenuItemOnClickListener is bound to that fragment, and MenuHelper falls back to the same map.
 * The context must be a BaseSlidingFragmentActivity, or the casts in init throw
 * ClassCastException.
 */
package com.ralvoria.mary.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.ralvoria.mary.R;
import com.ralvoria.mary.activities.BaseSlidingFragmentActivity;
import com.ralvoria.mary.context.ApplicationDataContext;
import com.ralvoria.mary.fragment.ActivitiesFragment;
import com.ralvoria.mary.fragment.CheckinsFragment;
import com.ralvoria.mary.fragment.ForMeFragment;
import com.ralvoria.mary.fragment.GameCategoriesFragment;
import com.ralvoria.mary.fragment.MainFragment;
import com.ralvoria.mary.fragment.MyRankingsFragment;
import com.ralvoria.mary.fragment.NewFragment;
import com.ralvoria.mary.fragment.PopularFragment;
import com.ralvoria.mary.fragment.SaleFragment;
import com.ralvoria.mary.fragment.SettingsFragment;
import com.ralvoria.mary.fragment.VideoGamesFragment;
import com.ralvoria.mobileportal.lib.Util.DeviceUtil;
import com.ralvoria.mobileportal.lib.enums.DeviceMode;
import com.ralvoria.mobileportal.lib.fragment.BaseConcreteFragment;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class MenuItemListContainer extends LinearLayout {

	/**
	 * Cached separately from MenuHelper's flag but derived the same way, so the two agree unless
	 * DEVICE_MODE changes between their first uses.
	 */
	private static Boolean isTablet;
	/**
	 * Divider height in pixels for 1 dip, computed by the first item built and reused by later
	 * containers.
	 */
	private static int px;

	/**
	 * EnumSet.allOf iterates in ordinal order, so menu rows follow the enums' declaration order.
	 */
	private static final EnumSet<MenuEnumPort> MENU_PORT_LIST = EnumSet.allOf(MenuEnumPort.class);
	private static final EnumSet<MenuEnumLand> MENU_LAND_LIST = EnumSet.allOf(MenuEnumLand.class);

	/**
	 * Shared with MenuHelper. Each new container replaces every value with a fresh fragment, while
	 * listeners made by an earlier container still hold the older instances.
	 */
	public static Map<IMenuItem, BaseConcreteFragment> MENU_PORT_FRAGMENT_LIST = new HashMap<IMenuItem, BaseConcreteFragment>();
	public static Map<IMenuItem, BaseConcreteFragment> MENU_LAND_FRAGMENT_LIST = new HashMap<IMenuItem, BaseConcreteFragment>();

	/**
	 * Both the code and the XML-inflation constructor call init, so a container has its items as
	 * soon as it is built.
	 */
	public MenuItemListContainer(Context context) {
		super(context);
		init();
	}

	public MenuItemListContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {

		if (isTablet == null) {
			isTablet = ApplicationDataContext.DEVICE_MODE == DeviceMode.TABLET;
		}
		if (isTablet) {

			// One fragment per tablet constant (11 entries), filled before the loop so each
			// listener below finds its fragment.
			MENU_LAND_FRAGMENT_LIST.put(MenuEnumLand.HOME, new MainFragment());
			MENU_LAND_FRAGMENT_LIST.put(MenuEnumLand.NEW, new NewFragment());
			MENU_LAND_FRAGMENT_LIST.put(MenuEnumLand.POPULAR, new PopularFragment());
			MENU_LAND_FRAGMENT_LIST.put(MenuEnumLand.VIDEO_GAMES, new VideoGamesFragment());
			MENU_LAND_FRAGMENT_LIST.put(MenuEnumLand.SALE, new SaleFragment());
			MENU_LAND_FRAGMENT_LIST.put(MenuEnumLand.CATEGORIES, new GameCategoriesFragment());
			MENU_LAND_FRAGMENT_LIST.put(MenuEnumLand.FOR_ME, new ForMeFragment());
			MENU_LAND_FRAGMENT_LIST.put(MenuEnumLand.ACTIVITIES, new ActivitiesFragment());
			MENU_LAND_FRAGMENT_LIST.put(MenuEnumLand.CHECKINS, new CheckinsFragment());
			MENU_LAND_FRAGMENT_LIST.put(MenuEnumLand.MY_RANKINGS, new MyRankingsFragment());
			MENU_LAND_FRAGMENT_LIST.put(MenuEnumLand.SETTINGS, new SettingsFragment());

			for (MenuEnumLand menu : MENU_LAND_LIST) {
				MenuItem menuItem = new MenuItem(getContext(), menu);
				// The listener gets the fragment that was just put in the map, the shared content
				// frame, and the hosting activity.
				menuItem.setOnClickListener(new MenuItemOnClickListener()
						.setFragment(MENU_LAND_FRAGMENT_LIST.get(menu)).setFrameLayoutID(R.id.content_frame)
						.setSlidingFragmentActivity((BaseSlidingFragmentActivity) getContext()));
				addView(menuItem);
				// Set before the first addHr call, so no divider is created with zero height.
				if (px == 0) {
					px = DeviceUtil.convertDipToPixels(getContext(), 1);
				}
				// Each entry adds three children (item, light line, dark line), so the 11 tablet
				// entries give 33 child views.
				addHr();
			}
		} else {
			// The phone map gets the same eleven fragment types, keyed by the portrait enum
			// constants.
			MENU_PORT_FRAGMENT_LIST.put(MenuEnumPort.HOME, new MainFragment());
			MENU_PORT_FRAGMENT_LIST.put(MenuEnumPort.FOR_ME, new ForMeFragment());
			MENU_PORT_FRAGMENT_LIST.put(MenuEnumPort.ACTIVITIES, new ActivitiesFragment());
			MENU_PORT_FRAGMENT_LIST.put(MenuEnumPort.CHECKINS, new CheckinsFragment());
			MENU_PORT_FRAGMENT_LIST.put(MenuEnumPort.MY_RANKINGS, new MyRankingsFragment());
			MENU_PORT_FRAGMENT_LIST.put(MenuEnumPort.SETTINGS, new SettingsFragment());
			MENU_PORT_FRAGMENT_LIST.put(MenuEnumPort.CATEGORIES, new GameCategoriesFragment());
			MENU_PORT_FRAGMENT_LIST.put(MenuEnumPort.NEW, new NewFragment());
			MENU_PORT_FRAGMENT_LIST.put(MenuEnumPort.POPULAR, new PopularFragment());
			MENU_PORT_FRAGMENT_LIST.put(MenuEnumPort.VIDEO_GAMES, new VideoGamesFragment());
			MENU_PORT_FRAGMENT_LIST.put(MenuEnumPort.SALE, new SaleFragment());

			// Same construction as the tablet loop, but with the portrait enum and map.
			for (final MenuEnumPort menu : MENU_PORT_LIST) {
				final MenuItem menuItem = new MenuItem(getContext(), menu);
				menuItem.setOnClickListener(new MenuItemOnClickListener().setFragment(MENU_PORT_FRAGMENT_LIST.get(menu))
						.setFrameLayoutID(R.id.content_frame)
						.setSlidingFragmentActivity((BaseSlidingFragmentActivity) getContext()));
				addView(menuItem);
				if (px == 0) {
					px = DeviceUtil.convertDipToPixels(getContext(), 1);
				}
				addHr();
			}
		}
	}

	/**
	 * Adding horizontal lines
	 */
	private void addHr() {
		// Adds a light and then a dark full-width line of px height, one after the other, below
		// the item just added.
		View hr1 = new View(getContext());
		hr1.setBackgroundColor(getResources().getColor(R.color.menu_hr_light));
		hr1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, px));
		addView(hr1);
		View hr2 = new View(getContext());
		hr2.setBackgroundColor(getResources().getColor(R.color.menu_hr_dark));
		hr2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, px));
		addView(hr2);
	}

}
