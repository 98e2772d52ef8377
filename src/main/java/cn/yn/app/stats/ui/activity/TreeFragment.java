/*
 * Shows a selectable tree built from a flat list of ItemEntity objects passed in the arguments,
 * with parents and children linked by matching pid to id. onCreate inflates the layout, builds a
 * non-selectable root from the "treeRoot" argument, and fills it recursively with addAreaNode.
 * onCreateView then returns that prebuilt view. The host activity must implement OnFinishListener,
 * because onAttach casts it. The OK button reports the selected items, their names joined with
 * commas, and this fragment's tag, while Clear deselects everything.
 */
package cn.yn.app.stats.ui.activity;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.yn.app.stats.common.entity.ItemEntity;
import cn.yn.app.stats.ui.R;
import cn.yn.app.stats.ui.adapter.IconTreeItemHolder;
import cn.yn.app.stats.ui.adapter.SelectableHeaderHolder;

import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import java.util.ArrayList;
import java.util.List;

public class TreeFragment extends Fragment {

    private AndroidTreeView tree;
    private ViewGroup viewtree;
    private View view;
    private Button btnOk;
    private Button btnClear;
    private ItemEntity data;
    private String treeRoot;
    private String tag;

    /**
     * Set in onAttach by casting the host activity; a host that does not implement the interface
     * throws ClassCastException there.
     */
    OnFinishListener listener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        view = getActivity().getLayoutInflater().inflate(R.layout.layout_tree, null);

        data = (ItemEntity) getArguments().getSerializable("data");

        treeRoot = getArguments().getString("treeRoot");

        // The tag given when the fragment was added is echoed back in onFinish, so one host can
        // tell several trees apart.
        tag = getTag();

        viewtree = (ViewGroup) view.findViewById(R.id.tree);
        btnClear = (Button) view.findViewById(R.id.btn_clear);
        btnOk = (Button) view.findViewById(R.id.btn_ok);
        btnClear.setOnClickListener(clickListener);
        btnOk.setOnClickListener(clickListener);

        TreeNode root = TreeNode.root();

        // Top-level items attach under this synthetic root when their pid equals the root item's
        // getId().
        ItemEntity rootItem = new ItemEntity("0", "0", treeRoot, "", "1");
        TreeNode areaRoot = new TreeNode(rootItem).setViewHolder(new IconTreeItemHolder(getActivity()));
        // The root cannot be selected, so it never appears in getSelected and never reaches the
        // listener.
        areaRoot.setSelectable(false);
        // Only the root starts expanded; every deeper level is added collapsed through the false
        // passed in the recursion.
        addAreaNode(areaRoot, true);
        root.addChildren(areaRoot);

        tree = new AndroidTreeView(getActivity(), root);
        tree.setDefaultAnimation(true);
        tree.setSelectionModeEnabled(true);

        tree.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
        viewtree.addView(tree.getView());
        tree.deselectAll();
        super.onCreate(savedInstanceState);
    }

    // Recursively attaches every item whose pid matches the node's id
    private void addAreaNode(TreeNode parentNode, boolean expanded) {
        // Each node scans the whole list, so the work is about node count times list size; for
        // example, 100 items take roughly 100 × 101 comparisons. The pid links must not form a
        // cycle, or the recursion never ends.
        parentNode.setExpanded(expanded);
        ItemEntity item = (ItemEntity) parentNode.getValue();
        String pid = item.getId();
        for (int i = 0; i < data.getDatas().size(); i++) {
            ItemEntity child = data.getDatas().get(i);

            // A child whose pid is null simply never matches.
            if (pid.equals(child.getPid())) {
                TreeNode tn = new TreeNode(child).setViewHolder(new SelectableHeaderHolder(getActivity()));
                parentNode.addChild(tn);

                addAreaNode(tn, false);
            }
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_ok:
                    if (tree != null) {
                        StringBuilder str = new StringBuilder();
                        List<TreeNode> list = tree.getSelected();
                        List<ItemEntity> selected = new ArrayList<ItemEntity>();

                        // Items are added in the order getSelected returns them.
                        for (TreeNode node : list) {
                            ItemEntity item = (ItemEntity) node.getValue();
                            selected.add(item);
                            // Every name gets a trailing comma: selecting "A" and "B" gives
                            // "A,B,", and an empty selection gives "" with an empty list.
                            str.append(item.getName());
                            str.append(",");
                        }
                        listener.onFinish(selected, str.toString(), tag);
                    }
                    break;
                case R.id.btn_clear:
                    if (tree != null)
                        tree.deselectAll();
                    break;
                default:
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The same view built in onCreate is returned on every call, instead of being inflated
        // again here.
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity context) {
        listener = (OnFinishListener) context;
        super.onAttach(context);
    }

    public interface OnFinishListener {
        void onFinish(List<ItemEntity> selected, String text, String tag);
    }
}
