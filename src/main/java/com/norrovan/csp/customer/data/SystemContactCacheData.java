/*
 * ORMLite row keyed by a string id that holds one string of cached data; it has setters but no
 * getters.
 */
package com.norrovan.csp.customer.data;

import com.j256.ormlite.field.DatabaseField;

/**
 * 缓存通过系统导入的数据
 */
public class SystemContactCacheData
{
    @DatabaseField(id = true)
    private String id;

    @DatabaseField
    private String data;

    public void setId(String id)
    {
        this.id = id;
    }

    public void setData(String data)
    {
        this.data = data;
    }
}
