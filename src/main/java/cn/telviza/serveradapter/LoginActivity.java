/*
 * Runs phone-number login: the user types a number, asks for an SMS code, then sends both.
 * Requests go through the login service of ServicesManager, whose callbacks are posted to the main
 * thread, so the toasts and finish() inside them need no thread switch. A successful login stores
 * the returned LoginData in UserCenter and closes the screen.
 */
package cn.telviza.serveradapter;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.telviza.serveradapter.model.LoginData;
import cn.telviza.serveradapter.model.MobileLoginEntity;
import cn.telviza.serveradapter.model.Response;
import cn.telviza.serveradapter.model.ResponseEmpty;
import cn.telviza.serveradapter.model.SMSCodeEntity;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * 手机号验证码登录。布局由 "LayoutID" 指定，否则使用默认布局；
 * 自定义布局中用 tag 标记控件：mobile、code 输入框，getSmsCode、login 按钮
 */
public class LoginActivity extends Activity {

    /**
     * Protected so subclasses with their own layout can read the inputs; both are found by tag in
     * onCreate.
     */
    protected EditText etMobile;
    protected EditText etCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = getIntent().getIntExtra("LayoutID", 0);
        // 0 is what getIntExtra returns when no layout id was passed.
        if (layoutId != 0) {
            setContentView(layoutId);
        } else {
            setContentView(defaultLayout());
        }
        // Searching the decor view by tag works for both layouts. A custom layout must hold all
        // four tags, because the button lookups are used without a null check.
        View root = getWindow().getDecorView();
        etMobile = root.findViewWithTag("mobile");
        etCode = root.findViewWithTag("code");
        root.findViewWithTag("getSmsCode").setOnClickListener(v -> getSmsCode());
        root.findViewWithTag("login").setOnClickListener(v -> login());
    }

    private View defaultLayout() {
        // Density rounded to whole pixels per dp; for example 2.75 gives 3, so the 24dp side
        // padding becomes 72px.
        int dp = Math.round(getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(24 * dp, 48 * dp, 24 * dp, 24 * dp);
        TextView title = new TextView(this);
        title.setText("手机号登录");
        title.setTextSize(22);
        title.setGravity(Gravity.CENTER);
        root.addView(title);
        EditText mobile = new EditText(this);
        mobile.setTag("mobile");
        mobile.setHint("请输入手机号");
        mobile.setInputType(InputType.TYPE_CLASS_PHONE);
        root.addView(mobile);
        LinearLayout row = new LinearLayout(this);
        EditText code = new EditText(this);
        code.setTag("code");
        code.setHint("请输入验证码");
        code.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Width 0 with weight 1 gives the code field whatever width the button leaves in the row.
        row.addView(code, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button getCode = new Button(this);
        getCode.setTag("getSmsCode");
        getCode.setText("获取验证码");
        row.addView(getCode);
        root.addView(row);
        Button login = new Button(this);
        login.setTag("login");
        login.setText("登录");
        root.addView(login);
        return root;
    }

    /**
     * 获取验证码
     */
    protected void getSmsCode() {
        String mobile = etMobile.getText().toString().trim();
        // An empty or all-space number stops here, before any request is sent.
        if (TextUtils.isEmpty(mobile)) {
            toast("请输入手机号");
            return;
        }
        ServicesManager.getInstance().getLoginService().getSmsCode(new SMSCodeEntity(mobile)).enqueue(new Callback<ResponseEmpty>() {
            @Override
            public void onResponse(Call<ResponseEmpty> call, retrofit2.Response<ResponseEmpty> response) {
                ResponseEmpty body = response.body();
                // Only a parsed body with code 0 counts as sent; an HTTP error status leaves the
                // body null and shows the failure text.
                toast(body != null && body.getCode() == 0 ? "验证码已发送" : "获取验证码失败");
            }

            @Override
            public void onFailure(Call<ResponseEmpty> call, Throwable t) {
                toast("获取验证码失败");
            }
        });
    }

    /**
     * 登录，成功后保存用户信息并关闭页面
     */
    protected void login() {
        String mobile = etMobile.getText().toString().trim();
        String code = etCode.getText().toString().trim();
        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(code)) {
            toast("请输入手机号和验证码");
            return;
        }
        ServicesManager.getInstance().getLoginService().login(new MobileLoginEntity(mobile, code)).enqueue(new Callback<Response<LoginData>>() {
            @Override
            public void onResponse(Call<Response<LoginData>> call, retrofit2.Response<Response<LoginData>> response) {
                Response<LoginData> body = response.body();
                // All three checks must pass. A reply with code 0 but no data is still a failure,
                // and the server's msg is shown when it has one.
                if (body == null || body.getCode() != 0 || body.getData() == null) {
                    toast(body != null && body.getMsg() != null ? body.getMsg() : "登录失败");
                } else {
                    // Saved through the application context before finish(), so the stored user
                    // outlives this activity.
                    UserCenter.getInstance(getApplicationContext()).setData(body.getData());
                    finish();
                }
            }

            @Override
            public void onFailure(Call<Response<LoginData>> call, Throwable t) {
                toast("登录失败");
            }
        });
    }

    private void toast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}
