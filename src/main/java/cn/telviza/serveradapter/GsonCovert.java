/*
 * Lets SocialGo convert between objects and JSON through one shared Gson, which the public static
 * field also exposes for other callers.
 */
package cn.telviza.serveradapter;

import com.google.gson.Gson;
import com.pingerx.socialgo.core.IJsonAdapter;

/**
 * SocialGo 使用的 JSON 转换，也为用户中心保存用户信息
 */
public class GsonCovert implements IJsonAdapter {

    public static final Gson gson = new Gson();

    @Override
    public String toJson(Object obj) {
        return gson.toJson(obj);
    }

    @Override
    public <T> T toObj(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }
}
