// Stand-in for the mobile-ads SDK's interstitial ad, which no registry here serves; ads are not
// rebuilt. No ad server is here, so no ad ever loads: a() answers false and b() shows nothing.
package b.b.b.a.a;

import android.content.Context;

/** a(String): the ad unit id; a(e): load; a(c): the listener; a(): loaded?; b(): show. */
public class j {
    public j(Context context) {
    }

    public void a(String adUnitId) {
    }

    public void a(e request) {
    }

    public void a(c listener) {
    }

    public boolean a() {
        return false;
    }

    public void b() {
    }
}
