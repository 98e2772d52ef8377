package cn.yn.app.stats.ui.activity;

import android.widget.BaseAdapter;

import cn.yn.app.stats.common.entity.NewCommonListEntity;
import cn.yn.app.stats.ui.adapter.CommonListThirdAdapter;

import java.util.List;

/**
 * The list1 screen (type "list3") whose rows show a title, a summary and an optional picture.
 */
public class CommonListThirdActivity extends CommonListOneActivity {

    @Override
    protected BaseAdapter createAdapter(List<NewCommonListEntity> list, String arrow) {
        return new CommonListThirdAdapter(this, this, list, arrow);
    }
}
