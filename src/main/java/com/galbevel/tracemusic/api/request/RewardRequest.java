package com.galbevel.tracemusic.api.request;

import com.galbevel.tracemusic.core.model.LockedPlaylist;

/**
 * Fetches the playlists still locked for a user.
 */
public class RewardRequest extends ListRequest<LockedPlaylist>
{
	public RewardRequest(String baseUrl, String userIdText)
	{
		super(baseUrl + "/rewards?userid=" + userIdText, "playlists", LockedPlaylist::fromJson);
	}
}
