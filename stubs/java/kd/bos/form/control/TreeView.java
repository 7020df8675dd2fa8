/* Stand-in for the host platform's tree view control: records which nodes were shown, checked and focused; not the host's code. */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.tree.TreeNode;

public class TreeView {
    private final List<String> shownNodeIds = new ArrayList<>();
    private final List<TreeNode> checkedNodes = new ArrayList<>();
    private TreeNode focusNode;

    public void showNode(String nodeId) {
        shownNodeIds.add(nodeId);
    }

    public void checkNode(TreeNode node) {
        if (!checkedNodes.contains(node)) {
            checkedNodes.add(node);
        }
    }

    public void focusNode(TreeNode node) {
        focusNode = node;
    }

    public List<String> getShownNodeIds() {
        return shownNodeIds;
    }

    public List<TreeNode> getCheckedNodes() {
        return checkedNodes;
    }

    public TreeNode getFocusNode() {
        return focusNode;
    }
}
