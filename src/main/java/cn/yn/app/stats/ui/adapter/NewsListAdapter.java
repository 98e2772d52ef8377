/*
 * Shows each WebListEntity as one title row of a ListView, taking the text from the entity's
 * getItem. A row layout is inflated only when no recycled view is given; otherwise getView reuses
 * the ViewHolder stored in the view's tag. The visible flag can be changed at runtime, and
 * changing it makes the list redraw.
 */
package cn.yn.app.stats.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.yn.app.stats.common.entity.WebListEntity;
import cn.yn.app.stats.common.util.BitmapHelp;
import cn.yn.app.stats.ui.R;

import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 通用列表 适配器
 */
public class NewsListAdapter extends BaseAdapter {

    private Context context;// 运行上下文
    private Activity activity;// 运行Activity
    private List<WebListEntity> list;
    private LayoutInflater mInflater;
    private BitmapUtils bitmapUtils;// 加载网络图片
    ListView listview;
    /**
     * Starts as the string "false", because the constructor does not set it; only setVisible
     * replaces it.
     */
    private String visible = "false";

    public String getVisible() {
        return visible;
    }

    public void setVisible(String visible) {
        this.visible = visible;
        // The refresh makes the ListView call getView again for its shown rows once the flag has
        // changed.
        notifyDataSetChanged();
    }

    // 构造函数
    public NewsListAdapter(Activity ac, Context c,
                           List<WebListEntity> l) {
        this.mInflater = LayoutInflater.from(c);
        this.context = c;
        this.activity = ac;
        this.list = l;
        this.bitmapUtils = BitmapHelp.getBitmapUtils(ac);
    }

    @Override
    public int getCount() {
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

        final WebListEntity entity = list.get(position);
        final ViewHolder viewHolder;
        if (convertView == null) {
            // Inflated without a parent, so the root layout params from the XML are not applied to
            // the new row.
            convertView = mInflater.inflate(R.layout.stats_web_list_items,
                    null);
            viewHolder = new ViewHolder();
            viewHolder.stats_web_detail_list_title = (TextView) convertView
                    .findViewById(R.id.stats_web_detail_list_title);
            // The tag caches the holder so that recycled rows skip findViewById.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // 填充数据
        viewHolder.stats_web_detail_list_title.setText(entity.getItem());
        // The position is stored as an Integer tag on the title; for example, row 4 carries 4.
        viewHolder.stats_web_detail_list_title.setTag(position);

        return convertView;
    }

    static class ViewHolder {
        public TextView stats_web_detail_list_title;
    }
}
