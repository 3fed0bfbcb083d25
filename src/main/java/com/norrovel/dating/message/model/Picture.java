package com.norrovel.dating.message.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A photo sent in a chat: its address, size, and the message it came with.
 */
public class Picture extends RealmObject {

    /**
     * Primary key: saving a Picture with an id already stored replaces it.
     */
    @PrimaryKey
    private String id;
    private String uri;
    /**
     * Width and height in pixels.
     */
    private int ix;
    private int iy;
    private int fromLocal; // 1 = taken from the phone, not yet on the server
    /**
     * Only the message's id is kept, not a link to the Msg row, so deleting the message leaves
     * this row.
     */
    private String messageid;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public int getIx() {
        return ix;
    }

    public void setIx(int ix) {
        this.ix = ix;
    }

    public int getIy() {
        return iy;
    }

    public void setIy(int iy) {
        this.iy = iy;
    }

    public int getFromLocal() {
        return fromLocal;
    }

    public void setFromLocal(int fromLocal) {
        this.fromLocal = fromLocal;
    }

    public String getMessageid() {
        return messageid;
    }

    public void setMessageid(String messageid) {
        this.messageid = messageid;
    }
}
