/*
 * On tablets, hosts LoginFragment in its own layout; on other devices it closes at once and opens
 * WelcomeActivity with a "menu_key" of "dummy" instead.
 */
package com.ralvoria.mary.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ralvoria.mary.R;
import com.ralvoria.mary.context.ApplicationDataContext;
import com.ralvoria.mary.fragment.LoginFragment;
import com.ralvoria.mobileportal.lib.enums.DeviceMode;

public class LoginFragmentActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (ApplicationDataContext.DEVICE_MODE == DeviceMode.TABLET) {
			setContentView(R.layout.activity_fragment_login);
			FragmentManager fm = getSupportFragmentManager();
			Fragment fragment = fm.findFragmentById(R.id.loginFragment);
			// The fragment is added only when none is present, so a recreated activity keeps the
			// restored fragment rather than stacking a second one.
			if (fragment == null) {
				FragmentTransaction ft = fm.beginTransaction();
				ft.add(R.id.loginFragment, new LoginFragment());
				ft.commit();
			}
		}else{
			// finish only schedules closing, so the following startActivity still launches
			// WelcomeActivity.
			finish();
			Intent intent = new Intent(this, WelcomeActivity.class);
			intent.putExtra("menu_key", "dummy");
			startActivity(intent);
		}
		
	}

}
