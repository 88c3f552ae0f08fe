package com.galbevel.tracemusic.core;

/**
 * The states of the activity dispatch cycle.
 */
enum ActivityState {
    StateStopped,
    StateStarted,
    StateStopping
}
