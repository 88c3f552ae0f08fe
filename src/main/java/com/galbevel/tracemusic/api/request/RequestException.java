/*
 * Exception carrying a message together with the HTTP status code it relates to, which
 * getStatusCode returns.
 */
package com.galbevel.tracemusic.api.request;

public class RequestException extends Exception
{
	private int statusCode = 0;

	public RequestException(String detailMessage, int statusCode)
	{
		super(detailMessage);
		this.statusCode = statusCode;
	}

	public int getStatusCode()
	{
		return statusCode;
	}
}
