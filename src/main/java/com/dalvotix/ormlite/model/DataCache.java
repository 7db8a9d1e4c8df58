package com.dalvotix.ormlite.model;

import com.j256.ormlite.table.DatabaseTable;

/**
 * 数据缓存
 *
 */

@DatabaseTable(tableName = "data_cache")
public class DataCache extends AbstractData {

}
