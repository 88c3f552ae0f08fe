package com.galbevel.tracemusic.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.galbevel.tracemusic.R;
import com.galbevel.tracemusic.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginValidationTest {

	/**
	 * Hosts one fragment and records what it submits.
	 */
	public static class HostActivity extends Activity implements MoreDetailsListener {
		String submitted;

		@Override
		public void onMoreDetailsSubmitted(String msisdn, String email) {
			this.submitted = msisdn + "/" + email;
		}
	}

	private HostActivity host(Fragment fragment) {
		HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
		activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		activity.getFragmentManager().executePendingTransactions();
		return activity;
	}

	private static int background(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void moreDetailsChecksOnlyTheFlaggedFields() throws Exception {
		TestSupport.newManager("http://127.0.0.1:9");
		HostActivity activity = this.host(MoreDetailsFragment.newInstance(true, false, "kept as given"));
		View email = activity.findViewById(R.id.etEmail);
		View msisdn = activity.findViewById(R.id.etMsisdn);
		assertEquals(View.GONE, email.getVisibility());

		type(activity, R.id.etMsisdn, "123");
		activity.findViewById(R.id.btnSubmit).performClick();
		assertEquals(R.drawable.edittext_background_error, background(msisdn));
		assertEquals(R.drawable.edittext_background, background(email));
		assertEquals(activity.getString(R.string.enter_valid_phone_number), ShadowToast.getTextOfLatestToast());
		assertNull(activity.submitted);

		type(activity, R.id.etMsisdn, "+44 7700 900123");
		activity.findViewById(R.id.btnSubmit).performClick();
		assertEquals(R.drawable.edittext_background, background(msisdn));
		assertEquals("+447700900123/keptasgiven", activity.submitted);
	}
}
