package cn.yn.app.stats.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.yn.app.stats.ui.R;
import cn.yn.app.stats.ui.custom.switchbtn.SwitchButton;

/**
 * 更多: the drawer's menu as a page. Each row clicks the drawer's row of HomeActivity, and the
 * push switch sets the drawer's switch, so HomeActivity's own listeners do the work.
 */
@SuppressLint("ValidFragment")
public class MoreFragmentActivity extends Fragment {
    private View view;

    // 本页的行 与 抽屉中对应的功能
    private static final int[] ROWS = { R.id.stats_more_row_1, R.id.stats_more_row_2,
            R.id.stats_more_row_3, R.id.stats_more_row_5, R.id.stats_more_row_6,
            R.id.stats_more_row_7, R.id.stats_more_row_8 };
    private static final int[] FUNCTIONS = { R.id.stats_more_function_1, R.id.stats_more_function_2,
            R.id.stats_more_function_3, R.id.stats_more_function_5, R.id.stats_more_function_6,
            R.id.stats_more_function_7, R.id.stats_more_function_8 };

    private SwitchButton stats_more_row_check_4; // 本页的推送开关
    private SwitchButton stats_more_function_check_4; // 抽屉中的推送开关

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.view = getActivity().getLayoutInflater().inflate(R.layout.stats_more_layout, null);
        initView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return view;
    }

    /**
     * The drawer's views live in the host's layout, which is set by now, also when the host is
     * recreated (its fragments are then created before its layout). Runs again on each re-attach
     * of the page, so the switch is wired once.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (stats_more_function_check_4 == null) {
            initDrawer();
        }
    }

    private void initView() {
        for (int i = 0; i < ROWS.length; i++) {
            final int function = FUNCTIONS[i];
            view.findViewById(ROWS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().findViewById(function).performClick();
                }
            });
        }
        stats_more_row_check_4 = (SwitchButton) view.findViewById(R.id.stats_more_row_check_4);
    }

    private void initDrawer() {
        // 检测更新的版本号与抽屉一致
        ((TextView) view.findViewById(R.id.stats_more_row_tv_7)).setText(
                ((TextView) getActivity().findViewById(R.id.stats_more_function_tv_7)).getText());

        stats_more_function_check_4 = (SwitchButton) getActivity().findViewById(R.id.stats_more_function_check_4);
        stats_more_row_check_4.setChecked(stats_more_function_check_4.isChecked());
        // Setting the drawer's switch to a new state fires HomeActivity's listener (toast, "isPush",
        // JPush); setting it to the state it already has does nothing.
        stats_more_row_check_4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                stats_more_function_check_4.setChecked(isChecked);
            }
        });
        // A change made in the drawer shows here once the drawer closes.
        DrawerLayout stats_home_drawerLayout = (DrawerLayout) getActivity().findViewById(R.id.stats_home_drawerLayout);
        stats_home_drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerClosed(View drawerView) {
                stats_more_row_check_4.setChecked(stats_more_function_check_4.isChecked());
            }
        });
    }
}
