/*
 * Fetches one diary by id from /diary and keeps the id, so a caller can match the result to the
 * diary it asked for.
 */
package com.galbevel.tracemusic.core.request;

import com.galbevel.tracemusic.api.request.ItemRequest;
import com.galbevel.tracemusic.core.model.Diary;

/**
 * Fetches one diary with its tracks.
 */
public class DiaryDetailRequest extends ItemRequest<Diary> {

    private final long id;

    public DiaryDetailRequest(String baseUrl, long id) {
        super(baseUrl + "/diary?id=" + id, "diary", Diary::fromJson);
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
