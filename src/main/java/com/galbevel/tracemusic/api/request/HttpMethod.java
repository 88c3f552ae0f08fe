/*
 * Picks Get or Post when ApiRequest builds each HTTP request.
 */
package com.galbevel.tracemusic.api.request;

public enum HttpMethod
{
	Get,
	Post
}
