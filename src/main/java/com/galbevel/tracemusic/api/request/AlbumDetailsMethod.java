/*
 * Builds a GET request for one album by id and turns the server reply into an Album model. The
 * caller sends the request, passes the reply text and status to parseResponse, and then reads the
 * result with getAlbum. Success requires status 200, a parsable body with no error, and an album
 * that has at least one track.
 */
package com.galbevel.tracemusic.api.request;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpStatus;
import org.json.JSONObject;

import com.galbevel.util.AppLog;
import com.galbevel.tracemusic.core.model.Album;
import com.galbevel.tracemusic.util.ResponseParser;

public class AlbumDetailsMethod extends ApiRequest
{
	private long albumId;
	private Album album;

	public AlbumDetailsMethod(String baseUrl, long albumId)
	{
		this.albumId = albumId;

		try
		{
			// If the base URL and id do not form a valid URI, the error is only logged and this
			// constructor assigns no uri.
			uri = new URI(String.format("%s/album?id=%d", baseUrl, albumId));
		}
		catch (URISyntaxException e)
		{
			AppLog.error("AlbumDetailsMethod", e.toString());
		}
	}

	public long getAlbumId()
	{
		return albumId;
	}

	@Override
	public HttpMethod getHttpMethod()
	{
		return HttpMethod.Get;
	}

	@Override
	public boolean parseResponse(String response, Integer statusCode)
	{
		boolean success = false;

		if (statusCode == HttpStatus.SC_OK)
		{
			JSONObject reply = ResponseParser.parse(response);
			if (reply != null)
			{
				if (!hasError(reply))
				{
					album = Album.fromJson(reply);
					if (album != null)
					{
						// An album that parses but has zero tracks counts as a failure and sets
						// errorCode. The album field stays assigned, so getAlbum still returns it.
						if (album.getTracks().size() == 0)
						{
							errorCode = 1722; // Empty album
						}
						else
						{
							success = true;
						}
					}
				}
			}
		}

		return success;
	}

	public Album getAlbum()
	{
		return album;
	}
}
