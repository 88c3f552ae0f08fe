/*
 * Asks the reward path for one id and reads the reply's playlist object, failing when none reads;
 * getId returns the id it was built with.
 */
package com.galbevel.tracemusic.api.request;

import com.galbevel.tracemusic.core.model.LockedPlaylist;

/**
 * Fetches one locked playlist by id.
 */
public class RewardUpdateRequest extends ItemRequest<LockedPlaylist>
{
	private final long id;

	public RewardUpdateRequest(String baseUrl, long id)
	{
		// For example, id 42 requests baseUrl + "/reward?id=42".
		super(baseUrl + "/reward?id=" + id, "playlist", LockedPlaylist::fromJson);
		this.id = id;
	}

	public long getId()
	{
		return id;
	}
}
