/*
 * Shows the list of video games. After inflating a layout that swallows touches, onViewCreated
 * fills a ViewHolder: a grid and filter spinner in tablet mode, a list otherwise. refreshData then
 * either shows a no-connection message or starts GetVideoGamesListTask. The task shows a progress
 * dialog, fetches the video game list in the background and binds a PopularFragmentAdapter to
 * whichever of grid or list exists. mTask keeps the running load so onDestroyView can stop it
 * together with its dialog.
 */
package com.ralvoria.mary.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralvoria.mary.R;
import com.ralvoria.mary.activities.WelcomeActivity;
import com.ralvoria.mary.adapters.PopularFragmentAdapter;
import com.ralvoria.mary.context.ApplicationDataContext;
import com.ralvoria.mary.models.CategoryGamePayloadModel;
import com.ralvoria.mobileportal.lib.Util.Dialogs;
import com.ralvoria.mobileportal.lib.enums.DeviceMode;
import com.ralvoria.mobileportal.lib.fragment.BaseConcreteFragment;

import java.util.List;

@SuppressLint("ValidFragment")
public class VideoGamesFragment extends BaseConcreteFragment{

    /**
     * Set in onViewCreated and read by the task when it finishes; it is null before the view
     * exists.
     */
    ViewHolder mViewHolder;
    /**
     * The last load started by refreshData; it stays null when no connection was found.
     */
    GetVideoGamesListTask mTask;

    /**
     * Neither argument is stored; the list shown comes only from the task.
     */
    public VideoGamesFragment(List<CategoryGamePayloadModel> mGameList, Context mContext) {
    }

    public VideoGamesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The null parent leaves attaching the returned view to the framework.
        View retView = inflater.inflate(R.layout.fragment_video_games, null);
        // Consuming every touch on the root keeps taps on this page from reaching views beneath
        // it.
        retView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                /**
                 * ------TOUCH EVENT EATEN HERE------
                 */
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
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mViewHolder = new ViewHolder();
        // init views
        mViewHolder.pageHeader = (TextView) view.findViewById(R.id.pageHeader);
        // Only one of grid or list is looked up; the other stays null, and onPostExecute checks
        // for that null.
        if (ApplicationDataContext.DEVICE_MODE == DeviceMode.TABLET) {
            mViewHolder.grid = (GridView) view.findViewById(R.id.grid);
            mViewHolder.filterSpinner = (Spinner) view.findViewById(R.id.filterSpinner);
        } else {
            mViewHolder.list = (ListView) view.findViewById(R.id.list);
        }

        // Skipped on phones, where no spinner was looked up, and on tablet layouts without this
        // id.
        if (mViewHolder.filterSpinner != null) {
            String[] filterNames = new String[] { "Filter 1", "Filter 2", "Filter 3", "Filter 4", "Filter 5", "Filter 6",
                    "Filter 7", "Filter 8", "Filter 9", "Filter 10" };
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, filterNames);
            mViewHolder.filterSpinner.setAdapter(adapter);
            mViewHolder.filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }

        // Called once the holder is ready, so every view creation triggers a fresh load.
        refreshData();
    }

    @Override
    public void onDestroyView() {
        // The load belongs to this view: stop it and close its progress dialog while the window
        // still exists.
        stopLoad(mTask, mTask != null ? mTask.dialog : null);
        super.onDestroyView();
    }

    /**
     * Uses the base class startActivity helper, then finishes the host activity so Back does not
     * lead here.
     */
    public void goToWelcome(View view) {
        startActivity(WelcomeActivity.class);
        getActivity().finish();
    }

    /**
     * With no connection only a message appears and no task is created.
     */
    private void refreshData() {

        if (!ApplicationDataContext.isInternetConnection()) {
            Dialogs.showMessageDialogV1(getActivity(), getString(R.string.KEY172));
        } else {
            mTask = new GetVideoGamesListTask(getActivity());
            mTask.execute();
        }
    }

    /**
     * Unlike its layout lookups, this holder has no empty view, so an empty result leaves the grid
     * or list blank.
     */
    private class ViewHolder {
        Spinner filterSpinner;
        TextView pageHeader;
        ListView list;
        GridView grid;
    }

    /**
     * An inner class, so it can reach mViewHolder and getString of the enclosing fragment.
     */
    public class GetVideoGamesListTask extends AsyncTask<Void, List<CategoryGamePayloadModel>, List<CategoryGamePayloadModel>> {
        Context mContext;
        /**
         * Opened in onPreExecute and closed in onPostExecute; onDestroyView reaches it through
         * mTask.
         */
        Dialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the main thread before the background fetch begins.
            dialog = Dialogs.showProgressDialog(mContext, getString(R.string.KEY57a));
        }

        public GetVideoGamesListTask(Context context) {
            mContext = context;
        }

        @Override
        protected List<CategoryGamePayloadModel> doInBackground(Void... params) {
            // Stays null if getVideoGameList throws, and onPostExecute reads null as failure.
            List<CategoryGamePayloadModel> model = null;
            try {
                model = ApplicationDataContext.serviceData.getVideoGameList();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return model;
        }

        @Override
        protected void onPostExecute(List<CategoryGamePayloadModel> result) {
            super.onPostExecute(result);
            if (dialog != null) {
                dialog.hide();
                dialog.dismiss();
            }
            // A failed fetch is logged and told to the user, and the views keep no adapter.
            if (result == null) {
                Log.e("ERROR", "Video Game List Task Failed!!!");
                Dialogs.showMessageDialogV1(mContext, getString(R.string.KEY181));
            } else {
                // An empty list still gets bound; with no empty view set, the grid or list simply
                // shows nothing.
                PopularFragmentAdapter adapter = new PopularFragmentAdapter(mContext, result, false);
                // The holder is checked for null, then grid and list each, since only the one
                // matching the device mode was found.
                if (mViewHolder != null) {
                    if (mViewHolder.grid != null) {
                        mViewHolder.grid.setAdapter(adapter);
                    }
                    if (mViewHolder.list != null) {
                        mViewHolder.list.setAdapter(adapter);
                    }
                }
            }

        }
    }
}
