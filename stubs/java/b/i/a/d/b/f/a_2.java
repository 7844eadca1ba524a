// Stand-in for the ad SDK downloader's exception (obfuscated name kept): a code and a message.
package b.i.a.d.b.f;

public class a_2 extends Exception {
    public final int code;

    public a_2(int code, String message) {
        super(message);
        this.code = code;
    }
}
