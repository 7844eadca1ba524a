// Stand-in for an ad SDK download-module class (obfuscated name kept): holds the guide dialog.
package b.i.a.c;

import android.app.Dialog;

public class g$y$d implements b.i.a.a.a.d.a_2 {
    public Dialog a;
}
