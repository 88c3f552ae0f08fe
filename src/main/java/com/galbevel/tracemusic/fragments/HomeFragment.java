package com.galbevel.tracemusic.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galbevel.util.AppLog;
import com.galbevel.tracemusic.R;
import com.galbevel.tracemusic.dialogs.PickerListener;
import com.galbevel.tracemusic.dialogs.TerritoryPickerDialog;
import com.galbevel.tracemusic.controls.AlbumCell;
import com.galbevel.tracemusic.controls.AssetImageView;
import com.galbevel.tracemusic.controls.Cell;
import com.galbevel.tracemusic.controls.CellObserver;
import com.galbevel.tracemusic.controls.CellType;
import com.galbevel.tracemusic.controls.DiaryCell;
import com.galbevel.tracemusic.controls.HeroPlaylistCell;
import com.galbevel.tracemusic.controls.HomeChartCell;
import com.galbevel.tracemusic.controls.HomeNewsCell;
import com.galbevel.tracemusic.controls.HomePlaylistCell;
import com.galbevel.tracemusic.controls.HomeVaultCell;
import com.galbevel.tracemusic.controls.ImageObserver;
import com.galbevel.tracemusic.controls.SwipeViewFlipper;
import com.galbevel.tracemusic.controls.VaultObserver;
import com.galbevel.tracemusic.core.ActivityTracker;
import com.galbevel.tracemusic.core.CompetitionListener;
import com.galbevel.tracemusic.core.ConnectionType;
import com.galbevel.tracemusic.core.ContentListener;
import com.galbevel.tracemusic.core.ModelChangeListener;
import com.galbevel.tracemusic.core.NetworkListener;
import com.galbevel.tracemusic.core.NewsListener;
import com.galbevel.tracemusic.core.SessionListener;
import com.galbevel.tracemusic.core.TerritoryListener;
import com.galbevel.tracemusic.core.TraceMusicManager;
import com.galbevel.tracemusic.core.model.Album;
import com.galbevel.tracemusic.core.model.Alert;
import com.galbevel.tracemusic.core.model.Chart;
import com.galbevel.tracemusic.core.model.Competition;
import com.galbevel.tracemusic.core.model.Diary;
import com.galbevel.tracemusic.core.model.HeroPlaylist;
import com.galbevel.tracemusic.core.model.News;
import com.galbevel.tracemusic.core.model.Playlist;
import com.galbevel.tracemusic.core.model.TrackItem;
import com.galbevel.tracemusic.tracking.TitledPage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Home page: fixed playlist, chart, news and vault cells bound from the sync client's local data,
 * plus a swipe flipper holding a variable number of hero playlist cells and an optional
 * competition panel.
 */
public class HomeFragment extends BaseFragment implements ContentListener, ModelChangeListener, SessionListener, NewsListener, CompetitionListener, TerritoryListener, NetworkListener, PickerListener, ImageObserver, CellObserver, VaultObserver, TitledPage
{

	// These track the groups of home cells downloaded from different sources. Used when doing a sync refresh
	private HomeVaultCell vaultCell;
	/**
	 * Array sizes set how many items are asked of the sync client and how many cells onCreateView
	 * looks up (5 playlists, 4 charts, 2 news); every slot must be filled there because the reset
	 * loops call methods on each element.
	 */
	private HomePlaylistCell[] playlistCells = new HomePlaylistCell[5];
	private HomeChartCell[] chartCells = new HomeChartCell[4];
	private HomeNewsCell[] newsCells = new HomeNewsCell[2];
	/**
	 * These are the same array objects as the fields above, so slots filled in onCreateView are
	 * seen through cellGroups; the vault and hero cells are not in any group and are never reset
	 * to loading.
	 */
	private Cell[][] cellGroups = {playlistCells, chartCells, newsCells};
	
	// Special cells that load asynchronously
	private final ArrayList<HeroPlaylistCell> heroCells = new ArrayList<HeroPlaylistCell>();

	// Dynamic layouts
	private SwipeViewFlipper flipper;
	
	// Hold a weak ref to a listener
	WeakReference<HomeListener> listener;	

	// The competition and its UI controls
	Competition competition;
	private RelativeLayout competitionLayout;
	private TextView competitionText;
	private AssetImageView competitionBackground;
	private AssetImageView competitionHeading;
	private Button competitionButton;
	
	// Id of the last requested news
	private long lastNewsId;
	
	// Refresh flags: pending while the view was missing, needed after territory changes
	private boolean pendingRefresh = false;
	/**
	 * Once set, refreshNeeded stays true in this class, so every later onStart runs refreshAll;
	 * pendingRefresh is cleared when onStart consumes it.
	 */
	private boolean refreshNeeded = false;
	
	// Error tracking
	@Override public void onHomeContentFailed(String error) { }
	@Override public void onContentFailed(String error) { }
	@Override public void onNewsFailed(String error) { }
	@Override public void onAlertsFailed(String error) { }
	@Override public void onTerritoryChanged(String territoryId) { }

	/**
	 * Title of this page (for TitledPage interface)
	 */
	@Override
	public String getTitle()
	{
		return "MyTrace Home";
	}

	/**
	 * A news item could not be fetched
	 */
	@Override
	public void onNewsItemFailed(long newsId, String error)
	{
	}
	
	/**
	 * Called during load if competition info is already available
	 */
	@Override
	public void onContentLoaded(Competition competition)
	{
		// Stored before updateCompetition, which reads the field and touches the views found in
		// onCreateView, so the view must already exist; a null or inactive competition takes the
		// panel out of the flipper.
		this.competition = competition;
		updateCompetition();
	}
	
	/**
	 * Competition entry failed. Currently ignored
	 * @param competition the competition
	 */
	@Override
	public void onSubmitFailed(Competition competition, String message)
	{
	}
	
	/**
	 * News update message
	 */
	@Override
	public void onNewsLoaded(ArrayList<News> news, boolean fresh)
	{
		// Rebinds from the local store rather than from the news argument, so at most
		// newsCells.length (2) items are shown.
		loadNewsCells();
	}
	/**
	 * News update message
	 */
	@Override
	public void onNewsItemLoaded(News news, boolean fresh)
	{		
		// See if we were waiting for this news item
		if(lastNewsId == news.getId() && listener != null && listener.get() != null)
			listener.get().onNewsPressed(news);
	}
	
	/**
	 * Selection changed, refresh everything
	 */
	@Override
	public void onAlertChanged(Alert alert)
	{
		// Just refresh them all but only db stuff
		refreshNeeded = true;
		// Flagging refreshNeeded makes the next onStart refresh as well; refreshAll resets the
		// grouped cells to loading and then requests new content.
		refreshAll();
	}
	/**
	 * A filled vault slot was tapped
	 */
	@Override
	public void onTrackPressed(TrackItem track)
	{
		// setListener must have been called before this arrives; only the referent is checked, and
		// a dropped listener means the track is ignored.
		if(listener.get() != null)
			listener.get().onTrackPressed(track);
	}
	
	/**
	 * Get updated content
	 */
	@Override
	public void onNetworkStateChanged(ConnectionType type)
	{		
		// Request updates content if there is any connection
		if(type != ConnectionType.None)
			requestContent();
	}
	
	/**
	 * Updates with the album info, playlists, etc
	 */
	@Override
	public void onHomeContentLoaded(ArrayList<Album> albumList, ArrayList<Chart> chartList, ArrayList<Diary> diaryList, ArrayList<Playlist> playlistList, boolean fresh)
	{
		// Reload everything that cares
		loadPlaylistCells();
		// Both re-query the sync client instead of using the list arguments; news, vault and hero
		// cells are not rebound here.
		loadChartCells();
	}
	
	/**
	 * Have territory data. If so check if there is a current territory
	 */
	@Override
	public void onAlertsLoaded(ArrayList<Alert> territoryItems, boolean fresh)
	{
		// Check if we need to pick a territory
		if(getView() != null)
		{
			// See if we need to pick a territory
			if(TraceMusicManager.getInstance().getTerritoryIdNow().length() == 0)
			{
				// An empty territory id means none has been chosen; the dialog reports back to
				// this fragment as its PickerListener.
				TerritoryPickerDialog ad = new TerritoryPickerDialog();
				ad.setListener(this);
				ad.show(getFragmentManager(), "PickTerritory");
			}
			else
			{
				// Just refresh them all but only db stuff
				refreshNeeded = true;
				// With a known territory everything is refreshed now; with no view the cells are
				// missing, so pendingRefresh defers the refresh to onStart.
				refreshAll();
			}
		}
		else
			pendingRefresh = true;
	}

	/**
	 * Not used here
	 */
	@Override
	public void onContentSubmitted(Competition competition)
	{
	}
	
	/**
	 * Sets the listener to get callbacks
	 * @param listener
	 */
	public void setListener(HomeListener listener)
	{
		// Held weakly so the fragment does not keep the host alive; the caller must keep its own
		// reference, or get() returns null and presses are dropped.
		this.listener = new WeakReference<HomeListener>(listener);
	}

	/**
	 * An image finished loading; show the competition once its background is ready
	 */
	@Override
	public void onBackgroundLoaded(AssetImageView imageView)
	{
		// Only the background's load reveals the panel, which starts INVISIBLE in onCreateView;
		// the heading image may still be loading when it appears.
		if (imageView == competitionBackground)
		{
			// Background loaded, show this panel
			competitionLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * A cell was pressed (touched and released)
	 * @param cell the view
	 * @param play true to play, false to preview
	 */
	@Override
	public void onCellPressed(Cell cell, boolean play)
	{
		CellType type = cell.getType();
		AppLog.log("HomeFragment", String.format("Cell pressed with type %s play %s", type.name(), Boolean.toString(play)));
		
		// Each case casts to the cell class matching its type, so a cell's type must agree with
		// its concrete class or the cast throws ClassCastException; types without a case are
		// ignored.
		switch (type)
		{
			case PLAYLIST:	
				Playlist playlist = ((HomePlaylistCell)cell).getPlaylist();
				if(playlist != null && listener.get() != null)
					listener.get().onPlaylistPressed(playlist, play);
				break;
			case HEROPLAYLIST:
				HeroPlaylist heroPlaylist = ((HeroPlaylistCell)cell).getPlaylist();
				if(heroPlaylist != null && listener.get() != null)
					listener.get().onHeroPlaylistPressed(heroPlaylist, play);
				break;
				
			case DIARY:
				Diary diary = ((DiaryCell)cell).getDiary();
				if(diary != null && listener.get() != null)
					listener.get().onDiaryPressed(diary, play);
				break;
				
			case CHART:
				Chart chart = ((HomeChartCell)cell).getChart();
				if(chart != null && listener.get() != null)
					listener.get().onChartPressed(chart, play);
				break;
				
			case NEWS:
				News news = ((HomeNewsCell)cell).getNews();
				if(news != null && listener.get() != null)
				{
					// Save id of last news pressed
					lastNewsId = news.getId();
					// The id is recorded before notifying so that a later onNewsPlayed with the
					// same id passes this item to the listener again.
					listener.get().onNewsPressed(news);
				}
				break;
				
			// PREVIEW cells are AlbumCells.
			case PREVIEW:
				Album album = ((AlbumCell)cell).getAlbum();
				if(album != null && listener.get() != null)
					listener.get().onAlbumPressed(album, play);
				break;
		}
		
	}
	/**
	 * Called when some data changed
	 * @param dataClass the data type that changed
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onListLoaded(Class<?> dataClass, ArrayList<?> data, boolean fresh)
	{
		// Just refresh the list. It will reuse list items
		if(dataClass == HeroPlaylist.class)
			updateHeroCells((ArrayList<HeroPlaylist>)data);
	}
			
	/**
	 * Called when a list of a type of data could not be fetched; what is stored stays.
	 */
	@Override
	public void onListFailed(Class<?> dataClass, String error)
	{
		// Just refresh the list. It will reuse list items
		if(dataClass == HeroPlaylist.class)
			updateHeroCells(TraceMusicManager.getInstance().getSyncClient().getHeroPlaylists(0));
	}
	
	/**
	 * Incremented here and decremented in finalize, so the logged count is instances created but
	 * not yet finalized.
	 */
	public HomeFragment()
	{
		// Track how many are alive to find any leaks
		liveCount.incrementAndGet();
		AppLog.log("HomeFragment", "HomeFragment:"+this+" Live count = "+String.valueOf(liveCount));
	}
	
	/**
	 * Manage the dynamic number of hero cells
	 */
	private void updateHeroCells(ArrayList<HeroPlaylist> heroPlaylists)
	{
		// Lock during processing
		synchronized(heroCells)
		{
			// Make or reuse cells for the heroes
			HeroPlaylistCell cell;
			// count is the size before this pass, so cells appended in the loop are neither reused
			// nor removed. Example: 3 cells and 5 playlists reuse 0-2 and add 2; 5 cells and 2
			// playlists reuse 0-1 and remove 4, 3, 2.
			int cellIndex = 0, count = heroCells.size();
			// A null list is treated as empty: every hero cell is removed.
			if(heroPlaylists != null)
			{
				for(HeroPlaylist playlist : heroPlaylists)
				{
					// Make a new view or reuse one already there
					cell = null;
					if(cellIndex < count)
						cell = heroCells.get(cellIndex);
					// Only past the old count is the cell null; new cells go to the end of the
					// flipper, after any competition panel.
					if(cell == null)
					{
						// Make a new cell
						cell = new HeroPlaylistCell(getActivity());
						cell.setObserver(this);
						flipper.addView(cell);
						heroCells.add(cell);
					}	
					
					// Show the content
					cell.setPlaylist(playlist);
					cell.updateView();
					cellIndex ++;
				}			
			}
			
			
			// Remove any hero cells that are left
			for(int index = count - 1; index >= cellIndex; index --)
			{
				// Removing from the end keeps the lower indices valid during the loop.
				cell = heroCells.remove(index);
				flipper.removeView(cell);
			}
		}
		
		// Start flipping the viewflipper if there is content to flip
		if (flipper.getChildCount() > 1)
			flipper.startFlipping();
		else
			flipper.stopFlipping();
	}
	
	/**
	 * Gets the latest charts from the database and showing them in the available chart cells
	 */
	private void loadChartCells()
	{
		// Bind the latest data
		ArrayList<Chart> charts = TraceMusicManager.getInstance().getSyncClient().getCharts(chartCells.length);
		// Binds min(4, charts.size()) cells; cells beyond the data keep their earlier state, which
		// after refreshAll is loading.
		HomeChartCell cell;
		
		// Bind each cell with data
		for(int index = 0; index < chartCells.length && index < charts.size(); index ++)
		{
			cell = chartCells[index];
			cell.setChart(charts.get(index));
			cell.updateView();
			// Content is set before loading is turned off and the content is shown, so no empty
			// cell is revealed.
			cell.setLoading(false);
			cell.setContentVisible(true, false);
		}
	}
	
	/**
	 * Gets the latest playlists from the database and showing them in the available playlist cells
	 */
	private void loadPlaylistCells()
	{
		// Bind the latest data
		ArrayList<Playlist> playlists = TraceMusicManager.getInstance().getSyncClient().getPlaylists(playlistCells.length);
		// Same binding rule as charts: min(5, playlists.size()) cells are filled.
		HomePlaylistCell cell;
		
		// Bind each cell with data
		for(int index = 0; index < playlistCells.length && index < playlists.size(); index ++)
		{
			cell = playlistCells[index];
			cell.setPlaylist(playlists.get(index));
			cell.updateView();
			cell.setLoading(false);
			cell.setContentVisible(true, false);
		}
	}
	
	/**
	 * Gets the latest news from the database and showing them in the available news cells
	 */
	private void loadNewsCells()
	{
		// Bind the latest data
		ArrayList<News> news = TraceMusicManager.getInstance().getSyncClient().getNews(newsCells.length);
		// min(2, news.size()) cells are filled; the rest stay as they were.
		HomeNewsCell cell;
		
		// Bind each cell with data
		for(int index = 0; index < newsCells.length && index < news.size(); index ++)
		{
			cell = newsCells[index];
			cell.setNews(news.get(index));
			cell.updateView();
			cell.setLoading(false);
			cell.setContentVisible(true, false);
		}
	}

	/**
	 * Gets the latest vault data from the database and showing them in the vault cell
	 */
	private void loadVaultCell()
	{
		// Bind the latest data
		ArrayList<TrackItem> vault = TraceMusicManager.getInstance().getSyncClient().getVaultTracks(vaultCell.getCellCount());
		
		// Bind each cell with data
		for(int index = 0; index < vault.size() && index < vaultCell.getCellCount(); index ++)
			vaultCell.setTrack(vault.get(index), index);
	}
	
	/**
	 * Shows the panel only for an active competition and keeps the flipper flipping only when it
	 * has two or more children.
	 */
	private void updateCompetition()
	{
		// See if the competition is active
		if(competition != null && competition.isActive())
		{
			// Set values
			competitionText.setText(competition.getText());
			competitionButton.setText(competition.getButtonText());
			
			// Load the images
			competitionBackground.loadAsset(competition.getBackgroundImage());
			// Images load asynchronously; the panel becomes visible only in onBackgroundLoaded.
			competitionHeading.loadAsset(competition.getHeadingImage());
				
			// Add the competition if it is not already in the flipper
			if (flipper.findViewById(R.id.competitionLayout) == null)
				flipper.addView(competitionLayout);
		}
		else
		{
			// Remove the competition if it is in the flipper
			if (flipper.findViewById(R.id.competitionLayout) != null)
			{
				// Set GONE before removal so that, if it is added again later, it stays hidden
				// until onBackgroundLoaded shows it.
				competitionLayout.setVisibility(View.GONE);
				flipper.removeView(competitionLayout);
			}
		}
		
		// Start flipping the viewflipper if there is content to flip
		if(flipper.getChildCount() > 1)
			flipper.startFlipping();
		else
			flipper.stopFlipping();
	}
	
	
	/**
	 * Loads the hero playlists from the database
	 */
	private void loadHeroPlaylists()
	{
		// Get the playlists from the database
		updateHeroCells(TraceMusicManager.getInstance().getSyncClient().getHeroPlaylists(0));
	}

	// Tracks how many of these are live so we can see if they leak
	private static final AtomicLong liveCount = new AtomicLong();
	
	/**
	 * Start content refresh activity. Async
	 */
	private void requestContent()
	{
		TraceMusicManager man = TraceMusicManager.getInstance();
		man.requestContentSync();
		man.requestHomeSync(5L, 4L);
		man.requestNewsSync();
		man.requestHeroPlaylistsSync();
	}
		
	/**
	 * Decrement life count
	 */
	@Override
	protected void finalize() throws Throwable
	{
		// Paired with the constructor's increment; super.finalize runs in finally even if logging
		// throws.
		try
		{
			liveCount.decrementAndGet();	
			AppLog.log("HomeFragment", "Home Fragment Finalized. Live count = "+String.valueOf(liveCount));
		}
		finally
		{
			super.finalize();
		}
	}
	
	/**
	 * Base class page activation 
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);		
	}
	
	/**
	 * Signal parent that we are attached now
	 */
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		AppLog.log("HomeFragment", "onAttach:"+this+" Live count = "+String.valueOf(liveCount));
		
		// Only tells a HomeListener host that this fragment is attached; it does not call
		// setListener.
		if(activity instanceof HomeListener)
			((HomeListener)activity).onHomeAttached(this);
	}
	
	/**
	 * Base class page creation 
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Set the color for the actionbar
		actionBarColor = R.color.actionbar_home;
		AppLog.log("HomeFragment", "onCreate:"+this+" Live count = "+String.valueOf(liveCount));
		
		ActivityTracker.getInstance().startDispatch(15L);		
	}

	/**
	 * Create UI elements
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		AppLog.log("HomeFragment", "onCreateView:"+this+" Live count = "+String.valueOf(liveCount));
		
		// attachToRoot is false: the container only supplies layout params and the fragment
		// manager adds the view.
		View view = inflater.inflate(R.layout.home_fragment, container, false);
		
		// Get the views for the competition and set its values
		competitionLayout = (RelativeLayout)view.findViewById(R.id.competitionLayout);
		competitionBackground = (AssetImageView)view.findViewById(R.id.competitionBackgroundImageView);
		competitionHeading = (AssetImageView)view.findViewById(R.id.competitionHeadingImageView);
		competitionText = (TextView)view.findViewById(R.id.competitionTextView);
		competitionButton = (Button)view.findViewById(R.id.competitionButton);

		// Wait for images to load
		competitionBackground.setObserver(this);
		competitionBackground.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
		competitionBackground.setShowProgress(false);
		competitionHeading.setImageScaleType(ImageView.ScaleType.FIT_START);
		competitionHeading.setShowProgress(false);
		competitionButton.setOnClickListener(new HomeButtonListener(this));
		
		// Start hidden
		competitionLayout.setVisibility(View.INVISIBLE);
				
		// Get the cells
		playlistCells[0] = (HomePlaylistCell)view.findViewById(R.id.playlist_cell1);
		playlistCells[1] = (HomePlaylistCell)view.findViewById(R.id.playlist_cell2);
		playlistCells[2] = (HomePlaylistCell)view.findViewById(R.id.playlist_cell3);
		playlistCells[3] = (HomePlaylistCell)view.findViewById(R.id.playlist_cell4);
		playlistCells[4] = (HomePlaylistCell)view.findViewById(R.id.playlist_cell5);
		
		chartCells[0] = (HomeChartCell)view.findViewById(R.id.chart_cell1);
		chartCells[1] = (HomeChartCell)view.findViewById(R.id.chart_cell2);
		chartCells[2] = (HomeChartCell)view.findViewById(R.id.chart_cell3);
		chartCells[3] = (HomeChartCell)view.findViewById(R.id.chart_cell4);
		
		newsCells[0] = (HomeNewsCell)view.findViewById(R.id.news_cell1);
		newsCells[1] = (HomeNewsCell)view.findViewById(R.id.news_cell2);
		
		// Get the vault cell
		vaultCell = (HomeVaultCell)view.findViewById(R.id.vault_cell1);
		// The vault cell gets an observer here because it is not in cellGroups and so is missed by
		// the loop below.
		vaultCell.setObserver(this);
		
		// Get the flipper
		flipper = (SwipeViewFlipper)view.findViewById(R.id.viewFlipper);
		
		// Update all the cells
		for(Cell[] cells : cellGroups)
		{
			// Every slot in each group must be non-null here, or setObserver throws.
			for(Cell cell : cells)
			{					
				// Listen to cellObserver (used for tap taking us to detail)
				cell.setObserver(this);
				
				// Reset to the loading state
				cell.setContentVisible(false, false);
				cell.setLoading(true);
			}
		}

		// Apply the action bar styling
		setupActionBar();		

		// Get the currently available data
		TraceMusicManager man = TraceMusicManager.getInstance();
		
		// Get callbacks when new data comes in
		man.addModelChangeListener(this);
		// Each add has a matching remove in onDestroyView; keep the two lists in step, or
		// callbacks keep arriving after this fragment's views are gone.
		man.addContentListener(this);
		man.addCompetitionListener(this);
		man.addNewsListener(this);
		man.addSessionListener(this);
		man.addTerritoryListener(this);
		man.addNetworkListener(this);
		
		// Set up hero cells
		updateHeroCells(man.getSyncClient().getHeroPlaylists(0));
		
		return view;	
	}
	
	/**
	 * Log destruction
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		AppLog.log("HomeFragment", "onDestroy:"+this+" Live count = "+String.valueOf(liveCount));
	}
	
	/**
	 * Flush data on destroy
	 */
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		AppLog.log("HomeFragment", "onDestroyView:"+this+" Live count = "+String.valueOf(liveCount));

		// Clear these so they will be regenerated with fresh data
		synchronized(heroCells)
		{
			// The cells belong to the destroyed view's flipper; clearing makes the next
			// updateHeroCells build fresh cells in the new flipper.
			heroCells.clear();
		}
		
		// No longer want these events
		TraceMusicManager man = TraceMusicManager.getInstance();
		// Mirrors the registrations made in onCreateView.
		man.removeModelChangeListener(this);
		man.removeContentListener(this);
		man.removeCompetitionListener(this);
		man.removeNewsListener(this);
		man.removeSessionListener(this);
		man.removeNetworkListener(this);
		man.removeTerritoryListener(this);
	}
	
	/**
	 * Update the competition and refresh if needed
	 */
	@Override
	public void onStart()
	{
		// Runs updateCompetition on every start so changes to the competition field made while
		// stopped are picked up.
		super.onStart();
		
		// Update competition each time it comes back
		updateCompetition();
		
		// Refresh if territories changed or a refresh was pending while the view was missing
		if(refreshNeeded || pendingRefresh)
		{
			// Cleared before refreshAll, so a deferred refresh runs once; refreshNeeded is left as
			// it is.
			pendingRefresh = false;
			refreshAll();				
		}
	}	
	
	/**
	 * Refresh all the UI and data
	 */
	public void refreshAll()
	{
		// Reset all cells to the loading state
		for (Cell[] cells : cellGroups)
		{
			// Only the grouped cells go back to loading; vault and hero cells are rebound without
			// a loading state.
			for (Cell cell : cells)
			{
				cell.setContentVisible(false, false);
				cell.setLoading(true);
			}
		}
		
		// Reload the cells from local data
		updateCompetition();
		// Local data is bound first and new content is requested last, so cached items show while
		// the request runs.
		loadPlaylistCells();
		loadChartCells();
		loadNewsCells();
		loadVaultCell();
		loadHeroPlaylists();
		
		// Get new content
		requestContent();
	}
}
