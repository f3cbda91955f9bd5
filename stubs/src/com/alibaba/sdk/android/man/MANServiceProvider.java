// Stand-in for Alibaba Mobile Analytics (com.alibaba.sdk.android.man), which the registry does not
// serve. A plain stand-in for an analytics service: gives the one MANService.
package com.alibaba.sdk.android.man;

public class MANServiceProvider {
    private static final MANService SERVICE = new MANService();

    public static MANService getService() {
        return SERVICE;
    }
}
