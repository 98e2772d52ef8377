/*
 * Splash screen that checks runtime permissions, records device details in shared preferences,
 * creates cache folders on external storage and then, about a second later, opens the login screen
 * with the "function_push" extra passed on. The work runs from onResume. While isRequireCheck is
 * true, missing permissions are requested; otherwise checkSystem runs saveUserInfo and init, which
 * starts the single forward thread. onRequestPermissionsResult only sets isRequireCheck, and the
 * next onResume acts on it, showing a dialog that leads to the app's system settings if anything
 * was denied. onResume and onPause also resume JPush when it is stopped and the "isPush"
 * preference is not "false".
 */
package cn.yn.app.stats.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;
import cn.yn.app.stats.common.constant.SystemConfig;
import cn.yn.app.stats.common.constant.SystemUtils;
import cn.yn.app.stats.ui.R;
import cn.yn.app.stats.ui.base.CustomActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;

public class WelcomeActivity extends CustomActivity {
    Context context;
    private Intent intent;
    private String imgpath = "";
    private String function_push="";
    private ImageView bg;
    /**
     * 所需的全部权限
     */
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };

    private static final int PERMISSION_REQUEST_CODE = 0; // 权限请求码

    /**
     * Set to false when any requested permission is denied, so that the next onResume shows the
     * settings dialog instead of asking again.
     */
    private boolean isRequireCheck = true; // 是否需要系统权限检测

    private Thread forwardToThread; // 跳转线程，只启动一次


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_layout);
        context = this;
    }

    /**
     * 页面启动时调用
     */
    @Override
    protected void onResume() {
        // Runs again after the system permission dialog closes, so the flow continues here. For
        // example, on a first launch with permissions missing they are requested; if all are
        // granted the flag stays true, the next onResume finds none missing and calls checkSystem.
        super.onResume();
        if( isRequireCheck) {
            if(lacksPermissions(PERMISSIONS)) {
                ActivityCompat.requestPermissions( this, PERMISSIONS, PERMISSION_REQUEST_CODE);
            } else{
                checkSystem();
            }
        } else {
            showMissingPermissionDialog();
        }

        // 设置开启，用户关闭了推送时不开启
        if( JPushInterface.isPushStopped( this) && !SystemUtils.getSharedPreferences( this, "isPush").equals( "false")) {
            JPushInterface.resumePush( this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // 设置开启，用户关闭了推送时不开启
        if( JPushInterface.isPushStopped( this) && !SystemUtils.getSharedPreferences( this, "isPush").equals( "false")) {
            JPushInterface.resumePush( this);
        }
    }

    /**
     * 系统检测
     */
    private void checkSystem() {
        // A failure while saving device info is only printed, so init still runs and the user is
        // still forwarded.
        try {
            saveUserInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }

        init(); // 初始化
    }


    /**
     * Reads "function_push" from the current intent, which onNewIntent may have replaced, and
     * loads SID and UID from preferences into SystemConfig's static fields before leaving this
     * screen.
     */
    private void init() {
        intent = getIntent();
        function_push = intent.getStringExtra("function_push");

        SystemConfig.SID = SystemUtils.getSharedPreferences(WelcomeActivity.this, "SID");
        SystemConfig.UID = SystemUtils.getSharedPreferences(WelcomeActivity.this, "UID");
        createFiles();
        initView();
        runForwardTo();
    }

    /**
     * Stores the new intent so that a later init reads its "function_push" value.
     */
    @Override protected void onNewIntent( Intent intent) {
        setIntent( intent);
    }
    
    // 欢迎操作
    private void initView() {
        bg = (ImageView) findViewById(R.id.welcome_bg);
        bg.setImageResource(R.drawable.welcome);
    }

    //跳转操作
    private void runForwardTo() {
        // onResume can reach this method more than once, for example after returning from the
        // background; the guard keeps it to one thread and one navigation.
        if (forwardToThread != null) {
            return;
        }
        Runnable forwardTo = new Runnable() {
            public void run() {

                // Waits one second and then opens login; if the sleep throws, login is opened
                // straight away.
                try {
                    Thread.sleep(1000);
                    intoLogin();
                } catch (Exception e) {
                    Log.w("error", e.toString());
                    intoLogin();
                }
            }
        };
        forwardToThread = new Thread(forwardTo);
        forwardToThread.start();
    }

    // 跳转首页
    private void intentActivity() {
        Intent i = new Intent(WelcomeActivity.this, HomeActivity.class);
        i.putExtra("function_push", function_push);
        startActivity(i);
        finish();
    }

    // 跳到登陆
    private void intoLogin() {
        Intent i = new Intent(WelcomeActivity.this, SystemLoginActivity.class);
        i.putExtra("function_push", function_push);
        startActivity(i);
        finish();
    }

    // 创建文件缓存
    private void createFiles() {
        String[] pathRoot = new String[] {
            "/mnt/sdcard/云南数据/resources/",
            "/mnt/sdcard/云南数据/config/",
                    "/mnt/sdcard/云南数据/图片下载/",
            "/mnt/sdcard/云南数据/headimg/",
            "/mnt/sdcard/云南数据/plugin/"
        };

        // mkdirs also creates the missing parent folders; its boolean result is not checked, so a
        // folder that already exists or cannot be made is passed over silently.
        for (int i = 0; i < pathRoot.length; i++) {
            File file = new File(pathRoot[i]);
            file.mkdirs();
        }
    }

    // 保存用户信息等
    private void saveUserInfo() {
        // Stores device and app details under fixed keys; "network" is stored as an empty string.
        SystemUtils.setSharedPreferences(WelcomeActivity.this, "macaddress", SystemUtils.getMobileInfo( SystemConfig.MobileInfo.MAC, this));
        SystemUtils.setSharedPreferences(WelcomeActivity.this, "deviceid", SystemUtils.getMobileInfo(SystemConfig.MobileInfo.DeviceId, this));
        SystemUtils.setSharedPreferences(WelcomeActivity.this, "appname", "云南数据");
        SystemUtils.setSharedPreferences(WelcomeActivity.this, "devicetype", "Android");
        SystemUtils.setSharedPreferences(WelcomeActivity.this, "appversion", getVersionName(WelcomeActivity.this));
        SystemUtils.setSharedPreferences(WelcomeActivity.this, "devicewidth", getWidth() + "");
        SystemUtils.setSharedPreferences(WelcomeActivity.this, "deviceheight", getHeight() + "");
        SystemUtils.setSharedPreferences(WelcomeActivity.this, "deviceheight", getHeight() + "");
        SystemUtils.setSharedPreferences(WelcomeActivity.this, "density", getDensity() + "");
        SystemUtils.setSharedPreferences(WelcomeActivity.this, "devicename", SystemUtils.getMobileInfo(SystemConfig.MobileInfo.BuildName, this));
        SystemUtils.setSharedPreferences(WelcomeActivity.this, "deviceversion", SystemUtils.getMoblieSDK());
        SystemUtils.setSharedPreferences(WelcomeActivity.this, "network", "");

        SystemUtils.setSharedPreferences(WelcomeActivity.this, "tags", "android");
    }

    // 申请权限比返回结果
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Any other request code, or any denial, sets the flag to false. An empty grantResults
        // array passes hasAllPermissionsGranted, so the flag stays true and the next onResume asks
        // again.
        if( requestCode == PERMISSION_REQUEST_CODE && hasAllPermissionsGranted( grantResults)) {
            isRequireCheck  = true;
        } else {
            isRequireCheck = false;
        }
    }

    /**
     * Returns true for an empty array, because no entry is PERMISSION_DENIED.
     */
    private boolean hasAllPermissionsGranted( @NonNull int[] grantResults) {
        for( int grantResult : grantResults) {
            if( grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 判断是否缺少权限
     * @return 缺少权限返回true,否则false
     */
    public boolean lacksPermissions( String... permissions) {
        // Stops at the first permission that is denied. It uses the context field, which is set in
        // onCreate.
        for( String permission : permissions) {
            if( PackageManager.PERMISSION_DENIED == ContextCompat.checkSelfPermission( context, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否确认权限
     */
    private void showMissingPermissionDialog() {
        // The only button opens the app's settings page and finishes this activity, so the app has
        // to be launched again after the permissions are changed.
        new MaterialDialog.Builder( context)
                .title( R.string.item_tip)
                .content( R.string.tip_permission)
                .positiveText( R.string.item_ok)
                .onPositive( new MaterialDialog.SingleButtonCallback() {
                    @Override public void onClick( @NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        startAppSetting( context);
                        finish();
                    }
                })
                .show();
    }

    /**
     * 启动系统详情
     */
    public void startAppSetting( Context context) {
        // The "package:" URI opens the details page for this app's own package in system settings.
        Intent intent = new Intent( Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }
}
