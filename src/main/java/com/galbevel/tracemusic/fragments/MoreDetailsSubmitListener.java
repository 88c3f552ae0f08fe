/*
 * Validates only the visible fields of the more-details form and, when all of them pass, calls
 * onMoreDetailsSubmitted with the phone first and the email second. Each invalid field gets the
 * error background, and the messages are joined into one toast.
 */
package com.galbevel.tracemusic.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.galbevel.tracemusic.R;
import com.galbevel.tracemusic.util.Validators;

class MoreDetailsSubmitListener implements View.OnClickListener {
	final MoreDetailsFragment fragment;
	final EditText emailField;
	final EditText phoneField;

	MoreDetailsSubmitListener(MoreDetailsFragment fragment, EditText emailField, EditText phoneField) {
		this.fragment = fragment;
		this.emailField = emailField;
		this.phoneField = phoneField;
	}

	@Override
	public void onClick(View v) {
		// Spaces are stripped from both values before checking, so "07 700" is validated and sent
		// as "07700". A hidden field is still read and passed on without validation.
		String emailAddress = this.emailField.getText().toString().replace(" ", "");
		String phone = this.phoneField.getText().toString().replace(" ", "");

		String error = "";
		if (this.emailField.getVisibility() == View.VISIBLE) {
			boolean validEmail = Validators.isValidEmail(emailAddress);

			this.emailField.setBackgroundResource(validEmail ? R.drawable.edittext_background
					: R.drawable.edittext_background_error);

			if (!validEmail) {
				error = this.fragment.getString(R.string.enter_valid_email);
			}
		}

		if (this.phoneField.getVisibility() == View.VISIBLE) {
			boolean validPhone = Validators.isValidPhone(phone);

			this.phoneField.setBackgroundResource(validPhone ? R.drawable.edittext_background
					: R.drawable.edittext_background_error);

			if (!validPhone) {
				// The newline appears only when the email check also failed.
				if (error.length() > 0) {
					error += "\n";
				}
				error += this.fragment.getString(R.string.enter_valid_phone_number);
			}
		}

		if (error.length() > 0) {
			Toast.makeText(this.fragment.getActivity(), error, Toast.LENGTH_LONG).show();
		} else {
			MoreDetailsListener listener = this.fragment.getListener();
			if (listener != null) {
				// The arguments follow the interface order: phone number, then email.
				listener.onMoreDetailsSubmitted(phone, emailAddress);
			}
		}
	}
}
