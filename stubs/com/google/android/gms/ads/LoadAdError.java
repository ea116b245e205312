// Stand-in for the mobile-ads SDK's load error, which no registry here serves; ads are not rebuilt.
package com.google.android.gms.ads;

public class LoadAdError {
    private int code;

    public int getCode() {
        return code;
    }
}
