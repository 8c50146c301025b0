/*
 * Keeps a process-wide copy of the user and user-level tables in two static concurrent maps keyed
 * by user id, filled lazily from the database. Every lookup first calls loadCache, which reads
 * both tables only while the user map is empty. Clearing through clearCache, init or clear
 * therefore makes the next access reload them. Several public methods are plain aliases ending in
 * getUser or getVisibleUsers, while queryUsersByIds goes straight to the database and leaves the
 * cache untouched.
 */
package com.norrovan.csp.customer.data;

import com.norrovan.app.Application;
import com.norrovan.csp.customer.utils.Utils;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UserCache {
    private static Map<Long,User>      users = new ConcurrentHashMap<Long, User>();
    private static Map<Long,UserLevel> userLevels = new ConcurrentHashMap<Long,UserLevel>();
    
    /**
     * Empties both maps; nothing is reloaded until the next lookup.
     */
    public static void clearCache(){
        users.clear();
        userLevels.clear();
    }
    
    /** A new database was opened: its users are read on the next access. */
    public static void init(){
        clearCache();
    }

    public static void clear(){
        clearCache();
    }

    public static void load(){
        loadCache();
    }

    public static User findUserById(long userId){
        return getUser(userId);
    }

    public static User getUserById(long userId){
        return getUser(userId);
    }

    public static List<User> getUsers(){
        return getVisibleUsers();
    }

    /** The cached users with the given ids, in the order of the ids; unknown ids are skipped. */
    public static List<User> getUsers(List<Long> userIds){
        List<User> datas = new ArrayList<User>();
        for (Long userId : userIds) {
            User user = getUser(userId);
            if (user != null) {
                datas.add(user);
            }
        }
        return datas;
    }

    /** The owners whose rows the current user sees, as an SQL id list. */
    public static String getOwnerIds(){
        return getUserIdsString();
    }

    public static User getUser(long userId){
        // Returns null for an id not in the table, or when loading left the map empty.
        loadCache();
        User user = null;
        if (users.size() > 0) {
            user = users.get(userId);
        }
        return user;
    }
    
    public static UserLevel getUserLevel(long userId){
        loadCache();
        UserLevel userLevel = null;
        if (userLevels.size() > 0) {
            userLevel = userLevels.get(userId);
        }
        return userLevel;
    }
    
    public static List<User> getVisibleUsers(){
        loadCache();
        List<User> datas = new ArrayList<User>();
        // Order follows ConcurrentHashMap iteration, not id order.
        for (Map.Entry<Long, User> entry : users.entrySet()) {
            User user = entry.getValue();
            if (user.visible) {
                datas.add(user);
            }
        }
        return datas;
    }
    
    public static List<User> getActiveUsers(){
        loadCache();
        List<User> datas = new ArrayList<User>();
        for (Map.Entry<Long, User> entry : users.entrySet()) {
            User user = entry.getValue();
            // Active means visible, a positive id and status exactly 1, so a user with status 2 or
            // id 0 is left out.
            if (user.visible && (user.userId > 0) && (user.status == 1)) {
                datas.add(user);
            }
        }
        return datas;
    }
    
    public static List<User> queryUsersByIds(List<Long> userIds){
        // Reads the rows directly with an IN query on userId, neither using nor filling the cache;
        // returns null if the query throws SQLException.
        List<User> result = null;
        try {
            QueryBuilder<User, Long> queryBuilder = Utils.getDbHelper().getUserDao().queryBuilder();
            queryBuilder.where().in("userId", userIds.toArray());
            result = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }
    
    public static String getUserIdsString(){
        // Builds a comma list of visible user ids and always ends with the signed-in account's id:
        // visible users 5 and 7 with account id 9 give 5,7,9, and no visible users give just 9.
        List<User> users = getVisibleUsers();
        StringBuilder sb = new StringBuilder();
        for(User user : users){
            if(sb.length()>0){
                sb.append(",");
            }
            sb.append(user.userId);
        }
        if(sb.length()>0){
            sb.append(",");
        }
        sb.append(Application.getAccountPreferences().getUserId());
        return sb.toString();
    }
    
    private static void loadCache(){
        // The load is triggered only by an empty user map, so if the user table has no rows both
        // tables are queried again on every access, and the level map is not refilled on its own
        // while users are cached.
        if(UserCache.users.size()==0){
          try {
            List<User> datas = Utils.getDbHelper().getUserDao().queryForAll();
            for(User user : datas){
                UserCache.users.put(user.userId,user);
            }
          } catch (SQLException e) {
            // A failed user read is only logged; the level read below still runs.
            e.printStackTrace();
          }
          try {
              List<UserLevel> levels = Utils.getDbHelper().getUserLevelDao().queryForAll();
              for(UserLevel user : levels){
                  UserCache.userLevels.put(user.userId,user);
              }
          } catch (SQLException e) {
              e.printStackTrace();
          }
        }
    }
}
