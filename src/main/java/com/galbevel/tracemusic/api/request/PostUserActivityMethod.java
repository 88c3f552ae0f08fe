/*
 * Reports one PlaybackEvent to the activitytracking endpoint as a POST. preparePost builds a JSON
 * body from the event, using getActivityTypeName to map its ActivityType to the server's type
 * string. parseResponse then checks the reply. A successful reply updates remainingActivityCount
 * only for PlaybackTime events; otherwise the value stays at the 0 set by the constructor.
 */
package com.galbevel.tracemusic.api.request;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

import com.galbevel.util.AppLog;
import com.galbevel.tracemusic.core.model.ActivityType;
import com.galbevel.tracemusic.core.model.PlaybackEvent;
import com.galbevel.tracemusic.util.DateFormatter;
import com.galbevel.tracemusic.util.ResponseParser;

public class PostUserActivityMethod extends ApiRequest
{
	private PlaybackEvent activity;
	/**
	 * Filled only from replies to PlaybackTime events. It stays 0 until then, and also reads 0
	 * when the reply omits the field, because optLong defaults to 0.
	 */
	private long remainingActivityCount;

	public PostUserActivityMethod(String baseUrl, PlaybackEvent activity)
	{
		this.activity = activity;
		this.remainingActivityCount = 0;

		try
		{
			uri = new URI(String.format("%s/activitytracking", baseUrl));
		}
		catch (URISyntaxException e)
		{
			AppLog.error("PostUserActivityMethod", e.toString());
		}
	}

	public PlaybackEvent getActivity()
	{
		return activity;
	}

	@Override
	public HttpMethod getHttpMethod()
	{
		return HttpMethod.Post;
	}

	@Override
	protected void preparePost(HttpPost request)
	{
		try
		{
			JSONObject body = new JSONObject();

			body.put("channel", "app");
			body.put("activitytype", getActivityTypeName());
			body.put("activitydate", DateFormatter.format(activity.getDate()));
			body.put("activitycount", activity.getCount());
			body.put("id", activity.getItemId());
			body.put("activitysetting", activity.getSetting());

			// If any put throws a JSONException, this call is skipped and no body is set here; the
			// error is only logged.
			setJsonBody(request, body);
		}
		catch (JSONException e)
		{
			AppLog.error("PostUserActivityMethod", e.toString());
		}
	}

	@Override
	public boolean parseResponse(String response, Integer statusCode)
	{
		boolean success = false;

		if (statusCode == HttpStatus.SC_OK)
		{
			JSONObject body = ResponseParser.parse(response);
			if (body != null)
			{
				if (!hasError(body))
				{
					if (activity.getType() == ActivityType.PlaybackTime)
					{
						// Read only for PlaybackTime, so a count in replies to other event types
						// is ignored.
						remainingActivityCount = body.optLong("remainingactivitycount");
					}
					success = true;
				}
			}
		}

		return success;
	}

	private String getActivityTypeName()
	{
		// An activity type not matched by a case below leaves this empty string, and that empty
		// string is what preparePost sends as activitytype.
		String typeName = "";

		switch (activity.getType())
		{
			case Session:
				typeName = "session";
				break;
			case PlaylistPlay:
				typeName = "playlistplayed";
				break;
			case TrackSkip:
				typeName = "trackskiped";
				break;
			case TrackPlay:
				typeName = "trackplayed";
				break;
			case PlaylistDownload:
				typeName = "playlistdownloaded";
				break;
			case PlaylistFavourited:
				typeName = "playlistfavourited";
				break;
			case PlaylistView:
				typeName = "playlistviewed";
				break;
			case StreamQuality:
				typeName = "streamquality";
				break;
			case DownloadQuality:
				typeName = "downloadquality";
				break;
			case NewsRead:
				typeName = "newsread";
				break;
			case MobiSite:
				typeName = "mobisite";
				break;
			case PlaylistShare:
				typeName = "playlistshared";
				break;
			case FAQ:
				typeName = "faq";
				break;
			case PlaybackTime:
				typeName = "playbacktime";
				break;
		}

		return typeName;
	}

	public long getRemainingActivityCount()
	{
		return remainingActivityCount;
	}
}
