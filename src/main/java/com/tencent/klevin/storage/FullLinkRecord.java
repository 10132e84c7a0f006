/*
 * Pairs one log message with the time key it is deleted by and two storage flags. Through Entity,
 * BaseDao reads and sets the integer id; the id stays -1 until the record's first insert. Nothing
 * in this class ties saved, uploaded and id together, so callers must keep them consistent.
 */
package com.tencent.klevin.storage;

import com.tencent.klevin.protocol.logreport.nano.Logreport;
import com.tencent.klevin.storage.db.Entity;

/**
 * One full-link log entry with its storage state; nanoTime is the key it is deleted by.
 */
public class FullLinkRecord implements Entity {

    /**
     * -1 means the record has not been inserted yet; the DAO replaces it with the row key.
     */
    private int id = -1;
    private Logreport.MsgItem msgItem;
    /**
     * Stored as text in the table's nanoTime column and used as the key for deleting this entry.
     */
    private String nanoTime;
    private boolean saved;
    private boolean uploaded;

    @Override
    public int getId() {
        return id;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    public Logreport.MsgItem getMsgItem() {
        return msgItem;
    }

    public void setMsgItem(Logreport.MsgItem msgItem) {
        this.msgItem = msgItem;
    }

    public String getNanoTime() {
        return nanoTime;
    }

    public void setNanoTime(String nanoTime) {
        this.nanoTime = nanoTime;
    }

    public boolean isSaved() {
        return saved;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }
}
