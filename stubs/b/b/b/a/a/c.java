// Stand-in for the mobile-ads SDK's ad listener, which no registry here serves; ads are not rebuilt.
package b.b.b.a.a;

/** a(): the ad was closed; a(k): it failed to load. */
public abstract class c {
    public void a() {
    }

    public void a(k error) {
    }

    public void c() {
    }

    public void d() {
    }

    public void e() {
    }
}
