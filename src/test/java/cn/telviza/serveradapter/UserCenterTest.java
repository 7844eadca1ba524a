/*
 * Robolectric tests of UserCenter against the local API server started by ServerTesting. They
 * cover SMS login through LoginActivity, the user-info refresh and its token check, product-list
 * caching and pay's check of the product, the version check in both user centres, and request
 * signing. Each test starts logged out, with a watcher that records every reported data change in
 * changes.
 */
package cn.telviza.serveradapter;

import static cn.telviza.serveradapter.ServerTesting.lastLog;
import static cn.telviza.serveradapter.ServerTesting.login;
import static cn.telviza.serveradapter.ServerTesting.setLatestVersion;
import static cn.telviza.serveradapter.ServerTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;

import cn.telviza.serveradapter.model.LoginData;
import cn.telviza.serveradapter.model.ProductData;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    private UserCenter userCenter;
    private final List<LoginData> changes = new ArrayList<>();
    /**
     * Each reported LoginData, null included, is appended, so a test can count changes to tell
     * whether one was reported.
     */
    private final UserCenter.UserCenterWatcher watcher = changes::add;

    @Before
    public void setUp() throws Exception {
        userCenter = ServerTesting.userCenter();
        // The user is cleared and queued main-thread work is run before the watcher is set, so
        // changes starts empty in each test.
        userCenter.setData(null);
        shadowOf(Looper.getMainLooper()).idle();
        userCenter.setWatchers(watcher);
    }

    @Test
    public void loginBySmsCodeRefusesAnEmptyMobileAndAWrongCode() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // With the mobile field empty, the tap only shows a toast.
        root.findViewWithTag("getSmsCode").performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());

        activity.etMobile.setText("13800000001");
        root.findViewWithTag("getSmsCode").performClick();
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // The real code is read from the server log, and the wrong code is any other six digits:
        // 000001 if the real one is 000000, otherwise 000000.
        String code = lastLog("code for 13800000001: ");
        activity.etCode.setText(code.equals("000000") ? "000001" : "000000");
        root.findViewWithTag("login").performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code leaves the screen open and stores no user.
        assertFalse(activity.isFinishing());
        assertNull(userCenter.getData());

        activity.etCode.setText(code);
        root.findViewWithTag("login").performClick();
        // The right code finishes the screen, stores the user and reports exactly one change, and
        // that change is the same object getData returns.
        waitFor(activity::isFinishing);
        assertEquals("用户0001", userCenter.getData().getUsername());
        waitFor(() -> changes.size() == 1);
        assertSame(userCenter.getData(), changes.get(0));
    }

    @Test
    public void updateUserInfoKeepsAKnownTokenAndDropsAnUnknownOne() throws Exception {
        String token = login("13800000003").getToken();
        // login() sets null and then the new data, so two changes arrive.
        waitFor(() -> changes.size() == 2);
        userCenter.updateUserInfo();
        // The same user with the same membership is no change
        assertFalse(waitFor(1000, () -> changes.size() == 3));
        assertEquals("用户0003", userCenter.getData().getUsername());
        assertEquals(token, userCenter.getToken());

        // After the server logs the token out, the next refresh clears the user, and that is the
        // third change.
        ServicesManager.getInstance().getLoginService().logout().execute();
        userCenter.updateUserInfo();
        waitFor(() -> changes.size() == 3);
        assertNull(userCenter.getData());
    }

    @Test
    public void productListIsCachedAndPayTakesOnlyListedProducts() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<List<ProductData>> answers = new ArrayList<>();
        // The first call answers asynchronously from the server, with four products, the first
        // being 月度会员.
        userCenter.getProductList(activity, answers::add);
        waitFor(() -> answers.size() == 1);
        assertEquals("月度会员", answers.get(0).get(0).getName());
        assertEquals(4, answers.get(0).size());
        userCenter.getProductList(activity, answers::add);
        // The second call answers before returning, with the very list instance of the first, so
        // it comes from the cache.
        assertSame(answers.get(0), answers.get(1));

        // A Gson round trip gives an object with the same fields that is not an element of the
        // cached list, and pay reports onCancel for it before returning.
        ProductData copy = GsonCovert.gson.fromJson(GsonCovert.gson.toJson(answers.get(0).get(0)), ProductData.class);
        boolean[] cancelled = {false};
        userCenter.pay(copy, UserCenter.PAY_ALI, new UserCenter.PayResultListener() {
            public void onSuccess() {
            }

            public void onCancel() {
                cancelled[0] = true;
            }
        });
        assertTrue(cancelled[0]);
    }

    @Test
    public void checkUpdateOffersOnlyANewerVersion() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With code 11 and 1.4.0 a dialog titled with the new version appears, and its positive
        // button starts a view intent on the server's APK file.
        assertTrue(updateOffered(activity, 11, "1.4.0"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("发现新版本 1.4.0", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("http://127.0.0.1:18765/files/voicesup-1.4.0.apk", shadowOf(activity).getNextStartedActivity().getDataString());

        // Segments compare as numbers, and a longer version with the same start is newer.
        assertTrue(updateOffered(activity, 11, "1.10.0"));
        assertTrue(updateOffered(activity, 11, "1.3.1.1"));
        // Code 10 with 1.3.1 and code 9 with 1.2.9 must both show no dialog within a second.
        assertFalse(updateOffered(activity, 10, "1.3.1"));
        assertFalse(updateOffered(activity, 9, "1.2.9"));

        // The older com.dalritor.update runs on the same services: init fetches a token.
        com.dalritor.update.UserCenter older = com.dalritor.update.UserCenter.getInstance(activity);
        // init fetches the token asynchronously, so checkUpdate on the older user centre is called
        // only once the token is non-empty.
        older.init(activity);
        waitFor(() -> !older.getToken().isEmpty());
        setLatestVersion(11, "1.4.0");
        // The shown-dialog count is taken first, because earlier dialogs stay in ShadowDialog's
        // list.
        int shown = ShadowDialog.getShownDialogs().size();
        older.checkUpdate(activity);
        waitFor(() -> ShadowDialog.getShownDialogs().size() > shown);
    }

    /**
     * Returns whether a new dialog appears within one second after the server starts reporting
     * code and version as the latest.
     */
    private boolean updateOffered(Activity activity, int code, String version) throws Exception {
        setLatestVersion(code, version);
        int shown = ShadowDialog.getShownDialogs().size();
        userCenter.checkUpdate(activity);
        return waitFor(1000, () -> ShadowDialog.getShownDialogs().size() > shown);
    }

    @Test
    public void serverAcceptsWhatServicesManagerSignsAndRefusesAChangedParameter() throws Exception {
        // A client that signs its requests gets 200 from the server.
        OkHttpClient signed = new OkHttpClient.Builder().addInterceptor(new ServicesManager.SignInterceptor()).build();
        assertEquals(200, cards(signed));
        // An interceptor added after SignInterceptor runs after the signature is made, so changing
        // channel there gives a request whose signature no longer matches, and the server answers
        // 403.
        OkHttpClient changed = signed.newBuilder().addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                .url(chain.request().url().newBuilder().setQueryParameter("channel", "other").build()).build())).build();
        assertEquals(403, cards(changed));
    }

    private static int cards(OkHttpClient client) throws Exception {
        // Posts a MEMBERSHIP card query and returns only the HTTP status code.
        RequestBody body = RequestBody.create(MediaType.get("application/json"), "{\"type\":\"MEMBERSHIP\"}");
        return client.newCall(new Request.Builder().post(body).url("http://127.0.0.1:18765/cards?app_key=_app_key_"
                + "&channel=_channel_&os=_os_&ct=_ct_&sign=_sign_&token=_token_").build()).execute().code();
    }
}
