/*
 * Runs the app's main screen: a four-page ViewPager of fragments switched by a footer tab bar,
 * inside a drawer layout, plus function rows for account, feedback, cache, text size, updates and
 * push settings. onCreate sets the layout, then initView opens any push payload from the launching
 * intent, starts JPush, binds the annotated views, wires the listeners, builds the pager and runs
 * a startup update check. Footer clicks and page swipes both go through setCheckView, so the tab
 * styling follows the current page. Push on/off, text size and the version label are kept in
 * shared preferences through SystemUtils. The back key drives a two-press exit built on isExit and
 * mHandler.
 */
package cn.yn.app.stats.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.yn.app.stats.common.constant.SystemConfig;
import cn.yn.app.stats.common.constant.SystemUtils;
import cn.yn.app.stats.common.entity.PushEntity;
import cn.yn.app.stats.common.util.IntentCommon;
import cn.yn.app.stats.common.util.LogUtil;
import cn.yn.app.stats.common.util.UpdataApk;
import cn.yn.app.stats.ui.R;
import cn.yn.app.stats.ui.base.CustomFragmentActivity;
import cn.yn.app.stats.ui.custom.switchbtn.SwitchButton;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends CustomFragmentActivity {
    @ViewInject(R.id.stats_home_drawerLayout)
    private DrawerLayout stats_home_drawerLayout;
    @ViewInject(R.id.stats_home_left_layout)
    private FrameLayout stats_home_left_layout;
    @ViewInject(R.id.stats_home_content_layout)
    private ViewPager stats_home_content_layout;

    // 底部
    @ViewInject(R.id.home_foot_layout1)
    private FrameLayout home_foot_layout1;
    @ViewInject(R.id.home_foot_layout2)
    private FrameLayout home_foot_layout2;
    @ViewInject(R.id.home_foot_layout3)
    private FrameLayout home_foot_layout3;
    @ViewInject(R.id.home_foot_layout4)
    private FrameLayout home_foot_layout4;

    @ViewInject(R.id.home_foot_img1)
    private ImageView home_foot_img1;
    @ViewInject(R.id.home_foot_img2)
    private ImageView home_foot_img2;
    @ViewInject(R.id.home_foot_img3)
    private ImageView home_foot_img3;
    @ViewInject(R.id.home_foot_img4)
    private ImageView home_foot_img4;
    @ViewInject(R.id.home_foot_line_img1)
    private View home_foot_line_img1;
    @ViewInject(R.id.home_foot_line_img2)
    private View home_foot_line_img2;
    @ViewInject(R.id.home_foot_line_img3)
    private View home_foot_line_img3;
    @ViewInject(R.id.home_foot_line_img4)
    private View home_foot_line_img4;

    @ViewInject(R.id.home_foot_tv1)
    private TextView home_foot_tv1;
    @ViewInject(R.id.home_foot_tv2)
    private TextView home_foot_tv2;
    @ViewInject(R.id.home_foot_tv3)
    private TextView home_foot_tv3;
    @ViewInject(R.id.home_foot_tv4)
    private TextView home_foot_tv4;

    /**
     * Pages in pager order; the position each one gets in listPage is the page index that the
     * footer tabs and setCheckView use.
     */
    private IndexFragmentActivity fragment1;
    private DataFragmentActivity fragment2;
    private FavFragmentActivity fragment3;
    private MoreFragmentActivity fragment4;
    /**
     * Backs the pager adapter directly: getCount and getItem read this list, so its order is the
     * tab order.
     */
    private List<Fragment> listPage = new ArrayList<Fragment>();
    private FragmentPagerAdapter pagerAdapter;
    @ViewInject(R.id.stats_home_center_layout)
    private FrameLayout stats_home_center_layout;
    /**
     * True only during the 3 seconds after a first back press; a second press in that window
     * quits.
     */
    private boolean isExit = false;

    // 更多页面
    @ViewInject(R.id.stats_more_function_1)
    private FrameLayout stats_more_function_1;
    @ViewInject(R.id.stats_more_function_2)
    private FrameLayout stats_more_function_2;
    @ViewInject(R.id.stats_more_function_3)
    private FrameLayout stats_more_function_3;

    @ViewInject(R.id.stats_more_function_5)
    private FrameLayout stats_more_function_5;
    @ViewInject(R.id.stats_more_function_6)
    private FrameLayout stats_more_function_6;
    @ViewInject(R.id.stats_more_function_7)
    private FrameLayout stats_more_function_7;
    @ViewInject(R.id.stats_more_function_tv_7)
    private TextView stats_more_function_tv_7;
    @ViewInject(R.id.stats_more_function_8)
    private FrameLayout stats_more_function_8;
    @ViewInject(R.id.stats_more_function_check_4)
    private SwitchButton stats_more_function_check_4;

    /**
     * Holds the checked row of the text-size dialog; it stays -1 until showSize first reads the
     * stored choice.
     */
    private int sizeIndex = -1;
    /**
     * Raw push payload from the "function_push" extra; it is null when the screen was not opened
     * from a notification.
     */
    private String push = "";
    private Intent intent;
    private String push_type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only logs whether the activity is being recreated from saved state; it changes nothing.
        if (savedInstanceState == null) {
            LogUtil.e("home_create", "create------savedInstanceState==null");
        } else {
            LogUtil.e("home_create", "create------savedInstanceState!=null");
        }
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because view injection looks up the ids in this
        // layout.
        setContentView(R.layout.stats_home_layout);
        initView();
    }

    private void initView() {
        intent = getIntent();
        // pushToGo and initPush run before injection, which is fine because neither touches a view
        // field.
        push = intent.getStringExtra("function_push");
        pushToGo();
        initPush();
        ViewUtils.inject(this);
        // Unlocked mode lets the user open and close the drawer by swiping as well as from code.
        this.stats_home_drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        // 底部初始化
        home_foot_layout1.setOnClickListener(footOnClickListener);
        home_foot_layout2.setOnClickListener(footOnClickListener);
        home_foot_layout3.setOnClickListener(footOnClickListener);
        home_foot_layout4.setOnClickListener(footOnClickListener);

        // 更多
        // 功能
        stats_more_function_1.setOnClickListener(functionOnClickListener);
        stats_more_function_2.setOnClickListener(functionOnClickListener);
        stats_more_function_3.setOnClickListener(functionOnClickListener);

        stats_more_function_5.setOnClickListener(functionOnClickListener);
        stats_more_function_6.setOnClickListener(functionOnClickListener);
        stats_more_function_7.setOnClickListener(functionOnClickListener);
        stats_more_function_8.setOnClickListener(functionOnClickListener);
        // The label shows the stored "appversion" value, e.g. "检测更新(2.1)" for a stored "2.1".
        stats_more_function_tv_7.setText("检测更新(" + SystemUtils.getSharedPreferences(this, "appversion") + ")");

        // Only the exact stored string "false" shows the switch as off; any other stored value
        // shows it on, matching the rule in initPush.
        if (!SystemUtils.getSharedPreferences(this, "isPush").equals("false")) {
            stats_more_function_check_4.setChecked(true);
        } else {
            stats_more_function_check_4.setChecked(false);
        }
        stats_more_function_check_4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the switch on or off saves the choice and resumes or stops JPush straight
                // away.
                if (isChecked) {
                    Toast.makeText(HomeActivity.this, "消息推送已开启", Toast.LENGTH_SHORT).show();
                    SystemUtils.setSharedPreferences(HomeActivity.this, "isPush", "true");
                    JPushInterface.resumePush(HomeActivity.this);
                } else {
                    Toast.makeText(HomeActivity.this, "消息推送已关闭", Toast.LENGTH_SHORT).show();
                    SystemUtils.setSharedPreferences(HomeActivity.this, "isPush", "false");
                    JPushInterface.stopPush(HomeActivity.this);
                }
            }
        });
        // 初始化内容
        inintCenterView();
        // Runs on every creation of this screen, so an update check happens at each launch of the
        // home page.
        updateApk();
    }

    /**
     * Same check as checkApk, with the current stored version, but built with 1 instead of 0 as
     * the last UpdataApk argument.
     */
    private void updateApk() {
        String version = SystemUtils.getSharedPreferences(this, "appversion");
        UpdataApk updataApk = new UpdataApk(this, version, 1);
        updataApk.update();
    }

    /**
     * 推送跳转
     */
    private void pushToGo() {
        LogUtil.e("push_JSON", "json数据:" + push);
        // With no payload nothing is opened and the home screen just shows.
        if (push != null) {
            PushEntity pe = new PushEntity();
            try {
                // Parses the JSON payload, picks the target screen from its type and passes its
                // title and url on as extras; any failure in parsing or starting is printed and
                // the home screen carries on.
                pe = pe.getEntity(push);
                Intent i = IntentCommon.jumpIntent(this, pe.getType());
                LogUtil.e("push_JSON", "" + push);
                i.putExtra("function_title", pe.getTitle());
                i.putExtra("function_url", pe.getUrl());
                startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * JPush is started each time this screen is created, and resumed unless the user turned push
     * off with the switch.
     */
    private void initPush() {
        // Debug mode is on for every start, so JPush logs verbosely.
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        // Push is resumed at each start unless the user stored "false" with the switch, which
        // keeps a stop made earlier in force.
        if (!SystemUtils.getSharedPreferences(this, "isPush").equals("false")) {
            JPushInterface.resumePush(this);
        }
    }

    /**
     * Maps each function row id to its action; the push switch has its own change listener instead
     * of a row here.
     */
    private View.OnClickListener functionOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.stats_more_function_1:
                    goUpdatePwdActivity();
                    break;
                case R.id.stats_more_function_2:
                    goLogoutActivity();
                    break;
                case R.id.stats_more_function_3:
                    goFeedBackActivity();
                    break;
                case R.id.stats_more_function_5:
                    showSize();
                    break;
                case R.id.stats_more_function_6:
                    clear();
                    break;
                case R.id.stats_more_function_7:
                    checkApk();
                    break;
                case R.id.stats_more_function_8:
                    goSoftWare();
                    break;
            }
        }
    };
    private View.OnClickListener rightOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    /**
     * Opens the password screen on top of this one; home stays in the back stack.
     */
    private void goUpdatePwdActivity() {
        Intent i = new Intent(this, UpdatePasswordActivity.class);
        startActivity(i);
    }

    private void goSoftWare() {
        Intent i = new Intent(this, SoftwareActivity.class);
        startActivity(i);
    }

    /**
     * Logs out by clearing the static session ids and both auto-login flags, then opens the login
     * screen and finishes this one so Back cannot return to the home page.
     */
    private void goLogoutActivity() {
        SystemConfig.SID = "";
        SystemConfig.UID = "";
        SystemUtils.setSharedPreferences(this, "autouserlogin", "false");
        SystemUtils.setSharedPreferences(this, "autosyslogin", "false");
        Intent i = new Intent(this, SystemLoginActivity.class);
        startActivity(i);
        finish();
    }

    private void goFeedBackActivity() {
        Intent i = new Intent(this, FeedBackActivity.class);
        startActivity(i);
    }

    /**
     * 底部点击监听
     */
    private View.OnClickListener footOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.home_foot_layout1:
                    setCheckView(0);
                    stats_home_content_layout.setCurrentItem(0);
                    break;
                case R.id.home_foot_layout2:
                    setCheckView(1);
                    stats_home_content_layout.setCurrentItem(1);
                    break;
                case R.id.home_foot_layout3:
                    setCheckView(2);
                    stats_home_content_layout.setCurrentItem(2);
                    break;
                case R.id.home_foot_layout4:
                    setCheckView(3);
                    stats_home_content_layout.setCurrentItem(3);
                    break;
            }
        }
    };

    /**
     * Clears the internal cache, the external cache when storage is mounted, and four named
     * databases, then always reports success. Folders in the caches are removed with all they hold.
     */
    private void clear() {
        // 缓存
        File file = this.getCacheDir();
        // Entries are deleted one by one through deleteDir first, because File.delete on a folder
        // only works once it is empty; the cache folder itself is removed last.
        if (file != null && file.exists() && file.isDirectory()) {
            for (File item : file.listFiles()) {
                deleteDir(item);
            }
            file.delete();
        }

        // 下载
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File filecach = this.getApplicationContext().getExternalCacheDir();
            if (filecach != null && filecach.exists() && filecach.isDirectory()) {
                for (File itemd : filecach.listFiles()) {
                    deleteDir(itemd);
                }
                filecach.delete();
            }
        }
        // Drops four databases by name; deleteDatabase simply returns false for one that does not
        // exist, so the order does not matter.
        this.deleteDatabase("filedownlog");
        this.deleteDatabase("filedown");
        this.deleteDatabase("webview.db");
        this.deleteDatabase("webviewCache.db");
        // The toast is shown whatever the delete calls returned.
        Toast.makeText(this, "缓存已清理", Toast.LENGTH_LONG).show();

    }

    /**
     * Deletes depth first: children go before their folder so that the folder is empty when its
     * own delete runs, e.g. cache/a/b.txt removes b.txt, then a.
     */
    private void deleteDir(File file) {
        if (file.isDirectory()) {
            for (File item : file.listFiles()) {
                deleteDir(item);
            }
        }
        file.delete();
    }

    /**
     * Started by the user from the function row, with 0 as the last UpdataApk argument, unlike the
     * startup check in updateApk.
     */
    private void checkApk() {
        UpdataApk apk = new UpdataApk(this, SystemUtils.getSharedPreferences(this, "appversion"), 0);
        apk.update();
    }

    private void showSize() {
        // An empty stored value means no size was chosen yet, so the dialog checks row 0 (小号); a
        // stored "2" checks 大号.
        if (!SystemUtils.getSharedPreferences(this, "sizeindex").equals("")) {
            sizeIndex = Integer
                    .parseInt(SystemUtils.getSharedPreferences(this, "sizeindex"));
        } else {
            sizeIndex = 0;
        }
        // Label order must match the index written below: 0 small, 1 medium, 2 large.
        String[] str = { "小号", "中号", "大号" };
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        // The checked row comes from sizeIndex, so the dialog opens showing the current choice.
        dialog.setSingleChoiceItems(str, sizeIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Each pick stores both the label under "textsize" and its index under
                // "sizeindex", so the next showSize call checks the same row.
                sizeIndex = which;

                if (sizeIndex == 0) {
                    SystemUtils.setSharedPreferences(HomeActivity.this, "textsize", "小号");
                    SystemUtils.setSharedPreferences(HomeActivity.this, "sizeindex", "0");
                }
                if (sizeIndex == 1) {
                    SystemUtils.setSharedPreferences(HomeActivity.this, "textsize", "中号");
                    SystemUtils.setSharedPreferences(HomeActivity.this, "sizeindex", "1");
                }
                if (sizeIndex == 2) {
                    SystemUtils.setSharedPreferences(HomeActivity.this, "textsize", "大号");
                    SystemUtils.setSharedPreferences(HomeActivity.this, "sizeindex", "2");
                }
                // A single tap both saves and closes; the dialog has no confirm button.
                dialog.cancel();
            }

        });
        dialog.show();

    }

    /**
     * Called once from initView; each call adds four more pages to listPage.
     */
    private void inintCenterView() {
        fragment1 = new IndexFragmentActivity();
        fragment2 = new DataFragmentActivity();
        fragment3 = new FavFragmentActivity();
        fragment4 = new MoreFragmentActivity();

        listPage.add(fragment1);
        listPage.add(fragment2);
        listPage.add(fragment3);
        listPage.add(fragment4);

        // FragmentPagerAdapter keeps the fragments it has created in the FragmentManager and asks
        // getItem only for a page it does not hold yet.
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return listPage.size();
            }

            @Override
            public Fragment getItem(int position) {
                return listPage.get(position);
            }
        };
        stats_home_content_layout.setAdapter(pagerAdapter);
        // Swipes report the new page here so that the footer follows the pager as well as clicks.
        stats_home_content_layout.setOnPageChangeListener(pageChangeListener);

        // The starting footer state matches page 0, the pager's first page, without calling
        // setCheckView.
        home_foot_img1.setImageResource(R.drawable.stats_home_foot_img1);
        home_foot_img2.setImageResource(R.drawable.stats_home_foot_uimg2);
        home_foot_img3.setImageResource(R.drawable.stats_home_foot_uimg3);
        home_foot_img4.setImageResource(R.drawable.stats_home_foot_uimg4);
        home_foot_tv1.setTextColor(getResources().getColor(R.color.white));
        home_foot_tv2.setTextColor(getResources().getColor(R.color.app_index_foot_unselect));
        home_foot_tv3.setTextColor(getResources().getColor(R.color.app_index_foot_unselect));
        home_foot_tv4.setTextColor(getResources().getColor(R.color.app_index_foot_unselect));

    }

    /**
     * Any message clears isExit; ToQuitTheApp posts one 3000 ms after the first back press to end
     * the exit window.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };

    /**
     * First back press arms isExit and shows a hint; a second press while it is still true clears
     * the resources folder and ends the process.
     */
    private void ToQuitTheApp() {
        if (isExit) {
            // A fixed path on external storage; if the folder is missing, nothing is deleted and
            // the app still exits.
            File f = new File("/mnt/sdcard/云南数据/resources/");
            if (f != null && f.exists() && f.isDirectory()) {
                // Removes each direct entry, then the folder itself.
                for (File item : f.listFiles()) {
                    item.delete();
                }
                f.delete();
            }
            // Kills the whole process instead of just finishing this activity.
            System.exit(0);
        } else {
            isExit = true;
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            // The flag is reset 3000 ms later by mHandler, so two presses more than 3 seconds
            // apart both count as first presses.
            mHandler.sendEmptyMessageDelayed(0, 3000);

        }

    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            setCheckView(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Styles the footer for the given page: the chosen tab gets its selected image and white text,
     * the rest get unselected images and the unselect color. Indexes 0 to 3 match the pages in
     * listPage.
     */
    private void setCheckView(int index) {
        // All four indicator lines are hidden for every index.
        home_foot_line_img1.setVisibility(View.GONE);
        home_foot_line_img2.setVisibility(View.GONE);
        home_foot_line_img3.setVisibility(View.GONE);
        home_foot_line_img4.setVisibility(View.GONE);
        switch (index) {
            case 0:
                home_foot_img1.setImageResource(R.drawable.stats_home_foot_img1);
                home_foot_img2.setImageResource(R.drawable.stats_home_foot_uimg2);
                home_foot_img3.setImageResource(R.drawable.stats_home_foot_uimg3);
                home_foot_img4.setImageResource(R.drawable.stats_home_foot_uimg4);
                home_foot_tv1.setTextColor(getResources().getColor(R.color.white));
                home_foot_tv2.setTextColor(getResources().getColor(R.color.app_index_foot_unselect));
                home_foot_tv3.setTextColor(getResources().getColor(R.color.app_index_foot_unselect));
                home_foot_tv4.setTextColor(getResources().getColor(R.color.app_index_foot_unselect));
                break;
            case 1:
                home_foot_img1.setImageResource(R.drawable.stats_home_foot_uimg1);
                home_foot_img2.setImageResource(R.drawable.stats_home_foot_img2);
                home_foot_img3.setImageResource(R.drawable.stats_home_foot_uimg3);
                home_foot_img4.setImageResource(R.drawable.stats_home_foot_uimg4);
                home_foot_tv1.setTextColor(getResources().getColor(R.color.app_index_foot_unselect));
                home_foot_tv2.setTextColor(getResources().getColor(R.color.white));
                home_foot_tv3.setTextColor(getResources().getColor(R.color.app_index_foot_unselect));
                home_foot_tv4.setTextColor(getResources().getColor(R.color.app_index_foot_unselect));
                break;
            case 2:
                home_foot_img1.setImageResource(R.drawable.stats_home_foot_uimg1);
                home_foot_img2.setImageResource(R.drawable.stats_home_foot_uimg2);
                home_foot_img3.setImageResource(R.drawable.stats_home_foot_img3);
                home_foot_img4.setImageResource(R.drawable.stats_home_foot_uimg4);
                home_foot_tv1.setTextColor(getResources().getColor(R.color.app_index_foot_unselect));
                home_foot_tv2.setTextColor(getResources().getColor(R.color.app_index_foot_unselect));
                home_foot_tv3.setTextColor(getResources().getColor(R.color.white));
                home_foot_tv4.setTextColor(getResources().getColor(R.color.app_index_foot_unselect));
                break;
            case 3:
                home_foot_img1.setImageResource(R.drawable.stats_home_foot_uimg1);
                home_foot_img2.setImageResource(R.drawable.stats_home_foot_uimg2);
                home_foot_img3.setImageResource(R.drawable.stats_home_foot_uimg3);
                home_foot_img4.setImageResource(R.drawable.stats_home_foot_img4);
                home_foot_tv1.setTextColor(getResources().getColor(R.color.app_index_foot_unselect));
                home_foot_tv2.setTextColor(getResources().getColor(R.color.app_index_foot_unselect));
                home_foot_tv3.setTextColor(getResources().getColor(R.color.app_index_foot_unselect));
                home_foot_tv4.setTextColor(getResources().getColor(R.color.white));
                break;
            default:
                home_foot_img1.setImageResource(R.drawable.stats_home_foot_uimg1);
                home_foot_img2.setImageResource(R.drawable.stats_home_foot_img2);
                home_foot_img3.setImageResource(R.drawable.stats_home_foot_img3);
                home_foot_img4.setImageResource(R.drawable.stats_home_foot_img4);
                home_foot_tv1.setTextColor(getResources().getColor(R.color.white));
                home_foot_tv2.setTextColor(getResources().getColor(R.color.app_index_foot_unselect));
                home_foot_tv3.setTextColor(getResources().getColor(R.color.app_index_foot_unselect));
                home_foot_tv4.setTextColor(getResources().getColor(R.color.app_index_foot_unselect));
                break;
        }
    }

    /**
     * Back goes to the two-press exit logic; super.onKeyDown is never called, and the method
     * returns false for every key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                ToQuitTheApp();
                break;

            default:
                break;
        }
        return false;
    }

    /**
     * Only logs before the default saving of state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        LogUtil.e("onSaveInstanceState", "onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    /**
     * Only logs before the normal teardown.
     */
    @Override
    protected void onDestroy() {
        LogUtil.e("destroy", "销毁destroy");
        super.onDestroy();
    }
}
