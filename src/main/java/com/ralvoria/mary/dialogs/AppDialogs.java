/*
 * Builds and shows the app's popups and toasts through static helpers: game search, a one-time
 * home guide, scrolling detail text, a share sheet, logout confirmation, password reset and a
 * level-up card. Most helpers put a layout on a translucent Dialog, wire listeners that close it,
 * then call show() last. The level-up card is instead built in code and shown through an
 * AlertDialog. Network calls run in two nested AsyncTasks: SearchTask fills the search dialog's
 * list, and ForgotPasswordTask closes its parent dialog when done. The helpers read shared static
 * state from ApplicationDataContext and ApplicationUserContext, and the guide dialog keeps its
 * shown flag in the preferences file named by PREFS_NAME.
 */
package com.ralvoria.mary.dialogs;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.Tracker;
import com.ralvoria.mary.BaseApplication;
import com.ralvoria.mary.R;
import com.ralvoria.mary.activities.BaseSlidingFragmentActivity;
import com.ralvoria.mary.activities.MainActivity;
import com.ralvoria.mary.adapters.SearchResultListAdapterPort;
import com.ralvoria.mary.constants.GAText;
import com.ralvoria.mary.context.ApplicationDataContext;
import com.ralvoria.mary.context.ApplicationUserContext;
import com.ralvoria.mary.data.FacebookData;
import com.ralvoria.mary.data.LoginTaskEx;
import com.ralvoria.mary.fragment.MainFragment;
import com.ralvoria.mary.menu.MenuEnumLand;
import com.ralvoria.mary.menu.MenuEnumPort;
import com.ralvoria.mary.models.ActionSheetDialog1Model;
import com.ralvoria.mary.models.SearchModel;
import com.ralvoria.mary.utils.RankUtil;
import com.ralvoria.mobileportal.lib.Util.DeviceUtil;
import com.ralvoria.mobileportal.lib.Util.Dialogs;
import com.ralvoria.mobileportal.lib.enums.DeviceMode;

import java.util.List;

public class AppDialogs {
	/**
	 * Preferences file read and written only by showHomeGuideDialog, which keeps its
	 * IS_DIALOG_SHOWN flag there.
	 */
	static final String PREFS_NAME = "FIRST_TIME";

	/**
	 * The Enter key and the search button take the same path: clear the list, read the query and
	 * start a SearchTask only if the query is non-empty. An empty query leaves the list cleared
	 * and sends no request.
	 */
	public static void showSearchDialog(Context ctx, String returnString) {
		final Context mContext = ctx;
		final Dialog dialog = new Dialog(ctx,
				android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.dialog_search);

		// Close button
		final Button cancelButton = (Button) dialog.findViewById(R.id.closeButton);
		
		final Button searchButton = (Button) dialog.findViewById(R.id.searchButton);
		final ListView searchResultList = (ListView) dialog
				.findViewById(R.id.searchResultList);
		final EditText searchEdit = (EditText) dialog.findViewById(R.id.searchEdit);
		final TextView failText = (TextView) dialog
				.findViewById(R.id.failText);
		
		searchEdit.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {

                boolean eventHandled = false;

                // Only the key-down of Enter starts a search and is consumed. Every other event,
                // including Enter's key-up, hides the no-results text and returns false, so the
                // EditText still handles normal typing.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                	if (searchResultList != null) {
            			// The old adapter is removed before the task starts, so stale rows vanish
            			// at once. If the search then fails or finds nothing, the list stays empty
            			// and only failText shows.
            			searchResultList.setAdapter((ListAdapter) null);
            			String query = searchEdit.getText().toString();

            			if (query!=null && !query.equals("")) {
            				new SearchTask(mContext, query, searchResultList,
            						failText).execute();
            			}
            		}
                    eventHandled = true;
                } else {
                	failText.setVisibility(View.GONE);
                	eventHandled = false;
                }

                return eventHandled;                
            }
        });
		
		searchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (searchResultList != null) {
					searchResultList.setAdapter((ListAdapter) null);
					String query = searchEdit.getText().toString();

					if (query!=null && !query.equals("")) {
						new SearchTask(mContext, query, searchResultList,
								failText).execute();
					}
				}
			}
		});
		
		searchResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// This cast holds because SearchTask is the only code here that sets an adapter on
				// this list. Rows, and so clicks, exist only after it has set one.
				SearchResultListAdapterPort adapter = ((SearchResultListAdapterPort) searchResultList
						.getAdapter());
				SearchModel model = adapter.getItem(position);
				// app_id is turned into a String by concatenation before the game detail screen
				// opens. The search dialog then closes, so the detail view is not left behind it.
				ApplicationDataContext.openGameDetail(mContext, model.app_id + "", model.app_name);
				dialog.dismiss();
				dialog.hide();
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// dismiss
				dialog.dismiss();
				dialog.hide();
			}
		});
		
		dialog.show();
	}
	
	public static void showHomeGuideDialog(Context ctx) {
		final SharedPreferences sharedPreferences = ctx.getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE);
		// The guide appears only while IS_DIALOG_SHOWN is false or absent, so a first call on a
		// fresh install shows it.
		boolean isDialogShow = sharedPreferences
				.getBoolean("IS_DIALOG_SHOWN", false);
		
		if(!isDialogShow) {
			final Dialog dialog = new Dialog(ctx,
					android.R.style.Theme_Translucent_NoTitleBar);
			dialog.setContentView(R.layout.dialog_guide_1);
			
			LinearLayout guideFrame = (LinearLayout) dialog.findViewById(R.id.guideFrame);
			
			// The flag is written only when the guide frame is tapped. If the dialog is closed
			// another way, such as the back key, the guide shows again on the next call.
			guideFrame.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// remember that the guide was shown, then dismiss
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putBoolean("IS_DIALOG_SHOWN", true);
					// commit() writes synchronously and finishes before the dialog closes, so an
					// immediate second call already sees true.
					editor.commit();
					dialog.dismiss();
					dialog.hide();
				}
			});
			dialog.show();
		}
	}
	
	public static void showDetailTextDialog(Context ctx, String message) {
		final Dialog dialog = new Dialog(ctx,
				android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.dialog_detail);

		// Close button
		final Button closeButton = (Button) dialog.findViewById(R.id.closeButton);
		
		final TextView text = (TextView) dialog.findViewById(R.id.text);
		// The movement method lets a message longer than the TextView scroll inside it instead of
		// being cut off.
		text.setMovementMethod(new ScrollingMovementMethod());
		text.setText(message);
		
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// dismiss
				dialog.dismiss();
				dialog.hide();
			}
		});
		
		dialog.show();
	}
	
	/**
	 * Every analytics event is gated on allowGA_TellYourFriends, so mGaTracker may be null only
	 * when that flag is off. showOnlyEmail relabels the email button and hides every other share
	 * option.
	 */
	public static void showActionSheetDialog1(final Context ctx, final ActionSheetDialog1Model model, final Tracker mGaTracker, boolean showOnlyEmail) {
		final Dialog dialog = new Dialog(ctx,
				android.R.style.Theme_Translucent_NoTitleBar);
		
		// One Page_Open event is sent per call, before any button is pressed. Each button below
		// then sends its own button_press event under the same flag.
		if (ApplicationDataContext.allowGA_TellYourFriends) {
			mGaTracker.sendEvent("ui_action",
					"Page_Open", // Action
					GAText.GA_PREFIX + "_26_TellYourFriends", 1L);
		}
		
		dialog.setContentView(R.layout.dialog_actionsheet);

		final Button emailButton = (Button) dialog.findViewById(R.id.emailButton);
		final Button facebookButton = (Button) dialog.findViewById(R.id.facebookButton);
		final Button twitterButton = (Button) dialog.findViewById(R.id.twitterButton);
		final Button smsButton = (Button) dialog.findViewById(R.id.smsButton);
		final Button copyLinkButton = (Button) dialog.findViewById(R.id.copyLinkButton);
		final Button cancelButton = (Button) dialog.findViewById(R.id.cancelButton);
		
		if (showOnlyEmail) {
			// In email-only mode the email button shows the KEY203 label, and only it and Cancel
			// stay visible.
			emailButton.setText(ctx.getString(R.string.KEY203));
			facebookButton.setVisibility(View.GONE);
			twitterButton.setVisibility(View.GONE);
			smsButton.setVisibility(View.GONE);
			copyLinkButton.setVisibility(View.GONE);
		}
		
		// On tablets all six buttons get a fixed width of 300 dp, converted to pixels for the
		// current screen density. requestLayout makes each new width take effect.
		if (ApplicationDataContext.DEVICE_MODE == DeviceMode.TABLET) {
			emailButton.setWidth(DeviceUtil.convertDipToPixels(ctx, 300));
			emailButton.requestLayout();
			smsButton.setWidth(DeviceUtil.convertDipToPixels(ctx, 300));
			smsButton.requestLayout();
			facebookButton.setWidth(DeviceUtil.convertDipToPixels(ctx, 300));
			facebookButton.requestLayout();
			twitterButton.setWidth(DeviceUtil.convertDipToPixels(ctx, 300));
			twitterButton.requestLayout();
			copyLinkButton.setWidth(DeviceUtil.convertDipToPixels(ctx, 300));
			copyLinkButton.requestLayout();
			cancelButton.setWidth(DeviceUtil.convertDipToPixels(ctx, 300));
			cancelButton.requestLayout();
		}

		emailButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (ApplicationDataContext.allowGA_TellYourFriends) {
					mGaTracker.sendEvent("ui_action",
							"button_press", // Action
							GAText.GA_PREFIX + "_26_B1_ShareViaEmail", 1L);
				}

				// The SEND intent carries the model's Email fields: one recipient, a subject and a
				// body. It goes through a chooser titled "Send mail...", and the sheet closes
				// after it starts.
				final Intent emailIntent = new Intent(
						android.content.Intent.ACTION_SEND);
				emailIntent.setType("plain/text");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
						new String[] { model.Email.To });
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
						model.Email.Subject);
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
						model.Email.Message);
				ctx.startActivity(Intent.createChooser(emailIntent,
						"Send mail..."));
				dialog.hide();
				dialog.dismiss();
			}
		});
		
		smsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (ApplicationDataContext.allowGA_TellYourFriends) {
					mGaTracker.sendEvent("ui_action",
							"button_press", // Action
							GAText.GA_PREFIX + "_26_B2_ShareViaSMS", 1L);
				}
				
				// The SMS intent uses ACTION_VIEW with the SMS app MIME type. The "address" and
				// "sms_body" extras prefill the recipient and text from model.Sms, and the chooser
				// title comes from the KEY64 string.
				final Intent smsIntent = new Intent(Intent.ACTION_VIEW);
				smsIntent.setType("vnd.android-dir/mms-sms");
				smsIntent.putExtra("address", model.Sms.To);
				smsIntent.putExtra("sms_body", model.Sms.Message);

				ctx.startActivity(Intent.createChooser(smsIntent,
						BaseApplication.getAppInstance().getString(R.string.KEY64)));
				dialog.hide();
				dialog.dismiss();
			}
		});
		
		copyLinkButton.setOnClickListener(new View.OnClickListener() {
			// These annotations cover the API 11 clipboard classes used in the else branch, which
			// runs only on Honeycomb or later.
			@SuppressLint("NewApi")
			@TargetApi(11)
			public void onClick(View v) {
				if (ApplicationDataContext.allowGA_TellYourFriends) {
					mGaTracker.sendEvent("ui_action",
							"button_press", // Action
							GAText.GA_PREFIX + "_26_B3_CopyLink", 1L);
				}

				int sdk = android.os.Build.VERSION.SDK_INT;
				// Before Honeycomb only the older text ClipboardManager exists, so the store link
				// is set as plain text. Later versions wrap the same link in a ClipData labelled
				// "link".
				if (sdk < android.os.Build.VERSION_CODES.HONEYCOMB) {
					android.text.ClipboardManager clipboard = (android.text.ClipboardManager) ctx
							.getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setText(ApplicationDataContext.applicationStoreLink);
				} else {
					android.content.ClipboardManager clipboard = (android.content.ClipboardManager) ctx
							.getSystemService(Context.CLIPBOARD_SERVICE);
					android.content.ClipData clip = android.content.ClipData
							.newPlainText("link", ApplicationDataContext.applicationStoreLink);
					clipboard.setPrimaryClip(clip);
				}
				dialog.hide();
				dialog.dismiss();
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (ApplicationDataContext.allowGA_TellYourFriends) {
					mGaTracker.sendEvent("ui_action",
							"button_press", // Action
							GAText.GA_PREFIX + "_26_B6_Cancel", 1L);
				}

				// dismiss
				dialog.hide();
				dialog.dismiss();
			}
		});
		
		facebookButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				if (ApplicationDataContext.allowGA_TellYourFriends) {
					mGaTracker.sendEvent("ui_action",
							"button_press", // Action
							GAText.GA_PREFIX + "_26_B5_ShareWithFacebook", 1L);
				}
				// Publishing is handed to FacebookData built on this context. This button only
				// dismisses the sheet afterwards.
				FacebookData fd = new FacebookData(ctx);
				fd.publishStory();
				
				dialog.dismiss();
			}
		});
		
		twitterButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if (ApplicationDataContext.allowGA_TellYourFriends) {
					mGaTracker.sendEvent("ui_action",
							"button_press", // Action
							GAText.GA_PREFIX + "_26_B4_ShareWithTwitter", 1L);
				}
				// The KEY126a template gets its xSITEx, xLINKANGOOGLEx and xLINKIOSx placeholders
				// replaced with the long app name and the two store links. It then becomes the
				// text parameter of a tweet intent URL, with CONFIG_url as the url parameter, and
				// is opened with ACTION_VIEW.
				String text = ctx.getString(R.string.KEY126a);
				text = text.replaceAll("xSITEx", ctx.getString(R.string.CONFIG_app_name_long));
				text = text.replaceAll("xLINKANGOOGLEx", ApplicationDataContext.applicationStoreLink);
				text = text.replaceAll("xLINKIOSx", ApplicationDataContext.applicationItunesLink);
				String url = "https://twitter.com/intent/tweet?text=" + text + "&url=" + ctx.getString(R.string.CONFIG_url);
				Uri uri = Uri.parse(url);
				ctx.startActivity(new Intent(Intent.ACTION_VIEW, uri));  
			}
		});
		
		dialog.show();
	}
	
	/**
	 * Unlike the overload below, this version performs the logout itself: it clears the session,
	 * closes the dialog and sends the activity back to the home fragment.
	 */
	public static void showLogoutDialog(final Context ctx) {
		final Dialog dialog = new Dialog(ctx,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		
		dialog.setContentView(R.layout.dialog_logout);

		final Button logoutButton = (Button) dialog.findViewById(R.id.logoutButton2);
		final Button cancelButton = (Button) dialog.findViewById(R.id.cancelButton);
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// dismiss
				dialog.hide();
				dialog.dismiss();
			}
		});
		
		logoutButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// The session id is cleared first, so it is gone even when ctx is not a
				// BaseSlidingFragmentActivity and no navigation follows.
				ApplicationUserContext.clearSessionId();
				dialog.hide();
				dialog.dismiss();
				
				if (ctx instanceof BaseSlidingFragmentActivity) {
					FragmentManager fragmentManager = (((BaseSlidingFragmentActivity) ctx).getSupportFragmentManager());
					FragmentTransaction transaction = fragmentManager.beginTransaction();

					// The home tag depends on device mode: MenuEnumLand.HOME on tablets and
					// MenuEnumPort.HOME otherwise. The same tag is used to look up, add and
					// back-stack the fragment.
					String menuName = "";
					if (ApplicationDataContext.DEVICE_MODE == DeviceMode.TABLET) {
						menuName = MenuEnumLand.HOME.name();
					} else {
						menuName = MenuEnumPort.HOME.name();
					}
					Fragment fragment = fragmentManager
							.findFragmentByTag(menuName);
					// With no fragment under that tag, a new MainFragment is created and added in
					// the branch below.
					if (fragment == null) {
						fragment = new MainFragment();
					}
					int frameLayoutID = R.id.content_frame;
					// An existing, already-added home fragment is removed and re-added in the same
					// transaction. This makes it the latest fragment added to content_frame, with
					// a new back-stack entry under the tag.
					if (!fragment.isAdded()) {
						transaction.add(frameLayoutID, fragment, menuName);
						transaction
								.addToBackStack(menuName);

					} else {
						transaction.remove(fragment);
						transaction.add(frameLayoutID, fragment, menuName);
						transaction
								.addToBackStack(menuName);
					}
					// commit() only schedules the transaction, so MainActivity.logout runs before
					// the fragment change is applied.
					transaction.commit();
										
					((MainActivity) ctx).logout(null);
				}
				
			}
		});
		
		dialog.show();
	}
	
	/**
	 * Same layout as showLogoutDialog, but the logout action is passed in. A null listener makes
	 * the logout button only close the dialog.
	 */
	public static void showLogoutDialog(final Context ctx, final android.view.View.OnClickListener logoutButtonListener) {
		final Dialog dialog = new Dialog(ctx,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		
		dialog.setContentView(R.layout.dialog_logout);

		final Button logoutButton = (Button) dialog.findViewById(R.id.logoutButton2);
		final Button cancelButton = (Button) dialog.findViewById(R.id.cancelButton);
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// dismiss
				dialog.hide();
				dialog.dismiss();
			}
		});
		
		logoutButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				if (logoutButtonListener!=null) {
					// The caller's listener gets the logout button as its view, and it runs before
					// the dialog is hidden and dismissed.
					logoutButtonListener.onClick(v);
				}
				dialog.hide();
				dialog.dismiss();
				
			}
		});
		
		dialog.show();
	}
	
	public static void showForgotPasswordDialog(Context ctx) {
		final Dialog dialog = new Dialog(ctx,
				android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.dialog_forgot_password);

		final EditText email = (EditText) dialog.findViewById(R.id.email);
		final Button okButton = (Button) dialog.findViewById(R.id.sendButton);
		final Button cancelButton = (Button) dialog.findViewById(R.id.closeButton);
		final ProgressBar progress = (ProgressBar) dialog
				.findViewById(R.id.progress);
		
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A blank email starts no task, and the dialog stays open for another try.
				if (!email.getText().toString().equals("")) {
					// The task keeps both the progress bar and the dialog, so it can show progress
					// and then close this dialog when the request ends.
					new ForgotPasswordTask(email.getText().toString(),
							progress, dialog).execute();
				}
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// dismiss
				dialog.dismiss();
				dialog.hide();
			}
		});
		
		dialog.show();
	}
	
	public static void showSuccessDialog(Context context, String message) {
		// The newline before and after the message adds a blank line above and below it inside the
		// centered long toast.
		Toast toast = Toast.makeText(context, "\n"+message+"\n", Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0,
				0);
		toast.show();
	}
	
	/**
	 * Same padded long toast as showSuccessDialog, but placed at the bottom with no offset.
	 */
	public static void showSuccessDialogAtBottomOfScreen(Context context, String message) {
		Toast toast = Toast.makeText(context, "\n"+message+"\n", Toast.LENGTH_LONG);
		toast.setGravity(Gravity.BOTTOM, 0,
				0);
		toast.show();
	}
	
	public static void showBlackPopup(Context mContext, String message, String title) {
		// The message is shown centered without the newline padding that the success toasts add.
		Toast toast = Toast.makeText(mContext, message, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0,
				0);
		toast.show();
	}
	
	
	/**
	 * The toast shows, then login starts 3000 ms later; the calling thread is not held meanwhile.
	 */
	public static void showBlackPopupThenLogin(Context mContext, String message, String title, String userName, String pass) {
		// Newlines and five spaces on each side pad the message inside the centered toast.
		Toast toast = Toast.makeText(mContext, "\n     "+message+"     \n", Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0,
				0);
		toast.show();
		// new Handler() binds to the calling thread's Looper, so this must run on a thread that
		// has one, such as the UI thread. Login starts there once the 3000 ms delay has passed.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				new LoginTaskEx(userName,pass,mContext) .execute();
			}
		}, 3000);

	}

	
	
	
	/**
	 * The lint suppression covers the new Integer(...) boxing used when choosing the badge below.
	 */
	@SuppressLint("UseValueOf")
	public static void ShowLevelUpDialog(Context context) {
		// A transparent full-size outer layout centers the inner card, which wraps its content and
		// carries the level-up background.
		LinearLayout coverll = new LinearLayout(context);
		coverll.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		coverll.setGravity(android.view.Gravity.CENTER);
		coverll.setBackgroundColor(Color.TRANSPARENT);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		// LinearLayout for the dialog
		LinearLayout ll = new LinearLayout(context);
		ll.setLayoutParams(lp);
		ll.setGravity(Gravity.CENTER_HORIZONTAL);
		ll.setBackgroundResource(R.drawable.level_up_pop_up);
		ll.setOrientation(LinearLayout.VERTICAL);
		// setPadding takes raw pixels, so the card's 20-pixel padding does not scale with screen
		// density.
		ll.setPadding(20, 20, 20, 20);

		// first TextView inside the layout
		TextView tv1 = new TextView(context);
		tv1.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		tv1.setGravity(Gravity.CENTER);
		tv1.setTextColor(Color.RED);
		tv1.setTextSize(18);
		// context must be an Activity for these casts. Every "1000" in the KEY200 text is replaced
		// with the user's count_current; for example, a count_current of 2500 turns "1000" into
		// "2500".
		tv1.setText(((Activity) context)
				.getString(R.string.KEY200)
				.replace(
						"1000",
						String.valueOf(ApplicationUserContext.userData.count_current)));
		ll.addView(tv1);// add first TextView to layout

		// this is the Middle ImageView
		ImageView iv = new ImageView(context);
		iv.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// The big badge is chosen from the user's rank, boxed as an Integer, and the negation of
		// isFemale().
		iv.setBackgroundResource(RankUtil.getBigBadgeResourceID(
				new Integer(ApplicationUserContext.userData.rank.intValue()),
				!ApplicationUserContext.getUserData().isFemale()));
		iv.setPadding(0, 10, 0, 0);
		ll.addView(iv);

		TextView tv2 = new TextView(context);
		tv2.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		tv2.setGravity(Gravity.CENTER);
		tv2.setTextColor(Color.RED);
		tv2.setTextSize(14);
		// The second line is KEY201 followed by a space and the current rank name from RankUtil.
		tv2.setText(((Activity) context).getString(R.string.KEY201)
				+ " "
				+ RankUtil.getCurrentRankName());
		tv2.setPadding(0, 10, 0, 0);
		ll.addView(tv2);

		// third TextView within the layout
		TextView tv3 = new TextView(context);
		tv3.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		tv3.setGravity(Gravity.CENTER);
		tv3.setTextColor(Color.RED);
		tv3.setTextSize(10);// set the font size
		// Every "1500" in KEY202 is replaced with count_next first. String.format then puts the
		// next rank name into the string's format specifier, so the literal swap happens before
		// formatting.
		tv3.setText(String.format(((Activity) context).getString(
				R.string.KEY202).replace(
				"1500",
				String.valueOf(ApplicationUserContext.userData.count_next)),
				RankUtil.getNextRankName()));
		tv3.setPadding(0, 10, 0, 10);
		ll.addView(tv3);

		coverll.addView(ll);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(coverll);

		AlertDialog ad = builder.create();
		// The AlertDialog wraps the hand-built view, and a touch outside the card closes it.
		ad.setCanceledOnTouchOutside(true);
		ad.show();

	}
	
	/**
	 * Runs one search off the UI thread and shows the result in the views handed over by
	 * showSearchDialog. Each new query creates a new task.
	 */
	private static class SearchTask extends
			AsyncTask<Void, List<SearchModel>, List<SearchModel>> {

		ListView mList;
		Context mContext;
		TextView noResultText;
		String searchString = "";

		public SearchTask(Context ctx, String searchData,
				ListView dataList, TextView failText) {
			searchString = searchData;
			mContext = ctx;
			this.noResultText = failText;
			mList = dataList;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected List<SearchModel> doInBackground(Void... params) {
			List<SearchModel> result;
			try {
				// Any exception from the service becomes a null result, which onPostExecute
				// handles the same way as an empty list.
				result = ApplicationDataContext.serviceData.searchGame(searchString);
			} catch (Exception e) {
				e.printStackTrace();
				result = null;
			}

			return result;
		}

		@Override
		protected void onPostExecute(List<SearchModel> result) {
			super.onPostExecute(result);
			// A non-empty result hides the no-results text and sets a new adapter. Null or empty
			// shows failText and leaves the list that the caller already cleared.
			if (result != null && result.size() != 0) {
				noResultText.setVisibility(View.GONE);
				SearchResultListAdapterPort adapter = new SearchResultListAdapterPort(mContext,
						result);
				mList.setAdapter(adapter);
			} else {
				noResultText.setVisibility(View.VISIBLE);
			}
		}

	}
	
	/**
	 * Sends the forgot-password request off the UI thread. Exceptions count as false, the dialog
	 * is closed on completion whatever the result, and a failure shows KEY171.
	 */
	private static class ForgotPasswordTask extends
	AsyncTask<Void, Boolean, Boolean> {
		String mEmail = "";
		ProgressBar mProgress;
		Dialog mParentDialog;

		public ForgotPasswordTask(String email, ProgressBar progress,
				Dialog parent) {
			mEmail = email;
			mProgress = progress;
			mParentDialog = parent;
		}

		@Override
		protected void onPreExecute() {
			// The progress bar appears before the request starts and is hidden again in
			// onPostExecute. Both steps are skipped if the layout gave no bar.
			if (mProgress != null) {
				mProgress.setVisibility(View.VISIBLE);
			}
			super.onPreExecute();

		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// The result starts as false, so a request that throws ends the same way as one the
			// service rejected.
			Boolean result = false;
			try {
				result = ApplicationDataContext.serviceData.forgotPassword(mEmail);
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			}

			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (mProgress != null) {
				mProgress.setVisibility(View.INVISIBLE);
			}
			// The dialog is closed before any error shows, so the KEY171 message does not open on
			// top of the reset form.
			mParentDialog.hide();
			mParentDialog.dismiss();
			if (!result) {
				// The error dialog takes the dismissed dialog's context, which stays usable after
				// dismissal.
				Dialogs.showMessageDialogV1(mParentDialog.getContext(), mParentDialog.getContext().getString(R.string.KEY171));
			}

		}

	}

}
