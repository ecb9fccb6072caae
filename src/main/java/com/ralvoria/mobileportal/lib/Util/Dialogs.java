/*
 * Builds and shows full-screen, untitled, translucent dialogs from the library's layouts. Each
 * message method inflates a layout, writes the text into R.id.message and sets up
 * R.id.closeButton; the red layout serves the no-connection and V1 dialogs, the green one V2 and
 * V3. The progress methods return the shown Dialog, since nothing here closes it, and the caller
 * dismisses it when its work ends.
 */
package com.ralvoria.mobileportal.lib.Util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvoria.mobileportal.lib.R;

public class Dialogs {

	public static void showNoInternetConnectionDialog(Context context, String message, View.OnClickListener onButtonClicked) {
		// custom dialog
		final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		// setContentView must come before findViewById, since the views exist only once the layout
		// is inflated; an id missing from the layout yields null, and the later setText or
		// setOnClickListener then throws.
		dialog.setContentView(R.layout.dialog_red_v1);

		TextView text = (TextView) dialog.findViewById(R.id.message);
		Button dialogButton = (Button) dialog.findViewById(R.id.closeButton);

		text.setText(message);
		// A null listener gets the default that closes the dialog; a supplied listener replaces it
		// entirely, so the dialog stays open unless that listener closes it.
		if (onButtonClicked == null) {
			// if button is clicked, close the custom dialog
			dialogButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					dialog.hide();
				}
			});
		} else {
			dialogButton.setOnClickListener(onButtonClicked);
		}

		dialog.show();
	}

	public static void showMessageDialogV1(Context context, String message) {
		// custom dialog
		final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.dialog_red_v1);

		TextView text = (TextView) dialog.findViewById(R.id.message);
		Button dialogButton = (Button) dialog.findViewById(R.id.closeButton);

		text.setText(message);
		dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				dialog.hide();
			}
		});
		dialog.show();
	}

	public static void showMessageDialogV2(Context context, String message) {
		// custom dialog
		final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.dialog_green_v1);

		TextView text = (TextView) dialog.findViewById(R.id.message);
		Button dialogButton = (Button) dialog.findViewById(R.id.closeButton);

		text.setText(message);
		dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				dialog.hide();
			}
		});
		dialog.show();
	}

	public static void showMessageDialogV3(Context context, String message, Dialog originalDialog) {
		// custom dialog
		final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.dialog_green_v1);

		TextView text = (TextView) dialog.findViewById(R.id.message);
		Button dialogButton = (Button) dialog.findViewById(R.id.closeButton);
		// GONE takes the close button out of layout and input, so this dialog shows no button to
		// close it.
		dialogButton.setVisibility(View.GONE);
		
		text.setText(message);
		dialog.show();
	}
	
	/**
	 * Returned so the caller can dismiss the spinner; the optional text view keeps whatever
	 * visibility the layout gives it.
	 */
	public static Dialog showProgressDialog(Context context) {
		final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.progress_dialog);
		ProgressBar bar = (ProgressBar) dialog.findViewById(R.id.progressBar1);
		dialog.show();
		return dialog;
	}
	
	public static Dialog showProgressDialog(Context context, String message) {
		final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.progress_dialog);
		ProgressBar bar = (ProgressBar) dialog.findViewById(R.id.progressBar1);
		TextView messageText = (TextView) dialog.findViewById(R.id.progress_text);
		// Made visible here so the message appears even if the layout hides this view.
		messageText.setVisibility(View.VISIBLE);
		messageText.setText(message);
		dialog.show();
		return dialog;
	}	
}
