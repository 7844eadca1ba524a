// Stand-in for an ad SDK download-module class (obfuscated name kept): the install guide callback
// told when the guide can't show.
package b.i.a.d.a.k;

import b.i.a.d.a.i$g;

public abstract class b_2$a implements i$g {
    public abstract void a();
}
