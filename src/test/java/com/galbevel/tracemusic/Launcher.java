/*
 * Walks the app once from a cold start against a local music API server and prints the visible
 * text of each screen it reaches. It taps intro pages until another fragment replaces them, then
 * registers an unknown email account through the more details screen. It waits for home to show
 * its chart content, then opens every menu row. content() reads the fragment in the content
 * container, and show() waits a fixed second before flattening that container's shown text with
 * texts().
 */
package com.galbevel.tracemusic;

import static com.galbevel.tracemusic.TestSupport.await;

import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galbevel.tracemusic.fragments.HomeFragment;
import com.galbevel.tracemusic.fragments.IntroPageFragment;
import com.galbevel.tracemusic.fragments.MoreDetailsFragment;

import musicapi.MusicApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric against the music API replacement and prints what its first
 * screens show: the intro pages, the login that registers a new account, the home screen and each
 * menu section. Run it with the command in the README; it is not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    private MainActivity activity;

    @Test
    public void start() throws Exception {
        MusicApiServer server = MusicApiServer.start();
        System.out.println("Music API replacement at " + server.getBaseUrl());
        // A new manager is made for this server's base URL before the activity is built.
        TestSupport.newManager(server.getBaseUrl());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Each tap replaces the page view. Waiting until the view object differs keeps the loop
        // from tapping the same page again before the next fragment is in place.
        while (content() instanceof IntroPageFragment) {
            show("Intro");
            View page = content().getView();
            page.performClick();
            await(() -> content().getView() != page);
        }

        show("Login");
        ((EditText) activity.findViewById(R.id.etEmail)).setText("listener@example.com");
        ((EditText) activity.findViewById(R.id.etPassword)).setText("secret1");
        activity.findViewById(R.id.btnRegister).performClick();
        await(() -> content() instanceof MoreDetailsFragment);
        show("More details (unknown account)");
        ((EditText) activity.findViewById(R.id.etMsisdn)).setText("+27821234567");
        activity.findViewById(R.id.btnSubmit).performClick();
        // Reaching home is not enough on its own: waiting for "Top 40" makes sure the content
        // replies have been shown before the screen is printed.
        await(() -> content() instanceof HomeFragment && shows("Top 40"));
        show("Home");

        ListView menu = (ListView) activity.findViewById(R.id.menu_container).findViewById(android.R.id.list);
        // The loop index is passed as both the position and the id of the clicked row.
        for (int i = 0; i < menu.getCount(); i++) {
            String section = ((TextView) menu.getChildAt(i).findViewById(R.id.row_title)).getText().toString();
            menu.performItemClick(menu.getChildAt(i), i, i);
            show("Menu: " + section);
        }
        server.stop();
    }

    private Fragment content() {
        return activity.getFragmentManager().findFragmentById(R.id.content_container);
    }

    private boolean shows(String text) {
        return texts(activity.findViewById(R.id.content_container), new StringBuilder()).indexOf(text) >= 0;
    }

    /**
     * Prints the screen once the replies it asked for have had a second to arrive.
     */
    private void show(String screen) {
        // A fixed one-second wait: await polls the condition until the deadline has passed, which
        // gives queued replies time to land.
        long settled = System.currentTimeMillis() + 1000;
        await(() -> System.currentTimeMillis() > settled);
        System.out.println(screen + " (" + content().getClass().getSimpleName() + "): "
                + texts(activity.findViewById(R.id.content_container), new StringBuilder()));
    }

    /**
     * Depth-first walk that appends the text of every shown, non-empty TextView, joined by " | ".
     * A view that is not shown cuts off its whole subtree. For example, a header "Home" above a
     * row "Top 40" gives "Home | Top 40".
     */
    private static StringBuilder texts(View view, StringBuilder out) {
        if (!view.isShown()) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(out.length() > 0 ? " | " : "").append(((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }
}
