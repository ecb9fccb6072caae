/*
 * Maps the user's rank number to display titles, and a rank plus gender to badge drawables. The
 * two name methods read rank and gender from ApplicationUserContext.userData and localized text
 * from the application context, so that user data must be loaded first. The two badge methods take
 * both values as arguments and read no shared state. Ranks 0 to 5 are the recognized values
 * throughout.
 */
package com.ralvoria.mary.utils;

import android.content.Context;

import com.ralvoria.mary.BaseApplication;
import com.ralvoria.mary.R;
import com.ralvoria.mary.context.ApplicationUserContext;

public class RankUtil {

    public static String getCurrentRankName()
    {
        Context ctx = BaseApplication.getAppInstance().getApplicationContext();
        int currentRank = ApplicationUserContext.userData.rank;
        // The title starts empty, so a rank outside 0 to 5 returns an empty string.
        String mRankTitle = "";

        // Each line replaces the title only when its rank matches and otherwise passes the
        // previous value through, so at most one line takes effect. Rank 0 has one title for both
        // genders, while ranks 1 to 5 use the female key when isFemale() is true.
        mRankTitle = (currentRank == 0)?ctx.getString(R.string.KEY183):mRankTitle;
        mRankTitle = (currentRank == 1)?(ApplicationUserContext.userData.isFemale())?ctx.getString(R.string.KEY189):
                ctx.getString(R.string.KEY184):mRankTitle;
        mRankTitle = (currentRank == 2)?(ApplicationUserContext.userData.isFemale())?ctx.getString(R.string.KEY190):
                ctx.getString(R.string.KEY185):mRankTitle;
        mRankTitle = (currentRank == 3)?(ApplicationUserContext.userData.isFemale())?ctx.getString(R.string.KEY191):
                ctx.getString(R.string.KEY186):mRankTitle;
        mRankTitle = (currentRank == 4)?(ApplicationUserContext.userData.isFemale())?ctx.getString(R.string.KEY192):
                ctx.getString(R.string.KEY187):mRankTitle;
        mRankTitle = (currentRank == 5)?(ApplicationUserContext.userData.isFemale())?ctx.getString(R.string.KEY193):
                ctx.getString(R.string.KEY188):mRankTitle;
        return  mRankTitle;
    }

    /**
     * Returns the title of the rank above the current one, using the same keys getCurrentRankName
     * uses for that rank. For example, rank 2 yields KEY191 or KEY186, which are the rank-3
     * titles.
     */
    public static String getNextRankName()
    {
        Context ctx = BaseApplication.getAppInstance().getApplicationContext();
        int currentRank = ApplicationUserContext.userData.rank;
        String mRankTitle = "";

        mRankTitle = (currentRank == 0)?(ApplicationUserContext.userData.isFemale())?ctx.getString(R.string.KEY189):
                ctx.getString(R.string.KEY184):mRankTitle;
        mRankTitle = (currentRank == 1)?(ApplicationUserContext.userData.isFemale())?ctx.getString(R.string.KEY190):
                ctx.getString(R.string.KEY185):mRankTitle;
        mRankTitle = (currentRank == 2)?(ApplicationUserContext.userData.isFemale())?ctx.getString(R.string.KEY191):
                ctx.getString(R.string.KEY186):mRankTitle;
        mRankTitle = (currentRank == 3)?(ApplicationUserContext.userData.isFemale())?ctx.getString(R.string.KEY192):
                ctx.getString(R.string.KEY187):mRankTitle;
        mRankTitle = (currentRank == 4)?(ApplicationUserContext.userData.isFemale())?ctx.getString(R.string.KEY193):
                ctx.getString(R.string.KEY188):mRankTitle;
        // No line matches rank 5, so the top rank, like any unknown rank, gets an empty string.
        return  mRankTitle;
    }

    /**
     * Picks the small badge for ranks 0 to 5. The rank must not be null, because intValue() is
     * called on it.
     */
    public static int getBadgeResourceID( Integer rank , boolean isMale ){

        // This default covers ranks outside 0 to 5, whatever the value of isMale.
        int retVal = R.drawable.bdg_m_0;
        if( rank.intValue() == 0 )
        {
            if( isMale )
                retVal = R.drawable.bdg_m_0;
            else
                retVal = R.drawable.bdg_f_0;
        }
        else if( rank.intValue() == 1 )
        {
            if( isMale )
                retVal = R.drawable.bdg_m_1;
            else
                retVal = R.drawable.bdg_f_1;
        }
        else if( rank.intValue() == 2 )
        {
            if( isMale )
                retVal = R.drawable.bdg_m_2;
            else
                retVal = R.drawable.bdg_f_2;
        }
        else if( rank.intValue() == 3 )
        {
            if( isMale )
                retVal = R.drawable.bdg_m_3;
            else
                retVal = R.drawable.bdg_f_3;
        }
        else if( rank.intValue() == 4 )
        {
            if( isMale )
                retVal = R.drawable.bdg_m_4;
            else
                retVal = R.drawable.bdg_f_4;
        }
        else if( rank.intValue() == 5 )
        {
            if( isMale )
                retVal = R.drawable.bdg_m_5;
            else
                retVal = R.drawable.bdg_f_5;
        }
        return retVal;
    }

    /**
     * Uses the same mapping as getBadgeResourceID, but returns the larger rank drawables.
     */
    public static int getBigBadgeResourceID( Integer rank , boolean isMale ){

        // A rank outside 0 to 5 falls back to the small male rank-0 badge rather than a rank_
        // drawable.
        int retVal = R.drawable.bdg_m_0;
        if( rank.intValue() == 0 )
        {
            if( isMale )
                retVal = R.drawable.rank_m_0;
            else
                retVal = R.drawable.rank_f_0;
        }
        else if( rank.intValue() == 1 )
        {
            if( isMale )
                retVal = R.drawable.rank_m_1;
            else
                retVal = R.drawable.rank_f_1;
        }
        else if( rank.intValue() == 2 )
        {
            if( isMale )
                retVal = R.drawable.rank_m_2;
            else
                retVal = R.drawable.rank_f_2;
        }
        else if( rank.intValue() == 3 )
        {
            if( isMale )
                retVal = R.drawable.rank_m_3;
            else
                retVal = R.drawable.rank_f_3;
        }
        else if( rank.intValue() == 4 )
        {
            if( isMale )
                retVal = R.drawable.rank_m_4;
            else
                retVal = R.drawable.rank_f_4;
        }
        else if( rank.intValue() == 5 )
        {
            if( isMale )
                retVal = R.drawable.rank_m_5;
            else
                retVal = R.drawable.rank_f_5;
        }
        return retVal;
    }
}
