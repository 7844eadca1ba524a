/*
 * Builds one Retrofit client for the app server and hands out its login and common service
 * proxies. Each call passes HeaderInterceptor, which adds device and app headers, and then
 * SignInterceptor, which fills in the query parameters, signs them and writes them into the URL.
 * Both interceptors and the base URL read UserCenter.innerInstance, so it must be set up before
 * the first getInstance.
 */
package cn.telviza.serveradapter;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import cn.telviza.serveradapter.api.ILoginService;

import com.dalritor.update.EncryptUtils;
import com.dalritor.update.ICommonService;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import okio.BufferedSource;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServicesManager {

    /**
     * Double-checked locking: the first check skips the lock once the instance exists, and the
     * second stops two threads from each building one. volatile makes the finished object visible
     * to other threads.
     */
    public static ServicesManager getInstance() {
        if (instance == null) {
            synchronized (ServicesManager.class) {
                if (instance == null) {
                    instance = new ServicesManager();
                }
            }
        }
        return instance;
    }

    public ICommonService getICommonService() {
        return commonService;
    }

    public ILoginService getLoginService() {
        return loginService;
    }

    private static volatile ServicesManager instance;
    private final ICommonService commonService;
    private final ILoginService loginService;

    private ServicesManager() {
        OkHttpClient client = new OkHttpClient()
                .newBuilder()
                .addInterceptor(new HeaderInterceptor())
                .addInterceptor(new SignInterceptor())
                .build();
        // getUrl is read only once, here, so later setUrl calls do not change this client's base
        // address.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(UserCenter.innerInstance.getUrl())
                .client(client)
                // Callbacks run on the main thread, as Retrofit does on a device; the host JVM
                // is not detected as Android.
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        commonService = retrofit.create(ICommonService.class);
        loginService = retrofit.create(ILoginService.class);
    }


    static class SignInterceptor implements Interceptor {
        @NonNull
        @Override
        public okhttp3.Response intercept(@NonNull Chain chain) throws IOException {
            Request request = chain.request();
            Request.Builder builder = request.newBuilder();
            // TreeMap keeps the keys sorted, which gives calcSign a fixed order whatever order the
            // URL uses.
            TreeMap<String, String> params = new TreeMap<>();
            HttpUrl url = request.url();
            // Only names already in the URL are filled. Known names get fresh values, sign is
            // skipped because it is computed below, and any other name keeps its first value.
            for (String name : url.queryParameterNames()) {
                switch (name) {
                    case "app_key":
                        params.put(name, UserCenter.innerInstance.getAppCode());
                        break;
                    case "channel":
                        params.put(name, UserCenter.innerInstance.getChannel());
                        break;
                    case "os":
                        params.put(name, "1");
                        break;
                    case "ct":
                        params.put(name, System.currentTimeMillis() + "");
                        break;
                    case "token":
                        params.put(name, UserCenter.innerInstance.getToken());
                        break;
                    case "sign":
                        break;
                    default:
                        params.put(name, request.url().queryParameterValues(name).get(0));
                        break;
                }
            }
            // calcSign runs before sign is put into the map, so the signature covers every
            // parameter except itself.
            params.put("sign", calcSign(params));
            String temp = request.url().toString();
            Log.e("__url", temp);
            // 用参数值替换 URL 中的 _name_ 占位符
            for (String key : params.keySet()) {
                // For example, _os_ becomes 1, and _ct_ becomes the same timestamp that was
                // signed. A null value, such as a null getToken result, makes String.replace
                // throw.
                temp = temp.replace("_" + key + "_", params.get(key));
            }
            return chain.proceed(builder.url(temp).build());
        }

        String calcSign(TreeMap<String, String> params) {
            // Example: {app_key=A, os=1} becomes "app_key=A&os=1"; the index check leaves out a
            // trailing &. The string then goes to EncryptUtils.sha256 with getAppKEY.
            StringBuilder sb = new StringBuilder();
            int i = 0;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                sb.append(entry.getKey()).append("=").append(entry.getValue());
                if (i < params.size() - 1) {
                    sb.append("&");
                }
                i++;
            }
            String message = sb.toString();
            String sign = EncryptUtils.sha256(message, UserCenter.innerInstance.getAppKEY());
            Log.e("transparent", sign);
            return sign;
        }
    }

    static class HeaderInterceptor implements Interceptor {
        @NonNull
        @Override
        public okhttp3.Response intercept(@NonNull Chain chain) throws IOException {
            // oaid and appv must be set, since OkHttp rejects null header values.
            okhttp3.Response response = chain.proceed(chain.request().newBuilder()
                    .addHeader("Content-Type", "application/json")
                    .addHeader("device", UserCenter.innerInstance.oaid)
                    .addHeader("model", Build.MODEL)
                    .addHeader("appv", UserCenter.innerInstance.appv)
                    .addHeader("User-Agent", "1")
                    .addHeader("osv", "" + Build.VERSION.SDK_INT)
                    .build());
            if (response.isSuccessful() && response.body() != null) {
                // 预先缓冲整个响应体
                BufferedSource source = response.body().source();
                // request(Long.MAX_VALUE) loads the whole body into the source's buffer. Reading a
                // clone uses up only the copy, so the converter still gets the full body.
                source.request(Long.MAX_VALUE);
                source.getBuffer().clone().readString(Charset.defaultCharset());
            }
            return response;
        }
    }
}
