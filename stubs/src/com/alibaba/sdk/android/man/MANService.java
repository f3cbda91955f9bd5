// Stand-in for Alibaba Mobile Analytics (com.alibaba.sdk.android.man), which the registry does not
// serve. A plain stand-in for an analytics service: gives its MANAnalytics.
package com.alibaba.sdk.android.man;

public class MANService {
    private final MANAnalytics analytics = new MANAnalytics();

    public MANAnalytics getMANAnalytics() {
        return analytics;
    }
}
