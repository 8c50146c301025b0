/*
 * Keeps objects in a tree keyed by caller-supplied keys and exposes them as one flat, depth-first
 * list that a list view can index into. Adds and removals update the tree and the key map, then
 * `orderNodes` rebuilds the flat list and reports each insert, move and delete to the delegate
 * between will-change and did-change calls. `beginUpdates` and `enUpdates` bracket a batch so the
 * list is rebuilt once at the end. When a parent key is unknown, the data source is asked for it
 * before the child is placed.
 */
package com.norrovan.csp.customer.ui.myworking.tree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TreeManger {


    /**
     * Change codes passed as `changeType`; they are unboxed to `int` at the delegate call.
     */
    public static final Integer TreeManagerChangeTypeInsert = 0;
    public static final Integer TreeManagerChangeTypeDelete = 1;
    public static final Integer TreeManagerChangeTypeMove = 2;

    public interface TreeManagerDelegate {
        public void treeManagerWillChangeContent(TreeManger treeManger);

        public void treeMangerDidChangeContent(TreeManger treeManger);

        /**
         * For a move, `index` is the node's position in the previous flat list and `newIndex` its
         * position in the new one; inserts and deletes pass the same position in both.
         */
        public void treeMangerDidChangeObjectAtIndexWithType( TreeManger treeManger, Object object, int index, int changeType, int newIndex);
    }

    public interface TreeMangerDataSource {
       /**
        * Called with the missing parent key; only a node added during this call, for example
        * through `addObject`, is found, because the map is read again straight after it returns.
        */
       public void treeMangerRequireParentNode(Object object);
    }

    TreeMangerDataSource dataSource ;

    private TreeManagerDelegate delegate;

    private Map<Object , TreeNode> objectToNode = new HashMap<>() ;

    /**
     * Snapshot of the last flattening; every index-based accessor and every delegate index refers
     * to it.
     */
    private List<TreeNode> orderedNodes = new ArrayList<>();

    /**
     * Invisible root with depth -1, so top-level objects get depth 0 and the root itself never
     * appears in the flat list.
     */
    private TreeNode rootNode = new TreeNode();

    private boolean updating  = false ;

    /**
     * These counters are only checked for being above zero in `enUpdates`, to decide whether a
     * rebuild is needed.
     */
    private int inserts =0;
    
    private int deletes =0 ;


    public void addObject(Object object ,Object key) {

        addObjectForKeyToNode(object, key, rootNode);

    }

    /**
     * If the parent key is still unknown after asking the data source, the object is placed at top
     * level instead.
     */
    public void addObject(Object object ,Object key ,Object parentKey ) {

        TreeNode node = ensureTreeNode(parentKey);

        if (node != null) {
            addObjectForKeyToNode(object, key, node);
        } else {

            addObjectForKeyToNode(object, key, rootNode);
        }
    }

    /**
     * Appends to the end of the parent's children, so a new child comes after its older siblings
     * in the flat order; depth is parent depth plus one, so a child of a top-level node gets 0 + 1
     * = 1.
     */
    private TreeNode addObjectForKeyToNode(Object object, Object key, TreeNode node) {
        TreeNode childNode = new TreeNode(object, node.depth + 1);

        node.children.add(childNode);

        childNode.parent = node ;

        objectToNode.put(key ,childNode);

        if (updating == false) {

            orderNodes();


        }else  {
            inserts ++ ;
        }
        return childNode ;
    }

    public void addNode(TreeNode node ) {

    }

    /**
     * Detaching the node also drops its whole subtree from the next flattening; a key with no node
     * throws `NullPointerException` at the parent lookup.
     */
    public void removeObjectForKey(Object key){

        TreeNode childNode = objectToNode.get(key);

        childNode.parent.removeChild(childNode);

        objectToNode.remove(key);

        if (updating == false ) {

            orderNodes();
        } else {

            deletes  ++ ;
        }
    }


    /**
     * During a batch this still reads the snapshot taken before `beginUpdates`, until `enUpdates`
     * rebuilds it.
     */
    public Object objectAtIndex(int index) {
        return orderedNodes.get(index).object ;

    }
    public int depthOfObjectAtIndex(int index) {

        return orderedNodes.get(index).depth ;
    }

    public int depthOfObjectForKey( Object key ) {

        return objectToNode.get(key).depth;
    }

    public int count() {

        return objectToNode.size();
    }

    public TreeNode nodeForKey(Object key) {

        return objectToNode.get(key);

    }

    public TreeNode nodeForIndex(int index ) {

        return orderedNodes.get(index);
    }

    public void beginUpdates() {
        updating = true ;
    }

    /**
     * Rebuilds only if an add or remove happened since `beginUpdates`; an empty batch sends no
     * delegate calls.
     */
    public void enUpdates() {

        if (inserts > 0 || deletes > 0) {
            orderNodes();
        }

        updating = false ;
    }

    public void setTreeMangerDelegate( TreeManagerDelegate delegate) {

        this.delegate = delegate;
    }

    public void setTreeMangerDataSource(TreeMangerDataSource dataSource) {

        this.dataSource = dataSource;
    }


    /**
     * Flattens the tree again and compares it with the old snapshot. For example, old [A, B] and
     * new [A, C, B] after adding C under A give an insert of C at 1 and a move of B from 1 to 2.
     * Every node after an insertion point is reported as moved. Each `contains`/`indexOf` scans a
     * list, so a rebuild costs time quadratic in the node count.
     */
    private void orderNodes() {

        if (delegate != null) {

            delegate.treeManagerWillChangeContent(this);

        }

        List<TreeNode> orderedNodes = rootNode.flattenNodes();

        if ( delegate !=null)  {

            for (TreeNode node : orderedNodes )  {

                int fromIndex = orderedNodes.indexOf(node);

                // A node absent from the old snapshot is new; nodes present in both are compared
                // by position.
                if ( this.orderedNodes.contains(node) == false) {

                    delegate.treeMangerDidChangeObjectAtIndexWithType(this ,node.object ,fromIndex ,TreeManagerChangeTypeInsert ,fromIndex);

                } else {

                    int  toIndex = this.orderedNodes.indexOf(node);

                    if ( toIndex != fromIndex) {

                        delegate.treeMangerDidChangeObjectAtIndexWithType(this ,node.object ,toIndex ,TreeManagerChangeTypeMove ,fromIndex);
                    }

                }
            }

            // Second pass: nodes in the old snapshot but not in the new list were removed, and are
            // reported at their old position.
            for (TreeNode node : this.orderedNodes) {

                if (orderedNodes.contains(node) ==false) {

                    int index = this.orderedNodes.indexOf(node);
                    delegate.treeMangerDidChangeObjectAtIndexWithType(this, node.object, index, TreeManagerChangeTypeDelete, index);

                }
            }

        }


        // Swapped in only after all change events, so the delegate still sees the old snapshot
        // through the accessors while events are sent.
        this.orderedNodes = orderedNodes ;


        inserts = 0 ;
        deletes = 0 ;

        if(delegate != null ){

            delegate.treeMangerDidChangeContent(this);
        }


    }

    /**
     * Returns null when the key is still unmapped after the data source has had its chance.
     */
    private TreeNode ensureTreeNode (Object key) {


         if ( objectToNode.get(key) == null ) {

                if (dataSource != null ) {

                    dataSource.treeMangerRequireParentNode(key);

                }
         }

        return objectToNode.get(key);
    }
}
