package com.galbevel.tracemusic.api.request;

/**
 * Told by ApiClient, on the main thread, how each request ended; the request is already parsed.
 */
public interface RequestListener
{
	void onRequestCompleted(ApiClient client, ApiRequest request);

	void onRequestFailed(ApiClient client, ApiRequest request, Exception error);
}
