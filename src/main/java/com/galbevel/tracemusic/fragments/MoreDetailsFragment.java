/*
 * Shows a form asking for an email, a phone number or both, set up from the arguments that
 * newInstance stores. In onAttach the hosting activity becomes the MoreDetailsListener, held
 * weakly. MoreDetailsSubmitListener validates the visible fields and reports them through that
 * listener, and MoreDetailsBackListener pops the back stack.
 */
package com.galbevel.tracemusic.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.galbevel.tracemusic.R;

import java.lang.ref.WeakReference;

public class MoreDetailsFragment extends Fragment {

	/**
	 * Without this Bundle, getArguments is null and onCreateView skips both the email prefill and
	 * the visibility setup.
	 */
	public static MoreDetailsFragment newInstance(boolean askMsisdn, boolean askEmail, String email) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("ask_msisdn", askMsisdn);
		bundle.putBoolean("ask_email", askEmail);
		bundle.putString("email", email);
		MoreDetailsFragment fragment = new MoreDetailsFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	private WeakReference<MoreDetailsListener> listener;

	final MoreDetailsListener getListener() {
		return (this.listener != null ? this.listener.get() : null);
	}

	/**
	 * Returns true only if the object implements MoreDetailsListener; otherwise any previous
	 * reference is kept.
	 */
	private boolean attachListener(Object object) {
		boolean result = false;
		if (object instanceof MoreDetailsListener) {
			this.listener = new WeakReference<MoreDetailsListener>((MoreDetailsListener) object);
			result = true;
		}
		return result;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.attachListener(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.login_more_details_fragment, container, false);

		// The fields are handed straight to the submit listener rather than stored on the
		// fragment, because that listener is the only reader.
		final EditText emailField = (EditText) view.findViewById(R.id.etEmail);
		final EditText phoneField = (EditText) view.findViewById(R.id.etMsisdn);

		View signInButton = view.findViewById(R.id.btnSubmit);
		signInButton.setOnClickListener(new MoreDetailsSubmitListener(this, emailField, phoneField));

		(view.findViewById(R.id.btnBack)).setOnClickListener(new MoreDetailsBackListener(this));
		(view.findViewById(R.id.btnHelp)).setOnClickListener(new HelpClickListener(this));

		// A field whose flag is false becomes GONE, and the submit listener validates only VISIBLE
		// fields, so with askEmail false only the phone is checked. A missing key reads as false.
		Bundle args = getArguments();
		if (args != null) {
			boolean askEmail = args.getBoolean("ask_email");
			boolean askMsisdn = args.getBoolean("ask_msisdn");

			emailField.setText(args.getString("email"));

			emailField.setVisibility(askEmail ? View.VISIBLE : View.GONE);
			phoneField.setVisibility(askMsisdn ? View.VISIBLE : View.GONE);
		}

		return view;
	}
}
