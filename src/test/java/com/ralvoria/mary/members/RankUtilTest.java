/*
 * Calls RankUtil's name and badge lookups directly. Names depend on the rank and gender of the
 * user held statically in ApplicationUserContext, which user sets and clear resets. Badges take
 * the rank and a male flag as arguments.
 */
package com.ralvoria.mary.members;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.ralvoria.mary.R;
import com.ralvoria.mary.context.ApplicationUserContext;
import com.ralvoria.mary.models.UserModel;
import com.ralvoria.mary.utils.RankUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** RankUtil: rank names by rank and gender, badges, and what values outside 0-5 give. */
@RunWith(RobolectricTestRunner.class)
public class RankUtilTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * RankUtil's name methods read the static userData, so each case replaces it whole.
	 */
	private static void user(int rank, String gender) {
		ApplicationUserContext.userData = new UserModel();
		ApplicationUserContext.userData.rank = rank;
		ApplicationUserContext.userData.gender = gender;
	}

	@After
	public void clear() {
		// userData is static, so it is reset to keep one test's user from leaking into another.
		ApplicationUserContext.userData = null;
	}

	@Test
	public void currentAndNextRankNamesFollowRankAndGender() {
		// Rank 0 has the same name for both genders (KEY183), but the next name differs: KEY189
		// for a female user and KEY184 for a male one.
		user(0, "f");
		assertEquals(ctx.getString(R.string.KEY183), RankUtil.getCurrentRankName());
		assertEquals(ctx.getString(R.string.KEY189), RankUtil.getNextRankName());
		user(0, "m");
		assertEquals(ctx.getString(R.string.KEY183), RankUtil.getCurrentRankName());
		assertEquals(ctx.getString(R.string.KEY184), RankUtil.getNextRankName());
		// Uppercase "F" counts as female, so the gender match ignores case.
		user(3, "F");
		assertEquals(ctx.getString(R.string.KEY191), RankUtil.getCurrentRankName());
		assertEquals(ctx.getString(R.string.KEY192), RankUtil.getNextRankName());
		// A null gender gives the male name, KEY186 for rank 3.
		user(3, null);
		assertEquals(ctx.getString(R.string.KEY186), RankUtil.getCurrentRankName());
		user(4, "m");
		assertEquals(ctx.getString(R.string.KEY188), RankUtil.getNextRankName());
		user(5, "f");
		assertEquals(ctx.getString(R.string.KEY193), RankUtil.getCurrentRankName());
		// Rank 5 is the last rank, so there is no next name.
		assertEquals("", RankUtil.getNextRankName());
	}

	@Test
	public void rankNamesAreEmptyOutsideZeroToFive() {
		// Both 6 and -1 give empty names rather than an exception.
		user(6, "m");
		assertEquals("", RankUtil.getCurrentRankName());
		assertEquals("", RankUtil.getNextRankName());
		user(-1, "f");
		assertEquals("", RankUtil.getCurrentRankName());
		assertEquals("", RankUtil.getNextRankName());
	}

	@Test
	public void badgesFollowRankAndGenderAndFallBackToTheSmallMaleNewcomerBadge() {
		// The boolean picks the male set when true: bdg_m_* for small badges and rank_m_* for big
		// ones.
		assertEquals(R.drawable.bdg_m_0, RankUtil.getBadgeResourceID(0, true));
		assertEquals(R.drawable.bdg_f_2, RankUtil.getBadgeResourceID(2, false));
		assertEquals(R.drawable.bdg_m_5, RankUtil.getBadgeResourceID(5, true));
		assertEquals(R.drawable.rank_f_0, RankUtil.getBigBadgeResourceID(0, false));
		assertEquals(R.drawable.rank_m_4, RankUtil.getBigBadgeResourceID(4, true));
		assertEquals(R.drawable.rank_f_5, RankUtil.getBigBadgeResourceID(5, false));
		// Out of range: both give the small male rank-0 badge, whatever the gender.
		assertEquals(R.drawable.bdg_m_0, RankUtil.getBadgeResourceID(6, false));
		assertEquals(R.drawable.bdg_m_0, RankUtil.getBigBadgeResourceID(-1, false));
	}
}
