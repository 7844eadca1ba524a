// Stand-in for an ad SDK download-module class (obfuscated name kept): package-info flags.
package b.i.a.d.a;

public class i {
    public static int a() {
        return 0;
    }
}
