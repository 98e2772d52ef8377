/*
 * Shows each SearchListEntity's title as one row of a ListView. A row layout is inflated when no
 * recycled view is given; otherwise getView reuses the ViewHolder stored in the view's tag. The
 * constructor keeps the list reference it receives, so later edits to that list show once
 * notifyDataSetChanged is called.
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

import cn.yn.app.stats.common.entity.SearchListEntity;
import cn.yn.app.stats.common.util.BitmapHelp;
import cn.yn.app.stats.ui.R;

import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class SearchListAdapter extends BaseAdapter {

    private Context context;// 运行上下文
    private Activity activity;// 运行Activity
    private List<SearchListEntity> list;// 填充数据的list
    private LayoutInflater mInflater;
    private BitmapUtils bitmapUtils;
    ListView listview;

    public SearchListAdapter(Activity ac, Context c,
                             List<SearchListEntity> l) {
        this.mInflater = LayoutInflater.from(c);
        this.context = c;
        this.activity = ac;
        this.list = l;
        this.bitmapUtils = BitmapHelp.getBitmapUtils(ac);
    }

    @Override
    public int getCount() {
        // The count reads the list each time, so an empty list gives zero rows and no getView
        // calls.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across insertions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final SearchListEntity entity = list.get(position);
        final ViewHolder viewHolder;
        if (convertView == null) {
            // Inflated without a parent, so the root layout params from the XML are not applied to
            // the new row.
            convertView = mInflater.inflate(
                    R.layout.stats_home_index_default_list_items, null);
            viewHolder = new ViewHolder();
            viewHolder.stats_home_index_default_tv_title = (TextView) convertView
                    .findViewById(R.id.stats_home_index_default_tv_title);
            // Caching the holder in the tag lets the else branch skip findViewById for recycled
            // rows.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.stats_home_index_default_tv_title.setText(entity.getTitle());
        // The tag here is a String, not an Integer; for example, position 7 becomes "7", so code
        // reading it must treat it as text.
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
