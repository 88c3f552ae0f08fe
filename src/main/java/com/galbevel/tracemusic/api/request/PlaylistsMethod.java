/*
 * Requests the playlist listing with a GET whose query sets psz to 1000. parseResponse turns the
 * reply's playlists array into Playlist models, which getPlaylists returns afterwards. Success
 * requires status 200 and a parsable reply with no error. Entries for which Playlist.fromJson
 * returns null are skipped rather than failing the whole reply.
 */
package com.galbevel.tracemusic.api.request;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONObject;

import com.galbevel.util.AppLog;
import com.galbevel.tracemusic.core.model.Playlist;
import com.galbevel.tracemusic.util.ResponseParser;

public class PlaylistsMethod extends ApiRequest
{
	private ArrayList<Playlist> playlists;

	public PlaylistsMethod(String baseUrl)
	{
		try
		{
			uri = new URI(String.format("%s/playlists?psz=1000", baseUrl));
			AppLog.error("PlaylistsMethod", uri.toString());
		}
		catch (URISyntaxException e)
		{
			AppLog.error("PlaylistsMethod", e.toString());
		}
	}

	public ArrayList<Playlist> getPlaylists()
	{
		return playlists;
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
					// A fresh list is filled and only assigned after the loop. A reply with no
					// playlists array still succeeds with an empty list, and getPlaylists returns
					// null until a successful parse.
					ArrayList<Playlist> p = new ArrayList<Playlist>();

					JSONArray array = reply.optJSONArray("playlists");
					if (array != null)
					{
						for (int i = 0; i < array.length(); i++)
						{
							JSONObject playlistJSON = (JSONObject) array.opt(i);
							if (playlistJSON != null)
							{
								Playlist playlist = Playlist.fromJson(playlistJSON);
								if (playlist != null)
								{
									p.add(playlist);
								}
							}
						}
					}

					playlists = p;
					success = true;
				}
			}
		}
		return success;
	}
}
