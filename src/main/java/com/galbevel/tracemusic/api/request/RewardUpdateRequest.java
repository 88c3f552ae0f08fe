package com.galbevel.tracemusic.api.request;

import org.json.JSONObject;

import com.galbevel.tracemusic.core.model.LockedPlaylist;

/**
 * Fetches one locked playlist by id.
 */
public class RewardUpdateRequest extends ApiRequest
{
	private final long id;
	private LockedPlaylist result;

	public RewardUpdateRequest(String baseUrl, long id)
	{
		this.id = id;
		setUri(baseUrl + "/reward?id=" + id);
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
		result = reply != null ? LockedPlaylist.fromJson(reply.optJSONObject("playlist")) : null;
		return result != null;
	}

	public long getId()
	{
		return id;
	}

	public LockedPlaylist getResult()
	{
		return result;
	}
}
