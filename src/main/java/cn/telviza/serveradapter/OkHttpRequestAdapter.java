/*
 * Lets SocialGo fetch text over HTTP with a plain OkHttpClient. getJson blocks until the GET
 * finishes, so it has to be called off the main thread.
 */
package cn.telviza.serveradapter;

import com.pingerx.socialgo.core.IRequestAdapter;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * SocialGo 使用的网络请求，基于 OkHttp
 */
public class OkHttpRequestAdapter implements IRequestAdapter {

    private final OkHttpClient client = new OkHttpClient();

    @Override
    public String getJson(String url) {
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            // A non-2xx status or a missing body yields null, as does an IOException; the response
            // is closed in every case.
            return response.isSuccessful() && response.body() != null ? response.body().string() : null;
        } catch (IOException e) {
            return null;
        }
    }
}
