/*
 * Declares the Retrofit POST endpoints of a login server: requesting a mobile verification code,
 * logging in and out, listing products by type, creating an order and fetching user info. Each
 * method returns a Retrofit Call that sends nothing until it is executed or enqueued. Request
 * bodies come from the entity objects, and replies parse into Response or ResponseEmpty wrappers.
 * Every URL carries literal underscore-delimited query values such as _sign_.
 */
package cn.telviza.serveradapter.api;

import cn.telviza.serveradapter.model.LoginData;
import cn.telviza.serveradapter.model.MobileLoginEntity;
import cn.telviza.serveradapter.model.OrderData;
import cn.telviza.serveradapter.model.OrderEntity;
import cn.telviza.serveradapter.model.ProductData;
import cn.telviza.serveradapter.model.ProductTypeEntity;
import cn.telviza.serveradapter.model.Response;
import cn.telviza.serveradapter.model.ResponseEmpty;
import cn.telviza.serveradapter.model.SMSCodeEntity;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ILoginService {

    /**
     * 获取验证码
     */
    @POST("/verifycode/mobile?app_key=_app_key_&channel=_channel_&os=_os_&ct=_ct_&sign=_sign_&token=_token_")
    Call<ResponseEmpty> getSmsCode(
            @Body SMSCodeEntity entity
    );

    /**
     * 用户登录
     */
    @POST("/login?app_key=_app_key_&channel=_channel_&os=_os_&ct=_ct_&sign=_sign_")
    Call<Response<LoginData>> login(
            @Body MobileLoginEntity entity
    );

    /**
     * 用户退出
     */
    @POST("/logout?app_key=_app_key_&channel=_channel_&os=_os_&ct=_ct_&sign=_sign_&token=_token_")
    Call<ResponseEmpty> logout();

    /**
     * 获取产品列表
     */
    @POST("/cards?app_key=_app_key_&channel=_channel_&os=_os_&ct=_ct_&sign=_sign_&token=_token_")
    Call<Response<List<ProductData>>> getProductList(
            @Body ProductTypeEntity entity
    );

    /**
     * 创建订单
     */
    @POST("/order?app_key=_app_key_&channel=_channel_&os=_os_&ct=_ct_&sign=_sign_&token=_token_")
    Call<Response<OrderData>> createOrder(
            @Body OrderEntity entity
    );

    /**
     * 获取用户信息
     */
    @POST("/user/info?app_key=_app_key_&channel=_channel_&os=_os_&ct=_ct_&sign=_sign_&token=_token_")
    Call<Response<LoginData>> getUserInfo();


}
