/*
 * Fetches the diary list from /diaries, passing the name diaries and Diary::fromJson to
 * ListRequest.
 */
package com.galbevel.tracemusic.core.request;

import com.galbevel.tracemusic.api.request.ListRequest;
import com.galbevel.tracemusic.core.model.Diary;

/**
 * Fetches the diaries.
 */
public class DiariesRequest extends ListRequest<Diary> {

    public DiariesRequest(String baseUrl) {
        super(baseUrl + "/diaries", "diaries", Diary::fromJson);
    }
}
