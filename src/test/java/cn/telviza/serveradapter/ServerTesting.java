package cn.telviza.serveradapter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import apiserver.ApiServer;
import cn.telviza.serveradapter.api.ILoginService;
import cn.telviza.serveradapter.model.LoginData;
import cn.telviza.serveradapter.model.MobileLoginEntity;
import cn.telviza.serveradapter.model.SMSCodeEntity;
import com.dalritor.voicesup.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** The user centre set up as the app does at start, against the API server stand-in. */
public final class ServerTesting {

    public static UserCenter userCenter() {
        ApiServer.start();
        Application app = RuntimeEnvironment.getApplication();
        UserCenter userCenter = UserCenter.getInstance(app);
        userCenter.init(app, app.getString(R.string.app_code), app.getString(R.string.app_key));
        userCenter.setUrl(app.getString(R.string.server_url));
        userCenter.setChannel(app.getString(R.string.app_channel));
        return userCenter;
    }

    /** Runs the main looper until the condition holds, at most for the given time. */
    public static boolean waitFor(long millis, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return true;
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        assertTrue("timed out", waitFor(5000, condition));
    }

    /** The rest of the server log's last line that starts with prefix, or null. */
    public static String lastLog(String prefix) throws Exception {
        List<String> lines = Files.readAllLines(Path.of("target/api-server.log"));
        for (int i = lines.size() - 1; i >= 0; i--) {
            if (lines.get(i).startsWith(prefix)) {
                return lines.get(i).substring(prefix.length());
            }
        }
        return null;
    }

    /** Logs in through ILoginService with the code the server printed, and stores the user. */
    public static LoginData login(String mobile) throws Exception {
        ILoginService service = ServicesManager.getInstance().getLoginService();
        service.getSmsCode(new SMSCodeEntity(mobile)).execute();
        String code = lastLog("code for " + mobile + ": ");
        LoginData data = service.login(new MobileLoginEntity(mobile, code)).execute().body().getData();
        userCenter().setData(null);
        userCenter().setData(data);
        return data;
    }

    /** Sets the latest version the server reports for the app (a test control of the stand-in). */
    public static void setLatestVersion(int code, String name) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + ApiServer.PORT
                + "/admin/latest?p=com.welvidex.voicesup&vc=" + code + "&vn=" + name).openConnection();
        conn.setRequestMethod("POST");
        assertTrue(conn.getResponseCode() == 200);
    }
}
