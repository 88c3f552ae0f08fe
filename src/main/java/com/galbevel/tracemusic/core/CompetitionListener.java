package com.galbevel.tracemusic.core;

import com.galbevel.tracemusic.core.model.Alert;

import java.util.ArrayList;

/**
 * Told of the territories (alerts) and of a change of the chosen territory.
 */
public interface CompetitionListener {
    void onAlertsLoaded(ArrayList<Alert> alerts, boolean fresh);

    void onAlertsFailed(String error);

    void onTerritoryChanged(String territoryId);
}
