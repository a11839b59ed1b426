// Stand-in for AnyThink's com.anythink.core.api.AdError: an ad error with its (String) code.
package com.anythink.core.api;

public class AdError {

    private final String code;

    public AdError(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
