/*
 * Gives a lazily created single instance that asks the server for the latest version info.
 * versionCheck gets the service from ServicesManager, enqueues its version() call, and passes the
 * payload to an IVersionCallback.
 */
package cn.telviza.serveradapter;

import cn.telviza.serveradapter.model.Response;
import cn.telviza.serveradapter.model.VersionInfoBean;

import retrofit2.Call;
import retrofit2.Callback;

public class CommonApi {

    private CommonApi() {

    }

    private static CommonApi _api;

    public static CommonApi getInstance() {
        if (_api == null) {
            synchronized (CommonApi.class) {
                if (_api == null) {
                    _api = new CommonApi();
                }
            }
        }
        return _api;
    }

    public void versionCheck(IVersionCallback callback) {
        ServicesManager.getInstance().getICommonService().version()
                .enqueue(new Callback<Response<VersionInfoBean>>() {
                    @Override
                    public void onResponse(Call<Response<VersionInfoBean>> call, retrofit2.Response<Response<VersionInfoBean>> response) {
                        // The callback runs only for a successful HTTP status with a body and
                        // non-null data. Any other response, and every network failure below, ends
                        // without calling it.
                        if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {
                            callback.onResult(response.body().getData());
                        }
                    }

                    @Override
                    public void onFailure(Call<Response<VersionInfoBean>> call, Throwable t) {

                    }
                });
    }
}
