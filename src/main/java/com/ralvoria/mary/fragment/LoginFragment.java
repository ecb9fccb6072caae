/*
 * Shows a login form, prefilled with any remembered username and password, and moves the user on
 * after a login succeeds. onViewCreated picks the navigation target from the fragment arguments
 * and wires three buttons: registration, a username and password login run by LoginTask, and a
 * Facebook login run by FacebookData. Both login paths share targetMenu and loginListener. They
 * notify the listener first, then either replace the current fragment with targetMenu or finish
 * the host activity.
 */
package com.ralvoria.mary.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvoria.mary.R;
import com.ralvoria.mary.activities.MainActivity;
import com.ralvoria.mary.activities.RegisterLandActivity;
import com.ralvoria.mary.context.ApplicationDataContext;
import com.ralvoria.mary.context.ApplicationUserContext;
import com.ralvoria.mary.data.BaseLoginAsyncTask;
import com.ralvoria.mary.data.FacebookData;
import com.ralvoria.mary.data.FacebookLoginListener;
import com.ralvoria.mary.enums.OperationType;
import com.ralvoria.mary.menu.MenuEnumLand;
import com.ralvoria.mary.menu.MenuHelper;
import com.ralvoria.mary.models.LoginResponseModel;
import com.ralvoria.mobileportal.lib.Util.Dialogs;
import com.ralvoria.mobileportal.lib.enums.DeviceMode;
import com.ralvoria.mobileportal.lib.fragment.BaseConcreteFragment;

public class LoginFragment extends BaseConcreteFragment  {


	public LoginFragment() {
	}

	/**
	 * Callback run when either login path completes, before any navigation; LoginTask runs it even
	 * when the result is null.
	 */
	public static interface OnLoginListener {
		public void onLogined();
	}

	/**
	 * Optional; when null, the completion paths only navigate.
	 */
	private OnLoginListener loginListener;

	/**
	 * Must be set before a login completes for the callback to run.
	 */
	public void setOnLoginListener(OnLoginListener loginListener) {
		this.loginListener = loginListener;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The holder is created here so onViewCreated can fill it with the views found in this
		// layout.
		mViewHolder = new ViewHolder();

			// Inflated with a null parent, so the XML root's layout params are not resolved
			// against the container.
			View retView = inflater.inflate(R.layout.fragment_login, null);

        // Consume touches so they don't reach views underneath
        retView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        return retView;
	}

	/**
	 * Destination after login; it stays null when the fragment has no arguments, and null makes
	 * the completion paths finish the activity or, in LoginTask's tablet case, show HOME.
	 */
	private MenuEnumLand targetMenu;
	private class ViewHolder {
		TextView userNameEdit ;
		TextView passwordEdit ;
		TextView headerLabel ;
	}
	
	ViewHolder mViewHolder;
	
	
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

        // Arguments, when given, must carry "menu_key"; "login_fragment" maps to HOME, and any
        // other name is looked up through MenuHelper and cast to MenuEnumLand.
        if ( getArguments() != null ) {
            String menuName = getArguments().getString("menu_key");
            if ( menuName.equalsIgnoreCase("login_fragment") ) {
                targetMenu = MenuEnumLand.HOME ;
            } else {
                targetMenu = (MenuEnumLand) MenuHelper.getMenuItemFor(menuName) ;
            }
        }

		mViewHolder.userNameEdit = (TextView) view.findViewById(R.id.username);
		mViewHolder.passwordEdit = (TextView) view.findViewById(R.id.password)	;
		
		// Each field is prefilled only when its own remember flag is set.
		if ( ApplicationUserContext.getRememberUsername() ) {
			mViewHolder.userNameEdit.setText(ApplicationUserContext .getUsername());
		}
		if ( ApplicationUserContext.getRememberPass() ) {
			mViewHolder.passwordEdit.setText(ApplicationUserContext.getPass());
		}

		mViewHolder.headerLabel = (TextView) view.findViewById(R.id.headerLabel) ;
		
		// The header string resource is used as a format pattern, with the app name as its
		// argument.
		String header = String.format(getActivity().getString(R.string.KEY60), getActivity().getString(R.string.CONFIG_app_name)) ;
		// headerLabel and version may be absent from the layout, so they are null-checked;
		// subHeaderLabel, loginButton and facebookLoginButton are not checked and must exist.
		if ( mViewHolder.headerLabel != null ) {
			mViewHolder.headerLabel.setText(header);
		}
		
		TextView version = (TextView) view.findViewById(R.id.version) ;
		if ( version != null ) {
			version.setText(ApplicationDataContext.getApplicationVersion());
		}

		view.findViewById(R.id.subHeaderLabel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), RegisterLandActivity.class));
            }
        });

		view.findViewById(R.id.loginButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( mViewHolder.passwordEdit.getText().toString() == "" ) {

                }

                // When offline, the KEY172 message is shown and no task starts.
                if (!ApplicationDataContext.isInternetConnection()) {
                    Dialogs.showMessageDialogV1(getActivity(), getActivity().getString(R.string.KEY172));
                } else {
                    // Both fields are read at tap time, so edits made after prefill are used.
                    LoginTask task = new LoginTask(mViewHolder.userNameEdit.getText().toString(), mViewHolder.passwordEdit.getText().toString(), getActivity());
                    task.execute();
                }
            }
        });

		view.findViewById(R.id.facebookLoginButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FacebookData facebookData = new FacebookData(getActivity());
                facebookData.setFacebookLoginListener(new FacebookLoginListener() {
                    // The token callback does nothing; only onFacebookLoginCompleted acts on the
                    // result.
                    @Override
                    public void onCreatedTokenLoaded(String _token) {
                    }

                    @Override
                    public void onFacebookLoginCompleted(LoginResponseModel model) {
                        // The Facebook path always either navigates to targetMenu or finishes,
                        // without the device-mode check used by LoginTask.
                        if (loginListener != null)
                            loginListener.onLogined();

                        if (targetMenu != null)
                            MenuHelper.replaceFragmentWith(targetMenu);
                        else
                            getActivity().finish();

                    }
                });
                facebookData.Login();
            }
        });

	}

    /**
     * The login request itself is left to BaseLoginAsyncTask; this subclass adds only the steps
     * run on the UI thread once it finishes.
     */
    public class LoginTask extends BaseLoginAsyncTask {
        public LoginTask(String uname, String pass, Context context) {
            super(uname,pass,context);
        }
        @Override
        protected void onPostExecute(LoginResponseModel result) {
            // Base result handling runs before the profile toggle and the navigation below.
            super.onPostExecute(result);
            // The profile view is toggled only for a non-null result; an exception there is
            // printed so navigation still runs.
            if (result != null) {
                try {
                    MainActivity.instance.toggleViewProfile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // remove both reads and clears OPERATION_TYPE, so a later login does not see the same
            // pending operation.
            OperationType opType = (OperationType) ApplicationDataContext.attributes.remove("OPERATION_TYPE");

            if (loginListener != null)
                loginListener.onLogined();

            // targetMenu takes priority; otherwise phones always finish, and other devices finish
            // only when an operation type was pending. For example, a tablet with no arguments and
            // no OPERATION_TYPE shows HOME by name.
            if ( targetMenu != null )
                MenuHelper.replaceFragmentWith(targetMenu) ;
            else {
                if (ApplicationDataContext.DEVICE_MODE == DeviceMode.PHONE)
                    getActivity().finish();
                else if ( opType != null )
                    getActivity().finish();
                else {
                    MenuHelper.replaceFragmentWith(MenuEnumLand.HOME.name());
                }
            }
        }
    }
}
