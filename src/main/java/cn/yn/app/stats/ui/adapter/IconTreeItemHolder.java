/*
 * Builds the view for one node of an expandable tree: a label showing the ItemEntity name and an
 * arrow icon that is hidden for leaf nodes. The tree calls toggle to turn the arrow down when the
 * node is expanded and right when it is collapsed.
 */
package cn.yn.app.stats.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.yn.app.stats.common.entity.ItemEntity;
import cn.yn.app.stats.ui.R;

import com.unnamed.b.atv.model.TreeNode;

/**
 * 带箭头的文件树适配器
 */
public class IconTreeItemHolder extends TreeNode.BaseNodeViewHolder<ItemEntity>{
    private TextView tvValue;
    /**
     * Set in createNodeView, so toggle must run only after the node view has been created.
     */
    private ImageView imgArrow;

    public IconTreeItemHolder(Context context) {
        super(context);
    }

    @Override
    public View createNodeView(TreeNode node, ItemEntity value) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.layout_tree_node, null, false);
        tvValue = (TextView) view.findViewById(R.id.node_value);
        tvValue.setText(value.getName());

        imgArrow = (ImageView) view.findViewById(R.id.arrow_icon);
        // Leaf nodes have no children to open, so their arrow is removed from the layout.
        if (node.isLeaf()){
            imgArrow.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void toggle(boolean active) {
        // For a leaf the icon still changes, but it stays GONE and is never seen.
        imgArrow.setImageResource(active ? R.drawable.ic_arrow_down : R.drawable.ic_arrow_right);
    }
}
