/*
 * Shows the signed-in user's rank screen (a rank title and picture picked by rank number and sex,
 * the current and next check-in counts, and a level grid), or a login prompt for guests.
 * onViewCreated caches the views in a ViewHolder. onResume then chooses, on every resume, between
 * showing the guest frame and calling refreshData, which reads everything from
 * ApplicationUserContext.getUserData(). When ApplicationDataContext.allowGA_MyRankingFragment is
 * set, onStart and onStop bracket EasyTracker activity tracking, and page-open and login-button
 * events go through the tracker that onCreate builds. onCreate must therefore run before onStart
 * or openMainLogin touch mGaTracker.
 */
package com.ralvoria.mary.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.ralvoria.mary.R;
import com.ralvoria.mary.activities.MainActivity;
import com.ralvoria.mary.adapters.RankingsGridAdapter;
import com.ralvoria.mary.constants.GAText;
import com.ralvoria.mary.context.ApplicationDataContext;
import com.ralvoria.mary.context.ApplicationUserContext;
import com.ralvoria.mobileportal.lib.Util.Dialogs;
import com.ralvoria.mobileportal.lib.fragment.BaseConcreteFragment;

@SuppressLint("ValidFragment")
public class MyRankingsFragment extends BaseConcreteFragment {

    /**
     * Assigned in onViewCreated; onResume and refreshData dereference it without a null check, so
     * they rely on the view already existing.
     */
    ViewHolder mViewHolder;
    View emptyFrame;
    private GoogleAnalytics mGaInstance;
    /**
     * Built in onCreate from the ga_trackingId string; it stays null until then.
     */
    private Tracker mGaTracker;

    @Override
    public void onStart() {

        // With the static flag off, this fragment makes no analytics call at all: no activity
        // start or stop and no events.
        if (ApplicationDataContext.allowGA_MyRankingFragment) {
            EasyTracker.getInstance().activityStart(getActivity());
            if (ApplicationUserContext.getSessionId() != null && !ApplicationUserContext.getSessionId().equals("")) // login olmus kullanici takip edilir.
            {
                // Signed-in and guest opens go out as the same event, differing only in the label
                // suffix.
                mGaTracker.sendEvent("ui_action", "Page_Open", GAText.GA_PREFIX + "_23_MyRankings", (long) 1);
            } else {
                mGaTracker.sendEvent("ui_action", "Page_Open", GAText.GA_PREFIX + "_23_MyRankingsGuest", (long) 1);
            }
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        if (ApplicationDataContext.allowGA_MyRankingFragment) {
            // Guarded by the same flag as onStart so each activityStop pairs with the
            // activityStart made there.
            EasyTracker.getInstance().activityStop(getActivity());
        }
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Bulk kullanim icin
        mGaInstance = GoogleAnalytics.getInstance(getActivity());
        //Debug
        mGaInstance.setDebug(ApplicationDataContext.GADebugMode);
        //Tracker
        mGaTracker = mGaInstance.getTracker(getString(R.string.ga_trackingId));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {


        // Inflated with a null parent, so it is not attached here; the framework adds the returned
        // view to the container.
        View retView = inflater.inflate(R.layout.fragment_my_rankings, null);


        // Returning true consumes every touch that reaches the root and that no child handled, so
        // it stops here instead of passing to views beneath this fragment.
        retView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        return retView;



    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


    }

    @Override
    public void onResume() {
        super.onResume();


        // Re-checked on every resume, so a login or logout done on another screen shows up when
        // the user comes back.
        if (!ApplicationUserContext.hasSessionId()) {


            // KEY211 is a format string whose argument is the app name taken from CONFIG_app_name.
            String message = String.format(getActivity().getString(R.string.KEY211), getActivity().getString(R.string.CONFIG_app_name));
            mViewHolder.loginWarningText.setText(message);
            mViewHolder.emptyFrame.setVisibility(View.VISIBLE);


        } //KULLANICI LOGIN DEGILSE
        else {
            mViewHolder.emptyFrame.setVisibility(View.GONE);
            // Signed-in users get their rank data reloaded on each resume, not only on the first
            // one.
            refreshData();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A fresh holder for each created view; references from an earlier view are dropped with
        // it.
        mViewHolder = new ViewHolder();

        // The login button is wired whether or not a session exists; it only matters while the
        // guest frame is visible.
        mViewHolder.LoginButton = (Button) view.findViewById(R.id.loginButtonForme);
        mViewHolder.LoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMainLogin();
            }
        });

        // The empty frame and warning text are looked up always; onResume's guest branch needs them
        // after a logout made elsewhere. Only guests see the frame at once.
        mViewHolder.emptyFrame = (LinearLayout) view.findViewById(R.id.emptyFrame);
        mViewHolder.loginWarningText = (TextView) view.findViewById(R.id.emptyCheckinText);
        if (!ApplicationUserContext.hasSessionId()) {


            mViewHolder.emptyFrame.setVisibility(View.VISIBLE);
        }

        // These views are read only by refreshData, which fills them for signed-in users.
        mViewHolder.grid = (GridView) view.findViewById(R.id.fragment_my_ranking_level_grid);
        mViewHolder.mainImage = (ImageView) view.findViewById(R.id.fragment_my_ranking_main_image);
        mViewHolder.rankingValue = (TextView) view.findViewById(R.id.fragment_my_ranking_rank_val);
        mViewHolder.checkInsValue = (TextView) view.findViewById(R.id.fragment_my_ranking_checkins_val);
        mViewHolder.nextValue = (TextView) view.findViewById(R.id.fragment_my_ranking_next_val);

    }

    /**
     * Caches the view lookups once per view creation; its references are valid only for the view
     * built in onViewCreated.
     */
    private class ViewHolder {

        GridView grid;
        ImageView mainImage;
        TextView checkInsValue;
        TextView nextValue;
        TextView rankingValue;
        LinearLayout emptyFrame;
        TextView loginWarningText;
        Button LoginButton;
    }

    /**
     * Reaches the host through the static MainActivity.instance; when that is null, nothing
     * happens and no analytics event is sent either.
     */
    public void openMainLogin() {
        MainActivity parent = MainActivity.instance;
        if (parent != null) {
            if (ApplicationDataContext.allowGA_MyRankingFragment) {
                mGaTracker.sendEvent("ui_action", "button_press", GAText.GA_PREFIX + "_23_B3_Login", (long) 1);
            }
            parent.openLogin(null);
        }
    }

    private void refreshData() {
        // When there is no connection, only the KEY172 message is shown, and the grid, counts and
        // rank keep whatever they showed before.
        if (!ApplicationDataContext.isInternetConnection()) {
            Dialogs.showMessageDialogV1(getActivity(),
                    getActivity().getString(R.string.KEY172));

        } else {
            // Alttaki LEVEL ekranı
            mViewHolder.grid.setAdapter(new RankingsGridAdapter(getActivity()));
            // Counts are shown as plain numbers straight from user data, e.g. count_current 7 and
            // count_next 10 display "7" and "10".
            mViewHolder.checkInsValue.setText(String.valueOf(ApplicationUserContext.getUserData().count_current));
            mViewHolder.nextValue.setText(String.valueOf(ApplicationUserContext.getUserData().count_next));

            //sadece rank bölümünün set edilmesi yeterli,
            // checkin ve sonraki rank sayıları web servis tarafından gönderiliyor...
            switch (ApplicationUserContext.getUserData().rank) {
                // Rank 0 uses one title (KEY183) for both sexes and only the picture depends on
                // sex. Ranks 1 to 5 pick both title and picture by sex. For example, rank 3 for a
                // female user gives KEY191 and rank_f_3. A rank outside 0 to 5 matches no case, so
                // the title and picture are left unchanged.
                case 0:
                    mViewHolder.rankingValue.setText(getActivity().getResources().getString(R.string.KEY183));
                    if (ApplicationUserContext.getUserData().isFemale()) {
                        mViewHolder.mainImage.setImageResource(R.drawable.rank_f_0);
                    } else {
                        mViewHolder.mainImage.setImageResource(R.drawable.rank_m_0);
                    }
                    break;
                case 1:
                    // Female titles run KEY189 to KEY193 and male titles KEY184 to KEY188 for
                    // ranks 1 to 5, alongside drawables rank_f_N and rank_m_N.
                    if (ApplicationUserContext.getUserData().isFemale()) {
                        mViewHolder.rankingValue.setText(getActivity().getResources().getString(R.string.KEY189));
                        mViewHolder.mainImage.setImageResource(R.drawable.rank_f_1);
                    } else {
                        mViewHolder.rankingValue.setText(getActivity().getResources().getString(R.string.KEY184));
                        mViewHolder.mainImage.setImageResource(R.drawable.rank_m_1);
                    }
                    break;
                case 2:
                    if (ApplicationUserContext.getUserData().isFemale()) {
                        mViewHolder.rankingValue.setText(getActivity().getResources().getString(R.string.KEY190));
                        mViewHolder.mainImage.setImageResource(R.drawable.rank_f_2);
                    } else {
                        mViewHolder.rankingValue.setText(getActivity().getResources().getString(R.string.KEY185));
                        mViewHolder.mainImage.setImageResource(R.drawable.rank_m_2);
                    }
                    break;
                case 3:
                    if (ApplicationUserContext.getUserData().isFemale()) {
                        mViewHolder.rankingValue.setText(getActivity().getResources().getString(R.string.KEY191));
                        mViewHolder.mainImage.setImageResource(R.drawable.rank_f_3);
                    } else {
                        mViewHolder.rankingValue.setText(getActivity().getResources().getString(R.string.KEY186));
                        mViewHolder.mainImage.setImageResource(R.drawable.rank_m_3);
                    }
                    break;
                case 4:
                    if (ApplicationUserContext.getUserData().isFemale()) {
                        mViewHolder.rankingValue.setText(getActivity().getResources().getString(R.string.KEY192));
                        mViewHolder.mainImage.setImageResource(R.drawable.rank_f_4);
                    } else {
                        mViewHolder.rankingValue.setText(getActivity().getResources().getString(R.string.KEY187));
                        mViewHolder.mainImage.setImageResource(R.drawable.rank_m_4);
                    }
                    break;
                case 5:
                    if (ApplicationUserContext.getUserData().isFemale()) {
                        mViewHolder.rankingValue.setText(getActivity().getResources().getString(R.string.KEY193));
                        mViewHolder.mainImage.setImageResource(R.drawable.rank_f_5);
                    } else {
                        mViewHolder.rankingValue.setText(getActivity().getResources().getString(R.string.KEY188));
                        mViewHolder.mainImage.setImageResource(R.drawable.rank_m_5);
                    }
                    break;
            }
        }
    }
}
