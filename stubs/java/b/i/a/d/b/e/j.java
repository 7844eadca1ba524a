// Stand-in for the ad SDK downloader's store of downloads (obfuscated name kept). Nothing downloads
// here, so it holds only what put() adds.
package b.i.a.d.b.e;

import android.content.Context;
import android.util.SparseArray;

import b.i.a.d.b.h.c_2;

public class j {
    private static final j INSTANCE = new j();
    private final SparseArray<c_2> downloads = new SparseArray<>();

    public static j a(Context context) {
        return INSTANCE;
    }

    public c_2 k(int id) {
        return downloads.get(id);
    }

    public void put(int id, c_2 info) {
        downloads.put(id, info);
    }
}
