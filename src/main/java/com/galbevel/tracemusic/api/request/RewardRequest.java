package com.galbevel.tracemusic.api.request;

import java.util.ArrayList;

import org.json.JSONObject;

import com.galbevel.tracemusic.core.model.LockedPlaylist;

/**
 * Fetches the playlists still locked for a user.
 */
public class RewardRequest extends ApiRequest
{
	private ArrayList<LockedPlaylist> result;

	public RewardRequest(String baseUrl, String userIdText)
	{
		setUri(baseUrl + "/rewards?userid=" + userIdText);
	}

	@Override
	public HttpMethod getHttpMethod()
	{
		return HttpMethod.Get;
	}

	@Override
	public boolean parseResponse(String response, Integer statusCode)
	{
		JSONObject reply = readReply(response, statusCode);
		if (reply != null)
		{
			result = readList(reply, "playlists", LockedPlaylist::fromJson);
		}
		return reply != null;
	}

	public ArrayList<LockedPlaylist> getResult()
	{
		return result;
	}
}
