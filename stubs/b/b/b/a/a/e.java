// Stand-in for the mobile-ads SDK's ad request, which no registry here serves; ads are not rebuilt.
package b.b.b.a.a;

public class e {
    /** Builds a request. */
    public static class a_2 {
        public e a() {
            return new e();
        }
    }
}
