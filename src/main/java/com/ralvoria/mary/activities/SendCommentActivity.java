/*
 * Lets the user rate a game from one to five stars, write a review and send it for the game ID
 * given in the launching intent. onCreate builds a ViewHolder, wiring a different pair of buttons
 * for phone and for other device modes, and a ViewData whose appID comes from the extras and whose
 * starLevel the star clicks update. A send click checks for a connection, then executeTask
 * validates the input and starts SendCommentTask. That task reads the text and starLevel, calls
 * serviceData.setGameReview off the UI thread, and on a response with reviews shows a dialog whose
 * close button returns the response to the caller. mTask is kept so that onDestroy can cancel it.
 */
package com.ralvoria.mary.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.ralvoria.mary.R;
import com.ralvoria.mary.constants.Codes;
import com.ralvoria.mary.constants.GAText;
import com.ralvoria.mary.context.ApplicationDataContext;
import com.ralvoria.mary.context.ApplicationUserContext;
import com.ralvoria.mary.models.ReviewResponseModel;
import com.ralvoria.mobileportal.lib.Util.Dialogs;
import com.ralvoria.mobileportal.lib.constant.Keys;
import com.ralvoria.mobileportal.lib.enums.DeviceMode;

public class SendCommentActivity extends BaseActivity {
    /**
     * Filled by initializeViewHolder; which button fields are set depends on DEVICE_MODE, so the
     * fields of the other mode stay null.
     */
    ViewHolder mViewHolder;
    /**
     * Holds the state that executeTask checks and the background send reads.
     */
    ViewData mViewData;
    /**
     * Replaced by each send that passes validation, so onDestroy can cancel only the latest task.
     */
    SendCommentTask mTask;


    @Override
    public void onStart() {
        // Tracking runs only when the flag is on; a non-empty session ID picks the logged-in event
        // name, while a null or empty one picks the guest name.
        if (ApplicationDataContext.allowGA_SendCommentActivity) {
            EasyTracker.getInstance().activityStart(this);
            if (ApplicationUserContext.getSessionId() != null && !ApplicationUserContext.getSessionId().isEmpty()) {
                mGaTracker.sendEvent("ui_action", "Page_Open", GAText.GA_PREFIX + "_17_GamePageWriteReview", 1L);
            } else {
                mGaTracker.sendEvent("ui_action", "Page_Open", GAText.GA_PREFIX + "_17_GamePageWriteReviewGuest", 1L);
            }
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        if (ApplicationDataContext.allowGA_SendCommentActivity) {
            EasyTracker.getInstance().activityStop(this);
        }
        super.onStop();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_comment);
        // The star and button listeners read mViewData only when clicked, by which time
        // initializeViewData has run.
        initializeViewHolder();
        initializeViewData();
    }

    @Override
    protected void onDestroy() {
        // A review still being sent is stored all the same, but its dialogs and result no longer
        // go to this destroyed screen.
        if (mTask != null) {
            mTask.cancel(false);
        }
        super.onDestroy();
    }


    private void initializeViewData() {
        mViewData = new ViewData();
        // Without extras appID stays null and is sent as null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mViewData.appID = bundle.getString(Keys.GAME_ID);
        }
    }

    private void initializeViewHolder() {

        mViewHolder = new ViewHolder();
        mViewHolder.backButton = (Button) findViewById(R.id.leftButton);
        mViewHolder.sendCommentButton = (Button) findViewById(R.id.rightButton);
        // DEVICE_MODE is set by SplashScreenActivity from the layout's tag view; on phone the
        // header's left button closes and the right button sends, while other modes use
        // cancelButton and commentButton.
        if (ApplicationDataContext.DEVICE_MODE == DeviceMode.PHONE) {
            mViewHolder.backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ApplicationDataContext.allowGA_SendCommentActivity) {
                        mGaTracker.sendEvent("ui_action", "Page_Open", GAText.GA_PREFIX + "_17_B1_OpenMenu", 1L);
                    }
                    finish();
                }
            });

            mViewHolder.sendCommentButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (ApplicationDataContext.allowGA_SendCommentActivity) {
                        mGaTracker.sendEvent("ui_action", "Page_Open", GAText.GA_PREFIX + "_17_B2_SendReview", 1L);
                    }
                    // The connection is checked before the input, so when offline the KEY172
                    // dialog shows and nothing is validated or sent.
                    if (!ApplicationDataContext.isInternetConnection()) {
                        Dialogs.showMessageDialogV1(SendCommentActivity.this, getString(R.string.KEY172));
                    } else {
                        executeTask();
                    }
                }
            });
        } else {
            // These tablet views are looked up but not otherwise used in this class.
            mViewHolder.icon = (ImageView) findViewById(R.id.icon);
            mViewHolder.commentButton = (Button) findViewById(R.id.commentButton);
            mViewHolder.cancelButton = (Button) findViewById(R.id.cancelButton);
            mViewHolder.pageHeader = (TextView) findViewById(R.id.pageHeader);
            mViewHolder.ratinglabel = (TextView) findViewById(R.id.ratinglabel);
            mViewHolder.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            mViewHolder.commentButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (ApplicationDataContext.allowGA_SendCommentActivity) {
                        mGaTracker.sendEvent("ui_action", "Page_Open", GAText.GA_PREFIX + "_17_B2_SendReview", 1L);
                    }
                    if (!ApplicationDataContext.isInternetConnection()) {
                        Dialogs.showMessageDialogV1(SendCommentActivity.this, getString(R.string.KEY172));
                    } else {
                        executeTask();
                    }
                }
            });
        }
        // Shared by both modes; a star view may be absent from a layout, so each listener is
        // attached only when its view was found.
        mViewHolder.message = (EditText) findViewById(R.id.message);
        mViewHolder.star1 = (ImageView) findViewById(R.id.point1);
        mViewHolder.star2 = (ImageView) findViewById(R.id.point2);
        mViewHolder.star3 = (ImageView) findViewById(R.id.point3);
        mViewHolder.star4 = (ImageView) findViewById(R.id.point4);
        mViewHolder.star5 = (ImageView) findViewById(R.id.point5);
        if (mViewHolder.star1 != null)
            mViewHolder.star1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each star stores its own number and redraws; for example, tapping the third
                    // star sets starLevel to 3 and fills stars one to three.
                    mViewData.starLevel = 1;
                    setStars(mViewHolder, 1);
                }
            });
        if (mViewHolder.star2 != null)
            mViewHolder.star2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mViewData.starLevel = 2;
                    setStars(mViewHolder, 2);
                }
            });
        if (mViewHolder.star3 != null)
            mViewHolder.star3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mViewData.starLevel = 3;
                    setStars(mViewHolder, 3);
                }
            });
        if (mViewHolder.star4 != null)
            mViewHolder.star4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mViewData.starLevel = 4;
                    setStars(mViewHolder, 4);
                }
            });
        if (mViewHolder.star5 != null)
            mViewHolder.star5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mViewData.starLevel = 5;
                    setStars(mViewHolder, 5);
                }
            });
    }

    /**
     * A method to set the one to five ratings on page.
     *
     * @param holder   the view holder that holds view objects on page.
     * @param setCount number of ratings that will be highlighted.
     */
    protected void setStars(ViewHolder holder, int setCount) {
        // icon_star_2_big marks a highlighted star and icon_star_1_big a plain one; the first
        // setCount stars are highlighted. For example, 4 highlights stars one to four and leaves
        // star five plain.
        if (setCount == 0) {
            holder.star1.setImageResource(R.drawable.icon_star_1_big);
            holder.star2.setImageResource(R.drawable.icon_star_1_big);
            holder.star3.setImageResource(R.drawable.icon_star_1_big);
            holder.star4.setImageResource(R.drawable.icon_star_1_big);
            holder.star5.setImageResource(R.drawable.icon_star_1_big);
        } else if (setCount == 1) {
            holder.star1.setImageResource(R.drawable.icon_star_2_big);
            holder.star2.setImageResource(R.drawable.icon_star_1_big);
            holder.star3.setImageResource(R.drawable.icon_star_1_big);
            holder.star4.setImageResource(R.drawable.icon_star_1_big);
            holder.star5.setImageResource(R.drawable.icon_star_1_big);
        } else if (setCount == 2) {
            holder.star1.setImageResource(R.drawable.icon_star_2_big);
            holder.star2.setImageResource(R.drawable.icon_star_2_big);
            holder.star3.setImageResource(R.drawable.icon_star_1_big);
            holder.star4.setImageResource(R.drawable.icon_star_1_big);
            holder.star5.setImageResource(R.drawable.icon_star_1_big);
        } else if (setCount == 3) {
            holder.star1.setImageResource(R.drawable.icon_star_2_big);
            holder.star2.setImageResource(R.drawable.icon_star_2_big);
            holder.star3.setImageResource(R.drawable.icon_star_2_big);
            holder.star4.setImageResource(R.drawable.icon_star_1_big);
            holder.star5.setImageResource(R.drawable.icon_star_1_big);
        } else if (setCount == 4) {
            holder.star1.setImageResource(R.drawable.icon_star_2_big);
            holder.star2.setImageResource(R.drawable.icon_star_2_big);
            holder.star3.setImageResource(R.drawable.icon_star_2_big);
            holder.star4.setImageResource(R.drawable.icon_star_2_big);
            holder.star5.setImageResource(R.drawable.icon_star_1_big);
        } else if (setCount == 5) {
            holder.star1.setImageResource(R.drawable.icon_star_2_big);
            holder.star2.setImageResource(R.drawable.icon_star_2_big);
            holder.star3.setImageResource(R.drawable.icon_star_2_big);
            holder.star4.setImageResource(R.drawable.icon_star_2_big);
            holder.star5.setImageResource(R.drawable.icon_star_2_big);
        } else {
            holder.star1.setImageResource(R.drawable.icon_star_1_big);
            holder.star2.setImageResource(R.drawable.icon_star_1_big);
            holder.star3.setImageResource(R.drawable.icon_star_1_big);
            holder.star4.setImageResource(R.drawable.icon_star_1_big);
            holder.star5.setImageResource(R.drawable.icon_star_1_big);
        }
    }

    private void executeTask() {
        // The message starts with a newline and each error line ends with one; because of the
        // else-if only one error shows, and a missing rating is reported before empty text.
        String message = "\n";
        boolean isError = false;
        if (mViewData.starLevel == 0) {
            message += getString(R.string.KEY127) + "\n";
            isError = true;
        } else if (mViewHolder.message.getText().toString().isEmpty()) {
            message += getString(R.string.KEY126) + "\n";
            isError = true;
        }
        if (isError) {
            Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            // A fresh task is built for every send because an AsyncTask instance can be executed
            // only once.
            mTask = new SendCommentTask(this);
            mTask.execute();
        }
    }

    /**
     * A class extends AsyncTask and sends the review to the backend.
     *
     * @see AsyncTask
     */
    private class SendCommentTask extends AsyncTask<Void, ReviewResponseModel, ReviewResponseModel> {
        /**
         * Progress dialog opened in onPreExecute and closed in onPostExecute.
         */
        Dialog dialog;
        /**
         * The activity passed by executeTask, used as the context for the progress dialog and the
         * result dialog.
         */
        Context mContext;

        /**
         * Constructor for the review sending task.
         *
         * @param ctx
         */
        public SendCommentTask(Context ctx) {
            mContext = ctx;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = Dialogs.showProgressDialog(mContext, getString(R.string.KEY64));
        }

        @Override
        protected ReviewResponseModel doInBackground(Void... params) {
            ReviewResponseModel result = null;
            try {
                // The message and starLevel are read when the task runs. Any exception is printed
                // and leaves result null, which onPostExecute treats as a failure.
                result = ApplicationDataContext.serviceData.setGameReview(mViewData.appID, mViewHolder.message.getText().toString(), mViewData.starLevel);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }


        @Override
        protected void onPostExecute(final ReviewResponseModel result) {
            super.onPostExecute(result);
            // Guards against showProgressDialog having returned null.
            if (dialog != null) {
                dialog.hide();
                dialog.dismiss();
            }
            // Success needs a non-null response with non-null reviews; otherwise the KEY212 toast
            // shows and the screen stays open, so the user can send again.
            if (result != null && result.reviews != null) {
                // This local dialog hides the progress-dialog field; it uses a translucent theme
                // without a title bar, and its close button is the only path that sets a result.
                final Dialog dialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);
                dialog.setContentView(R.layout.dialog_grey);
                TextView text = (TextView) dialog.findViewById(R.id.message);
                Button closeButton = (Button) dialog.findViewById(R.id.closeButton);
                text.setText(getString(R.string.KEY169));
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        dialog.hide();
                        Intent intent = new Intent();
                        // The response goes back as the "result" extra, which compiles only if
                        // ReviewResponseModel is Serializable or Parcelable.
                        intent.putExtra("result", result);
                        // Callers see Codes.RESULT_CODE_SUCCESS only from this path; back and
                        // cancel finish without setting a result.
                        setResult(Codes.RESULT_CODE_SUCCESS, intent);
                        SendCommentActivity.this.finish();
                    }
                });
                dialog.show();
            } else {
                Toast toast = Toast.makeText(SendCommentActivity.this, getString(R.string.KEY212), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }


    /**
     * A static class that holds the view objects on page.
     */
    private static class ViewHolder {
        /**
         * icon, commentButton, cancelButton, pageHeader and ratinglabel are set only outside phone
         * mode; backButton and sendCommentButton are set only in phone mode.
         */
        ImageView icon;
        Button backButton;
        Button sendCommentButton;
        Button commentButton;
        Button cancelButton;
        TextView pageHeader;
        TextView ratinglabel;
        EditText message;
        ImageView star1;
        ImageView star2;
        ImageView star3;
        ImageView star4;
        ImageView star5;
    }

    private class ViewData {
        String appID;
        /**
         * 0 means no rating is chosen yet, and executeTask will not send while it stays 0; the
         * star clicks set it to 1 to 5.
         */
        int starLevel = 0;
    }
}
