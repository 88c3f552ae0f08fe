/*
 * Validates the login form before calling loginWithEmail. Each field's background marks its own
 * validity, and any failures are shown together in one toast instead of making the callback.
 */
package com.galbevel.tracemusic.fragments;

import android.view.View;
import android.widget.Toast;

import com.galbevel.tracemusic.R;
import com.galbevel.tracemusic.util.Validators;

class LoginSubmitListener implements View.OnClickListener {
	final LoginFragment loginFragment;

	LoginSubmitListener(LoginFragment loginFragment) {
		this.loginFragment = loginFragment;
	}

	@Override
	public void onClick(View v) {
		String emailAddress = loginFragment.emailField.getText().toString().replace(" ", "");
		String password = loginFragment.passwordField.getText().toString();

		boolean validEmail = Validators.isValidEmail(emailAddress);
		boolean validPassword = Validators.isValidPassword(password);

		loginFragment.emailField.setBackgroundResource(validEmail ? R.drawable.edittext_background
				: R.drawable.edittext_background_error);
		loginFragment.passwordField.setBackgroundResource(validPassword ? R.drawable.edittext_background
				: R.drawable.edittext_background_error);
		// Messages are joined by a newline only when both fields fail, giving the email message
		// first and the password message second.
		String error = "";
		if (!validEmail) {
			error = this.loginFragment.getString(R.string.enter_valid_email);
		}
		if (!validPassword) {
			if (error.length() > 0) {
				error += "\n";
			}
			error += this.loginFragment.getString(R.string.enter_valid_password);
		}

		if (error.length() > 0) {
			Toast.makeText(this.loginFragment.getActivity(), error, Toast.LENGTH_LONG).show();
		} else {
			LoginListener listener = this.loginFragment.getListener();
			if (listener != null) {
				listener.loginWithEmail(emailAddress, password);
			}
		}
	}
}
