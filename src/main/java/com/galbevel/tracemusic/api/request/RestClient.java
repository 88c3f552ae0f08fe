/*
 * Sends one ApiRequest at a time through a shared Apache HttpClient. send converts the request,
 * records it as currentRequest and starts a RestTask. The task calls executeHttp and readBody in
 * the background, then notifySuccess or notifyFailure. Those methods clear currentRequest and pass
 * the outcome to every registered RestCallback. While currentRequest is set, isBusy returns true
 * and send refuses new requests, returning 0.
 */
package com.galbevel.tracemusic.api.request;

import android.os.AsyncTask;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

import com.galbevel.util.AppLog;

public class RestClient
{
	private DefaultHttpClient httpClient;
	private ArrayList<RestCallback> listeners = new ArrayList<RestCallback>();
	private ApiRequest currentRequest;

	public RestClient()
	{
		httpClient = new DefaultHttpClient();

		BasicHttpParams params = new BasicHttpParams();
		// Each route is capped by RestConnPerRoute at 10, and the pool as a whole is capped at 10
		// connections.
		ConnManagerParams.setMaxConnectionsPerRoute(params, new RestConnPerRoute(this));
		ConnManagerParams.setMaxTotalConnections(params, 10);

		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		// Connect and socket-read timeouts are both 20 seconds (20 * 1000 ms).
		HttpConnectionParams.setConnectionTimeout(params, 20 * 1000);
		HttpConnectionParams.setSoTimeout(params, 20 * 1000);
		HttpProtocolParams.setContentCharset(params, "UTF-8");
		HttpProtocolParams.setUserAgent(params, "MyTrace/1.0");

		httpClient.setParams(params);
	}

	public long send(ApiRequest request)
	{
		// Stays 0 when the client is busy or createHttpRequest returns null, so 0 means nothing
		// was sent.
		long requestId = 0;
		HttpUriRequest httpRequest = prepareRequest(request);

		if (httpRequest != null)
		{
			// Must be set before the task starts, because the task's callbacks read and clear it.
			currentRequest = request;
			RestTask task = new RestTask(this);

			// Before Honeycomb, execute already ran tasks on a pool. From Honeycomb on, execute
			// runs tasks one after another, so the thread pool executor is named explicitly.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			{
				task.execute(httpRequest);
			}
			else
			{
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, httpRequest);
			}

			requestId = currentRequest.getRequestId();
		}

		return requestId;
	}

	public void addListener(RestCallback callback)
	{
		// A callback that is already registered (by equals) is not added again, so each one hears
		// each result once.
		if (!listeners.contains(callback))
		{
			listeners.add(callback);
		}
	}

	public boolean isBusy()
	{
		return currentRequest != null;
	}

	/**
	 * Ready the given api request to be sent over the wire.
	 * 
	 * This method will also verify the current state of the client i.e that it can be used to send a request.
	 * 
	 * @param request The request to be formatted
	 * @return Null because the client is busy, otherwise a native request object will be returned.
	 */
	private HttpUriRequest prepareRequest(ApiRequest request)
	{
		HttpUriRequest httpRequest = null;

		if (currentRequest == null)
		{
			httpRequest = request.createHttpRequest();
		}
		else
		{
			AppLog.error("RestClient", "Another request is already in progress");
		}

		return httpRequest;
	}

	void notifySuccess(HttpResponse response, String body)
	{
		int statusCode = response.getStatusLine().getStatusCode();
		AppLog.debug("RestClient", String.format("Request completed with status %d and response %s", statusCode, body));

		// currentRequest is cleared before the listeners run, so a listener may call send again
		// from onSuccess.
		ApiRequest request = currentRequest;
		currentRequest = null;

		for (int i = 0; i < listeners.size(); i++)
		{
			RestCallback callback = listeners.get(i);
			callback.onSuccess(this, request, statusCode, body);
		}
	}

	void notifyFailure(HttpUriRequest httpRequest, Exception cause)
	{
		AppLog.error("RestClient", cause.toString());

		for (int i = 0; i < listeners.size(); i++)
		{
			RestCallback callback = listeners.get(i);
			// Here currentRequest is cleared only after the loop. Listeners receive the failed
			// request, but inside onFailure isBusy is still true and send refuses a new request.
			callback.onFailure(this, currentRequest, cause);
		}

		currentRequest = null;
	}

	HttpResponse executeHttp(HttpUriRequest request)
	{
		HttpResponse response = null;

		try
		{
			// Protocol and IO errors are logged and turned into a null return, which RestTask
			// treats as one failed try.
			response = httpClient.execute(request);
		}
		catch (ClientProtocolException e)
		{
			AppLog.error("RestClient", e.toString());
		}
		catch (IOException e)
		{
			AppLog.error("RestClient", e.toString());
		}

		return response;
	}

	String readBody(HttpResponse response)
	{
		ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
		HttpEntity httpBody = response.getEntity();
		try
		{
			httpBody.writeTo(byteBuffer);
			// The content is consumed after copying so the connection can be reused by the pool.
			httpBody.consumeContent();
		}
		catch (IOException e)
		{
			AppLog.error("RestClient", e.toString());
			// A read failure returns null, and RestTask still reports success with that null body,
			// because the response itself was not null.
			return null;
		}

		// Decodes with the platform default charset, not the charset the response declares.
		return byteBuffer.toString();
	}
}
