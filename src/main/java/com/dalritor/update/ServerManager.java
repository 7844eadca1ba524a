package com.dalritor.update;

import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;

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

public class ServerManager {

    public static ServerManager getInstance() {
        if (instance == null) {
            synchronized (ServerManager.class) {
                if (instance == null) {
                    instance = new ServerManager();
                }
            }
        }
        return instance;
    }

    public ICommonService getICommonService() {
        return commonService;
    }

    private static volatile ServerManager instance;
    private final ICommonService commonService;

    private ServerManager() {
        OkHttpClient client = new OkHttpClient()
                .newBuilder()
                .addInterceptor(new HeaderInterceptor())
                .addInterceptor(new SignInterceptor())
                .build();
        commonService = new Retrofit.Builder()
                .baseUrl(UserCenter.innerInstance.getUrl())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ICommonService.class);
    }


    private String calsSign(TreeMap<String, String> params) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sb.append(entry.getKey()).append("=").append(entry.getValue());
            if (i < params.size() - 1) {
                sb.append("&");
            }
            i++;
        }
        return EncryptUtils.sha256(sb.toString(), UserCenter.innerInstance.getAppKey());
    }

    static class SignInterceptor implements Interceptor {
        @NonNull
        @Override
        public okhttp3.Response intercept(@NonNull Chain chain) throws IOException {
            Request request = chain.request();
            Request.Builder builder = request.newBuilder();
            TreeMap<String, String> params = new TreeMap<>();
            HttpUrl url = request.url();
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
            params.put("sign", calcSign(params));
            String temp = request.url().toString();
            Log.e("__url", temp);
            // 用参数值替换 URL 中的 _name_ 占位符
            for (String key : params.keySet()) {
                temp = temp.replace("_" + key + "_", params.get(key));
            }
            return chain.proceed(builder.url(temp).build());
        }

        String calcSign(TreeMap<String, String> params) {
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
            String sign = EncryptUtils.sha256(message, UserCenter.innerInstance.getAppKey());
            Log.e("transparent", sign);
            return sign;
        }
    }

    static class HeaderInterceptor implements Interceptor {
        @NonNull
        @Override
        public okhttp3.Response intercept(@NonNull Chain chain) throws IOException {
            okhttp3.Response response = chain.proceed(chain.request().newBuilder()
                    .addHeader("Content-Type", "application/json")
                    .addHeader("device", UserCenter.innerInstance.oaid)
                    .addHeader("model", android.os.Build.MODEL)
                    .addHeader("appv", UserCenter.innerInstance.appv)
                    .addHeader("User-Agent", "1")
                    .addHeader("osv", "" + Build.VERSION.SDK_INT)
                    .build());
            if (response.isSuccessful() && response.body() != null) {
                // 预先缓冲整个响应体
                BufferedSource source = response.body().source();
                source.request(Long.MAX_VALUE);
                source.getBuffer().clone().readString(Charset.defaultCharset());
            }
            return response;
        }
    }
}
