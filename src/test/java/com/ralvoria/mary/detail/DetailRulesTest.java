/*
 * Two detail-screen rules that are checked directly: how GameDetailCommentsAdapter fills a review
 * row's five stars from the rating string, and where DateTimeUtils.calculateTimeAgoText changes
 * units. The star test calls getView on each row and compares each star's background resource id.
 * The time test builds epoch-second timestamps a given number of seconds in the past.
 */
package com.ralvoria.mary.detail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.ralvoria.mary.AppDriver;
import com.ralvoria.mary.R;
import com.ralvoria.mary.adapters.GameDetailCommentsAdapter;
import com.ralvoria.mary.models.ReviewModel;
import com.ralvoria.mary.utils.DateTimeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Rules the detail jobs rest on that their tests do not take. */
@RunWith(RobolectricTestRunner.class)
public class DetailRulesTest {

	@Before
	public void setUp() {
		AppDriver.startServer();
	}

	/** A review's integer rating fills that many stars (at most five); anything else fills none. */
	@Test
	public void reviewRowStarsFollowTheIntegerRating() {
		// "7" is capped at five filled stars, while "3.5" and "-1" fill none.
		String[] ratings = { "3", "7", "3.5", "-1" };
		int[] filled = { 3, 5, 0, 0 };
		List<ReviewModel> reviews = new ArrayList<ReviewModel>();
		for (String rating : ratings) {
			ReviewModel r = new ReviewModel();
			r.rating = rating;
			reviews.add(r);
		}
		// The ListView only serves as the parent that getView inflates the row into.
		ListView parent = new ListView(RuntimeEnvironment.getApplication());
		GameDetailCommentsAdapter adapter = new GameDetailCommentsAdapter(RuntimeEnvironment.getApplication(), reviews, false);
		int[] stars = { R.id.point1, R.id.point2, R.id.point3, R.id.point4, R.id.point5 };
		for (int i = 0; i < ratings.length; i++) {
			View row = adapter.getView(i, null, parent);
			for (int s = 0; s < 5; s++) {
				// A filled star is icon_star_2_normal and an empty one is icon_star_1_normal.
				int expected = s < filled[i] ? R.drawable.icon_star_2_normal : R.drawable.icon_star_1_normal;
				assertEquals("rating " + ratings[i] + " star " + (s + 1), expected,
						shadowOf(row.findViewById(stars[s]).getBackground()).getCreatedFromResId());
			}
		}
	}

	/** Minutes below 60, hours below 24, days below 30, 30-day months below 12, then years. */
	@Test
	public void timeAgoSwitchesUnitsAtEachBoundary() {
		String min = " " + text(R.string.KEY55), h = " " + text(R.string.KEY56), d = " " + text(R.string.KEY54);
		String mo = " " + text(R.string.KEY56_1), y = " " + text(R.string.KEY56_2);
		long minute = 60, hour = 60 * minute, day = 24 * hour;
		// Each case sits 30 seconds past or short of a boundary, so a second passing between
		// taking the timestamp and formatting it cannot change the unit; for example 59*60+30 =
		// 3570 s is 59 minutes and 3600+30 = 3630 s is 1 hour.
		assertEquals("59" + min, ago(59 * minute + 30));
		assertEquals("1" + h, ago(hour + 30));
		assertEquals("23" + h, ago(day - 30));
		assertEquals("1" + d, ago(day + 30));
		assertEquals("29" + d, ago(30 * day - 30));
		assertEquals("1" + mo, ago(30 * day + 30));
		// A year is twelve 30-day months, so 360 days less 30 seconds is still 11 months and 360
		// days plus 30 seconds is 1 year.
		assertEquals("11" + mo, ago(360 * day - 30));
		assertEquals("1" + y, ago(360 * day + 30));
		assertEquals("unknown", DateTimeUtils.calculateTimeAgoText(null));
	}

	private static String ago(long seconds) {
		// The timestamp is passed as a string of whole seconds since the epoch, `seconds` before
		// now.
		return DateTimeUtils.calculateTimeAgoText(String.valueOf(System.currentTimeMillis() / 1000 - seconds));
	}

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
