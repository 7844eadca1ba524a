// Stand-in for the ad SDK downloader's download info (obfuscated name kept): file name and folder.
package b.i.a.d.b.h;

public class c_2 {
    public String b_4;
    public String e;

    public c_2(String name, String savePath) {
        b_4 = name;
        e = savePath;
    }
}
