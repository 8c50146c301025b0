/*
 * Holds one tree element: the wrapped object, its depth, a parent link and an ordered child list,
 * and flattens a subtree into depth-first order.
 */
package com.norrovan.csp.customer.ui.myworking.tree;

import java.util.ArrayList;
import java.util.List;

public class TreeNode {

    public TreeNode parent ;
    public Object object;

    public int depth ;

    //孩子要按创建时间排序
    public List<TreeNode> children;


    public TreeNode () {

        object =null ;
        // Depth -1 marks a root that `flattenNodes` leaves out of its result.
        depth = -1;
        children = new ArrayList<>();
    }


    public TreeNode (Object object) {
        this.object = object ;
        depth = 0 ;
        children = new ArrayList<>();
    }

    public TreeNode (Object  object ,int depth) {

        this.object = object ;
        this.depth =depth;

        children = new ArrayList<>();
    }


    /**
     * `TreeNode` does not override `equals`, so this removes by identity; a node that is not a
     * child leaves the list unchanged.
     */
    public void  removeChild(TreeNode childNode) {

        children.remove(childNode);
    }


    /**
     * Pre-order walk: a node comes before its children, and children follow list order. Root →
     * A(0) → A1(1), then B(0), gives [A, A1, B].
     */
    public List<TreeNode> flattenNodes() {

        List<TreeNode> orderedNodes = new ArrayList<>();

        if (depth >-1) {
            orderedNodes.add(this);
        }

        for (TreeNode childNode : children) {

            orderedNodes.addAll(childNode.flattenNodes());
        }

        return orderedNodes ;
    }


}
