/*
 * Tests the app's start flow through ScreenDriver: intro pages on normal and sw600dp screens, and
 * keeping the screen and typed email across recreation. It covers the email login's field checks
 * with error backgrounds and toasts, and registering an unknown account through more details. It
 * also covers wrong and right passwords, the unchecked plain login, social sign-in read from the
 * socialsignin preferences, and the forgot-password link. A new manager models a new process, and
 * a new server models a lost session.
 */
package com.galbevel.tracemusic;

import static com.galbevel.tracemusic.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galbevel.tracemusic.core.login.LoginType;
import com.galbevel.tracemusic.fragments.HomeFragment;
import com.galbevel.tracemusic.fragments.IntroPageFragment;
import com.galbevel.tracemusic.fragments.LoginFragment;
import com.galbevel.tracemusic.fragments.MoreDetailsFragment;

import musicapi.MusicApiServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The start of the app: intro pages, the sign-in routes and the more details screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    /**
     * Intro view ids in page order. tapThroughIntro indexes this array by the number of pages
     * tapped so far.
     */
    private static final int[] INTRO = {R.id.intro_1, R.id.intro_2, R.id.intro_3, R.id.intro_4, R.id.intro_5, R.id.intro_6};

    @Rule
    public final ScreenDriver d = new ScreenDriver();

    /**
     * Checks that each intro page shows its own view before tapping it, and returns how many pages
     * were passed before login appeared.
     */
    private int tapThroughIntro() {
        int pages = 0;
        while (d.content() instanceof IntroPageFragment) {
            assertEquals(View.VISIBLE, d.content().getView().findViewById(INTRO[pages]).getVisibility());
            d.content().getView().performClick();
            pages++;
            int tapped = pages;
            // The count is copied into an effectively final local for the lambda. The wait ends
            // when the next page's "page" argument equals the taps so far, or when login has
            // replaced the intro. With six pages, the sixth tap brings LoginFragment, the loop
            // exits and 6 is returned.
            await(() -> !(d.content() instanceof IntroPageFragment) || d.content().getArguments().getInt("page") == tapped);
        }
        assertTrue(d.content() instanceof LoginFragment);
        return pages;
    }

    @Test
    public void introPagesLeadToLoginAndASavedUserGoesHome() throws Exception {
        d.start();
        assertEquals(6, tapThroughIntro());

        d.logIn(LoginType.Local, "saved@example.com", "secret1");
        // a new process: the manager reads the saved user
        TestSupport.newManager(d.server.getBaseUrl());
        // With a saved login, the start skips intro and login, and home is in place as soon as
        // setup returns, with no wait.
        d.start();
        assertTrue(d.content() instanceof HomeFragment);
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void wideScreensShowFiveIntroPages() {
        d.start();
        assertEquals(5, tapThroughIntro());
    }

    @Test
    public void aRecreatedActivityKeepsItsScreen() {
        d.start();
        d.content().getView().performClick();
        await(() -> d.content().getArguments().getInt("page") == 1);
        // The page argument 1 and its intro view stay as they were through recreation.
        d.recreate();
        assertEquals(1, d.content().getArguments().getInt("page"));
        assertEquals(View.VISIBLE, d.view(INTRO[1]).getVisibility());
        d.content().getView().performClick();
        await(() -> d.content().getArguments().getInt("page") == 2);

        d.startAtLogin();
        d.type(R.id.etEmail, "fan@example.com");
        // The typed email is still in the field after the activity is recreated.
        d.recreate();
        assertTrue(d.content() instanceof LoginFragment);
        assertEquals("fan@example.com", ((TextView) d.view(R.id.etEmail)).getText().toString());
    }

    /**
     * Returns the resource id the view's background drawable was created from, read through the
     * shadow; it tells the error background from the plain one.
     */
    private static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void emailLoginChecksTheFieldsAndAnUnknownAccountRegistersThroughMoreDetails() {
        d.startAtLogin();
        View email = d.view(R.id.etEmail);
        View password = d.view(R.id.etPassword);

        // Both fields fail their checks: both backgrounds switch to the error drawable, and one
        // toast joins both messages with a newline.
        d.type(R.id.etEmail, "not-an-email");
        d.type(R.id.etPassword, "short");
        d.click(R.id.btnRegister);
        assertEquals(R.drawable.edittext_background_error, background(email));
        assertEquals(R.drawable.edittext_background_error, background(password));
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(d.activity.getString(R.string.enter_valid_email) + "\n" + d.activity.getString(R.string.enter_valid_password),
                ShadowToast.getTextOfLatestToast());

        d.type(R.id.etEmail, "user @example.com");
        d.click(R.id.btnRegister);
        assertEquals(R.drawable.edittext_background, background(email));
        assertEquals(R.drawable.edittext_background_error, background(password));
        assertEquals(d.activity.getString(R.string.enter_valid_password), ShadowToast.getTextOfLatestToast());
        assertEquals("", d.manager().getUsername());

        d.type(R.id.etPassword, "secret1");
        d.click(R.id.btnRegister);
        assertEquals(R.drawable.edittext_background, background(password));
        assertEquals("user@example.com", d.manager().getUsername());

        // unknown account (101): only the phone number is asked
        await(() -> d.content() instanceof MoreDetailsFragment);
        assertEquals(View.GONE, d.view(R.id.etEmail).getVisibility());
        assertEquals(View.VISIBLE, d.view(R.id.etMsisdn).getVisibility());
        // "123" is rejected as a phone number, while "+27 82 123 4567" with spaces is accepted
        // below.
        d.type(R.id.etMsisdn, "123");
        d.click(R.id.btnSubmit);
        assertEquals(R.drawable.edittext_background_error, background(d.view(R.id.etMsisdn)));
        assertEquals(d.activity.getString(R.string.enter_valid_phone_number), ShadowToast.getTextOfLatestToast());

        // Help opens help_url with a VIEW intent and records an FAQ row.
        d.click(R.id.btnHelp);
        Intent help = shadowOf(d.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals(d.activity.getString(R.string.help_url), help.getDataString());
        await(() -> d.activities().contains("FAQ 0"));

        d.type(R.id.etMsisdn, "+27 82 123 4567");
        d.click(R.id.btnSubmit);
        assertEquals(R.drawable.edittext_background, background(d.view(R.id.etMsisdn)));
        await(() -> d.content() instanceof HomeFragment);
        assertEquals(View.VISIBLE, d.view(R.id.menu_container).getVisibility());
        // Registering the account takes exactly one /user/create request.
        assertEquals(1, d.requests("/user/create"));
        assertTrue(d.manager().isLoggedIn());
    }

    @Test
    public void aWrongPasswordIsReportedAndTheRightOneLogsIn() throws Exception {
        // Registers, logs in and then logs out, so the account exists on the server but the app
        // starts at login.
        d.logIn(LoginType.Local, "known@example.com", "secret1");
        d.manager().logout();
        d.startAtLogin();

        d.type(R.id.etEmail, "known@example.com");
        d.type(R.id.etPassword, "secret2");
        d.click(R.id.btnRegister);
        // A wrong password is reported by a toast, and the login screen stays.
        await(() -> d.activity.getString(R.string.login_wrong_password).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(d.content() instanceof LoginFragment);

        d.type(R.id.etPassword, "secret1");
        d.click(R.id.btnRegister);
        await(() -> d.content() instanceof HomeFragment);
        assertEquals(View.VISIBLE, d.view(R.id.menu_container).getVisibility());

        // a new start on a server that lost the session: the password was not saved, so it is asked for
        d.server.stop();
        d.server = MusicApiServer.start();
        TestSupport.newManager(d.server.getBaseUrl());
        d.start();
        await(() -> d.content() instanceof LoginFragment);
        // The saved email is filled in again and the password field is empty.
        assertEquals("known@example.com", ((TextView) d.view(R.id.etEmail)).getText().toString());
        assertEquals("", ((TextView) d.view(R.id.etPassword)).getText().toString());
    }

    @Test
    public void plainLoginSendsTheFieldsUnchecked() {
        // too short for the email login's check
        d.logIn(LoginType.Local, "plain@example.com", "abc");
        d.manager().logout();
        d.startAtLogin();

        d.type(R.id.etEmail, "plain@example.com");
        d.type(R.id.etPassword, "abc");
        // btnLogin, unlike btnRegister, sends "abc" without the field checks, so no toast appears.
        d.click(R.id.btnLogin);
        await(() -> d.content() instanceof HomeFragment);
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void socialSignInLogsInWithTheNetworksIdAndAsksWhatItLacks() {
        d.startAtLogin();
        // no account kept by the sign-in stand-in: cancelled
        d.click(R.id.btnLoginFacebook);
        assertTrue(d.content() instanceof LoginFragment);
        assertEquals(LoginType.Local, d.manager().getLoginType());

        // These preference keys are what the social sign-in reads: a Twitter id without an email,
        // and a Facebook id with an email.
        d.activity.getSharedPreferences("socialsignin", Context.MODE_PRIVATE).edit().putString("Twitter.id", "tw-1")
                .putString("Facebook.id", "fb-1").putString("Facebook.email", "fan@localhost").commit();
        // Twitter gave no email: it is asked too
        d.click(R.id.btnLoginTwitter);
        await(() -> d.content() instanceof MoreDetailsFragment);
        assertEquals(View.VISIBLE, d.view(R.id.etEmail).getVisibility());
        // Back from more details returns to the login screen.
        d.click(R.id.btnBack);
        await(() -> d.content() instanceof LoginFragment);

        // the email the network gave is hidden and sent unchecked
        d.click(R.id.btnLoginFacebook);
        await(() -> d.content() instanceof MoreDetailsFragment);
        assertEquals(View.GONE, d.view(R.id.etEmail).getVisibility());
        assertEquals(View.VISIBLE, d.view(R.id.etMsisdn).getVisibility());
        d.type(R.id.etMsisdn, "+27821234567");
        d.click(R.id.btnSubmit);
        await(() -> d.content() instanceof HomeFragment);
        // The Facebook id becomes the manager's username, and the login type changes to Facebook.
        assertEquals(LoginType.Facebook, d.manager().getLoginType());
        assertEquals("fb-1", d.manager().getUsername());
    }

    @Test
    public void forgotPasswordOpensTheResetPageOfTheTypedEmail() {
        d.startAtLogin();
        d.type(R.id.etEmail, "fan@example.com");
        d.click(R.id.btnForgotPassword);
        Intent reset = shadowOf(d.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, reset.getAction());
        // The typed email is appended URL-encoded, so "@" becomes "%40".
        assertEquals(d.activity.getString(R.string.reset_password_url) + "fan%40example.com", reset.getDataString());
    }
}
