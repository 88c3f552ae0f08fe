/*
 * On click, reads the email and password fields exactly as typed, with no trimming or validation,
 * and submits them through submitLogin as a Local login.
 */
package com.galbevel.tracemusic.fragments;

import android.view.View;

import com.galbevel.tracemusic.core.login.LoginType;

class LocalLoginClickListener implements View.OnClickListener {
	final LoginFragment loginFragment;

	LocalLoginClickListener(LoginFragment loginFragment) {
		this.loginFragment = loginFragment;
	}

	@Override
	public void onClick(View v) {
		this.loginFragment.submitLogin(LoginType.Local, this.loginFragment.emailField.getText().toString(),
				this.loginFragment.passwordField.getText().toString());
	}
}
