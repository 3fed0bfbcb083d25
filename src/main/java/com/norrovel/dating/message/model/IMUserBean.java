package com.norrovel.dating.message.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A member of the chat room or of a group chat, as shown beside his messages. The key imUserID is
 * my id followed by the member's id.
 */
public class IMUserBean extends RealmObject {

    /**
     * Same key scheme as IMUser: my id followed by the member's id.
     */
    @PrimaryKey
    private String imUserID;
    private String myId;
    private Integer userid;
    private String username;
    private String photo;
    private String gender;
    private String age;

    /**
     * Realm needs a no-argument constructor; it leaves the key unset.
     */
    public IMUserBean() {
    }

    /**
     * Example: myId "7", userid 42 give "742". There are no setters for these three fields, so the
     * key stays consistent with them.
     */
    public IMUserBean(String myId, Integer userid) {
        this.myId = myId;
        this.userid = userid;
        this.imUserID = myId + userid;
    }

    public String getImUserID() {
        return imUserID;
    }

    public String getMyId() {
        return myId;
    }

    public Integer getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }
}
