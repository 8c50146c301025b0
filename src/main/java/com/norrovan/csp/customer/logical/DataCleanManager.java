/*
 * Deletes a named app database through Context.deleteDatabase.
 */
package com.norrovan.csp.customer.logical;

import android.content.Context;

/**
 * 清除数据
 */

public class DataCleanManager {

    public static void deleteDatabase(Context context,String dbName){
        context.deleteDatabase(dbName);
    }
}
