/*
 * Maps the data_store table, whose columns all come from AbstractData; it adds no fields of its
 * own.
 */
package com.dalvotix.ormlite.model;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "data_store")
public class DataStore extends AbstractData {

}
