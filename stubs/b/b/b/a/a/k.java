// Stand-in for the mobile-ads SDK's load error, which no registry here serves; ads are not rebuilt.
package b.b.b.a.a;

public class k {
    /** The error code. */
    public int a;
}
