/*
 * Records playback time for a device by POSTing deviceid, the fixed type playbacktime and a count
 * to recordactivity. parseResponse stores the server's running total. When lockstatus is "A", it
 * also rebuilds the list of LockedPlaylist entries from the reply's playlists array. A reply that
 * is not locked leaves the list as it was, which is null before any locked reply.
 */
package com.galbevel.tracemusic.api.request;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.galbevel.util.AppLog;
import com.galbevel.tracemusic.core.model.LockedPlaylist;
import com.galbevel.tracemusic.util.ResponseParser;

public class RecordPlaybackForRewardsMethod extends ApiRequest
{
	private long activityCount;
	private long totalActivityCount;
	/**
	 * True only when lockstatus is exactly "A". A missing field defaults to "N", so it and any
	 * other value give false.
	 */
	private boolean locked;
	private String deviceId;
	private ArrayList<LockedPlaylist> lockedPlaylists = null;

	public RecordPlaybackForRewardsMethod(String baseUrl, String deviceId, long activityCount)
	{
		this.deviceId = deviceId;
		this.activityCount = activityCount;
		locked = false;

		try
		{
			uri = new URI(String.format("%s/recordactivity", baseUrl));
		}
		catch (URISyntaxException e)
		{
			AppLog.error("RecordPlaybackForRewardsMethod", e.toString());
		}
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
			body.put("deviceid", deviceId);
			body.put("activitytype", "playbacktime");
			body.put("activitycount", activityCount);

			setJsonBody(request, body);
		}
		catch (JSONException e)
		{
			AppLog.error("RecordPlaybackForRewardsMethod", e.toString());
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
					// Overwritten on every successful parse; a missing field gives 0.
					totalActivityCount = body.optLong("totalactivitycount");
					locked = body.optString("lockstatus", "N").equals("A");
					
					if (locked)
					{
						// Built fresh for each locked reply, in the order of the playlists array, and
						// empty when the reply has none.
						lockedPlaylists = new ArrayList<LockedPlaylist>();
						JSONArray array = body.optJSONArray("playlists");
						for (int i = 0; array != null && i < array.length(); i++)
						{
							// The result of fromJson is added without a null check, so the list
							// gets one element for each array entry.
							LockedPlaylist lockedPlaylist = LockedPlaylist.fromJson(array.optJSONObject(i));
							lockedPlaylists.add(lockedPlaylist);
						}
					}
					success = true;
				}
			}
		}

		return success;
	}

	public long getActivityCount()
	{
		return activityCount;
	}

	public long getTotalActivityCount()
	{
		return totalActivityCount;
	}
	
	public ArrayList<LockedPlaylist> getLockedPlaylists()
	{
		return lockedPlaylists;
	}
}
