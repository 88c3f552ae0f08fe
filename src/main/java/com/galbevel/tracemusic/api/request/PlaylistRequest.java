package com.galbevel.tracemusic.api.request;

import java.util.ArrayList;

import org.json.JSONObject;

import com.galbevel.tracemusic.core.model.Alert;

/**
 * Fetches the territories the catalogue is offered in (the app's alerts).
 */
public class PlaylistRequest extends ApiRequest
{
	private ArrayList<Alert> result;

	public PlaylistRequest(String baseUrl)
	{
		setUri(baseUrl + "/territories");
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
			result = readList(reply, "territories", Alert::fromJson);
		}
		return reply != null;
	}

	public ArrayList<Alert> getResult()
	{
		return result;
	}
}
