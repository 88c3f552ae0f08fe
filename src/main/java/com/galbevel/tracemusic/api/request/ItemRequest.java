package com.galbevel.tracemusic.api.request;

import java.util.function.Function;

import org.json.JSONObject;

/**
 * A Get request whose result is the named object of its reply, read by a model's fromJson.
 */
public abstract class ItemRequest<T> extends ApiRequest
{
	private final String key;
	private final Function<JSONObject, T> reader;
	private final boolean optional;
	private T result;

	/**
	 * The request fails when the reply has no object that reads.
	 */
	protected ItemRequest(String url, String key, Function<JSONObject, T> reader)
	{
		this(url, key, reader, false);
	}

	/**
	 * When optional, any error-free 200 reply succeeds, with a null result if it has no object, and a
	 * failed reply keeps the earlier result.
	 */
	protected ItemRequest(String url, String key, Function<JSONObject, T> reader, boolean optional)
	{
		this.key = key;
		this.reader = reader;
		this.optional = optional;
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
		if (reply != null || !optional)
		{
			result = reply != null ? reader.apply(reply.optJSONObject(key)) : null;
		}
		return optional ? reply != null : result != null;
	}

	public T getResult()
	{
		return result;
	}
}
