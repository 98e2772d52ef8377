/*
 * Binds a list of NewCommonListEntity rows to a ListView, showing each entry's name as a title
 * and, when it has an icon address, a network image loaded through xUtils BitmapUtils. The arrow
 * flag given to the constructor picks one of two row layouts. getView inflates that layout only
 * for new rows and keeps their child views in a ViewHolder stored as the view's tag, so recycled
 * rows skip the lookups. Every getView call resets the picture visibility and the title's left
 * margin, because a recycled row may still hold the state of a different entry.
 */
package cn.yn.app.stats.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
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

/**
 * 通用列表 适配器
 */
public class NewCommonListAdapter extends BaseAdapter {

    private Context context;// 运行上下文
    private Activity activity;// 运行Activity
    private List<NewCommonListEntity> list;
    private LayoutInflater mInflater;
    private BitmapUtils bitmapUtils;// 加载网络图片
    private ListView listview;
    /**
     * Compared as a string: only the exact value "false" selects the plain row layout, and any
     * other value, such as "true", selects the layout with an arrow.
     */
    private String arrow = "false";

    // 构造函数
    public NewCommonListAdapter(Activity ac, Context c,
                                List<NewCommonListEntity> le, String aw) {
        this.mInflater = LayoutInflater.from(c);
        this.context = c;
        this.activity = ac;
        this.list = le;
        // The image loader is fetched once per adapter from the Activity and reused for every
        // row's picture.
        this.bitmapUtils = BitmapHelp.getBitmapUtils(ac);
        this.arrow = aw;
    }

    @Override
    public int getCount() {
        // The count reads the list directly, so after the caller edits the list it must call
        // notifyDataSetChanged for the ListView to see the change; an empty list gives zero rows.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final NewCommonListEntity entity = list.get(position);
        final ViewHolder viewHolder;
        // The layout is chosen only when a row is inflated, and arrow has no setter, so recycled
        // rows always match the layout chosen at construction.
        if (convertView == null) {
            if (arrow.equals("false")) {
                convertView = mInflater.inflate(
                        R.layout.stats_common_list_type_1_item, null);
            } else {
                convertView = mInflater.inflate(
                        R.layout.stats_common_list_type_1_arrow_item, null);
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
            // Storing the holder as the tag lets later calls for a recycled row get its views
            // without findViewById.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.stats_common_news_list_item_tv_title.setText(entity
                .getName());
        // 设置新闻图片
        if (entity.getIcon().length() > 0) {
            // 复用的视图可能已隐藏图片区域
            viewHolder.stats_common_news_list_item_layout_pic
                    .setVisibility(View.VISIBLE);
            BitmapDisplayConfig config = BitmapHelp 
                    .getBitmapConfig();
            // Caps the decoded bitmap at 320 by 240 pixels, so large images are scaled down before
            // they fill the small picture slot.
            config.setBitmapMaxSize(new BitmapSize(320, 240));
            // 动画效果
            AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
            // Fades the loaded image in from fully transparent to opaque over 1000 ms.
            animation.setDuration(1000);
            // 显示加载失败时的img
            config.setLoadFailedDrawable(new BitmapDrawable(viewHolder.stats_common_news_list_item_img_pic
                    .getResources(), CustomApplication.imgHead));
            // The animation is set as the loader's default before display, so this load and later
            // loads through the same BitmapUtils use it.
            bitmapUtils.configDefaultImageLoadAnimation(animation);
            bitmapUtils.display(viewHolder.stats_common_news_list_item_img_pic,
                    entity.getIcon(), config);
            // 标题间距
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // A 70 dp left margin makes room for the picture beside the title; the value is passed
            // through SystemUtils.dip2px with the Activity.
            lp.setMargins(
                    SystemUtils.dip2px(activity, 70), 0, 0,
                    0);
            viewHolder.stats_common_news_list_item_tv_title.setLayoutParams(lp);
        } else {
            viewHolder.stats_common_news_list_item_layout_pic
                    .setVisibility(View.GONE);
            // 标题间距
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Without a picture the margin drops to 10 dp; both branches set fresh layout params,
            // so a recycled row never keeps the other case's margin.
            lp.setMargins(
                    SystemUtils.dip2px(activity, 10), 0, 0,
                    0);
            viewHolder.stats_common_news_list_item_tv_title.setLayoutParams(lp);
        }
        // The title carries its row position as an Integer tag; for example, row 5 carries 5,
        // which code handling the view can read back.
        viewHolder.stats_common_news_list_item_tv_title.setTag(position);
        return convertView;
    }

    /**
     * Holds the child views of one row; getView writes only the picture layout, the picture image
     * and the title.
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
