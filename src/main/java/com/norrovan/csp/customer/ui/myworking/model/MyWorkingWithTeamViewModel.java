/*
 * Builds the team tree for one date range and attaches four per-user counts for that range.
 * loadData runs from the constructor, setWorkingDataItem and willUpdate. It first rebuilds the
 * tree from the user-level and user tables, reshaped by the viewer's own level. It then runs one
 * UNION query and writes each row's count onto the node keyed by its createdBy value, and finally
 * sends a reload signal. Each load creates a fresh TreeManger with this class as delegate and data
 * source. Of those callbacks, only the parent-node request does work: it adds the requested parent
 * from treeUserItems.
 */
package com.norrovan.csp.customer.ui.myworking.model;

import android.text.TextUtils;

import com.norrovan.app.Application;
import com.norrovan.core.Message;
import com.norrovan.csp.customer.data.CheckIn;
import com.norrovan.csp.customer.data.CustomerV3;
import com.norrovan.csp.customer.data.Todo;
import com.norrovan.csp.customer.data.User;
import com.norrovan.csp.customer.data.UserLevel;
import com.norrovan.csp.customer.data.WorkRecordV3;
import com.norrovan.csp.customer.ui.myworking.MyWorkingDataItem;
import com.norrovan.csp.customer.ui.myworking.MyWorkingWithTeamTreeUserItem;
import com.norrovan.csp.customer.ui.myworking.tree.TreeManger;
import com.norrovan.csp.customer.ui.myworking.tree.TreeNode;
import com.norrovan.csp.customer.utils.Utils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MyWorkingWithTeamViewModel extends CMAbstractEmployeeWorkViewModel implements TreeManger.TreeManagerDelegate,TreeManger.TreeMangerDataSource{
    /**
     * Every item from the last tree build, including the synthetic group and member items added
     * for a manager viewer; the parent-node callback searches it.
     */
    private List<MyWorkingWithTeamTreeUserItem> treeUserItems;
    /**
     * Its start and end times bound every query in this class.
     */
    private MyWorkingDataItem workingDataItem;
    private TreeManger treeManger;
    private Dao<CustomerV3, Long> dumpDao;

    public MyWorkingWithTeamViewModel(MyWorkingDataItem workingDataItem){
        this.workingDataItem = workingDataItem;
        treeUserItems = new ArrayList<MyWorkingWithTeamTreeUserItem>();
        dumpDao = Utils.getDbHelper().getCustomerDao();
        loadData();
    }
    public TreeManger getTreeManger(){
        return this.treeManger;
    }
    public void setWorkingDataItem(MyWorkingDataItem workingDataItem){
        this.workingDataItem = workingDataItem;
        loadData();
    }
    @Override
    public void willUpdate(){
        loadData();
    }

    /**
     * The tree must be built before counting, because calculateAmount resets and fills the nodes
     * of the current treeManger. An SQLException skips the remaining step and is swallowed.
     */
    private void loadData(){
        try {
            prepareTreeUser();
            calculateAmount();
        }catch (SQLException e){

        }
        this.sendUISignal("signal.ViewModel.RELOADED",new Message());
    }

    private void calculateAmount()throws SQLException{
       String customerName = DatabaseTableConfig.extractTableName(CustomerV3.class);
       String workRecordName =  DatabaseTableConfig.extractTableName(WorkRecordV3.class);
       String checkInName = DatabaseTableConfig.extractTableName(CheckIn.class);
        String todoTableName = DatabaseTableConfig.extractTableName(Todo.class);
        String sql = String.format("SELECT createdBy, " +
                "Count(*) AS Count, " +
                "'amountFromCustomer' AS ValueType " +
                "FROM %s " +
                "WHERE " +
                "createdDate >= %s AND createdDate <= %s AND syncState != 1 " +
                "GROUP BY createdBy " +
                "UNION " +
                "SELECT createdBy, " +
                "Count(*) AS Count, " +
                "'amountFromWorkRecord' AS ValueType " +
                "FROM " +
                "(SELECT createdBy, customer AS Customer " +
                "FROM %s WHERE ABS(%s.customer) != 0 AND ContactTime >= %s AND ContactTime <= %s AND syncState != 1 " +
                "GROUP BY createdBy, customer" +
                ") " +
                "GROUP BY createdBy " +
                "UNION " +
                "SELECT createdBy, Count(*) AS Count, 'amountFromCheckin' AS ValueType " +
                "FROM " +
                "(SELECT createdBy, customerId AS Customer " +
                "FROM %s WHERE ABS(customerId) != 0 AND CheckinTime >= %s AND CheckinTime <= %s AND syncState != 1 GROUP BY createdBy, customerId " +
                ")" +
                "GROUP BY createdBy " +
                "UNION " +
                "SELECT createdBy, count(id) AS Count, 'amountFromTodo' AS ValueType " +
                "FROM %s " +
                " WHERE " +
                " planTime >= %s AND planTime <= %s AND syncState != 1 " +
                "GROUP BY createdBy",
               customerName, workingDataItem.getStartTime(), workingDataItem.getEndTime(),
               workRecordName,workRecordName, workingDataItem.getStartTime(), workingDataItem.getEndTime(),
               checkInName, workingDataItem.getStartTime(), workingDataItem.getEndTime(),
                todoTableName, workingDataItem.getStartTime(), workingDataItem.getEndTime());
        // Zeroes every node first, so users with no matching rows show 0 instead of counts left
        // from the previous range.
        int itemAmount = treeManger.count();
        for(int i=0; i <itemAmount;i++){
            TreeNode node = treeManger.nodeForIndex(i);
            MyWorkingWithTeamTreeUserItem object = (MyWorkingWithTeamTreeUserItem) node.object;
            object.amountFromCustomer=0;
            object.amountFromWorkRecord=0;
            object.amountFromCheckin = 0;
            object.amountFromTodo = 0;
        }
        GenericRawResults<String[]> results = dumpDao.queryRaw(sql);
        for(String[] result : results.getResults()){
            String createdBy = result[0];
            int amount = Integer.parseInt(result[1]);
            String valueType = result[2];
            // Rows whose creator has no node are ignored. For a leader turned into a group, the
            // group node is keyed "id-1", so counts for "id" land on the member node that keeps
            // the original id.
            TreeNode node = treeManger.nodeForKey(createdBy);
            if(node != null){
                MyWorkingWithTeamTreeUserItem object = (MyWorkingWithTeamTreeUserItem) node.object;
                switch(valueType){
                    case "amountFromCustomer":
                        object.amountFromCustomer = amount;
                        break;
                    case "amountFromWorkRecord":
                        object.amountFromWorkRecord=amount;
                        break;
                    case "amountFromCheckin":
                        object.amountFromCheckin = amount;
                        break;
                    case "amountFromTodo":
                        object.amountFromTodo = amount;
                        break;
                }
            }
        }


    }

    private static final String OTHER_GROUP_KEY="OTHER_GROUP_KEY";
    /**
     * Each call discards the old list and tree and builds new ones, so getTreeManger returns a
     * different instance after every reload.
     */
    private void prepareTreeUser()throws SQLException{
        treeUserItems = new ArrayList<MyWorkingWithTeamTreeUserItem>();
        treeManger = new TreeManger();
        treeManger.setTreeMangerDelegate(this);
        treeManger.setTreeMangerDataSource(this);
        // Visible users only, ordered by fullSpell, which sets the order in which items are later
        // added to the tree. Indexes 0 to 6 follow this SELECT list.
        String sql = String.format("SELECT TreeUser.userId, TreeUser.parentId, User.name, User.status, User.headPicture, TreeUser.userRole, TreeUser.userLevel FROM %s TreeUser INNER JOIN %s User ON TreeUser.userId = User.userId WHERE User.visible = 1 ORDER BY User.fullSpell ",
                  DatabaseTableConfig.extractTableName(UserLevel.class),
                  DatabaseTableConfig.extractTableName(User.class));
        String myUserId = Application.getAccountPreferences().getUserId();
        // The viewer's own level decides which reshaping branch runs below.
        UserLevel selfUserLevel = Utils.getDbHelper().getUserLevel(myUserId);
        String groupUserId= null;//保存用户组 id
        GenericRawResults<String[]> results = dumpDao.queryRaw(sql);
        for(String[] record : results.getResults()){
            MyWorkingWithTeamTreeUserItem treeUserItem = new MyWorkingWithTeamTreeUserItem();
            treeUserItem.userId = record[0];
            treeUserItem.parentId = record[1];
            treeUserItem.name = record[2];
            // A status of 0 keeps the user only if hasWorkInRange reports work in the current
            // range; the kept user's name gets a suffix.
            int status = Integer.parseInt(record[3]);
            treeUserItem.headPicture=record[4];
            treeUserItem.userLevel = Integer.parseInt(record[6]);
            if(status ==0){
                //停用则查看周期内是否有工作量，有工作量则显示
                boolean  hasAmount = Utils.getDbHelper().hasWorkInRange(treeUserItem.userId,workingDataItem.getStartTime(),workingDataItem.getEndTime());
                if(hasAmount){
                    //如果存在 则显示
                    treeUserItem.name = String.format("%s（已停用）",treeUserItem.name);
                }else{
                    continue;//调过后面步骤
                }
            }
            // If several users share the viewer's level, the last one in fullSpell order becomes
            // groupUserId.
            if (treeUserItem.userLevel ==selfUserLevel.userLevel) {
                groupUserId = treeUserItem.userId;
            }
            treeUserItems.add(treeUserItem);
        }
        //角色处理
        //组长则过滤所有
        if(selfUserLevel.userLevel==2){
           // Clearing every parent flattens the tree so each user is a root.
           for(MyWorkingWithTeamTreeUserItem iTreeUserItem:treeUserItems){
               iTreeUserItem.parentId = "";
           }
        }else if(selfUserLevel.userLevel==1) {//分管经理
            // Iterates a copy because member items are appended to treeUserItems inside the loop;
            // appending while iterating the original list would throw
            // ConcurrentModificationException. The appended items are not visited.
            List<MyWorkingWithTeamTreeUserItem> tmpTree = new ArrayList<MyWorkingWithTeamTreeUserItem>();
            tmpTree.addAll(treeUserItems);
            for (MyWorkingWithTeamTreeUserItem iTreeUserItem : tmpTree) {
                if (iTreeUserItem.userLevel == 2) {
                    //普通组长则成组
                    String oldUserId = iTreeUserItem.userId;
                    String oldUserName = iTreeUserItem.name;
                    iTreeUserItem.parentId = "";
                    // Leader "8" becomes a root group keyed "8-1", and a new member item keeps id
                    // "8" under it. The "-1" suffix lets other users attach to that group.
                    iTreeUserItem.userId = String.format("%s-1", iTreeUserItem.userId);
                    iTreeUserItem.name = String.format("%s（组）", iTreeUserItem.name);
                    //增加一个子成员
                    MyWorkingWithTeamTreeUserItem memberItem = new MyWorkingWithTeamTreeUserItem();
                    memberItem.userId = oldUserId;
                    memberItem.name = oldUserName;
                    memberItem.parentId = String.format("%s-1", oldUserId);
                    treeUserItems.add(memberItem);
                } else if (iTreeUserItem.userLevel == 1) {
                    //其他分管经理移到其他组
                    iTreeUserItem.parentId = OTHER_GROUP_KEY;
                } else if (iTreeUserItem.parentId.equals(groupUserId)) {
                    //移到最后去
                    iTreeUserItem.parentId = OTHER_GROUP_KEY;
                } else if (iTreeUserItem.userLevel == 0) {
                    // The branches are checked in order: level-1 users, then users whose parent is
                    // groupUserId, then level-0 users all go to the other group.
                    iTreeUserItem.parentId = OTHER_GROUP_KEY;
                } else {
                    // A remaining user with a parent looks up that parent's level among
                    // treeUserItems, and the level stays -1 if no match is found. Only a level-1
                    // parent sends the user to the other group; in every other case the parent id
                    // gains "-1", e.g. "8" becomes "8-1", the key of that leader's group.
                    if(!TextUtils.isEmpty(iTreeUserItem.parentId)){
                        int iParentLevel= -1;
                        if(treeUserItems!=null && treeUserItems.size()>0){
                            for(MyWorkingWithTeamTreeUserItem jTreeUserItem : treeUserItems){
                                if(jTreeUserItem !=null && iTreeUserItem.parentId.equals(jTreeUserItem.userId)){
                                    iParentLevel = jTreeUserItem.userLevel;
                                    break;
                                }
                            }
                        }
                        if(iParentLevel==1){
                            //上级为分管经理则挂到其他组
                            iTreeUserItem.parentId = OTHER_GROUP_KEY;
                        }else{
                            iTreeUserItem.parentId = String.format("%s-1", iTreeUserItem.parentId);
                        }
                    }
                }
            }
            //最后加组
            MyWorkingWithTeamTreeUserItem memberItem = new MyWorkingWithTeamTreeUserItem();
            // The catch-all group is appended last and added to the tree as a root.
            memberItem.userId = OTHER_GROUP_KEY;
            memberItem.parentId = "";
            memberItem.name = "其他（组）";
            treeUserItems.add(memberItem);

        }
        // Each item is added once, keyed by userId under its parentId; when keys repeat, the first
        // item with that key wins.
        treeManger.beginUpdates();
        for (MyWorkingWithTeamTreeUserItem iterItem : treeUserItems) {
            TreeNode findNode = treeManger.nodeForKey(iterItem.userId);
            if (findNode == null) {
                treeManger.addObject(iterItem, iterItem.userId, iterItem.parentId);
            }
        }
        treeManger.enUpdates();
        //其他组移到最后
        TreeNode otherNode = treeManger.nodeForKey(OTHER_GROUP_KEY);
        if (otherNode != null) {
            //需要移除原来
            treeManger.removeObjectForKey(OTHER_GROUP_KEY);
            treeManger.beginUpdates();
            String firstParentId = null;
            // If nothing remains after the removal, the group itself is not added back, and its
            // children are re-added as roots with an empty parentId.
            if (treeManger.count() == 0) {
                //后续添加不传递parentID
            } else {
                firstParentId = OTHER_GROUP_KEY;
                treeManger.addObject(otherNode.object, OTHER_GROUP_KEY);
            }
            for (TreeNode iDestEndTreeNode : otherNode.children) {
                MyWorkingWithTeamTreeUserItem dataItem = (MyWorkingWithTeamTreeUserItem) iDestEndTreeNode.object;
                if (firstParentId == null) {
                    dataItem.parentId = "";
                }
                treeManger.addObject(dataItem, dataItem.userId, firstParentId);
            }
            treeManger.enUpdates();
        }
    }

    /**
     * The tree change callbacks below take no action in this class.
     */
    @Override
    public void treeManagerWillChangeContent(TreeManger treeMger) {

    }

    @Override
    public void treeMangerDidChangeObjectAtIndexWithType(TreeManger treeMger, Object anObject, int index, int beginChangeType, int endChangeType) {

    }

    @Override
    public void treeMangerDidChangeContent(TreeManger treeMger) {

    }

    /**
     * An empty key stands for the root, so nothing is added. For any other key, the first item
     * with that userId is added under its own parentId.
     */
    @Override
    public void treeMangerRequireParentNode(Object childId) {
        if(childId.equals("")){
            //根节点则查寻不到
        }else{
            for(MyWorkingWithTeamTreeUserItem item :treeUserItems){
                if(item.userId.equals(childId)){
                   treeManger.addObject(item, childId, item.parentId);
                    break;
                }
            }
        }
    }
}
