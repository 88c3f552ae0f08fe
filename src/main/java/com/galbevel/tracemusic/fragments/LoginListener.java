/*
 * Callbacks the login click listeners invoke on the host activity for email, network and
 * password-reset actions.
 */
package com.galbevel.tracemusic.fragments;

import com.galbevel.tracemusic.core.login.LoginType;

public interface LoginListener {
	void loginWithEmail(String username, String password);

	void loginWithNetwork(LoginType type, String email, String password);

	void forgotPassword(String username);
}
