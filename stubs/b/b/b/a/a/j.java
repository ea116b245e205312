// Stand-in for the mobile-ads SDK's interstitial ad, which no registry here serves; ads are not
// rebuilt. No ad server is here, so no ad ever loads: a() answers false and b() shows nothing.
package b.b.b.a.a;

import android.content.Context;

public class j {

    public j(Context context) {
    }

    /** Sets the ad unit id. */
    public void a(String adUnitId) {
    }

    /** Loads an ad. */
    public void a(e request) {
    }

    /** Sets the listener. */
    public void a(c listener) {
    }

    /** Whether an ad is loaded. */
    public boolean a() {
        return false;
    }

    /** Shows the loaded ad. */
    public void b() {
    }
}
