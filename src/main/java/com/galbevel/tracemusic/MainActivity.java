/*
 * Hosts every screen of the app in one activity. onCreate picks the first screen from the
 * manager's login state: the intro pages, the screen Android restored, or home. show swaps
 * fragments into the content container, clearing the back stack for top-level screens and stacking
 * detail screens. Fragments call back through the listener interfaces once attached, and the
 * manager reports login, registration and news results the same way. login stores the type,
 * username and password in the manager before sending, so registration, the login after
 * registering and the re-login after a lost session all reuse them; location reports choose the
 * territory and tell the attached home screen.
 */
package com.galbevel.tracemusic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.galbevel.tracemusic.core.ActivityTracker;
import com.galbevel.tracemusic.core.LocationManager;
import com.galbevel.tracemusic.core.LocationUpdateListener;
import com.galbevel.tracemusic.core.SessionListener;
import com.galbevel.tracemusic.core.TraceMusicManager;
import com.galbevel.tracemusic.core.UsageListener;
import com.galbevel.tracemusic.core.login.LoginType;
import com.galbevel.tracemusic.core.model.Album;
import com.galbevel.tracemusic.core.model.Alert;
import com.galbevel.tracemusic.core.model.Chart;
import com.galbevel.tracemusic.core.model.Competition;
import com.galbevel.tracemusic.core.model.Diary;
import com.galbevel.tracemusic.core.model.HeroPlaylist;
import com.galbevel.tracemusic.core.model.News;
import com.galbevel.tracemusic.core.model.Playlist;
import com.galbevel.tracemusic.core.model.TrackItem;
import com.galbevel.tracemusic.core.model.Tracklist;
import com.galbevel.tracemusic.fragments.AlbumDetailsFragment;
import com.galbevel.tracemusic.fragments.DetailsListener;
import com.galbevel.tracemusic.fragments.HomeFragment;
import com.galbevel.tracemusic.fragments.HomeListener;
import com.galbevel.tracemusic.fragments.IntroPageFragment;
import com.galbevel.tracemusic.fragments.IntroPageListener;
import com.galbevel.tracemusic.fragments.LoginFragment;
import com.galbevel.tracemusic.fragments.LoginListener;
import com.galbevel.tracemusic.fragments.MenuSection;
import com.galbevel.tracemusic.fragments.MoreDetailsFragment;
import com.galbevel.tracemusic.fragments.MoreDetailsListener;
import com.galbevel.tracemusic.fragments.MyTraceChartDetailsFragment;
import com.galbevel.tracemusic.fragments.MyTraceChartsListFragment;
import com.galbevel.tracemusic.fragments.NavigationItem;
import com.galbevel.tracemusic.fragments.NavigationListFragment;
import com.galbevel.tracemusic.fragments.NavigationListener;
import com.galbevel.tracemusic.fragments.NewsFragment;
import com.galbevel.tracemusic.fragments.NewsListener;
import com.galbevel.tracemusic.fragments.PlaylistsListFragment;
import com.galbevel.tracemusic.fragments.SettingsFragment;
import com.galbevel.tracemusic.fragments.VaultListFragment;

import socialsignin.SocialSignIn;

/**
 * The start of the app: hosts the screens in a content container beside the navigation menu and
 * moves between them as the fragments and the manager report.
 */
public class MainActivity extends Activity implements IntroPageListener, LoginListener, MoreDetailsListener,
        HomeListener, NavigationListener, NewsListener, DetailsListener, UsageListener, SessionListener,
        LocationUpdateListener {

    /**
     * The request code LocationManager is built with; every activity result is handed on to it in
     * onActivityResult whatever its code.
     */
    private static final int RESOLVE_LOCATION = 1;

    /**
     * A singleton shared with other code; this activity registers as its usage and session
     * listener in onCreate and unregisters in onDestroy.
     */
    private TraceMusicManager manager;
    private LocationManager locationManager;
    /**
     * Set when the home fragment attaches and null before that; its view may also be gone, so
     * onCountryChanged checks both.
     */
    private HomeFragment home;
    // The login the user started, the email a social network gave, and the news item asked for.
    private long loginRequestId;
    /**
     * Starts empty so onRequestFailed can call isEmpty on it before any social sign-in.
     */
    private String socialEmail = "";
    /**
     * Zero means no item is awaited; only a load or failure whose id matches it is shown.
     */
    private long pendingNewsId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        manager = TraceMusicManager.getInstance();
        manager.openImageCache();
        // Registered before any screen is shown, so the results of requests started from those
        // screens reach this activity.
        manager.addUsageListener(this);
        manager.addSessionListener(this);

        locationManager = new LocationManager(this, RESOLVE_LOCATION);
        locationManager.addListener(this);
        // Connected here and disconnected in onDestroy, so location reports span the activity's
        // whole life.
        locationManager.connect();

        if (savedInstanceState != null) {
            // recreated: the FragmentManager has restored the screen that was shown
            findViewById(R.id.menu_container).setVisibility(manager.isLoggedIn() ? View.VISIBLE : View.GONE);
        } else if (manager.isLoggedIn()) {
            showHome();
        } else {
            // A fresh start without a login begins at intro page 0; onPageTapped walks on from
            // there.
            show(IntroPageFragment.newInstance(0), false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tracker sessions cover the time the activity is in the foreground: one starts on each
        // resume and ends on each pause.
        ActivityTracker.getInstance().startSession();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityTracker.getInstance().endSession();
    }

    @Override
    protected void onDestroy() {
        // The manager is a singleton that outlives the activity, so both listeners are removed
        // before it goes; otherwise results would still be delivered to a destroyed activity.
        manager.removeUsageListener(this);
        manager.removeSessionListener(this);
        locationManager.disconnect();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to locationManager, whatever its request code.
        locationManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The news screen's refresh item asks for the news again.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_refresh) {
            manager.requestNewsSync();
            return true;
        }
        // Any other item falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Replaces the content; a screen opened from another one goes on the back stack.
     */
    private void show(Fragment fragment, boolean stacked) {
        FragmentManager fragments = getFragmentManager();
        if (!stacked) {
            // Popping with a null name and INCLUSIVE empties the whole back stack, so a top-level
            // screen leaves nothing for Back to return to.
            fragments.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        android.app.FragmentTransaction transaction = fragments.beginTransaction()
                .replace(R.id.content_container, fragment);
        if (stacked) {
            // Back then returns to the screen that opened this one.
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    private void showHome() {
        // The menu fragment is added only once; after a recreate or a second call to showHome the
        // existing one is kept.
        if (getFragmentManager().findFragmentById(R.id.menu_container) == null) {
            getFragmentManager().beginTransaction().replace(R.id.menu_container, new NavigationListFragment()).commit();
        }
        // Apart from onCreate on a restore with a login, this is the only place that makes the
        // menu visible.
        findViewById(R.id.menu_container).setVisibility(View.VISIBLE);
        show(new HomeFragment(), false);
        // the territories, so that the home screen can ask for one when none is chosen
        manager.requestAlertsSync();
    }

    private void showDetails(Fragment fragment, long id) {
        Bundle args = new Bundle();
        // The id travels as the "id" argument, and the fragment is stacked so Back returns to the
        // home or list screen it was opened from.
        args.putLong("id", id);
        fragment.setArguments(args);
        show(fragment, true);
    }

    private void showSection(MenuSection section) {
        // Every section except MobiSite replaces the stack through show; Home goes through
        // showHome, so the menu check and the territory sync run again.
        switch (section) {
            case Home:
                showHome();
                break;
            case Playlists:
                show(new PlaylistsListFragment(), false);
                break;
            case Charts:
                show(new MyTraceChartsListFragment(), false);
                break;
            case News:
                show(new NewsFragment(), false);
                break;
            case Vault:
                show(new VaultListFragment(), false);
                break;
            case MobiSite:
                // MobiSite leaves the app: the visit is recorded first, then the address from
                // resources opens in whatever handles ACTION_VIEW.
                ActivityTracker.getInstance().recordMobiSite();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.mobisite_url))));
                break;
            case Settings:
                show(new SettingsFragment(), false);
                break;
            default:
                break;
        }
    }

    private void showNews(News news) {
        // The read is recorded first, then the title and text appear in a dialog whose only
        // button, OK, just closes it.
        ActivityTracker.getInstance().recordNewsRead(news);
        new AlertDialog.Builder(this).setTitle(news.getTitle()).setMessage(news.getText())
                .setPositiveButton(android.R.string.ok, null).show();
    }

    /**
     * A playlist, hero playlist or diary has no details screen: it is marked played, or recorded as
     * viewed.
     */
    private void pressTracklist(Tracklist tracklist, boolean play) {
        if (play) {
            manager.markTracklistPlayed(tracklist);
        } else {
            ActivityTracker.getInstance().recordPlaylistViewed(tracklist);
        }
    }

    private void login(LoginType type, String username, String password) {
        // The credentials go to the manager before the request, so that registration, the login
        // after registering and the resubmission on an auth error can all read them back.
        manager.setLoginType(type);
        manager.setUsername(username);
        manager.setPassword(password);
        // The id is kept so that onRequestFailed can tell this login's failure from the failures
        // of other requests.
        loginRequestId = manager.login(type, username, password, manager.getSessionKey());
    }

    private void toast(int message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    // Intro

    @Override
    public void onPageAttached(IntroPageFragment page) {
        page.setListener(this);
    }

    @Override
    public void onPageTapped() {
        // The next page is one past the "page" argument of the intro page on screen; for example,
        // page 3 gives 4.
        int introPage = getFragmentManager().findFragmentById(R.id.content_container).getArguments().getInt("page") + 1;
        // IntroPageFragment shows the sixth page only below 600dp
        int pageCount = getResources().getConfiguration().smallestScreenWidthDp >= 600 ? 5 : 6;
        // On a screen 600dp or wider, tapping page 4 gives 5, which is not below 5, so the login
        // screen follows; on a phone, page 5 is shown first. Each page replaces the stack, so Back
        // does not walk back through the intro.
        show(introPage < pageCount ? IntroPageFragment.newInstance(introPage) : new LoginFragment(), false);
    }

    // Login and registration

    @Override
    public void loginWithEmail(String username, String password) {
        login(LoginType.Local, username, password);
    }

    @Override
    public void loginWithNetwork(LoginType type, String email, String password) {
        // Local means an email login here too, so it goes straight to login without a network
        // sign-in.
        if (type == LoginType.Local) {
            login(type, email, password);
            return;
        }
        // A null account changes nothing and sends no login.
        SocialSignIn account = SocialSignIn.signIn(this, type);
        if (account != null) {
            // The network's account id becomes the username, and its email is kept for the
            // registration form.
            socialEmail = account.getEmail();
            login(type, account.getId(), password);
        }
    }

    @Override
    public void forgotPassword(String username) {
        // The username is URL-encoded, appended to the reset address from resources and opened
        // outside the app.
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(getString(R.string.reset_password_url) + Uri.encode(username))));
    }

    @Override
    public void onMoreDetailsSubmitted(String msisdn, String email) {
        // Registers with the credentials that login stored plus the given msisdn and email; on
        // success, onAccountRequestCompleted logs in.
        manager.register(manager.getLoginType(), manager.getUsername(), manager.getPassword(), msisdn, email);
    }

    @Override
    public void onAccountRequestCompleted(long requestId) {
        // registered: log in with the same credentials
        login(manager.getLoginType(), manager.getUsername(), manager.getPassword());
    }

    @Override
    public void onLoginCompleted(long requestId, long userId) {
        // Credentials are saved only after a successful login; home then replaces the intro and
        // login screens.
        manager.saveCredentials();
        showHome();
    }

    @Override
    public void onRequestFailed(long requestId, int errorCode) {
        // Code 101 counts only for the pending login, and the details form is stacked over the
        // login screen. Its second flag is set only for a social login whose network gave no
        // email; the prefilled value is that email for a social login and the username otherwise.
        if (requestId == loginRequestId && errorCode == 101) {
            // an unknown account: ask what registering needs
            boolean social = manager.getLoginType() != LoginType.Local;
            show(MoreDetailsFragment.newInstance(true, social && socialEmail.isEmpty(),
                    social ? socialEmail : manager.getUsername()), true);
        } else if (errorCode == 102) {
            toast(R.string.login_wrong_password);
        } else if (errorCode == 103) {
            toast(R.string.account_exists);
        } else {
            Toast.makeText(this, getString(R.string.request_failed, errorCode), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onAuthError(int errorCode) {
        // the server lost the session: log in again with the saved credentials; the password of an
        // email login is not saved, so after a new start it is asked for on the login screen
        if (manager.getUsername().length() > 0) {
            // Nothing at all happens when no username is saved.
            if (manager.getLoginType() == LoginType.Local && manager.getPassword().isEmpty()) {
                show(new LoginFragment(), false);
            } else {
                manager.resubmitCredentials();
            }
        }
    }

    @Override
    public void onCreditsLow(long credits) {
        // Only a fixed message is shown; the credit count itself is not.
        toast(R.string.credits_low);
    }

    @Override
    public void onAccountDetails(long requestId, String name, String value) {
    }

    @Override
    public void onValueLoaded(long requestId, long value) {
    }

    // Home

    @Override
    public void onHomeAttached(HomeFragment homeFragment) {
        // Kept for onCountryChanged; the listener is set on every attach, so a recreated home
        // fragment reports here too.
        home = homeFragment;
        homeFragment.setListener(this);
    }

    @Override
    public void onPlaylistPressed(Playlist playlist, boolean play) {
        pressTracklist(playlist, play);
    }

    @Override
    public void onHeroPlaylistPressed(HeroPlaylist playlist, boolean play) {
        pressTracklist(playlist, play);
    }

    @Override
    public void onDiaryPressed(Diary diary, boolean play) {
        pressTracklist(diary, play);
    }

    @Override
    public void onChartPressed(Chart chart, boolean play) {
        // Charts and albums open a stacked details screen whatever the play flag says.
        showDetails(new MyTraceChartDetailsFragment(), chart.getId());
    }

    @Override
    public void onAlbumPressed(Album album, boolean play) {
        showDetails(new AlbumDetailsFragment(), album.getId());
    }

    @Override
    public void onNewsPressed(News news) {
        showNews(news);
    }

    @Override
    public void onCompetitionPressed(Competition competition) {
        // A null competition is ignored.
        if (competition != null) {
            manager.submitCompetition(competition);
        }
    }

    @Override
    public void onTrackPressed(TrackItem track) {
        // A track press opens the Vault section and replaces the stack; there is no screen for a
        // single track.
        showSection(MenuSection.Vault);
    }

    // Menu and lists

    @Override
    public void onNavigationFragmentAttached(NavigationListFragment fragment) {
        fragment.setListener(this);
    }

    @Override
    public void onNavigationItemSelected(NavigationItem item) {
        // The item's type is the MenuSection to open.
        showSection(item.getType());
    }

    @Override
    public void onDetailsSelected(Class<?> detailsClass, long id) {
        // Charts open their details screen. Every other class is looked up by id among the
        // manager's collections, in "Playlists" for Playlist and in "Rewards" for anything else,
        // and a found one is only recorded as viewed.
        if (detailsClass == Chart.class) {
            showDetails(new MyTraceChartDetailsFragment(), id);
        } else {
            Tracklist tracklist = manager.getCollectionByType(id, detailsClass == Playlist.class ? "Playlists" : "Rewards");
            // An id that is not in the collection gives null, and nothing happens.
            if (tracklist != null) {
                pressTracklist(tracklist, false);
            }
        }
    }

    // News

    @Override
    public void onNewsFragmentAttached(NewsFragment fragment) {
        fragment.setListener(this);
    }

    @Override
    public void onNewsItemSelected(long newsId) {
        // Only the reply for the latest selection is shown; choosing another item before the first
        // arrives drops the first.
        pendingNewsId = newsId;
        manager.requestNewsItemSync(newsId);
    }

    @Override
    public void onNewsItemLoaded(News news, boolean fresh) {
        if (news.getId() == pendingNewsId) {
            // Cleared so that a later reload of the same item does not open the dialog again.
            pendingNewsId = 0;
            showNews(news);
        }
    }

    @Override
    public void onNewsItemFailed(long newsId, String error) {
        if (newsId == pendingNewsId) {
            // The manager's error text is shown as it stands.
            Toast.makeText(this, error, Toast.LENGTH_LONG).show();
        }
    }

    // Location

    @Override
    public void onLocationUpdate(Location location) {
    }

    /**
     * Selects the territory whose country code matches; a changed territory refreshes the home
     * screen as a pick in the territory picker does.
     */
    @Override
    public void onCountryChanged(String country) {
        // Each territory is compared by code with case ignored, so "gb" matches "GB"; a territory
        // that is already current is skipped, so the same country reported again changes nothing.
        for (Alert territory : manager.getSyncClient().getAlerts()) {
            String territoryId = String.valueOf(territory.getId());
            if (territory.getCode().equalsIgnoreCase(country) && !territoryId.equals(manager.getTerritoryIdNow())) {
                // The id was turned into text because changeTerritory takes it as a string and the
                // current id is compared as one.
                manager.changeTerritory(territoryId);
                // Skipped when home never attached or its view is gone.
                if (home != null && home.getView() != null) {
                    home.onAlertChanged(territory);
                }
            }
        }
    }
}
