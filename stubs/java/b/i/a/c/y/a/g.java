// Stand-in for the ad SDK's install guide dialog (obfuscated name kept): shows the app's icon and
// name.
package b.i.a.c.y.a;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.TextView;

import b.i.a.d.a.i$g;

public class g extends Dialog {
    public g(Activity activity, int downloadInfoId, String appName, Drawable icon, String lottieUrl,
             long showTime, i$g callback) {
        super(activity);
        TextView view = new TextView(activity);
        view.setText(appName);
        view.setGravity(Gravity.CENTER);
        view.setPadding(48, 48, 48, 48);
        view.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
        setContentView(view);
    }
}
