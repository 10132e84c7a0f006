package com.tencent.klevin.storage2;

/**
 * A row that BaseDao can store; the id is the table's integer key, -1 before the first insert.
 */
public interface BaseRecord {

    /**
     * SQLite row ids are longs, and an id above Integer.MAX_VALUE does not fit here.
     */
    int getId();

    void setId(int id);
}
