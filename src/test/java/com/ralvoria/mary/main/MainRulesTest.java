/*
 * Checks the rules the main screen depends on by calling each one directly instead of through
 * taps. The rules are asset URL naming from the static device mode and density,
 * MainFragment.getSubListOf, the MenuStack colour reset, and MenuHelper.replaceFragmentWith's
 * fragment reuse. Every game-list adapter is also checked for how it binds stars, price, rating
 * and recycled images. Tests that change static state in ApplicationDataContext put it back in a
 * finally block, so later tests see the values they started with. The private game and fullStars
 * helpers build minimal models and read the star drawables.
 */
package com.ralvoria.mary.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvoria.mary.AppDriver;
import com.ralvoria.mary.R;
import com.ralvoria.mary.activities.MainActivity;
import com.ralvoria.mary.adapters.CategoryDetailFragmentAdapter;
import com.ralvoria.mary.adapters.CheckinsFragmentAdapter;
import com.ralvoria.mary.adapters.ForMeFragmentAdapter;
import com.ralvoria.mary.adapters.GameCategoriesFragmentAdapter;
import com.ralvoria.mary.adapters.GameDetailCheckInsAdapter;
import com.ralvoria.mary.adapters.GameDetailCommentsAdapter;
import com.ralvoria.mary.adapters.MainFragmentAdapter;
import com.ralvoria.mary.adapters.NewFragmentAdapter;
import com.ralvoria.mary.adapters.PopularFragmentAdapter;
import com.ralvoria.mary.adapters.SaleFragmentAdapter;
import com.ralvoria.mary.context.ApplicationDataContext;
import com.ralvoria.mary.enums.ScreenDensity;
import com.ralvoria.mary.fragment.MainFragment;
import com.ralvoria.mary.fragment.SettingsFragment;
import com.ralvoria.mary.menu.MenuEnumPort;
import com.ralvoria.mary.menu.MenuHelper;
import com.ralvoria.mary.menu.MenuItem;
import com.ralvoria.mary.menu.MenuItemListContainer;
import com.ralvoria.mary.menu.MenuStack;
import com.ralvoria.mary.models.AssetModel;
import com.ralvoria.mary.models.CategoryGamePayloadModel;
import com.ralvoria.mary.models.CategoryModel;
import com.ralvoria.mary.models.CheckinModel;
import com.ralvoria.mary.models.CheckinsMenuPayloadModel;
import com.ralvoria.mary.models.ReviewModel;
import com.ralvoria.mary.utils.AssetUtils;
import com.ralvoria.mobileportal.lib.enums.DeviceMode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the main screen's jobs rest on: asset names, sub-lists, the menu, the list rows. */
@RunWith(RobolectricTestRunner.class)
public class MainRulesTest {

	@Before
	public void setUp() {
		AppDriver.startServer();
	}

	@Test
	public void assetNameCarriesTheCodeOfModeAndDensity() {
		// The current static values are saved so the finally block can restore them whatever the
		// asserts do.
		DeviceMode mode = ApplicationDataContext.DEVICE_MODE;
		ScreenDensity density = ApplicationDataContext.mScreenDensity;
		AssetModel asset = new AssetModel();
		asset.path = "http://h/icon";
		asset.extension = ".png";
		try {
			ApplicationDataContext.DEVICE_MODE = DeviceMode.PHONE;
			ApplicationDataContext.mScreenDensity = ScreenDensity.HIGH;
			// The mode and density pick a numeric code that goes between path and extension: phone
			// at high density gives _6, so icon plus .png becomes icon_6.png.
			assertEquals("http://h/icon_6.png", AssetUtils.getProperAssetString(asset));
			ApplicationDataContext.mScreenDensity = ScreenDensity.XHIGH;
			// The two-argument form takes the path and extension directly and follows the same
			// rule; phone at extra-high gives _7.
			assertEquals("http://h/cat_7.jpg", AssetUtils.getProperAssetString("http://h/cat", ".jpg"));
			ApplicationDataContext.DEVICE_MODE = DeviceMode.TABLET;
			// Switching to tablet with density still extra-high changes the code to _10, so the
			// code depends on both values, not on density alone.
			assertEquals("http://h/icon_10.png", AssetUtils.getProperAssetString(asset));
			ApplicationDataContext.mScreenDensity = ScreenDensity.MEDIUM;
			// Tablet at medium density gives _8.
			assertEquals("http://h/cat_8.jpg", AssetUtils.getProperAssetString("http://h/cat", ".jpg"));
		} finally {
			ApplicationDataContext.DEVICE_MODE = mode;
			ApplicationDataContext.mScreenDensity = density;
		}
	}

	@Test
	public void subListTakesBothBoundsAndStopsAtTheEnd() {
		List<CategoryGamePayloadModel> games = new ArrayList<CategoryGamePayloadModel>();
		for (int i = 0; i < 5; i++) {
			games.add(new CategoryGamePayloadModel());
		}
		MainFragment home = new MainFragment();
		// The third argument is an inclusive last index clamped to the list: 1 to 6 on five items
		// yields indices 1 to 4, the same as subList(1, 5).
		assertEquals(games.subList(1, 5), home.getSubListOf(games, 1, 6));
		// Indices 2 to 3 inclusive are two items, which subList writes as (2, 4).
		assertEquals(games.subList(2, 4), home.getSubListOf(games, 2, 3));
		// A start past both the end and the last index yields an empty list rather than an
		// exception.
		assertTrue(home.getSubListOf(games, 7, 4).isEmpty());
	}

	@Test
	public void menuStackResetsTheEntryItReplaces() {
		Context context = RuntimeEnvironment.getApplication();
		int white = context.getResources().getColor(R.color.menu_white);
		int blue = context.getResources().getColor(R.color.menu_down_blue);
		// Two real menu entries are built so their text colours can be read back after MenuStack
		// changes them.
		MenuItem first = new MenuItem(context, MenuEnumPort.NEW);
		MenuItem second = new MenuItem(context, MenuEnumPort.SALE);
		MenuStack.push(first);
		// Both entries are coloured the pressed blue first, so a reset to white is visible.
		first.setTextColor(blue);
		second.setTextColor(blue);
		MenuStack.push(second);
		// Pushing a new entry sets the entry it replaces back to white.
		assertEquals(white, first.getCurrentTextColor());
		assertSame(second, MenuStack.peek());
		// Pushing null is accepted and still resets the current top, as the check on second shows.
		MenuStack.push(null);
		assertEquals(white, second.getCurrentTextColor());
		// A push onto a null top works and makes first the top again.
		MenuStack.push(first);
		assertSame(first, MenuStack.peek());
	}

	@Test
	public void replaceFragmentWithKeepsShownOnesAndFallsBackToTheMenus() {
		// The real activity is started so replaceFragmentWith has a content frame to act on; the
		// method is called with the enum name.
		MainActivity main = MainApp.startAsGuest();
		Fragment home = AppDriver.content(main);
		// Asking for the fragment already shown leaves the same instance in place.
		MenuHelper.replaceFragmentWith(MenuEnumPort.HOME.name());
		assertSame(home, AppDriver.content(main));

		MenuHelper.replaceFragmentWith(MenuEnumPort.NEW.name());
		// Menu fragments come from the shared MENU_PORT_FRAGMENT_LIST map, and the enum name
		// becomes the fragment tag.
		assertSame(MenuItemListContainer.MENU_PORT_FRAGMENT_LIST.get(MenuEnumPort.NEW), AppDriver.content(main));
		assertEquals(MenuEnumPort.NEW.name(), AppDriver.content(main).getTag());

		MenuHelper.replaceFragmentWith(MenuEnumPort.SETTINGS.name());
		Fragment settings = AppDriver.content(main);
		assertTrue(settings instanceof SettingsFragment);
		// Settings does not follow the reuse rule: asking for it while it is shown still puts in a
		// new instance, with the same tag.
		MenuHelper.replaceFragmentWith(MenuEnumPort.SETTINGS.name());
		assertNotSame(settings, AppDriver.content(main));
		assertEquals(MenuEnumPort.SETTINGS.name(), AppDriver.content(main).getTag());
	}

	@Test
	public void listRowsRoundTheRatingToStarsAndShowFreeForNoPrice() {
		Context context = RuntimeEnvironment.getApplication();
		// Each game pairs a rating with a price chosen to hit a case. The ratings are a half
		// value, a low one, text, a value above five and null. The prices are a real price, "0",
		// empty, null and another real price.
		List<CategoryGamePayloadModel> games = Arrays.asList(game("3.5", "$1.99"), game("2.4", "0"), game("high", ""),
				game("6", null), game(null, "$2.99"));
		BaseAdapter[] adapters = { new MainFragmentAdapter(context, games, null), new NewFragmentAdapter(context, games),
				new PopularFragmentAdapter(context, games, false), new SaleFragmentAdapter(context, games, false),
				new ForMeFragmentAdapter(context, games, null), new CategoryDetailFragmentAdapter(context, games, false, null) };
		String free = context.getString(R.string.KEY174);
		for (BaseAdapter adapter : adapters) {
			String name = adapter.getClass().getSimpleName();
			// Expected stars per game: 3.5 rounds up to 4 and 2.4 down to 2, while the text, 6 and
			// null ratings all give none.
			int[] stars = { 4, 2, 0, 0, 0 };
			// A price of "0", empty or null shows the free string, except that
			// CategoryDetailFragmentAdapter leaves a null price as empty text.
			String[] prices = { "$1.99", free, free, adapter instanceof CategoryDetailFragmentAdapter ? "" : free, "$2.99" };
			View reused = null;
			for (int i = 0; i < games.size(); i++) {
				// Passing null as convertView makes the adapter inflate a new row; a null parent
				// is accepted by every adapter here.
				View row = adapter.getView(i, null, null);
				assertEquals(name + " " + i, stars[i], fullStars(row));
				assertEquals(name + " " + i, prices[i], ((TextView) row.findViewById(R.id.priceButton)).getText().toString());
				// The rank field shows the raw rating string unchanged, or empty for null, even
				// where the stars fall back to none.
				assertEquals(games.get(i).rating == null ? "" : games.get(i).rating, ((TextView) row.findViewById(R.id.rank)).getText().toString());
				// A recycled row shows the same as a new one.
				reused = adapter.getView(i, reused, null);
				assertEquals(name + " reused " + i, prices[i], ((TextView) reused.findViewById(R.id.priceButton)).getText().toString());
			}
		}
	}

	/** A row rebound to an item without an image shows none, though the download its first item started ends later. */
	@Test
	public void reboundRowsShowNoImageOfTheirEarlierItem() {
		Context context = RuntimeEnvironment.getApplication();
		AssetModel icon = new AssetModel();
		// The icon points at an asset on the test server, so the download really runs.
		icon.path = "http://127.0.0.1:8765/assets/games/101/icon";
		icon.extension = ".png";
		CategoryGamePayloadModel game = game("3", "0");
		game.iconAssets = Arrays.asList(icon);
		List<CategoryGamePayloadModel> games = Arrays.asList(game, game("3", "0"));
		// checkin has the icon and plain has none; both carry the same rating and date, so only
		// the icon differs.
		CheckinsMenuPayloadModel checkin = new CheckinsMenuPayloadModel(), plain = new CheckinsMenuPayloadModel();
		checkin.asset_icon = game.iconAssets;
		checkin.rating = plain.rating = "3";
		checkin.checkin_date = plain.checkin_date = "2024-05-01 10:00:00";
		CategoryModel category = new CategoryModel();
		category.image_path = icon.path;
		category.image_extension = icon.extension;
		ReviewModel review = new ReviewModel();
		review.avatar = icon.path + icon.extension;
		CheckinModel user = new CheckinModel();
		user.avatar = review.avatar;
		// Every adapter gets two items, the first with an image and the second without one, so
		// index 1 is always the rebind target.
		BaseAdapter[] adapters = { new MainFragmentAdapter(context, games, null), new NewFragmentAdapter(context, games),
				new PopularFragmentAdapter(context, games, false), new SaleFragmentAdapter(context, games, false),
				new ForMeFragmentAdapter(context, games, null), new CategoryDetailFragmentAdapter(context, games, false, null),
				new CheckinsFragmentAdapter(context, Arrays.asList(checkin, plain), false),
				new GameCategoriesFragmentAdapter(context, Arrays.asList(category, new CategoryModel()), null),
				new GameDetailCommentsAdapter(context, Arrays.asList(review, new ReviewModel()), false),
				new GameDetailCheckInsAdapter(context, Arrays.asList(user, new CheckinModel()), false) };
		for (BaseAdapter adapter : adapters) {
			int id = adapter instanceof GameDetailCommentsAdapter ? R.id.userImage : R.id.icon;
			// Binding item 0 starts its image download into row.
			View row = adapter.getView(0, null, null);
			// After this rebind to an item with no image, the test expects the pending result for
			// item 0 never to reach this row.
			adapter.getView(1, row, null);
			// Downloads run one at a time: once a new row's image for the first item is in, the earlier one is done too.
			final ImageView fresh = (ImageView) adapter.getView(0, null, null).findViewById(id);
			AppDriver.waitFor(() -> fresh.getDrawable() != null, 10000);
			// The rebound row's image must still be empty once the later download is done; the
			// adapter name in the message shows which adapter failed.
			assertNull(adapter.getClass().getSimpleName(), ((ImageView) row.findViewById(id)).getDrawable());
		}
	}

	/**
	 * Builds a game with a fixed id, name and zero check-in count, so only rating and price vary
	 * between items.
	 */
	private static CategoryGamePayloadModel game(String rating, String price) {
		CategoryGamePayloadModel game = new CategoryGamePayloadModel();
		game.appId = "1";
		game.appName = "Game";
		game.rating = rating;
		game.priceFormatted = price;
		game.checkin_count = 0;
		return game;
	}

	/** The number of full stars, checking that they come first. */
	private static int fullStars(View row) {
		int[] ids = { R.id.point1, R.id.point2, R.id.point3, R.id.point4, R.id.point5 };
		int full = 0;
		for (int i = 0; i < ids.length; i++) {
			// The star's resource id is read from the Robolectric shadow, which records the id the
			// drawable was created from.
			int res = shadowOf(row.findViewById(ids[i]).getBackground()).getCreatedFromResId();
			// A full star counts only while every earlier star was full; once one is empty, a
			// later full star fails the empty-star assert. For example, full, full, empty, full
			// fails at the fourth star.
			if (res == R.drawable.icon_star_2_normal && full == i) {
				full++;
			} else {
				assertEquals(R.drawable.icon_star_1_normal, res);
			}
		}
		return full;
	}
}
