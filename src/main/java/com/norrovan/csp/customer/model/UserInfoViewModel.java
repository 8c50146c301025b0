/*
 * Process-wide singleton that reads users from the local ORMLite database and keeps an in-memory
 * cache for lookups by id. The two list queries hit the database on every call and return null if
 * the query throws SQLException. getUser checks the cache first and falls back to queryUsers only
 * on a miss, caching the first match it finds.
 */
package com.norrovan.csp.customer.model;

import com.norrovan.app.Application;
import com.norrovan.csp.customer.data.User;
import com.norrovan.csp.customer.utils.Utils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

public class UserInfoViewModel {
    private static UserInfoViewModel instance;

    /**
     * Keyed by the decimal string of userId, so user 42 is stored under "42"; it is a plain
     * HashMap that is not synchronized.
     */
    public HashMap<String, User> userCache = new HashMap<String, User>();

    private UserInfoViewModel() {
    }

    /**
     * Synchronized so that concurrent first calls create a single instance.
     */
    public synchronized static UserInfoViewModel getInstance() {
        if (instance == null) {
            instance = new UserInfoViewModel();
        }
        return instance;
    }

    /**
     * Returns visible users whose userId is greater than 0, sorted by name in ascending order.
     */
    public List<User> getVisibleUsers() {
        List<User> list = null;
        try {
            Dao<User, Long> dao = Utils.getDatabaseHelper().getUserDao();
            QueryBuilder<User, Long> qb = dao.queryBuilder();
            Where<User, Long> where = qb.where();
            where.eq("visible", true);
            where.and().gt("userId",0);
            qb.setWhere(where);
            qb.orderBy("name", true);
            list = qb.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns users with status 1 and a positive userId, excluding the current account's userId,
     * sorted by fullSpell in ascending order.
     */
    public List<User> getActiveOtherUsers() {
        List<User> list = null;
        try {
            Dao<User, Long> dao = Utils.getDatabaseHelper().getUserDao();
            QueryBuilder<User, Long> qb = dao.queryBuilder();
            Where<User, Long> where = qb.where();
            where.ne("userId", Application.getAccountPreferences().getUserId());
            where.and().eq("status", 1);
            where.and().gt("userId",0);
            qb.setWhere(where);
            qb.orderBy("fullSpell", true);
            list = qb.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    public void cacheUser(final User user) {
        userCache.put(user.userId+"", user);
    }

    public User getUser(long userId) {
        String key = String.valueOf(userId);
        User user = null;
        if (userCache.containsKey(key)) {
            user = userCache.get(key);
        } else {
            // A lookup that finds nothing is not cached, so repeated lookups of an unknown id
            // query the database each time and return null.
            List<User> _list = Utils.getDatabaseHelper().queryUsers(userId, null);
            if (_list != null && _list.size() > 0) {
                user = _list.get(0);
                cacheUser(user);
            }
        }
        return user;
    }
}
