// Stand-in for the mobile-ads SDK's load error; no registry here serves the SDK.
package com.google.android.gms.ads;

public class LoadAdError {
    private int code;

    /**
     * Always 0 here, unlike the SDK's error code.
     */
    public int getCode() {
        return code;
    }
}
