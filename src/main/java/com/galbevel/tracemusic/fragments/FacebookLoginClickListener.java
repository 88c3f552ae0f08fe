/*
 * Forwards a click to LoginFragment.submitLogin as a Facebook login with null username and
 * password, so the typed fields are not read.
 */
package com.galbevel.tracemusic.fragments;

import android.view.View;

import com.galbevel.tracemusic.core.login.LoginType;

class FacebookLoginClickListener implements View.OnClickListener {
	final LoginFragment loginFragment;

	FacebookLoginClickListener(LoginFragment loginFragment) {
		this.loginFragment = loginFragment;
	}

	@Override
	public void onClick(View v) {
		this.loginFragment.submitLogin(LoginType.Facebook, null, null);
	}
}
