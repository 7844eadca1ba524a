/*
 * Declares two body-less Retrofit POSTs, init and latest version, each wrapping its payload in
 * Response. The query strings carry app_key, channel, os, ct, sign and token as literal text.
 */
package com.dalritor.update;

import cn.telviza.serveradapter.model.Response;
import cn.telviza.serveradapter.model.VersionInfoBean;

import retrofit2.Call;
import retrofit2.http.POST;

public interface ICommonService {

    @POST("/v1.0.1/init?app_key=_app_key_&channel=_channel_&os=_os_&ct=_ct_&sign=_sign_&token=_token_")
    Call<Response<InitConfigBean>> init();

    @POST("/v1.0.1/version/latest?app_key=_app_key_&channel=_channel_&os=_os_&ct=_ct_&sign=_sign_&token=_token_")
    Call<Response<VersionInfoBean>> version();
}
