package com.galbevel.tracemusic.core.request;

import com.galbevel.tracemusic.api.request.ItemRequest;
import com.galbevel.tracemusic.core.model.Competition;

/**
 * Fetches the content of the home screen for a user: the competition, if one is running, else a null
 * result.
 */
public class ContentRequest extends ItemRequest<Competition> {

    public ContentRequest(String baseUrl, String userIdText) {
        super(baseUrl + "/content?userid=" + userIdText, "competition", Competition::fromJson, true);
    }
}
