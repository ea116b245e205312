// Stand-in for the mobile-ads SDK's ad listener, which no registry here serves; ads are not rebuilt.
package b.b.b.a.a;

public abstract class c {
    /** The ad was closed. */
    public void a() {
    }

    /** The ad failed to load. */
    public void a(k error) {
    }

    public void c() {
    }

    public void d() {
    }

    public void e() {
    }
}
