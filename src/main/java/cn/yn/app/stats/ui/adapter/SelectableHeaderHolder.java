/*
 * Renders one node of a TreeNode tree view as a row with the node's name, an expand arrow and a
 * selection checkbox. Ticking or clearing the checkbox pushes the same selection state down to
 * every descendant through the tree view. The toggle callbacks keep the arrow icon in step with
 * expansion and the checkbox visibility in step with selection mode.
 */
package cn.yn.app.stats.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.yn.app.stats.common.entity.ItemEntity;
import cn.yn.app.stats.ui.R;

import com.unnamed.b.atv.model.TreeNode;

public class SelectableHeaderHolder extends TreeNode.BaseNodeViewHolder<ItemEntity> {
    private TextView tvValue;
    private CheckBox nodeSelector;
    private ImageView imgArrow;

    public SelectableHeaderHolder(Context context) {
        super(context);
    }

    @Override
    public View createNodeView(TreeNode node, ItemEntity value) {

        // Inflated with a null root and attachToRoot false, so the node view is returned detached
        // for the tree view to place.
        final LayoutInflater inflater = LayoutInflater.from(context);        final View view = inflater.inflate(R.layout.layout_tree_node_select, null, false);
        tvValue = (TextView) view.findViewById(R.id.node_value);
        tvValue.setText(value.getName());

        imgArrow = (ImageView) view.findViewById(R.id.arrow_icon);
        // Leaves have nothing to expand, so their arrow is hidden.
        if (node.isLeaf()) {
            imgArrow.setVisibility(View.GONE);
        }
        nodeSelector = (CheckBox) view.findViewById(R.id.cb_node);
        nodeSelector.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setSelectNode(node, isChecked);
            }
        });
        // The listener is attached before the stored state is applied, so if that state differs
        // from the checkbox's current state, the listener fires and cascades it to the children.
        nodeSelector.setChecked(node.isSelected());
        return view;
    }

    // 递归设置节点及其所有子节点的选中状态
    private void setSelectNode(TreeNode cnode, boolean isChecked) {

        cnode.setSelected(isChecked);
        // Each child is selected through the tree view, then non-leaf children recurse; for
        // example, if A has child B and B has leaf C, checking A selects B, and the recursion then
        // selects C.
        for (TreeNode n : cnode.getChildren()) {
            getTreeView().selectNode(n, isChecked);
            if (!n.isLeaf()) {
                setSelectNode(n, isChecked);
            }
        }

    }

    @Override
    public void toggle(boolean active) {
        // When active is true the down arrow shows, and when it is false the right arrow shows.
        imgArrow.setImageResource(active ? R.drawable.ic_arrow_down : R.drawable.ic_arrow_right);
    }

    @Override
    public void toggleSelectionMode(boolean editModeEnabled) {
        nodeSelector.setVisibility(editModeEnabled ? View.VISIBLE : View.GONE);
        // Re-reading the node's stored state keeps the checkbox in step when selection mode
        // changes; a change here also fires the cascading listener.
        nodeSelector.setChecked(mNode.isSelected());
    }

}
