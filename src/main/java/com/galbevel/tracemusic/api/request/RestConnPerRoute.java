/*
 * Connection-per-route policy that allows up to 10 connections to every route, the same as the
 * total cap RestClient sets.
 */
package com.galbevel.tracemusic.api.request;

import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.routing.HttpRoute;

class RestConnPerRoute implements ConnPerRoute
{
	final RestClient restClient;

	RestConnPerRoute(RestClient client)
	{
		this.restClient = client;
	}

	public int getMaxForRoute(HttpRoute route)
	{
		return 10;
	}
}
