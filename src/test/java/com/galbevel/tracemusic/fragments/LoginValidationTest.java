package com.galbevel.tracemusic.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galbevel.tracemusic.R;
import com.galbevel.tracemusic.TestSupport;
import com.galbevel.tracemusic.core.TraceMusicManager;
import com.galbevel.tracemusic.core.login.LoginType;

import musicapi.MusicApiServer;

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
	public static class HostActivity extends Activity implements LoginListener, MoreDetailsListener {
		String submitted;

		@Override
		public void loginWithEmail(String username, String password) {
			this.submitted = username + "/" + password;
		}

		@Override
		public void loginWithNetwork(LoginType type, String email, String password) {
		}

		@Override
		public void forgotPassword(String username) {
		}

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
	public void loginMarksEachInvalidFieldAndSubmitsValidInput() throws Exception {
		TestSupport.newManager("http://127.0.0.1:9");
		HostActivity activity = this.host(new LoginFragment());
		View email = activity.findViewById(R.id.etEmail);
		View password = activity.findViewById(R.id.etPassword);

		type(activity, R.id.etEmail, "not-an-email");
		type(activity, R.id.etPassword, "short");
		activity.findViewById(R.id.btnRegister).performClick();
		assertEquals(R.drawable.edittext_background_error, background(email));
		assertEquals(R.drawable.edittext_background_error, background(password));
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(activity.getString(R.string.enter_valid_email) + "\n" + activity.getString(R.string.enter_valid_password),
				ShadowToast.getTextOfLatestToast());
		assertNull(activity.submitted);

		type(activity, R.id.etEmail, "user @example.com");
		activity.findViewById(R.id.btnRegister).performClick();
		assertEquals(R.drawable.edittext_background, background(email));
		assertEquals(R.drawable.edittext_background_error, background(password));
		assertEquals(activity.getString(R.string.enter_valid_password), ShadowToast.getTextOfLatestToast());

		type(activity, R.id.etPassword, "secret1");
		activity.findViewById(R.id.btnRegister).performClick();
		assertEquals(R.drawable.edittext_background, background(password));
		assertEquals("user@example.com/secret1", activity.submitted);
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

	@Test
	public void homeBindsItsChartCellsFromTheDatabase() throws Exception {
		MusicApiServer server = MusicApiServer.start();
		try {
			TraceMusicManager manager = TestSupport.newManager(server.getBaseUrl());
			manager.seedTestData();
			HomeFragment home = new HomeFragment();
			HostActivity activity = this.host(home);

			home.refreshAll();
			int[] cells = { R.id.chart_cell1, R.id.chart_cell2, R.id.chart_cell3, R.id.chart_cell4 };
			for (int i = 0; i < cells.length; i++) {
				View cell = activity.findViewById(cells[i]);
				assertEquals(String.format("Chart %2d", i), ((TextView) cell.findViewById(R.id.cell_title)).getText().toString());
				assertEquals(View.VISIBLE, cell.findViewById(R.id.cell_content).getVisibility());
				assertEquals(View.GONE, cell.findViewById(R.id.cell_progress).getVisibility());
			}
		} finally {
			server.stop();
		}
	}
}
