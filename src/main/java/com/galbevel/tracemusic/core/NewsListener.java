package com.galbevel.tracemusic.core;

import com.galbevel.tracemusic.core.model.News;

import java.util.ArrayList;

/**
 * Told when the news list is stored, or could not be fetched.
 */
public interface NewsListener {
    void onNewsLoaded(ArrayList<News> news, boolean fresh);

    void onNewsFailed(String error);
}
