/*
 * Binds IndexDefaultEntity items to ListView rows that show only a title. getView inflates the row
 * layout only for new rows, caches the title view in a ViewHolder stored as the row's tag, and on
 * every bind sets the title text and tags the title with its position as a string.
 */
package cn.yn.app.stats.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.yn.app.stats.common.entity.IndexDefaultEntity;
import cn.yn.app.stats.common.util.BitmapHelp;
import cn.yn.app.stats.ui.R;

import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class IndexDefaultListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context context;
    private Activity activity;
    /**
     * Held by reference, so list changes need notifyDataSetChanged.
     */
    private List<IndexDefaultEntity> list;
    private BitmapUtils bitmapUtils;

    public IndexDefaultListAdapter(Activity ac, Context c, List<IndexDefaultEntity> l) {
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
        // The id is the position, so it does not follow an item if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // position must lie in 0 to getCount() - 1, or list.get throws.
        IndexDefaultEntity entity = list.get(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.stats_home_index_default_list_items, null);

            viewHolder = new ViewHolder();
            viewHolder.stats_home_index_default_tv_title = (TextView) convertView
                    .findViewById(R.id.stats_home_index_default_tv_title);
            // The holder is kept as the tag, so reused rows skip the lookup.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.stats_home_index_default_tv_title.setText(entity.getTitle());
        // The tag is the position as a String, for example "3" for the fourth row, so code reading
        // it must parse it rather than cast it to Integer.
        viewHolder.stats_home_index_default_tv_title.setTag(position+"");

        return convertView;
    }

    /**
     * Holds the views looked up once per inflated row.
     */
    static class ViewHolder {
        public LinearLayout stats_home_index_default_layout_item;
        public TextView stats_home_index_default_tv_title;

    }

}
