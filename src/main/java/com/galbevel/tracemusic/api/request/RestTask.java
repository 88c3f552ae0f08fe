/*
 * Background task that performs one HTTP request for RestClient, trying up to three times. It
 * reports the outcome on the main thread through RestClient's notifySuccess or notifyFailure.
 */
package com.galbevel.tracemusic.api.request;

import android.os.AsyncTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;

import com.galbevel.util.AppLog;

class RestTask extends AsyncTask<HttpUriRequest, Void, HttpResponse>
{
	private HttpResponse response;
	private String body;
	private HttpUriRequest request;
	final RestClient restClient;

	RestTask(RestClient client)
	{
		this.restClient = client;
	}

	@Override
	protected HttpResponse doInBackground(HttpUriRequest... params)
	{
		return performRequest(params);
	}

	protected HttpResponse performRequest(HttpUriRequest... params)
	{
		request = params[0];

		AppLog.debug("RestClient", String.format("Performing rest request %s", request.getURI().toString()));

		// Each null response (an exception already logged by executeHttp) uses one try and waits
		// 100 ms. After three failed tries the response stays null. Any non-null response,
		// whatever its status, ends the loop, so HTTP error statuses are not retried.
		int maxTries = 3;
		while (maxTries > 0)
		{
			maxTries--;
			response = restClient.executeHttp(request);
			if (response == null)
			{
				AppLog.debug("RestClient", "Request failed, retrying");
				try
				{
					Thread.sleep(100);
				}
				catch (InterruptedException e)
				{
					// Suppress the fact that we are "waking up" early
				}
				continue;
			}

			body = restClient.readBody(response);
			break;
		}

		return response;
	}

	protected void deliverResult(HttpResponse response)
	{
		// Checks the field rather than the parameter; both hold the same response, since
		// doInBackground returns it.
		if (this.response != null)
		{
			restClient.notifySuccess(this.response, body);
		}
		else
		{
			restClient.notifyFailure(request, new Exception("Request failed"));
		}
	}

	@Override
	protected void onPostExecute(HttpResponse result)
	{
		deliverResult(result);
	}
}
