/*
 * Binds NewCommonListEntity items to striped ListView rows that show the item's name and, when the
 * icon address is non-empty, a picture loaded asynchronously by xUtils BitmapUtils. getView
 * inflates the type 2 row layout only for new rows and keeps its child views, including the
 * FrameLayout that carries the background, in a ViewHolder stored as the row's tag. On every bind
 * it sets the stripe color from the position's parity, shows or hides the picture and moves the
 * title to match. Each branch sets its own values, so a recycled row takes on the look of its new
 * position.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class CommonListTwoAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context context;
    private Activity activity;
    /**
     * Held by reference, so the caller must call notifyDataSetChanged after changing it.
     */
    private List<NewCommonListEntity> list;
    private BitmapUtils bitmapUtils;
    private String arrow = "false";

    public CommonListTwoAdapter(Activity ac, Context c, List<NewCommonListEntity> le, String aw) {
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
        // The id equals the position and does not follow an item if the list changes.
        return position;
    }

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // position must lie in 0 to getCount() - 1, or list.get throws.
        NewCommonListEntity entity = list.get(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.stats_common_list_type_2_item, null);

            viewHolder = new ViewHolder();
            // This FrameLayout is the view whose background the stripe code recolors.
            viewHolder.stats_common_news_list_item_layout_item = (FrameLayout) convertView
                    .findViewById(R.id.stats_common_news_list_item_layout_item);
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
            // The holder goes into the tag so the else branch can reuse it without more lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.stats_common_news_list_item_tv_title.setText(entity.getName());

        // Even positions (0, 2, 4 and so on) get app_index_list_function_bg_3 and odd ones get
        // white. Both branches set a color because a recycled row would otherwise keep the stripe
        // of its earlier position, for example position 3 reusing the row last drawn for position
        // 0.
        if (position % 2 == 0) {
            viewHolder.stats_common_news_list_item_layout_item.setBackgroundColor(activity.getResources().getColor(
                    R.color.app_index_list_function_bg_3));
        } else {
            viewHolder.stats_common_news_list_item_layout_item.setBackgroundColor(activity.getResources().getColor(
                    R.color.white));
        }
        // getIcon must not be null; an empty string takes the no-picture branch.
        if (entity.getIcon().length() > 0) {
            viewHolder.stats_common_news_list_item_layout_pic.setVisibility(View.VISIBLE);
            BitmapDisplayConfig config = BitmapHelp.getBitmapConfig();
            // Decoded bitmaps are capped at 320 by 240. CustomApplication.imgHead is shown on
            // failure, and the 1000 ms fade-in is set on bitmapUtils itself.
            config.setBitmapMaxSize(new BitmapSize(320, 240));
            AlphaAnimation animation = new AlphaAnimation(0.f, 1.0f);
            animation.setDuration(1000);
            Drawable myDrawable = new BitmapDrawable(viewHolder.stats_common_news_list_item_img_pic.getResources(),
                    CustomApplication.imgHead);
            config.setLoadFailedDrawable(myDrawable);
            bitmapUtils.configDefaultImageLoadAnimation(animation);
            // display loads the icon address into the ImageView asynchronously with the config
            // above.
            bitmapUtils.display(viewHolder.stats_common_news_list_item_img_pic, entity.getIcon(), config);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // A 70dp left margin moves the title past the visible picture column.
            lp.setMargins(SystemUtils.dip2px(activity, 70), 0, 0, 0);
            viewHolder.stats_common_news_list_item_tv_title.setLayoutParams(lp);
        } else {
            // GONE frees the picture column, so a 10dp margin suffices.
            viewHolder.stats_common_news_list_item_layout_pic.setVisibility(View.GONE);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(SystemUtils.dip2px(activity, 10), 0, 0, 0);
            viewHolder.stats_common_news_list_item_tv_title.setLayoutParams(lp);
        }
        // The Integer position tag is reset on each bind, so it always matches the row's current
        // item.
        viewHolder.stats_common_news_list_item_tv_title.setTag(position);

        return convertView;
    }

    /**
     * Holds the row's child views, found once per inflated row.
     */
    static class ViewHolder {
        public FrameLayout stats_common_news_list_item_layout_item;
        public LinearLayout stats_common_news_list_item_layout_pic;
        public LinearLayout stats_common_news_list_item_layout_content;
        public LinearLayout stats_common_news_list_item_layout_arrow;
        public ImageView stats_common_news_list_item_img_pic;
        public TextView stats_common_news_list_item_tv_title;
        public TextView stats_common_news_list_item_tv_summary;

    }

}
