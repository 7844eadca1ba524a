/*
 * Shows the permissions a caller names as a list, each with an icon, name and explanation, and
 * returns RESULT_OK when the user taps the button. openWithPermission stores the PermissionEnum
 * array both in the Intent and in a static field, then starts the page for result with
 * REQUEST_CODE. onCreate styles the status bar, initData turns the array into PermissionEntity
 * rows, and initView binds them to a RecyclerView. The back key is consumed, so the button is the
 * way out.
 */
package com.jf.applypermission;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ApplyPermissionActivity extends AppCompatActivity {
    /**
     * 权限申请REQUEST_CODE
     */
    public static int REQUEST_CODE = 1000;

    /**
     * 承载权限的集合
     */
    private static PermissionEnum[] applyPermission;

    /**
     * 权限对应的实体类集合
     */
    private List<PermissionEntity> permissionEntityList;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_permission);

        // Status bar colouring is limited to API 23 and above; the flag lets the window draw its
        // own bar background so the black colour takes effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //修改状态栏颜色
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this,R.color.black));
        }

        // initData must run before initView, because the adapter is built from the list that
        // initData fills.
        initData();
        initView();
    }

    /**
     * 适配权限列表
     */
    private void initView() {
        RecyclerView recyclerView = findViewById(R.id.recyclerview_permission);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        MyPermissionAdapter adapter = new MyPermissionAdapter(permissionEntityList);
        recyclerView.setAdapter(adapter);

        Button btnKnow = findViewById(R.id.btn_know);
        btnKnow.setOnClickListener(v -> {
            // This is the only place the page sets a result, and it is always RESULT_OK.
            ApplyPermissionActivity.this.setResult(RESULT_OK);
            ApplyPermissionActivity.this.finish();
        });
    }

    /**
     * 启动权限申请页面
     * @param activity  调用权限申请的activity
     * @param permissions 需要申请的权限
     */
    public static void openWithPermission(Activity activity, PermissionEnum ...permissions ){
        Intent intent = new Intent(activity,ApplyPermissionActivity.class);
        // 也放进intent，页面被系统重建时静态集合已为空
        intent.putExtra("permissions", permissions);
        // The request code is read here each time, and since the field is public and non-final,
        // callers must compare against its current value.
        activity.startActivityForResult(intent,REQUEST_CODE);
        // The static copy is only a fallback, because initData prefers the Intent extra when it is
        // present.
        applyPermission = permissions;
    }

    /**
     * 承载权限的集合转换为权限对应的实体类集合
     */
    private void initData() {
        permissionEntityList = new ArrayList<>();
        // The varargs array travels as a Serializable extra and is cast back. If neither source
        // has one, an empty array yields an empty list and a blank page.
        PermissionEnum[] permissions = (PermissionEnum[]) getIntent().getSerializableExtra("permissions");
        if (permissions != null) applyPermission = permissions;
        if (applyPermission == null) applyPermission = new PermissionEnum[0];

        for (PermissionEnum permission : applyPermission) {
            PermissionEntity permissionEntity = new PermissionEntity();
            permissionEntity.setPermissionImg(permission.getImg());
            permissionEntity.setPermissionName(permission.getpName());
            permissionEntity.setPermissionExplain(permission.getpExplain());
            permissionEntityList.add(permissionEntity);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes these keys, so back does not close the page without a result.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 权限列表的适配器
     */
    class MyPermissionAdapter extends RecyclerView.Adapter<MyPermissionAdapter.ViewHolder> {
        /**
         * Writes the list back into the activity field; binding and counting read that field, not
         * a private copy.
         */
        public MyPermissionAdapter(List<PermissionEntity> permissionEntityList) {
            ApplyPermissionActivity.this.permissionEntityList = permissionEntityList;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(ApplyPermissionActivity.this).inflate(R.layout.item_recycler_permission,parent,false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Each row's icon, name and explanation come straight from the PermissionEntity at
            // that position.
            PermissionEntity permissionEntity = permissionEntityList.get(position);
            holder.iv_permission.setImageResource(permissionEntity.getPermissionImg());
            holder.tv_permission_name.setText(permissionEntity.getPermissionName());
            holder.tv_permission_explain.setText(permissionEntity.getPermissionExplain());
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return ApplyPermissionActivity.this.permissionEntityList != null ? ApplyPermissionActivity.this.permissionEntityList.size() : 0;
        }

        class ViewHolder extends RecyclerView.ViewHolder{
            TextView tv_permission_explain;
            TextView tv_permission_name;
            ImageView iv_permission;

            /**
             * Finds the three child views once per row view, so binding does not search again.
             */
            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                tv_permission_explain = itemView.findViewById(R.id.tv_permission_explain);
                tv_permission_name = itemView.findViewById(R.id.tv_permission_name);
                iv_permission = itemView.findViewById(R.id.iv_permission);
            }
        }
    }
}
