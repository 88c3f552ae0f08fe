package com.galbevel.tracemusic.fragments;

/**
 * Implemented by the activity: a list row was chosen. The details screen of detailsClass is opened
 * with a Bundle holding the long "id" as its arguments.
 */
public interface DetailsListener {
	void onDetailsSelected(Class<?> detailsClass, long id);
}
