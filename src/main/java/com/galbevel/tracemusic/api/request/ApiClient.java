/*
 * Turns each API call into a request object, queues it, and feeds the queue to a RestClient on the
 * main thread. execute adds the request to the queue under its lock and posts sendNext, which
 * sends while the client is idle. Each reply comes back through onSuccess or onFailure; these
 * parse it, tell the listener and post sendNext again. The typed methods build their request
 * against the base URL current at the call and return its id, and the request the listener later
 * receives carries that id.
 */
package com.galbevel.tracemusic.api.request;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;

import com.galbevel.tracemusic.core.login.LoginType;
import com.galbevel.tracemusic.core.model.Competition;
import com.galbevel.tracemusic.core.model.PlaybackEvent;
import com.galbevel.tracemusic.core.request.AccountDetailsRequest;
import com.galbevel.tracemusic.core.request.AccountValueRequest;
import com.galbevel.tracemusic.core.request.AlbumsRequest;
import com.galbevel.tracemusic.core.request.ChartDetailRequest;
import com.galbevel.tracemusic.core.request.ChartsRequest;
import com.galbevel.tracemusic.core.request.CompetitionSubmitRequest;
import com.galbevel.tracemusic.core.request.ContentRequest;
import com.galbevel.tracemusic.core.request.DiariesRequest;
import com.galbevel.tracemusic.core.request.HeroPlaylistsRequest;
import com.galbevel.tracemusic.core.request.HomeRequest;
import com.galbevel.tracemusic.core.request.LocalChartsRequest;
import com.galbevel.tracemusic.core.request.LoginRequest;
import com.galbevel.tracemusic.core.request.NewsDetailRequest;
import com.galbevel.tracemusic.core.request.NewsListRequest;

/**
 * The music API as the app calls it: builds each request against the current base URL and sends the
 * requests one after another through a RestClient, which takes one at a time. Requests may be
 * executed from any thread; sending and every RequestListener call happen on the main thread.
 */
public class ApiClient implements RestCallback
{
	/**
	 * Sends one request at a time; isBusy tells sendNext when to stop.
	 */
	private final RestClient restClient = new RestClient();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Filled on any thread and drained on the main one, so every access locks on it.
	 */
	private final ArrayDeque<ApiRequest> queue = new ArrayDeque<ApiRequest>();
	/**
	 * A single Runnable reused by every post, from execute and from both callbacks.
	 */
	private final Runnable sendNext = this::sendNext;
	/**
	 * Volatile because it may be set on one thread and read by the request methods on another; a
	 * request that is already built keeps the address it was built with.
	 */
	private volatile String baseUrl;
	/**
	 * Called without a null check from sendNext and both callbacks, so it must be set before the
	 * first request ends.
	 */
	private RequestListener listener;

	public ApiClient(String baseUrl)
	{
		this.baseUrl = baseUrl;
		restClient.addListener(this);
	}

	public void setListener(RequestListener listener)
	{
		this.listener = listener;
	}

	public String getBaseUrl()
	{
		return baseUrl;
	}

	public void setBaseUrl(String baseUrl)
	{
		this.baseUrl = baseUrl;
	}

	/**
	 * Queues the request; it is sent on the main thread once those before it have ended.
	 */
	public long execute(ApiRequest request)
	{
		synchronized (queue)
		{
			queue.add(request);
		}
		mainHandler.post(sendNext);
		// The id is returned at once; the outcome reaches the listener later with this same
		// request object.
		return request.getRequestId();
	}

	private void sendNext()
	{
		// A successful send makes the client busy and ends the loop, and so does an empty queue. A
		// refused send leaves the client idle, so the next queued request is tried at once.
		while (!restClient.isBusy())
		{
			ApiRequest request;
			synchronized (queue)
			{
				request = queue.poll();
			}
			if (request == null)
			{
				return;
			}

			// The client is idle, so a refusal means the request has no usable address.
			if (restClient.send(request) == 0)
			{
				// The request has already been taken off the queue; it is reported with code 0 and
				// not retried.
				listener.onRequestFailed(this, request, new RequestException("Invalid request address", 0));
			}
		}
	}

	@Override
	public void onSuccess(RestClient client, ApiRequest request, Integer statusCode, String responseBody)
	{
		if (request.parseResponse(responseBody, statusCode))
		{
			listener.onRequestCompleted(this, request);
		}
		else
		{
			// The request's own errorcode wins over the HTTP status. A 500 with no errorcode gives
			// 500, a 200 whose body carried errorcode 7 gives 7, and a 200 that did not parse
			// gives 200.
			int code = request.getErrorCode() != 0 ? request.getErrorCode() : statusCode;
			String message = request.getErrorMessage() != null ? request.getErrorMessage()
					: "Request failed with status " + statusCode;
			listener.onRequestFailed(this, request, new RequestException(message, code));
		}
		// Posted rather than called, so the next send starts after this callback returns.
		mainHandler.post(sendNext);
	}

	@Override
	public void onFailure(RestClient client, ApiRequest request, Exception ex)
	{
		listener.onRequestFailed(this, request, ex);
		// RestClient stays busy until this returns, so the next request goes later.
		mainHandler.post(sendNext);
	}

	public long login(LoginType type, String user, String password, String pushId, String key)
	{
		return execute(new LoginRequest(baseUrl, type, user, password, pushId, key));
	}

	public long register(LoginType type, String userKey, String password, String msisdn, String email)
	{
		return execute(new RegisterUserMethod(baseUrl, type, userKey, password, msisdn, email));
	}

	public long submitActivity(PlaybackEvent activity)
	{
		return execute(new PostUserActivityMethod(baseUrl, activity));
	}

	public long submitRegistration(String msisdn, String firstname)
	{
		return execute(new AccountDetailsRequest(baseUrl, msisdn, firstname));
	}

	public long requestHome(long start, long end)
	{
		return execute(new HomeRequest(baseUrl, start, end));
	}

	public long submitCompetition(Competition competition, String userIdText)
	{
		return execute(new CompetitionSubmitRequest(baseUrl, competition, userIdText));
	}

	public long requestTrackCredits(long userId)
	{
		return requestValue("trackcredits", String.valueOf(userId));
	}

	public long requestTrackPlayCount(long trackId)
	{
		return requestValue("trackplaycount", String.valueOf(trackId));
	}

	public long requestChartCount(long chartId)
	{
		return requestValue("chartcount", String.valueOf(chartId));
	}

	public long requestDiaryCount(long diaryId)
	{
		return requestValue("diarycount", String.valueOf(diaryId));
	}

	public long requestPlaylistCount(long playlistId)
	{
		return requestValue("playlistcount", String.valueOf(playlistId));
	}

	public long requestRewardCount(long rewardId)
	{
		return requestValue("rewardcount", String.valueOf(rewardId));
	}

	public long requestExpiryTime(long userId)
	{
		return requestValue("expirytime", String.valueOf(userId));
	}

	public long requestStreamCount(String tracklistId)
	{
		return requestValue("streamcount", tracklistId);
	}

	public long requestServerTime()
	{
		return requestValue("servertime", "0");
	}

	/**
	 * Every single-value query goes through here: the name picks the value and the id is the user,
	 * track, chart or other object it belongs to; requestServerTime passes "0".
	 */
	private long requestValue(String name, String id)
	{
		return execute(new AccountValueRequest(baseUrl, name, id));
	}

	/**
	 * Records playback seconds for rewards under the user's id as the device id.
	 */
	public long recordPlaybackForRewards(long activityCount, String userIdText)
	{
		return execute(new RecordPlaybackForRewardsMethod(baseUrl, userIdText, activityCount));
	}

	public long requestAlerts()
	{
		// The territories list comes from PlaylistRequest, which reads the "territories" array.
		return execute(new PlaylistRequest(baseUrl));
	}

	public long requestNewsItem(long newsId)
	{
		return execute(new NewsDetailRequest(baseUrl, newsId));
	}

	public long requestAlbums()
	{
		return execute(new AlbumsRequest(baseUrl));
	}

	public long requestAlbum(long albumId)
	{
		return execute(new AlbumDetailsMethod(baseUrl, albumId));
	}

	public long requestContent(String userIdText)
	{
		return execute(new ContentRequest(baseUrl, userIdText));
	}

	public long requestCharts()
	{
		return execute(new ChartsRequest(baseUrl));
	}

	public long requestChart(long chartId)
	{
		return execute(new ChartDetailRequest(baseUrl, chartId));
	}

	public long requestLocalCharts()
	{
		return execute(new LocalChartsRequest(baseUrl));
	}

	public long requestDiaries()
	{
		return execute(new DiariesRequest(baseUrl));
	}

	public long requestNewsList()
	{
		return execute(new NewsListRequest(baseUrl));
	}

	public long requestPlaylists()
	{
		return execute(new PlaylistsMethod(baseUrl));
	}

	public long requestHeroPlaylists()
	{
		return execute(new HeroPlaylistsRequest(baseUrl));
	}

	public long requestLockedPlaylists(String userIdText)
	{
		return execute(new RewardRequest(baseUrl, userIdText));
	}
}
