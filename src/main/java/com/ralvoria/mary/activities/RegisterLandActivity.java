/*
 * Registration form. onCreate locks orientation by device mode, inflates the form and wires a
 * clickable agreement link, a birthdate picker, and signup and close buttons. The parent-email row
 * is shown only for Locale.US, checked on creation and on every resume. The agreement screen is
 * started for result, and its "Agreed" extra sets the terms checkbox. Signup copies the fields
 * into a RegisterModel and runs RegisterTask only when an internet connection is reported;
 * otherwise it shows a message dialog.
 */
package com.ralvoria.mary.activities;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.format.Time;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.ralvoria.mary.R;
import com.ralvoria.mary.constants.GAText;
import com.ralvoria.mary.context.ApplicationDataContext;
import com.ralvoria.mary.data.RegisterTask;
import com.ralvoria.mary.models.RegisterModel;
import com.ralvoria.mobileportal.lib.Util.Dialogs;
import com.ralvoria.mobileportal.lib.constant.RequestCodes;
import com.ralvoria.mobileportal.lib.enums.DeviceMode;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RegisterLandActivity extends BaseSimpleActivity {

	public ViewHolder mViewHolder;
	List<String> validationErrors;
	/**
	 * Millisecond value of the picked birthdate, set by the date picker listener.
	 */
	long selectedBirthDate;
	/**
	 * yyyy-MM-dd text sent as date_of_birth. It stays null until the user picks a date.
	 */
	String selectedBirthDateString;
	/**
	 * Display form dd-MonthName-yyyy written into the birthdate field.
	 */
	String selectedBirthDateFormattedString;

	/**
	 * Filled by initializeViewHolder. Views missing from the layout stay null, which is why some
	 * of them are null-checked before use.
	 */
	public static class ViewHolder {
		public CheckBox agreed;

		public EditText attension;

		public EditText email;
		public LinearLayout parentEmailLine;
		public EditText parentEmail;

		public RadioButton genderFemaleRadio;
		public RadioButton genderMaleRadio;

		public EditText password1;
		public EditText password2;
		public EditText username;
		public TextView birthdate;

		TextView headerText;
		TextView read_agreement;

		Button signupButton;
		Button closeButton;

		public CheckBox emailSubscribe;

		public TextView birthdateError;
		public TextView emailError;
		public TextView parentEmailError;
		public TextView usernameError;

		public FrameLayout birthdateFrame;
		public FrameLayout emailFrame;
		public FrameLayout parentEmailFrame;
		
		public FrameLayout password1Frame;
		public FrameLayout password2Frame;
		public FrameLayout usernameFrame;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK copies the "Agreed" extra into the terms checkbox; other results leave it
		// unchanged. A RESULT_OK reply must carry extras.
		if (resultCode == RESULT_OK) {
			mViewHolder.agreed.setChecked(data.getExtras().getBoolean("Agreed"));
		}
	}

	@Override
	protected void onStart() {
		if (ApplicationDataContext.allowGA_RegisterActivity) {
			EasyTracker.getInstance().activityStart(this);
			mGaTracker.sendEvent("ui_action", "Page_Open", GAText.GA_PREFIX+"_04_RegisterInApp", 1L);
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		if (ApplicationDataContext.allowGA_RegisterActivity) {
			EasyTracker.getInstance().activityStop(this);
		}
		super.onStop();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// lock orientation by device type
		if (ApplicationDataContext.DEVICE_MODE == DeviceMode.PHONE)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else if (ApplicationDataContext.DEVICE_MODE == DeviceMode.TABLET)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

		setContentView(R.layout.activity_register);

		validationErrors = new ArrayList<String>();

		// Must follow setContentView so findViewById can see the inflated form.
		initializeViewHolder();
	}

	/**
	 * sets view according to locale
	 */
	private void checkLocale() {
		// parent email entry is shown only for the US locale
		Locale curLocal = Locale.getDefault();
		// Locale.equals compares language, country and variant, so en_US matches, while en_GB or
		// es_US hide the row.
		if (curLocal.equals(Locale.US)) {
			if (mViewHolder.parentEmailLine != null)
				mViewHolder.parentEmailLine.setVisibility(View.VISIBLE);
		} else {
			// hide parent email entry for other locales
			if (mViewHolder.parentEmailLine != null)
				mViewHolder.parentEmailLine.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		// Rechecked on each resume, so a locale change made while the screen was paused updates
		// the row.
		checkLocale();
		super.onResume();
	}

	private void initializeViewHolder() {
		mViewHolder = new ViewHolder();
		mViewHolder.username = (EditText) findViewById(R.id.username);
		mViewHolder.email = (EditText) findViewById(R.id.email);
		mViewHolder.parentEmail = (EditText) findViewById(R.id.parentEmail);
		mViewHolder.parentEmailLine = (LinearLayout) findViewById(R.id.parentEmailLine);

		mViewHolder.password1 = (EditText) findViewById(R.id.password1);
		mViewHolder.password2 = (EditText) findViewById(R.id.password2);
		mViewHolder.genderMaleRadio = (RadioButton) findViewById(R.id.genderMaleRadio);
		mViewHolder.genderFemaleRadio = (RadioButton) findViewById(R.id.genderFemaleRadio);

		mViewHolder.agreed = (CheckBox) findViewById(R.id.agreed);
		mViewHolder.emailSubscribe = (CheckBox) findViewById(R.id.emailSubscribe);
		mViewHolder.read_agreement = (TextView) findViewById(R.id.read_agreement);
		mViewHolder.signupButton = (Button) findViewById(R.id.signupButton);
		mViewHolder.closeButton = (Button) findViewById(R.id.closeButton);

		mViewHolder.birthdate = (TextView) findViewById(R.id.birthdate);
		mViewHolder.attension = (EditText) findViewById(R.id.attension);

		mViewHolder.headerText = (TextView) findViewById(R.id.headerText);

		mViewHolder.birthdateError = (TextView) findViewById(R.id.birthdateError);
		mViewHolder.birthdateFrame = (FrameLayout) findViewById(R.id.birthdateFrame);

		mViewHolder.emailError = (TextView) findViewById(R.id.emailError);
		mViewHolder.emailFrame = (FrameLayout) findViewById(R.id.emailFrame);

		mViewHolder.parentEmailError = (TextView) findViewById(R.id.parentEmailError);
		mViewHolder.parentEmailFrame = (FrameLayout) findViewById(R.id.parentEmailFrame);

		mViewHolder.password1Frame = (FrameLayout) findViewById(R.id.password1Frame);
		mViewHolder.password2Frame = (FrameLayout) findViewById(R.id.password2Frame);
		
		mViewHolder.usernameFrame = (FrameLayout) findViewById(R.id.usernameFrame);
		mViewHolder.usernameError = (TextView) findViewById(R.id.usernameError);
		
		checkLocale();
		
		if (mViewHolder.read_agreement != null) {
			String text1 = getString(R.string.KEY74);
			String text2 = getString(R.string.KEY100a);

			String total = text1 + " " + text2;

			// indexOf finds the first occurrence, so if text2 also appears inside text1 the span
			// starts at that earlier spot.
			int firstIndx = total.indexOf(text2);
			int lastIndx = total.length() - 1;

			// Clickable blue parts will "lead" you to some activity
			mViewHolder.read_agreement.setMovementMethod(LinkMovementMethod.getInstance());
			// first part is not clickable, second part is clickable
			mViewHolder.read_agreement.setText(total, TextView.BufferType.SPANNABLE);
			// The cast holds because setText with BufferType.SPANNABLE stores the text as a
			// Spannable.
			Spannable mySpannable = (Spannable) mViewHolder.read_agreement.getText();

			ClickableSpan myClickableSpan = new ClickableSpan() {

				@Override
				public void onClick(View widget) {
					if (ApplicationDataContext.allowGA_RegisterActivity) {
						mGaTracker.sendEvent("ui_action", "Link_Press", GAText.GA_PREFIX+"_04_B1_GeneralConditions", 1L);
					}
					// Started for result so onActivityResult can set the terms checkbox from the
					// agreement screen's answer.
					startActivityForResult(new Intent(RegisterLandActivity.this, UserAgreementActivity.class), RequestCodes.USER_AGREEMENT);
				}
			};

			// The span end is exclusive, so lastIndx + 1 (total.length()) makes the span run
			// through the last character.
			mySpannable.setSpan(myClickableSpan, firstIndx, lastIndx + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		}

		if (mViewHolder.headerText != null) {
			String str = String.format(getString(R.string.KEY43), getString(R.string.CONFIG_app_name_long));
			mViewHolder.headerText.setText(str);
		}
		mViewHolder.birthdate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker opens at 1 January 1990, because DatePickerDialog months are 0-based.
				DatePickerDialog dateDlg = new DatePickerDialog(RegisterLandActivity.this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						Time chosenDate = new Time();
						chosenDate.set(dayOfMonth, monthOfYear, year);
						selectedBirthDate = chosenDate.toMillis(true);

						// made only for sending to server
						monthOfYear += 1;
						String formattedMonth = String.valueOf(monthOfYear);
						String formattedDay = String.valueOf(dayOfMonth);
						if (monthOfYear < 10)
							formattedMonth = "0" + monthOfYear;
						if (dayOfMonth < 10)
							formattedDay = "0" + dayOfMonth;

						String monthFormatted = new DateFormatSymbols().getMonths()[monthOfYear-1];
						selectedBirthDateString = year + "-" + formattedMonth + "-" + formattedDay;
						selectedBirthDateFormattedString = formattedDay+"-"+monthFormatted+"-"+year;
						mViewHolder.birthdate.setText(selectedBirthDateFormattedString);
						// Resource 0 clears any frame background, such as an error highlight, once
						// a date is chosen.
						mViewHolder.birthdateFrame.setBackgroundResource(0);
						mViewHolder.birthdate.setTextColor(Color.parseColor("#d3d3d3"));
					}
				}, 1990, 0, 1);
				// The dialog serves as its own click listener, so the positive button labelled
				// "Select" triggers onDateSet.
				dateDlg.setButton(DialogInterface.BUTTON_POSITIVE, "Select", dateDlg);
				dateDlg.setMessage(getString(R.string.KEY130));
				dateDlg.show();

			}
		});

		mViewHolder.signupButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ApplicationDataContext.allowGA_RegisterActivity) {
					mGaTracker.sendEvent("ui_action", "button_press", GAText.GA_PREFIX+"_04_B2_Register", 1L);
				}
				signup();
			}
		});

		if (mViewHolder.closeButton != null) {
			mViewHolder.closeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}

	}

	/**
	 * Sets RESULT_CANCELED before finishing. The closeButton listener finishes without setting a
	 * result.
	 */
	public void close(View v) {
		setResult(RESULT_CANCELED);
		finish();
	}

	private boolean validateFields() {
		return true;
	}

	/**
	 * Copies raw field text into the model with no checks here, so any rules are left to
	 * RegisterTask or the server.
	 */
	private void signup() {
		RegisterModel model = new RegisterModel();
		model.email = mViewHolder.email.getText().toString();
		model.email_parent = mViewHolder.parentEmail.getText().toString();

		// If neither radio is checked, gender keeps the model's default.
		if (mViewHolder.genderMaleRadio.isChecked())
			model.gender = "m";
		else if (mViewHolder.genderFemaleRadio.isChecked())
			model.gender = "f";

		// Both checkboxes map to 1 when checked and 0 otherwise.
		if (mViewHolder.emailSubscribe.isChecked())
			model.optin = 1;
		else
			model.optin = 0;
		if (mViewHolder.agreed.isChecked())
			model.terms = 1;
		else
			model.terms = 0;

		model.password = mViewHolder.password1.getText().toString();
		model.password_verification = mViewHolder.password2.getText().toString();
		model.username = mViewHolder.username.getText().toString();

		// If no date was picked, date_of_birth receives null.
		if (mViewHolder.birthdate != null)
			model.date_of_birth = selectedBirthDateString;

		// Without a connection, only the message dialog is shown and no request is made.
		if (!ApplicationDataContext.isInternetConnection()) {
			Dialogs.showMessageDialogV1(this, getString(R.string.KEY172));
		} else {
			new RegisterTask(this, model).execute();
		}
	}
}
