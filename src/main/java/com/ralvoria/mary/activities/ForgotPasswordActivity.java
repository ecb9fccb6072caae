/*
 * Lets the user request a password reset by email. The send button checks the address format, then
 * connectivity, and shows a message dialog if either fails. Otherwise it starts a background task
 * and keeps it so onDestroy can cancel it. The task shows a progress dialog, calls the service in
 * the background and treats any exception as failure. Back on the UI thread it shows either a
 * success dialog, whose close button finishes this activity, or a failure message.
 */
package com.ralvoria.mary.activities;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvoria.mary.R;
import com.ralvoria.mary.context.ApplicationDataContext;
import com.ralvoria.mary.utils.CheckEmailValidity;
import com.ralvoria.mobileportal.lib.Util.Dialogs;

/**
 *         Activity class for Forgot Password.
 */
public class ForgotPasswordActivity extends BaseActivity {

	private static class ViewHolder {
		Button closeButton;
		Button sendButton;
		EditText email;
	}

	ViewHolder mViewHolder;
	ForgotPasswordTask mTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_password);
		initializeViewHolder();
	}

	@Override
	protected void onDestroy() {
		// A request still running is sent all the same, but its dialogs no longer go to this
		// destroyed screen's window.
		if (mTask != null) {
			mTask.cancel(false);
		}
		super.onDestroy();
	}

	private void initializeViewHolder() {
		mViewHolder = new ViewHolder();
		mViewHolder.closeButton = (Button) findViewById(R.id.closeButton);
		mViewHolder.sendButton = (Button) findViewById(R.id.sendButton);
		mViewHolder.email = (EditText) findViewById(R.id.email);

		mViewHolder.closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mViewHolder.sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Validity is checked before connectivity, so an invalid address shows the KEY132
				// message even when the device is offline.
				if (CheckEmailValidity.isEmailValid(mViewHolder.email.getText()
						.toString()) == false) {
					Dialogs.showMessageDialogV1(ForgotPasswordActivity.this,
							getString(R.string.KEY132));
				} else if (ApplicationDataContext.isInternetConnection() == false) {
					Dialogs.showMessageDialogV1(ForgotPasswordActivity.this,
							getString(R.string.KEY172));
				} else {

					ForgotPasswordTask task = new ForgotPasswordTask(
							ForgotPasswordActivity.this, mViewHolder.email
									.getText().toString());

					task.execute();
					// Stored after execute so that onDestroy can cancel the request.
					mTask = task;
				}

			}
		});
	}

	/**
	 * Forgot Password Task
	 *
	 */
	private static class ForgotPasswordTask extends
			AsyncTask<Void, Boolean, Boolean> {
		String mEmail = "";
		Context mContext;
		/**
		 * Created in onPreExecute on the UI thread and dismissed at the start of onPostExecute,
		 * before any result dialog is shown.
		 */
		Dialog dialog;

		public ForgotPasswordTask(Context ctx, String email) {
			mContext = ctx;
			mEmail = email;
		}

		@Override
		protected void onPreExecute() {
			dialog = Dialogs.showProgressDialog(mContext);

			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Starts false, so when the service call throws, the user gets the failure message
			// rather than a crash.
			Boolean isSucceed = false;

			try {
				isSucceed = ApplicationDataContext.serviceData
						.forgotPassword(mEmail);
			} catch (Exception e) {

				e.printStackTrace();
			}
			return isSucceed;
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			dialog.hide();
			dialog.dismiss();

			super.onPostExecute(result);
			if (result) {

				// Show success
				final Dialog dialog = new Dialog(mContext,
						android.R.style.Theme_Translucent_NoTitleBar);

				dialog.setContentView(R.layout.dialog_green_v1);

				final TextView text = (TextView) dialog
						.findViewById(R.id.message);
				final Button closeButton = (Button) dialog
						.findViewById(R.id.closeButton);

				text.setText(mContext.getString(R.string.KEY169));

				closeButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						dialog.hide();

						((ForgotPasswordActivity) mContext).finish();

					}
				});

				dialog.show();

			} else {
				// Failure covers both a false answer from the service and any exception caught
				// during the call.
				Dialogs.showMessageDialogV1(mContext,
						mContext.getString(R.string.KEY171));
			}
		}

	}

}
