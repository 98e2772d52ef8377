/*
 * Lists search recommendations, one row per SearchRecommonEntity, showing its name. A new row is
 * inflated from the search item layout and its title view is cached in a ViewHolder tag, while
 * recycled rows read that holder back. The title view is found by the id
 * stats_home_index_default_tv_title, so the search item layout must declare that id.
 */
package cn.yn.app.stats.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.yn.app.stats.common.entity.SearchRecommonEntity;
import cn.yn.app.stats.common.util.BitmapHelp;
import cn.yn.app.stats.ui.R;

import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 搜索推荐 适配器
 */
public class SearchRecommonListAdapter extends BaseAdapter {

    private Context context;// 运行上下文
    private Activity activity;// 运行Activity
    private List<SearchRecommonEntity> list;// 填充数据的list
    private LayoutInflater mInflater;
    private BitmapUtils bitmapUtils;
    ListView listview;

    // 构造函数
    public SearchRecommonListAdapter(Activity ac, Context c,
                                     List<SearchRecommonEntity> l) {
        this.mInflater = LayoutInflater.from(c);
        this.context = c;
        this.activity = ac;
        this.list = l;
        this.bitmapUtils = BitmapHelp.getBitmapUtils(ac);
    }

    @Override
    public int getCount() {
        // The count reads the list each time, so an empty list gives zero rows.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final SearchRecommonEntity entity = list.get(position);
        final ViewHolder viewHolder;
        if (convertView == null) {
            // Inflated without a parent, so the root layout params from the XML are not applied to
            // the new row.
            convertView = mInflater.inflate(R.layout.stats_search_list_items,
                    null);
            viewHolder = new ViewHolder();
            viewHolder.stats_home_index_default_tv_title = (TextView) convertView
                    .findViewById(R.id.stats_home_index_default_tv_title);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row already carries its holder from the inflation branch above.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.stats_home_index_default_tv_title.setText(entity.getName());
        // The position is stored as a String tag; for example, position 0 becomes "0", so code
        // reading it must treat it as text, not as an Integer.
        viewHolder.stats_home_index_default_tv_title
                .setTag("" + position + "");
        return convertView;
    }

    /**
     * Caches the views of one row; the title is the only field getView fills.
     */
    static class ViewHolder {
        public LinearLayout stats_home_index_default_layout_item;
        public TextView stats_home_index_default_tv_title;
    }
}
