/*
 * Sends competition-button taps to the home page's listener with its current competition.
 */
package com.galbevel.tracemusic.fragments;

import android.view.View;

// Tap listener
class HomeButtonListener implements View.OnClickListener
{  
	final HomeFragment home;
	
	HomeButtonListener(HomeFragment page)
	{
		home = page;		
	}
	
	@Override
	public void onClick(View v)
	{
		// A collected listener makes the tap a no-op.
		if(home.listener.get() != null)
			home.listener.get().onCompetitionPressed(home.competition);
	}
}
