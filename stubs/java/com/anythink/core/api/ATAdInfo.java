// Stand-in for AnyThink's com.anythink.core.api.ATAdInfo: the info of a shown/ready ad of one placement.
// The ad source id is derived from the placement id; the eCPM is ECPM.get(placementId), else the static `ecpm` (tests set both).
package com.anythink.core.api;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ATAdInfo {

    public static double ecpm = 500.0;
    public static final Map<String, Double> ECPM = Collections.synchronizedMap(new HashMap<String, Double>());

    private final String placementId;

    public ATAdInfo(String placementId) {
        this.placementId = placementId;
    }

    public String getAdsourceId() {
        return "source_" + placementId;
    }

    public double getEcpm() {
        Double value = ECPM.get(placementId);
        return value != null ? value : ecpm;
    }
}
