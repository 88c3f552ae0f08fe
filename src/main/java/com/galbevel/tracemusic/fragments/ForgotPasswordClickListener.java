/*
 * On click, passes the email field's current text to the fragment's listener as a forgotPassword
 * request; an unset or cleared weak listener means nothing happens.
 */
package com.galbevel.tracemusic.fragments;

import android.view.View;

class ForgotPasswordClickListener implements View.OnClickListener {
	final LoginFragment loginFragment;

	ForgotPasswordClickListener(LoginFragment loginFragment) {
		this.loginFragment = loginFragment;
	}

	@Override
	public void onClick(View v) {
		LoginListener listener = this.loginFragment.getListener();
		if (listener != null) {
			listener.forgotPassword(this.loginFragment.emailField.getText().toString());
		}
	}
}
