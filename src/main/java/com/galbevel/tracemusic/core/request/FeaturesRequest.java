/*
 * Fetches the featured items from /features, passing the name features and Feature::fromJson to
 * ListRequest.
 */
package com.galbevel.tracemusic.core.request;

import com.galbevel.tracemusic.api.request.ListRequest;
import com.galbevel.tracemusic.core.model.Feature;

/**
 * Fetches the featured items.
 */
public class FeaturesRequest extends ListRequest<Feature> {

    public FeaturesRequest(String baseUrl) {
        super(baseUrl + "/features", "features", Feature::fromJson);
    }
}
