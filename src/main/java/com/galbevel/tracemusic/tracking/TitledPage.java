package com.galbevel.tracemusic.tracking;

/**
 * A screen with the title under which it is tracked.
 */
public interface TitledPage {
    String getTitle();
}
