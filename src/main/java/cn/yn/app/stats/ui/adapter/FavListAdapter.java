/*
 * Binds FavDao records to ListView rows that show a title, a type and a check box. The check box
 * shows only while the visible string differs from "false". setVisible changes that string and
 * calls notifyDataSetChanged, so the list rebinds every row shown. getView inflates the row layout
 * only for new rows, keeps the views in a ViewHolder stored as the tag, and on each bind sets the
 * check box's visibility and checked state from the adapter and the record.
 */
package cn.yn.app.stats.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.yn.app.stats.common.dao.FavDao;
import cn.yn.app.stats.common.util.BitmapHelp;
import cn.yn.app.stats.ui.R;

import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class FavListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context context;
    private Activity activity;
    /**
     * Kept by reference; changes to it need notifyDataSetChanged to appear.
     */
    private List<FavDao> list;
    private BitmapUtils bitmapUtils;
    /**
     * Only the exact string "false" hides the check boxes; any other value shows them, and null
     * makes getView throw.
     */
    private String visible = "false";
    ListView listview;

    public FavListAdapter(Activity ac, Context c, List<FavDao> l) {
        this .mInflater = LayoutInflater.from(c);
        this .context = c;
        this .activity = ac;
        this .list = l;
        this .bitmapUtils = BitmapHelp.getBitmapUtils(ac);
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
        return position;
    }

    public String getVisible() {
        return visible;
    }

    /**
     * notifyDataSetChanged makes the list rebind the rows on screen, so the new visibility shows
     * without the caller refreshing them.
     */
    public void setVisible(String visible) {
        this .visible = visible;
        this .notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        FavDao entity = list.get(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.stats_common_fav_list_item, null);

            viewHolder = new ViewHolder();
            viewHolder.stats_index_list_item_tv_title = (TextView) convertView
                    .findViewById(R.id.stats_common_news_list_item_tv_title);
            viewHolder.stats_index_list_item_tv_type = (TextView) convertView
                    .findViewById(R.id.stats_common_news_list_item_tv_type);
            viewHolder.stats_common_fav_list_item_cb = (CheckBox) convertView
                    .findViewById(R.id.stats_common_fav_list_item_cb);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Both branches set visibility, so a recycled row never keeps the state it had for an
        // earlier item.
        if (visible.equals("false")) {
            viewHolder.stats_common_fav_list_item_cb.setVisibility(View.GONE);
        } else {
            viewHolder.stats_common_fav_list_item_cb.setVisibility(View.VISIBLE);
        }

        // Only the exact string "true" ticks the box, and getChecked must not be null. The box is
        // set in both cases so a reused row drops an old tick.
        if (entity.getChecked().equals("true")) {
            viewHolder.stats_common_fav_list_item_cb.setChecked(true);
        } else {
            viewHolder.stats_common_fav_list_item_cb.setChecked(false);
        }

        viewHolder.stats_index_list_item_tv_title.setText(entity.getTitle());
        viewHolder.stats_index_list_item_tv_type.setText(entity.getType());

        return convertView;
    }

    /**
     * Holds the title, type and check box views, found once per inflated row.
     */
    static class ViewHolder {
        public TextView stats_index_list_item_tv_title;
        public TextView stats_index_list_item_tv_type;
        public CheckBox stats_common_fav_list_item_cb;

    }

}
