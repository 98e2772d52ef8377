/*
 * Binds a list of NewCommonListEntity items to ListView rows that show the item's name and, when
 * the item has a non-empty icon address, a picture loaded asynchronously by xUtils BitmapUtils.
 * The arrow string given to the constructor picks one of two row layouts. getView inflates that
 * layout only for new rows and caches the child views in a ViewHolder kept as the row's tag.
 * Because the list recycles rows, every getView call sets the picture visibility and the title
 * margins in both branches, so a reused row never keeps the layout of the item it showed before.
 */
package cn.yn.app.stats.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.yn.app.stats.common.constant.SystemUtils;
import cn.yn.app.stats.common.entity.NewCommonListEntity;
import cn.yn.app.stats.common.util.BitmapHelp;
import cn.yn.app.stats.ui.R;
import cn.yn.app.stats.ui.base.CustomApplication;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;

import java.util.List;

public class CommonListOneAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context context;
    private Activity activity;
    /**
     * Held by reference as passed in, and getCount and getView read it live, so a caller that
     * changes it must call notifyDataSetChanged for the list to catch up.
     */
    private List<NewCommonListEntity> list;
    private BitmapUtils bitmapUtils;
    /**
     * Only the exact string "false" selects the plain row layout; any other value selects the
     * arrow layout. A null passed to the constructor makes getView throw when it inflates a new
     * row.
     */
    private String arrow = "false";
    private ListView listview;

    public CommonListOneAdapter(Activity ac, Context c, List<NewCommonListEntity> le, String aw) {
        this .mInflater = LayoutInflater.from(c);
        this .context = c;
        this .activity = ac;
        this .list = le;
        this .bitmapUtils = BitmapHelp.getBitmapUtils(ac);

        this .arrow = aw;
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
        // The id is just the position, so it does not follow an item if the list is reordered.
        return position;
    }

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // position must lie in 0 to getCount() - 1, or list.get throws.
        NewCommonListEntity entity = list.get(position);
        if (convertView == null) {
            // The layout is chosen only when a row is inflated. Recycled rows still match because
            // arrow has no setter and stays fixed after construction.
            if (arrow.equals("false")) {
                convertView = mInflater.inflate(R.layout.stats_common_list_type_1_item, null);
            } else {
                convertView = mInflater.inflate(R.layout.stats_common_list_type_1_arrow_item, null);
            }

            viewHolder = new ViewHolder();
            viewHolder.stats_common_news_list_item_layout_pic = (LinearLayout) convertView
                    .findViewById(R.id.stats_common_news_list_item_layout_pic);
            viewHolder.stats_common_news_list_item_layout_content = (LinearLayout) convertView
                    .findViewById(R.id.stats_common_news_list_item_layout_content);
            viewHolder.stats_common_news_list_item_layout_arrow = (LinearLayout) convertView
                    .findViewById(R.id.stats_common_news_list_item_layout_arrow);
            viewHolder.stats_common_news_list_item_img_pic = (ImageView) convertView
                    .findViewById(R.id.stats_common_news_list_item_img_pic);
            viewHolder.stats_common_news_list_item_tv_title = (TextView) convertView
                    .findViewById(R.id.stats_common_news_list_item_tv_title);
            viewHolder.stats_common_news_list_item_tv_summary = (TextView) convertView
                    .findViewById(R.id.stats_common_news_list_item_tv_summary);
            // Storing the holder as the tag lets the else branch skip every findViewById on reused
            // rows.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.stats_common_news_list_item_tv_title.setText(entity.getName());
        // getIcon must not return null; an empty string takes the no-picture branch.
        if (entity.getIcon().length() > 0) {
            viewHolder.stats_common_news_list_item_layout_pic.setVisibility(View.VISIBLE);
            BitmapDisplayConfig config = BitmapHelp.getBitmapConfig();
            // Decoded images are capped at 320 by 240 pixels, and the CustomApplication.imgHead
            // bitmap is shown if loading fails.
            config.setBitmapMaxSize(new BitmapSize(320, 240));
            AlphaAnimation animation = new AlphaAnimation(0.f, 1.0f);
            animation.setDuration(1000);
            Drawable myDrawable = new BitmapDrawable(viewHolder.stats_common_news_list_item_img_pic.getResources(),
                    CustomApplication.imgHead);
            config.setLoadFailedDrawable(myDrawable);
            // The fade from 0 to 1 alpha over 1000 ms is set on bitmapUtils, not on config.
            bitmapUtils.configDefaultImageLoadAnimation(animation);
            bitmapUtils.display(viewHolder.stats_common_news_list_item_img_pic, entity.getIcon(), config);
            // The 70dp left margin keeps the title clear of the picture column.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(SystemUtils.dip2px(activity, 70), 0, 0, 0);
            viewHolder.stats_common_news_list_item_tv_title.setLayoutParams(lp);
        } else {
            // GONE rather than INVISIBLE makes the picture column take no space, so the title
            // needs only a 10dp margin.
            viewHolder.stats_common_news_list_item_layout_pic.setVisibility(View.GONE);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(SystemUtils.dip2px(activity, 10), 0, 0, 0);
            viewHolder.stats_common_news_list_item_tv_title.setLayoutParams(lp);
        }
        // The tag is the autoboxed Integer position, for example 4 for the fifth row, and it is
        // rewritten on every bind so a recycled row never carries its old index.
        viewHolder.stats_common_news_list_item_tv_title.setTag(position);

        return convertView;
    }

    /**
     * Holds the child views found once per inflated row, so later binds reach them without
     * searching the view tree.
     */
    static class ViewHolder {
        public LinearLayout stats_common_news_list_item_layout_pic;
        public LinearLayout stats_common_news_list_item_layout_content;
        public LinearLayout stats_common_news_list_item_layout_arrow;
        public ImageView stats_common_news_list_item_img_pic;
        public TextView stats_common_news_list_item_tv_title;
        public TextView stats_common_news_list_item_tv_summary;

    }

}
