/*
 * Receives phone, then email, once the more-details form validates.
 */
package com.galbevel.tracemusic.fragments;

public interface MoreDetailsListener {
	void onMoreDetailsSubmitted(String msisdn, String email);
}
