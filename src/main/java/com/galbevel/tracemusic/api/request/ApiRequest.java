package com.galbevel.tracemusic.api.request;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

import com.galbevel.util.AppLog;
import com.galbevel.tracemusic.util.ResponseParser;

/**
 * One call of the music API: where it goes, how its reply is read, and the error the reply carried.
 * The same object may be sent again (a held request is resent after a login); it keeps its id.
 */
public abstract class ApiRequest
{
	private static final AtomicLong nextRequestId = new AtomicLong(1);

	private final long requestId = nextRequestId.getAndIncrement();
	private String errorMessage;

	/**
	 * Stays null when the address is malformed; such a request is never sent.
	 */
	protected URI uri;
	protected int errorCode;

	public abstract HttpMethod getHttpMethod();

	/**
	 * Reads the reply into the request's result; false when the request failed.
	 */
	public abstract boolean parseResponse(String response, Integer statusCode);

	/**
	 * Fills the body of a Post request.
	 */
	protected void preparePost(HttpPost request)
	{
	}

	/**
	 * Reads errorcode and errormessage from the reply; true when errorcode is non-zero.
	 */
	protected boolean hasError(JSONObject reply)
	{
		errorCode = reply.optInt("errorcode");
		if (errorCode != 0)
		{
			errorMessage = reply.optString("errormessage", null);
		}
		return errorCode != 0;
	}

	protected void setJsonBody(HttpPost request, JSONObject body)
	{
		// ContentType.APPLICATION_JSON is UTF-8, so no encoding exception can arise
		request.setEntity(new StringEntity(body.toString(), ContentType.APPLICATION_JSON));
	}

	/**
	 * Assigns uri from its text, logging a malformed one.
	 */
	protected void setUri(String text)
	{
		try
		{
			uri = new URI(text);
		}
		catch (URISyntaxException e)
		{
			AppLog.error(getClass().getSimpleName(), e.toString());
		}
	}

	/**
	 * The reply object of a 200 reply that parses and carries no error, else null.
	 */
	protected JSONObject readReply(String response, Integer statusCode)
	{
		JSONObject reply = null;

		if (statusCode == HttpStatus.SC_OK)
		{
			reply = ResponseParser.parse(response);
			if (reply != null && hasError(reply))
			{
				reply = null;
			}
		}

		return reply;
	}

	/**
	 * The objects of the named array read by the given fromJson, in order; those it returns null for
	 * are dropped, and a missing array gives an empty list.
	 */
	protected static <T> ArrayList<T> readList(JSONObject reply, String key, Function<JSONObject, T> reader)
	{
		ArrayList<T> list = new ArrayList<T>();
		JSONArray array = reply.optJSONArray(key);

		for (int i = 0; array != null && i < array.length(); i++)
		{
			T item = reader.apply(array.optJSONObject(i));
			if (item != null)
			{
				list.add(item);
			}
		}

		return list;
	}

	/**
	 * The request to send, or null when there is no address. Clears the error of an earlier attempt.
	 */
	HttpUriRequest createHttpRequest()
	{
		if (uri == null)
		{
			return null;
		}

		errorCode = 0;
		errorMessage = null;

		if (getHttpMethod() == HttpMethod.Post)
		{
			HttpPost post = new HttpPost(uri);
			preparePost(post);
			return post;
		}
		return new HttpGet(uri);
	}

	public long getRequestId()
	{
		return requestId;
	}

	public int getErrorCode()
	{
		return errorCode;
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}
}
