/*
 * Shows the login form and gives each of its five buttons a small click listener class that calls
 * back into this fragment. In onAttach the hosting activity becomes the LoginListener, held only
 * weakly, and getListener and submitLogin return null or do nothing once it is gone or if the
 * activity was never a LoginListener. onCreateView prefills both fields with the manager's stored
 * username and password when the manager's login type is Local.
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
import com.galbevel.tracemusic.core.TraceMusicManager;
import com.galbevel.tracemusic.core.login.LoginType;

import java.lang.ref.WeakReference;

public class LoginFragment extends Fragment {

	/**
	 * Package-private so the click listener classes in this package can read the typed text; set
	 * only in onCreateView.
	 */
	EditText emailField;
	EditText passwordField;

	/**
	 * Stays null until an attaching activity implements LoginListener.
	 */
	private WeakReference<LoginListener> listener;

	final LoginListener getListener() {
		return (this.listener != null ? this.listener.get() : null);
	}

	final void submitLogin(LoginType type, String username, String password) {
		LoginListener listener = this.getListener();
		if (listener != null) {
			listener.loginWithNetwork(type, username, password);
		}
	}

	/**
	 * Returns whether the object was a LoginListener; a non-listener leaves any earlier reference
	 * in place.
	 */
	private boolean attachListener(Object object) {
		boolean result = false;
		if (object instanceof LoginListener) {
			this.listener = new WeakReference<LoginListener>((LoginListener) object);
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
		View view = inflater.inflate(R.layout.login_fragment, container, false);

		this.emailField = (EditText) view.findViewById(R.id.etEmail);
		this.passwordField = (EditText) view.findViewById(R.id.etPassword);

		TraceMusicManager manager = TraceMusicManager.getInstance();
		if (manager.getLoginType() == LoginType.Local) {
			this.emailField.setText(manager.getUsername());
			this.passwordField.setText(manager.getPassword());
		}

		// The btnRegister view gets the validating LoginSubmitListener, which calls
		// loginWithEmail, while btnLogin below sends the raw fields as a Local network login.
		View signInButton = view.findViewById(R.id.btnRegister);
		signInButton.setOnClickListener(new LoginSubmitListener(this));

		(view.findViewById(R.id.btnLogin)).setOnClickListener(new LocalLoginClickListener(this));

		(view.findViewById(R.id.btnLoginFacebook)).setOnClickListener(new FacebookLoginClickListener(this));

		(view.findViewById(R.id.btnLoginTwitter)).setOnClickListener(new TwitterLoginClickListener(this));

		(view.findViewById(R.id.btnForgotPassword)).setOnClickListener(new ForgotPasswordClickListener(this));

		return view;
	}
}
