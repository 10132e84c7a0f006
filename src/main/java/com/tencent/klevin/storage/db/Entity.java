package com.tencent.klevin.storage.db;

import com.tencent.klevin.storage2.BaseRecord;

/**
 * The storage package's name for a BaseDao row.
 */
public interface Entity extends BaseRecord {
}
