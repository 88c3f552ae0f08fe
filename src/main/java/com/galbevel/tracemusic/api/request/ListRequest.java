package com.galbevel.tracemusic.api.request;

import java.util.ArrayList;
import java.util.function.Function;

import org.json.JSONObject;

/**
 * A Get request whose result is the named array of its reply, read by a model's fromJson. Any
 * error-free 200 reply succeeds; a missing array gives an empty list.
 */
public abstract class ListRequest<T> extends ApiRequest
{
	private final String key;
	private final Function<JSONObject, T> reader;
	private ArrayList<T> result;

	protected ListRequest(String url, String key, Function<JSONObject, T> reader)
	{
		this.key = key;
		this.reader = reader;
		setUri(url);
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
			result = readList(reply, key, reader);
		}
		return reply != null;
	}

	public ArrayList<T> getResult()
	{
		return result;
	}
}
