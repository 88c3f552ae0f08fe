/*
 * Reports taps anywhere on a shown intro page to that page's weakly held listener.
 */
package com.galbevel.tracemusic.fragments;

import android.view.View;

class IntroPageClickListener implements View.OnClickListener
{       
	final IntroPageFragment page;

    IntroPageClickListener(IntroPageFragment introPageFragment)
    {
        this.page =introPageFragment;
    }

        @Override
        public void onClick(View v)
        {
        	// Collected listener: the tap is ignored.
        	if(page.listener.get() != null)
        		page.listener.get().onPageTapped();
        }
}
