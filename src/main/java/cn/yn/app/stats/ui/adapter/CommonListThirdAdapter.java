/*
 * Binds NewCommonListEntity items to ListView rows that show a name, a summary and, when the icon
 * address is non-empty, a picture loaded asynchronously by xUtils BitmapUtils. getView inflates
 * the single type 3 row layout only for new rows and caches its child views in a ViewHolder stored
 * as the row's tag. Reused rows take the holder back from that tag. Each bind resets the summary,
 * the picture visibility and the title margins in both branches, so a recycled row never shows the
 * previous item's content or layout.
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

public class CommonListThirdAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context context;
    private Activity activity;
    /**
     * Kept by reference, so changes made by the caller show up only after notifyDataSetChanged.
     */
    private List<NewCommonListEntity> list;
    private BitmapUtils bitmapUtils;
    private String arrow = "false";
    private ListView listview;

    public CommonListThirdAdapter(Activity ac, Context c, List<NewCommonListEntity> le, String aw) {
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
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // position must lie in 0 to getCount() - 1, or list.get throws.
        NewCommonListEntity entity = list.get(position);
        if (convertView == null) {
            // Every row uses this one layout, so any recycled convertView can be rebound without
            // checking its type.
            convertView = mInflater.inflate(R.layout.stats_common_list_type_3_item, null);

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
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.stats_common_news_list_item_tv_title.setText(entity.getName());
        // The summary is rewritten on each bind so a recycled row drops the text of its previous
        // item.
        viewHolder.stats_common_news_list_item_tv_summary.setText(entity.getSummary());
        // A null icon would throw here; an empty one hides the picture.
        if (entity.getIcon().length() > 0) {
            viewHolder.stats_common_news_list_item_layout_pic.setVisibility(View.VISIBLE);
            BitmapDisplayConfig config = BitmapHelp.getBitmapConfig();
            // Loaded images are capped at 320 by 240 pixels, with CustomApplication.imgHead as the
            // picture shown when loading fails.
            config.setBitmapMaxSize(new BitmapSize(320, 240));
            AlphaAnimation animation = new AlphaAnimation(0.f, 1.0f);
            animation.setDuration(1000);
            Drawable myDrawable = new BitmapDrawable(viewHolder.stats_common_news_list_item_img_pic.getResources(),
                    CustomApplication.imgHead);
            config.setLoadFailedDrawable(myDrawable);
            // The fade-in is set on the adapter's BitmapUtils itself, so it also applies to this
            // instance's later display calls.
            bitmapUtils.configDefaultImageLoadAnimation(animation);
            bitmapUtils.display(viewHolder.stats_common_news_list_item_img_pic, entity.getIcon(), config);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // With a picture the title sits 110dp from the left, past the picture column, and 10dp
            // from the top.
            lp.setMargins(SystemUtils.dip2px(activity, 110), SystemUtils.dip2px(activity, 10), 0, 0);
            viewHolder.stats_common_news_list_item_tv_title.setLayoutParams(lp);
        } else {
            viewHolder.stats_common_news_list_item_layout_pic.setVisibility(View.GONE);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Without a picture the column is GONE, and only the 10dp left and top offsets remain.
            lp.setMargins(SystemUtils.dip2px(activity, 10), SystemUtils.dip2px(activity, 10), 0, 0);
            viewHolder.stats_common_news_list_item_tv_title.setLayoutParams(lp);
        }

        // The Integer position tag is refreshed on every bind, so it always matches the item now
        // shown.
        viewHolder.stats_common_news_list_item_tv_title.setTag(position);

        return convertView;
    }

    /**
     * Caches the row's child views after the first lookup.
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
