package cn.yn.app.stats.ui.base;

import android.support.v4.app.FragmentActivity;

/**
 * 定制FragmentActivity，带Fragment页面的父类
 * 
 */
public class CustomFragmentActivity extends FragmentActivity {

}
