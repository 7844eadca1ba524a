/*
 * Keeps one process-wide holder of app settings (base URL, channel, app code and key), the session
 * token and the latest Activity, and drives the update check. init records the app version and
 * fetches a token from the init endpoint. checkUpdate asks CommonApi for the server version and
 * compares it with the recorded one; when the server's is newer, it shows an AppUpdateManager
 * dialog on the main thread. Until init runs, the compared version is "1.0".
 */
package com.dalritor.update;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import cn.telviza.Utils;
import cn.telviza.serveradapter.CommonApi;
import cn.telviza.serveradapter.IVersionCallback;
import cn.telviza.serveradapter.ServicesManager;
import cn.telviza.serveradapter.model.Response;
import cn.telviza.serveradapter.model.VersionInfoBean;

import com.hailong.appupdate.AppUpdateManager;

import retrofit2.Call;
import retrofit2.Callback;

public class UserCenter {
    public String oaid = "unknow";
    public String appv = "1.0";
    protected static UserCenter innerInstance;
    private String appCode;
    private String appKey;
    private String channel;
    private Activity activity;
    private final Context context;
    private static UserCenter instance;

    private UserCenter(Context context) {
        this.context = context;
    }

    private String token = "";
    private String url;
    private String updateUrl;

    public static UserCenter getInstance(Context context) {
        if (instance == null) {
            synchronized (UserCenter.class) {
                if (instance == null) {
                    // The first caller's context is kept for the object's whole lifetime, and
                    // innerInstance is set to the same object.
                    instance = new UserCenter(context);
                    innerInstance = instance;
                }
            }
        }
        // Runs on every call, so activity tracks the most recent Activity passed in, which
        // makeDialog later uses as the dialog host.
        if (context instanceof Activity) {
            instance.activity = (Activity) context;
        }
        return instance;
    }

    public void init(Context context) {
        this.appv = Utils.getAppVersion(context);
        ServicesManager.getInstance().getICommonService().init().enqueue(new Callback<Response<InitConfigBean>>() {
            @Override
            public void onResponse(Call<Response<InitConfigBean>> call, retrofit2.Response<Response<InitConfigBean>> response) {
                // A code of 0 marks success and replaces the token, which starts empty; other
                // codes and failures leave it unchanged.
                if (response.body() != null && response.body().getCode() == 0) {
                    Response<InitConfigBean> data = response.body();
                    if (data != null) {
                        token = data.getData().getToken();
                    }
                }
            }

            @Override
            public void onFailure(Call<Response<InitConfigBean>> call, Throwable t) {

            }
        });
    }

    public void setUrl(String url) {
        // Empty input leaves the old URL untouched. Otherwise a trailing slash is ensured, so
        // "api" becomes "api/".
        if (TextUtils.isEmpty(url)) {
            return;
        }
        this.url = url;
        if (!this.url.endsWith("/")) {
            this.url = this.url + "/";
        }
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public String getAppCode() {
        return appCode;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getToken() {
        return token;
    }

    public void checkUpdate(Activity activity) {
        Class<?> clazz = null;
        try {
            // Looked up by name so that a missing update library gives a Toast on the passed
            // activity instead of a crash; clazz then stays null.
            clazz = Class.forName("com.hailong.appupdate.AppUpdateManager");

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (clazz == null) {
            Toast.makeText(activity, "please add package com.dalritor.libs:appupdate", Toast.LENGTH_SHORT).show();
            return;
        }
        CommonApi.getInstance().versionCheck(new IVersionCallback() {
            @Override
            public void onResult(VersionInfoBean versionInfoBean) {
                if (TextUtils.isEmpty(versionInfoBean.getVersion())) {
                    return;
                }
                // Segments are compared numerically from left to right, and the loop stops at the
                // first difference. Server 1.2.0 against 1.1.9 shows the dialog at the second
                // segment. Server 1.2.1 against 1.2 shows it because the local version runs out.
                // Server 1.2 against 1.2.1 shows nothing. A non-numeric segment makes parseInt
                // throw.
                String[] service = versionInfoBean.getVersion().split("\\.");
                String[] current = appv.split("\\.");
                for (int i = 0; i < service.length; i++) {
                    if (current.length < i + 1) {
                        makeDialog(versionInfoBean);
                        break;
                    }
                    if (Integer.parseInt(service[i]) > Integer.parseInt(current[i])) {
                        makeDialog(versionInfoBean);
                        break;
                    }
                    if (Integer.parseInt(service[i]) < Integer.parseInt(current[i])) {
                        break;
                    }
                }
            }

            private void makeDialog(VersionInfoBean versionInfoBean) {
                // Posted to the main looper so the dialog is built on the UI thread.
                new Handler(Looper.getMainLooper()).post(() -> {
                    // Type 0 or below shows nothing, 1 and 2 give an optional update, and anything
                    // above 2 forces it. The remark is split on semicolons into content lines, and
                    // the host is the remembered activity, not the checkUpdate argument.
                    if (versionInfoBean.getType() > 0) {
                        new AppUpdateManager.Builder(activity)
                                .apkUrl(versionInfoBean.getUrl())
                                .newVerName(versionInfoBean.getVersion())
                                .updateForce(versionInfoBean.getType() > 2)
                                .updateContent(versionInfoBean.getRemark().split(";"))
                                .build();
                    }
                });
            }
        });
    }

    public boolean update(String cur, String config) {

        return true;
    }

}
