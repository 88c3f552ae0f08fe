package com.galbevel.tracemusic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galbevel.tracemusic.core.TraceMusicManager;
import com.galbevel.tracemusic.core.login.LoginType;
import com.galbevel.tracemusic.fragments.IntroPageFragment;

import musicapi.MusicApiServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives MainActivity against its own music API replacement for the screen tests: what the content
 * container shows, the requests the app sent (RestTask logs each) and the activity rows recorded.
 * As a rule it starts the server and a fresh manager before each test and stops the server after.
 */
public class ScreenDriver extends ExternalResource {

    public MusicApiServer server;
    public MainActivity activity;
    private ActivityController<MainActivity> controller;

    @Override
    protected void before() throws Exception {
        server = MusicApiServer.start();
        TestSupport.newManager(server.getBaseUrl());
    }

    @Override
    protected void after() {
        server.stop();
    }

    public TraceMusicManager manager() {
        return TraceMusicManager.getInstance();
    }

    /**
     * Registers the account and logs it in through the manager, as an earlier run of the app would
     * have left it.
     */
    public void logIn(LoginType type, String user, String password) {
        manager().register(type, user, password, "+27821234567", user);
        manager().login(type, user, password, "");
        TestSupport.await(manager()::isLoggedIn);
    }

    public MainActivity start() {
        // set before setup, which may already run the first replies
        controller = Robolectric.buildActivity(MainActivity.class);
        activity = controller.get();
        controller.setup();
        return activity;
    }

    /**
     * Recreates the activity, as turning the phone does.
     */
    public void recreate() {
        activity = controller.recreate().get();
    }

    /**
     * Starts the app with no saved user and taps through the intro pages.
     */
    public void startAtLogin() {
        start();
        for (int i = 0; i < 10 && content() instanceof IntroPageFragment; i++) {
            content().getView().performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public Fragment content() {
        return activity.getFragmentManager().findFragmentById(R.id.content_container);
    }

    public View view(int id) {
        return activity.findViewById(id);
    }

    public void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    public void click(int id) {
        view(id).performClick();
    }

    public void menu(int position) {
        ListView menu = (ListView) view(R.id.menu_container).findViewById(android.R.id.list);
        menu.performItemClick(menu.getChildAt(position), position, position);
    }

    /**
     * Whether a visible view of the content container shows exactly this text.
     */
    public boolean shows(String text) {
        return shows(view(R.id.content_container), text);
    }

    private static boolean shows(View view, String text) {
        if (!view.isShown()) {
            return false;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * How many requests were sent to the path, given bare ("/news") or with its query ("/album?id=5").
     */
    public int requests(String path) {
        String sent = "Performing rest request " + server.getBaseUrl() + path;
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RestClient")) {
            if (item.msg.equals(sent) || item.msg.startsWith(sent + "?")) {
                count++;
            }
        }
        return count;
    }

    /**
     * The current user's activity rows as "Type itemId", with " setting" when there is one.
     */
    public List<String> activities() {
        List<String> rows = new ArrayList<>();
        try (Cursor cursor = manager().getSyncClient().loadActivities(manager().getUserId())) {
            while (cursor.moveToNext()) {
                String setting = cursor.getString(cursor.getColumnIndexOrThrow("setting"));
                rows.add(cursor.getString(cursor.getColumnIndexOrThrow("type")) + " "
                        + cursor.getLong(cursor.getColumnIndexOrThrow("item_id")) + (setting == null ? "" : " " + setting));
            }
        }
        return rows;
    }
}
