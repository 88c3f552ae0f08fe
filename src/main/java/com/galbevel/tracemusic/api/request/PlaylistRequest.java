package com.galbevel.tracemusic.api.request;

import com.galbevel.tracemusic.core.model.Alert;

/**
 * Fetches the territories the catalogue is offered in (the app's alerts).
 */
public class PlaylistRequest extends ListRequest<Alert>
{
	public PlaylistRequest(String baseUrl)
	{
		super(baseUrl + "/territories", "territories", Alert::fromJson);
	}
}
