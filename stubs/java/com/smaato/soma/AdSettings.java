// Stand-in for Smaato's AdSettings: the publisher id, ad space id and banner size of a request. A request
// gets an ad when both ids are set (positive).
package com.smaato.soma;

public class AdSettings {
    private long publisherId;
    private long adSpaceId;
    private AdDimension adDimension = AdDimension.DEFAULT;

    public void setAdDimension(AdDimension adDimension) {
        this.adDimension = adDimension;
    }

    AdDimension getAdDimension() {
        return adDimension;
    }

    /** setPublisherId */
    public void a(long publisherId) {
        this.publisherId = publisherId;
    }

    /** setAdspaceId */
    public void b(long adSpaceId) {
        this.adSpaceId = adSpaceId;
    }

    public boolean isComplete() {
        return publisherId > 0 && adSpaceId > 0;
    }
}
