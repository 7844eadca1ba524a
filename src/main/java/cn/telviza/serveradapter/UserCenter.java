/*
 * Keeps one shared instance that holds the signed-in user, stored as JSON in the private
 * preferences file USER_INFO under USER_DATA and read back when the instance is first built.
 * setData is where user changes meet: logout, updateUserInfo and updateUser all pass their results
 * to it. It keeps the old token, notifies soft-referenced watchers on the main thread when the
 * user or VIP fields change, and writes the record back to preferences. The init methods set up
 * device id, app version, credentials and the social login and payment platforms, and the login
 * overloads start LoginActivity. getProductList fills a cached product list, and pay accepts only
 * products from that cache, so the list must be loaded before paying; pay creates an order on the
 * server and then hands off to PayHelper. The activity field is replaced by getInstance when given
 * an Activity and by getProductList, and is used for toasts and the progress dialog.
 */
package cn.telviza.serveradapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import cn.telviza.Utils;
import cn.telviza.serveradapter.model.LoginData;
import cn.telviza.serveradapter.model.OrderData;
import cn.telviza.serveradapter.model.OrderEntity;
import cn.telviza.serveradapter.model.ProductData;
import cn.telviza.serveradapter.model.ProductTypeEntity;
import cn.telviza.serveradapter.model.ResponseEmpty;
import cn.telviza.serveradapter.model.VersionInfoBean;

import com.hailong.appupdate.AppUpdateManager;
import com.pingerx.socialgo.alipay.AliPlatform;
import com.pingerx.socialgo.core.SocialGo;
import com.pingerx.socialgo.core.SocialGoConfig;
import com.pingerx.socialgo.qq.QQPlatform;
import com.pingerx.socialgo.wechat.WxPlatform;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 用于处理用户中心
 */

public class UserCenter {

    /**
     * Default API root. setUrl can replace the value held in url, and getUrl returns whichever
     * value is current.
     */
    private static final String BASE_URL = "https://api.service.example/";

    /**
     * Built lazily by showProgressBar on the current activity and set back to null by
     * hideProgressBar, so the next show builds a new dialog on whatever activity is current at
     * that time.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Marked volatile so the double-checked lock in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile UserCenter _instance;
    /**
     * Set to the same object as _instance when that is first created. Being protected, it can be
     * reached without a Context.
     */
    protected static UserCenter innerInstance;
    private String url = BASE_URL;

    /**
     * Passed to pay as pay_type. createOrderAndPay maps PAY_ALI to platform 66 and every other
     * value to 65.
     */
    public static final int PAY_ALI = 1;    //支付宝
    public static final int PAY_WX = 2;     //微信

    /**
     * Cache filled by getProductList. pay refuses any product that is not contained here.
     */
    private final List<ProductData> productList = new ArrayList<>();
    private Activity activity;  //值传递最后一个Activity的引用，内部仅用于UI界面
    private String channel;     //渠道标记
    private String appCode;     //APPCODE
    private String appKey;      //登录秘钥
    /**
     * Filled asynchronously by Utils.getDeviceId in the init methods. It stays "unknown" until
     * that callback runs, and also when the callback reports null.
     */
    String oaid = "unknown";   //用户的手机识别码
    public String appv;         //客户端程序的版本号，如：1.0.0
    /**
     * Holds the last listener passed to pay. The order callbacks read this field, so a second pay
     * call made before the first one answers takes over the first result.
     */
    private PayResultListener listener;

    public boolean enableQQ = false;  //是否支持QQ登录

    /**
     * Context from the first getInstance call; later calls don't replace it. The login methods
     * start activities from it.
     */
    private Context context;

    public interface UserCenterWatcher {
        void onChange(LoginData loginData);
    }

    public interface PayResultListener {
        void onSuccess();

        void onCancel();
    }
    public interface ProductListListener{
        void onChange(List<ProductData> products);
    }

    /**
     * Soft references let watchers be reclaimed under memory pressure. Cleared entries are skipped
     * when notifying but are never removed from the list.
     */
    private final ArrayList<SoftReference<UserCenterWatcher>> watchers;
    private final SharedPreferences sharedPreferences;

    /**
     * Current user; null means signed out.
     */
    private LoginData loginData;

    /**
     * Double-checked locking: only the first call constructs the instance, and only its context is
     * kept. Every call that passes an Activity also replaces the activity used for toasts and
     * dialogs.
     */
    public static UserCenter getInstance(Context context) {
        if (_instance == null) {
            synchronized (UserCenter.class) {
                if (_instance == null) {
                    _instance = new UserCenter(context);
                    innerInstance = _instance;
                }
            }
        }
        //当传入的上下文类型为Activity时，将实时刷新Activity的引用
        if (context instanceof Activity) {
            _instance.activity = (Activity) context;
        }
        return _instance;
    }

    private UserCenter(Context context) {
        this.context = context;
        watchers = new ArrayList<>();
        // An empty string under USER_DATA means no user, which matches what setData writes on
        // sign-out.
        sharedPreferences = context.getSharedPreferences("USER_INFO", Context.MODE_PRIVATE);
        String data = sharedPreferences.getString("USER_DATA", "");
        if (!TextUtils.isEmpty(data)) {
            // Only non-empty text is parsed, so a fresh install or a signed-out state leaves
            // loginData null.
            loginData = GsonCovert.gson.fromJson(data, LoginData.class);
        }
    }

    /**
     * @param context     上下文
     * @param qqAppId     QQ账号的APPID，为空时不支持QQ功能
     * @param wxAppId     微信账号的APPID
     * @param wxAppSecret 微信账号的APPSECRET
     * @param wxStoreId   微信商户的ID
     * @param wxStoreKey  微信商户中的支付KEY
     * @apiNote 可参考 {@link UserCenter#initUserCenter(String, String, String, String, String)}
     */
    @Deprecated
    public void init(Context context, String qqAppId, String wxAppId, String wxAppSecret, String wxStoreId, String wxStoreKey) {
        // Takes the context as a parameter. initUserCenter runs the same steps but uses the
        // context kept from getInstance.
        SocialGoConfig config = SocialGoConfig.Companion.create(context);

        // An empty QQ id leaves QQ out of both the config and the platform registration, and
        // enableQQ stays false.
        if (!TextUtils.isEmpty(qqAppId)) {
            config.qq(qqAppId);
        }

        config.wechat(wxAppId, wxAppSecret, wxStoreId, wxStoreKey);

        // The device id arrives through a callback, so oaid may still be "unknown" when this
        // method returns.
        Utils.getDeviceId(context, s -> oaid = s != null ? s : "unknown");
        appv = Utils.getAppVersion(context);

        // Platforms are registered on the instance returned by init, which is called only after
        // the config is complete.
        SocialGo socialGo = SocialGo.INSTANCE.init(config);

        socialGo.registerWxPlatform(new WxPlatform.Creator());
        if (!TextUtils.isEmpty(qqAppId)) {
            socialGo.registerQQPlatform(new QQPlatform.Creator());
            enableQQ = true;
        }
        socialGo.registerAliPlatform(new AliPlatform.Creator());
        socialGo.setJsonAdapter(new GsonCovert()).setRequestAdapter(new OkHttpRequestAdapter());
    }

    /**
     * @param qqAppId     QQ账号的APPID，为空时不支持QQ功能
     * @param wxAppId     微信账号的APPID
     * @param wxAppSecret 微信账号的APPSECRET
     * @param wxStoreId   微信商户的ID
     * @param wxStoreKey  微信商户中的支付KEY
     * @see #init(Context, String, String)
     */
    public void initUserCenter(String qqAppId, String wxAppId, String wxAppSecret, String wxStoreId, String wxStoreKey) {
        // Uses the context stored when the instance was first built.
        SocialGoConfig config = SocialGoConfig.Companion.create(context);

        if (!TextUtils.isEmpty(qqAppId)) {
            config.qq(qqAppId);
        }

        config.wechat(wxAppId, wxAppSecret, wxStoreId, wxStoreKey);

        Utils.getDeviceId(context, s -> oaid = s != null ? s : "unknown");
        appv = Utils.getAppVersion(context);

        SocialGo socialGo = SocialGo.INSTANCE.init(config);

        socialGo.registerWxPlatform(new WxPlatform.Creator());
        if (!TextUtils.isEmpty(qqAppId)) {
            socialGo.registerQQPlatform(new QQPlatform.Creator());
            enableQQ = true;
        }
        socialGo.registerAliPlatform(new AliPlatform.Creator());
        socialGo.setJsonAdapter(new GsonCovert()).setRequestAdapter(new OkHttpRequestAdapter());
    }

    /**
     * 仅仅执行初始化，并不打开登录对话窗，如需打开登录对话窗请使用{@link #login()}
     *
     * @param context 上下文
     * @param appCode APPCODE
     * @param appKey  登录秘钥
     */
    public void init(Context context, String appCode, String appKey) {
        // Only records device id, app version and the app credentials. It makes no network call
        // and opens no window.
        Utils.getDeviceId(context, s -> oaid = s != null ? s : "unknown");
        appv = Utils.getAppVersion(context);
        this.appKey = appKey;
        this.appCode = appCode;
    }

    /**
     * 检查是否有新版本
     *
     * @param activity 参照
     */
    public void checkUpdate(final Activity activity) {
        // Reflection checks at runtime that the update library is on the classpath. If it is
        // missing, a toast names the package and no version request is made.
        Class<?> clazz = null;
        try {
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
            public void onResult(VersionInfoBean bean) {
                if (TextUtils.isEmpty(bean.getVersion())) {
                    return;
                }

                // Compares the dot-separated parts left to right as integers. Remote 1.2.0 against
                // local 1.1.9: the first parts match, then 2 > 1, so the dialog runs. Remote 1.2.1
                // against local 1.2: the third local part is missing, so the dialog runs. Remote
                // 1.2 against local 1.2.0: the loop ends with no dialog.
                String[] new_versions = bean.getVersion().split("\\.");
                String[] old_versions = UserCenter.this.appv.split("\\.");

                for (int i = 0; i < new_versions.length; i++) {
                    if (old_versions.length < i + 1) {
                        makeDialog(bean);
                        break;
                    }

                    if (Integer.parseInt(new_versions[i]) > Integer.parseInt(old_versions[i])) {
                        makeDialog(bean);
                        break;
                    }

                    // 当前版本的该位更高时，远端版本不是新版本
                    if (Integer.parseInt(new_versions[i]) < Integer.parseInt(old_versions[i])) {
                        break;
                    }
                }
            }

            private void makeDialog(final VersionInfoBean bean) {
                // Posting to the main looper builds the dialog on the main thread, whatever thread
                // delivers the version result.
                new Handler(Looper.getMainLooper()).post(() -> {
                    // Type 2 or above shows the dialog and type above 2 also forces the update;
                    // lower types show nothing. The remark is split on ";" into content lines.
                    if (bean.getType() > 1) {
                        new AppUpdateManager.Builder(activity)
                                .apkUrl(bean.getUrl())
                                .newVerName(bean.getVersion())
                                .updateForce(bean.getType() > 2)
                                .updateContent(bean.getRemark().split(";"))
                                .build();
                    }
                });
            }
        });
    }

    /**
     * 登出
     */
    public void logout() {
        // Local data is cleared only when the server replies successfully with code 0. Any other
        // reply, or a network failure, keeps the user and shows a toast if the activity is still
        // alive.
        ServicesManager.getInstance().getLoginService().logout().enqueue(new Callback<ResponseEmpty>() {
            @Override
            public void onResponse(Call<ResponseEmpty> call, Response<ResponseEmpty> response) {
                if (!response.isSuccessful() || response.body() == null || response.body().getCode() != 0) {
                    if (activity != null && !activity.isFinishing()) {
                        activity.runOnUiThread(() -> Toast.makeText(activity, "登出失败", Toast.LENGTH_SHORT).show());
                    }
                } else {
                    // setData(null) also shows the not-logged-in toast, notifies watchers and
                    // empties the stored record.
                    setData(null);
                }
            }

            @Override
            public void onFailure(Call<ResponseEmpty> call, Throwable t) {
                if (activity != null && !activity.isFinishing()) {
                    activity.runOnUiThread(() -> Toast.makeText(activity, "登出失败", Toast.LENGTH_SHORT).show());
                }
            }
        });
    }

    public String getUrl() {
        return this.url;
    }

    /**
     * @param url API地址，以"/"结尾
     */
    public void setUrl(String url) {
        // Null or empty input is ignored and the previous url is kept. A missing trailing slash is
        // appended, so "v2" becomes "v2/".
        if (TextUtils.isEmpty(url)) {
            return;
        }

        if (!url.endsWith("/")) {
            url += "/";
        }

        this.url = url;
    }

    /**
     * 重新获取用户信息
     */
    public void updateUserInfo() {
        // Does nothing when no user is stored. A failure or a non-zero code signs the user out
        // through setData(null); on success the data is replaced, and setData keeps the old token.
        if (loginData != null) {
            ServicesManager.getInstance().getLoginService().getUserInfo().enqueue(new Callback<cn.telviza.serveradapter.model.Response<LoginData>>() {
                @Override
                public void onResponse(Call<cn.telviza.serveradapter.model.Response<LoginData>> call, Response<cn.telviza.serveradapter.model.Response<LoginData>> response) {
                    if (!response.isSuccessful() || response.body() == null || response.body().getCode() != 0) {
                        setData(null);
                    } else {
                        setData(response.body().getData());
                    }

                }

                @Override
                public void onFailure(Call<cn.telviza.serveradapter.model.Response<LoginData>> call, Throwable t) {
                    setData(null);
                }
            });
        }
    }

    /**
     * 获取用于访问API的TOKEN
     */
    public String getToken() {
        // Returns an empty string rather than null when signed out.
        return loginData != null ? loginData.getToken() : "";
    }

    /**
     * 获得完整的用户信息对象
     */
    public LoginData getData() {
        return loginData;
    }

    /**
     * 设置用户信息
     *
     * @param loginData 用户记录
     */
    public void setData(LoginData loginData) {
        // Handles both updates and sign-out. The toast here only warns, and the rest of the method
        // still runs for null.
        if (loginData == null) {
            //需要为用户重新登录
            if (activity != null && !activity.isFinishing()) {
                activity.runOnUiThread(() -> Toast.makeText(activity, "未登录/登录超时", Toast.LENGTH_SHORT).show());
            }
        }

        //保留原有的Token
        if (this.loginData != null && loginData != null) {
            // The passed object is modified, taking the stored token, so replies that carry user
            // info without the token don't lose it.
            loginData.setToken(this.loginData.getToken());
        }

        //判断是否是不同的用户或者会员信息有变化
        if (this.loginData == null || loginData == null ||
                !TextUtils.equals(this.loginData.getUsername(), loginData.getUsername()) ||
                this.loginData.getVip() == null || loginData.getVip() == null ||
                this.loginData.getVip().getBegin() != loginData.getVip().getBegin() ||
                this.loginData.getVip().getState().getKey() != loginData.getVip().getState().getKey() ||
                this.loginData.getVip().getEnd() != loginData.getVip().getEnd()) {
            // Watchers run on the UI thread and receive the new value, which may be null.
            new Handler(Looper.getMainLooper()).post(() -> {
                for (SoftReference<UserCenterWatcher> watcher : watchers) {
                    UserCenterWatcher w = watcher.get();
                    if (w != null) {
                        w.onChange(loginData);
                    }
                }
            });
        }

        // The field is assigned only after this step, so the comparison above ran against the
        // previous user.
        if (loginData == null) {
            sharedPreferences.edit().putString("USER_DATA", "").apply();
        } else {
            sharedPreferences.edit().putString("USER_DATA", GsonCovert.gson.toJson(loginData)).apply();
        }
        this.loginData = loginData;
    }

    /**
     * 执行登录操作
     */
    public void login() {
        Intent intent = new Intent(context, LoginActivity.class);
        // The stored context may not be an Activity, so NEW_TASK is needed to start an activity
        // from it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 使用指定的对话框布局执行登录操作
     *
     * @param layoutId 对话框布局ID
     */
    public void login(int layoutId) {
        Intent intent = new Intent(context, LoginActivity.class);
        // The layout id travels under the "LayoutID" extra.
        intent.putExtra("LayoutID", layoutId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 当项目需要高度自定义的登录关闭默认布局{layoutId} 且 继承 LoginActivity 重写部分逻辑
     *
     * @param layoutId 对话框布局ID
     * @param activity 继承 LoginActivity 的登录页面
     */
    public void login(int layoutId, Class<? extends LoginActivity> activity) {
        // Starts a chosen LoginActivity subclass with the same extra and flags.
        Intent intent = new Intent(context, activity);
        intent.putExtra("LayoutID", layoutId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void getProductList(Activity activity, ProductListListener listener) {
        // Keeps the activity for the progress dialog. A non-empty cache answers the listener at
        // once, synchronously, with no request; only membership products are requested.
        this.activity = activity;
        if (!productList.isEmpty()) {
            listener.onChange(productList);
            return;
        }

        showProgressBar();
        //暂时只获取产品列表分类为会员的
        ServicesManager.getInstance().getLoginService().getProductList(new ProductTypeEntity(ProductTypeEntity.ProductType.MEMBERSHIP)).enqueue(new Callback<cn.telviza.serveradapter.model.Response<List<ProductData>>>() {
            @Override
            public void onResponse(Call<cn.telviza.serveradapter.model.Response<List<ProductData>>> call, Response<cn.telviza.serveradapter.model.Response<List<ProductData>>> response) {
                hideProgressBar();
                cn.telviza.serveradapter.model.Response<List<ProductData>> body = response.body();
                if (body != null && body.getCode() == 0) {
                    List<ProductData> data = body.getData();
                    // A missing or empty list keeps the previous cache. The listener is called
                    // with productList in every case, and it may be empty.
                    if (data != null && data.size() > 0) {
                        productList.clear();
                        productList.addAll(data);
                    }
                }
                listener.onChange(productList);
            }

            @Override
            public void onFailure(Call<cn.telviza.serveradapter.model.Response<List<ProductData>>> call, Throwable t) {
                listener.onChange(productList);
                hideProgressBar();
            }
        });
    }

    private void updateUser() {
        ServicesManager.getInstance().getLoginService().getUserInfo().enqueue(new Callback<cn.telviza.serveradapter.model.Response<LoginData>>() {
            @Override
            public void onResponse(Call<cn.telviza.serveradapter.model.Response<LoginData>> call, Response<cn.telviza.serveradapter.model.Response<LoginData>> response) {
                // Unlike updateUserInfo, this updates the data only when the code equals 100000,
                // and it leaves the current user untouched on any other reply or on failure.
                if (response.isSuccessful() && response.body() != null && response.body().getCode() == 100000) {
                    setData(response.body().getData());
                }
            }

            @Override
            public void onFailure(Call<cn.telviza.serveradapter.model.Response<LoginData>> call, Throwable t) {

            }
        });
    }

    public void setWatchers(UserCenterWatcher watcher) {
        // Adds rather than replaces, so registering the same watcher twice notifies it twice.
        this.watchers.add(new SoftReference<>(watcher));
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getAppCode() {
        return appCode;
    }

    /**
     * @deprecated {@link #init(Context, String appCode, String appKEY)}
     */
    @Deprecated
    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    /**
     * @deprecated {@link #init(Context, String appCode, String appKEY)}
     */
    @Deprecated
    public void setAppKEY(String appKEY) {
        this.appKey = appKEY;
    }

    public String getAppKEY() {
        return this.appKey;
    }

    /**
     * 创建订单并进行支付
     *
     * @param product  产品，须在产品列表中
     * @param pay_type 支付方式：PAY_ALI,PAY_WX
     * @param listener 支付结果回调
     */
    public void pay(ProductData product, int pay_type, PayResultListener listener) {
        // The listener is stored before the check so the order callbacks report to it. A product
        // not in the cached list gets onCancel with no request; contains relies on ProductData's
        // equals.
        this.listener = listener;
        if (!productList.contains(product)) {
            listener.onCancel();
            return;
        }
        OrderEntity orderEntity = new OrderEntity();
        orderEntity.setBsn(product.getSn());
        // The order price is taken from the product's discount price.
        orderEntity.setPrice(product.getDiscount_price());
        orderEntity.setPay_type(pay_type);
        createOrderAndPay(orderEntity);
    }

    /**
     * 根据不同的支付方式，获得支付订单信息并启动支付页面
     *
     * @param order 支持的支付方式：PAY_ALI,PAY_WX
     */
    private void createOrderAndPay(OrderEntity order) {
        showProgressBar();
        ServicesManager.getInstance().getLoginService().createOrder(order).enqueue(new Callback<cn.telviza.serveradapter.model.Response<OrderData>>() {
            @Override
            public void onResponse(Call<cn.telviza.serveradapter.model.Response<OrderData>> call, Response<cn.telviza.serveradapter.model.Response<OrderData>> response) {
                hideProgressBar();
                cn.telviza.serveradapter.model.Response<OrderData> body = response.body();
                // An empty body, a non-zero code or missing data cancel the payment. Otherwise the
                // order's payment info goes to PayHelper together with the activity and listener.
                if (body == null || body.getCode() != 0 || body.getData() == null) {
                    listener.onCancel();
                } else {
                    // 支付平台编号：66 支付宝，65 微信
                    PayHelper
                            .INSTANCE
                            .doPay(activity, order.getPay_type() == PAY_ALI
                                            ? 66
                                            : 65,
                                    body.getData().getInfo(),
                                    listener);
                }
            }

            @Override
            public void onFailure(Call<cn.telviza.serveradapter.model.Response<OrderData>> call, Throwable t) {
                hideProgressBar();
                listener.onCancel();
            }
        });
    }

    private void showProgressBar() {
        // Skipped when there is no live activity. A dialog that is already showing is reused
        // rather than stacked, and it can't be cancelled by the user, so it stays until
        // hideProgressBar.
        if (activity == null || activity.isFinishing())
            return;
        if (mProgressDialog != null && mProgressDialog.isShowing())
            return;
        if (mProgressDialog == null){
            mProgressDialog = new ProgressDialog(activity);
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.show();
    }

    private void hideProgressBar() {
        if (mProgressDialog != null && mProgressDialog.isShowing()){
            // Dropping the reference makes the next show build a dialog on the then-current
            // activity.
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
}
