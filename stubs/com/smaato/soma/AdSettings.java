/*
 * Stand-in for the Smaato ad SDK's banner settings, an ad service that is not rebuilt here. It
 * keeps what the app sets.
 */
package com.smaato.soma;

public class AdSettings {

    private AdDimension adDimension;
    private long publisherId;
    private long adspaceId;

    public void setAdDimension(AdDimension adDimension) {
        this.adDimension = adDimension;
    }

    public void setPublisherId(long publisherId) {
        this.publisherId = publisherId;
    }

    public void setAdspaceId(long adspaceId) {
        this.adspaceId = adspaceId;
    }
}
