/* Stand-in for the host platform's tree node: a plain in-memory tree; not the host's code. */
package kd.bos.entity.tree;

import java.util.ArrayList;
import java.util.List;

public class TreeNode {
    private final String id;
    private final String text;
    private final List<TreeNode> children = new ArrayList<>();
    private Object data;
    private boolean isOpened;

    /**
     * The parentid argument is dropped here, so a node keeps no link to its parent, unlike the
     * host's TreeNode, which stores it.
     */
    public TreeNode(String parentid, String id, String text) {
        this.id = id;
        this.text = text;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    public void addChild(TreeNode child) {
        children.add(child);
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public boolean isIsOpened() {
        return isOpened;
    }

    public void setIsOpened(boolean isOpened) {
        this.isOpened = isOpened;
    }

    /** This node or the first node below it (depth first) with the id; null if none. */
    public TreeNode getTreeNode(String id) {
        if (this.id != null && this.id.equals(id)) {
            return this;
        }
        for (TreeNode child : children) {
            TreeNode found = child.getTreeNode(id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
