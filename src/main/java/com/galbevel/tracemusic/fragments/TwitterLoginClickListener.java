/*
 * Forwards a click to LoginFragment.submitLogin as a Twitter login with null username and
 * password, so the typed fields are not read.
 */
package com.galbevel.tracemusic.fragments;

import android.view.View;

import com.galbevel.tracemusic.core.login.LoginType;

class TwitterLoginClickListener implements View.OnClickListener {
	final LoginFragment loginFragment;

	TwitterLoginClickListener(LoginFragment loginFragment) {
		this.loginFragment = loginFragment;
	}

	@Override
	public void onClick(View v) {
		this.loginFragment.submitLogin(LoginType.Twitter, null, null);
	}
}
