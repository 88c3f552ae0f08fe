/*
 * Listener that RestClient notifies when its request finishes: with status and body on success, or
 * with the exception on failure.
 */
package com.galbevel.tracemusic.api.request;

public interface RestCallback
{
	void onSuccess(RestClient client, ApiRequest request, Integer statusCode, String responseBody);

	void onFailure(RestClient client, ApiRequest request, Exception ex);
}
