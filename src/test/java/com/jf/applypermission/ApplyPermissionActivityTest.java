/*
 * Tests the permission explanation screen. openWithPermission starts it for a result with the
 * chosen permissions, and each one is shown as a row with an icon, a name and a reason. A back
 * press is ignored, and the acknowledge button finishes the screen with RESULT_OK. The test also
 * checks where the list comes from when the static collection is empty.
 */
package com.jf.applypermission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ApplyPermissionActivityTest {

    @Test
    public void listsTheAskedPermissionsAndOnlyKnowClosesWithOk() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ApplyPermissionActivity.openWithPermission(caller, PermissionEnum.CAMERA, PermissionEnum.RECORD_AUDIO);
        // The intent started for a result is reused below to build the screen, as the system would
        // deliver it.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(ApplyPermissionActivity.REQUEST_CODE, started.requestCode);

        ApplyPermissionActivity activity = Robolectric.buildActivity(ApplyPermissionActivity.class, started.intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerview_permission);
        // Measures and lays out the list so its row view holders exist for assertRow.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals(2, list.getAdapter().getItemCount());
        assertRow(list, 0, R.drawable.ic_carcam, "相机", "用于需要拍摄操作的功能");
        assertRow(list, 1, R.drawable.ic_mic, "麦克风", "用于声音录制功能");

        // A full back press, key down then key up, must leave the screen open.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.btn_know).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // 进程被杀后重建时静态集合为空：列表取自intent；不经openWithPermission启动时列表为空
        ReflectionHelpers.setStaticField(ApplyPermissionActivity.class, "applyPermission", null);
        assertEquals(2, itemCount(Robolectric.buildActivity(ApplyPermissionActivity.class, started.intent).setup().get()));
        ReflectionHelpers.setStaticField(ApplyPermissionActivity.class, "applyPermission", null);
        assertEquals(0, itemCount(Robolectric.buildActivity(ApplyPermissionActivity.class).setup().get()));
    }

    /**
     * Reads only the adapter's count, so this needs no layout or bound rows.
     */
    private static int itemCount(Activity activity) {
        return ((RecyclerView) activity.findViewById(R.id.recyclerview_permission)).getAdapter().getItemCount();
    }

    /**
     * Checks one bound row: the icon by its source drawable resource, then the name and
     * explanation texts.
     */
    private static void assertRow(RecyclerView list, int position, int image, String name, String explain) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        ImageView icon = row.findViewById(R.id.iv_permission);
        assertEquals(image, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(name, ((TextView) row.findViewById(R.id.tv_permission_name)).getText().toString());
        assertEquals(explain, ((TextView) row.findViewById(R.id.tv_permission_explain)).getText().toString());
    }
}
