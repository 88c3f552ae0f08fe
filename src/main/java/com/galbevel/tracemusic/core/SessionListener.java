package com.galbevel.tracemusic.core;

import com.galbevel.tracemusic.core.model.News;

/**
 * Told when one news item is stored, or could not be fetched.
 */
public interface SessionListener {
    void onNewsItemLoaded(News news, boolean fresh);

    void onNewsItemFailed(long newsId, String error);
}
