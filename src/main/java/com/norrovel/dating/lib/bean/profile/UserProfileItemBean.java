/*
 * Holds one user's summary for list rows, keeping string flags, int flags and plain booleans side
 * by side. Wink and favorite state each live in an int field: a boolean reader is true only for 1,
 * and no-argument setters write 1 or 0. The int accessors read and write the raw value, and the
 * boolean readers carry @JSONField(serialize = false) so fastjson does not write them as extra
 * properties. isGuest starts at "1", so a row counts as not gold until "0" is set.
 */
package com.norrovel.dating.lib.bean.profile;

import com.alibaba.fastjson.annotation.JSONField;
import com.norrovel.dating.lib.bean.PictureBean;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * A user as the lists show one (browse, connections, chat, comments): name, age, place, photo
 * and how the user stands to the current user. Flags from the server are "1" or "0".
 */
public class UserProfileItemBean implements Serializable {

    private String usr_id;
    private int user_can_access_my_private_ablum;
    private String username;
    private String age;
    private String gender;
    private String country;
    private String state;
    private String city;
    private String headline;
    private String icon;
    private PictureBean picture;
    private LinkedList<PictureBean> pictures;
    /**
     * The three picture counts are strings, so parse them before any arithmetic and expect null
     * when unset.
     */
    private String numberofpictures;
    private String number_of_private_pictures;
    private String number_of_luxury_pictures;
    private String online;
    /**
     * setIsGuest(null), or any value other than "0", also makes isGolden false.
     */
    private String isGuest = "1"; // "0" = gold member
    private String disability;
    private String income_verify;
    private String photo_verify;
    /**
     * The same name is shared by the boolean isWinked(), the no-argument setIsWinked() and the int
     * accessors, and all of them work on this one field.
     */
    private int isWinked;
    private int isFavorited;
    private int mutually_like;
    private int is_chatted;
    private String timeStr;
    /**
     * These are plain booleans defaulting to false, unlike the string and int flags above, so a
     * newly built row is unseen, unblocked and not hidden.
     */
    private boolean seen;
    private boolean blocked;
    private boolean blockMe;
    private boolean photoHidden;
    private boolean profileHidden;
    /**
     * Both fields are public and have no accessors; is_blocked_by_me is an int and showAnim a
     * boolean, starting at 0 and false.
     */
    public int is_blocked_by_me;
    public boolean showAnim;

    @JSONField(serialize = false)
    public boolean isGolden() {
        return "0".equals(isGuest);
    }

    @JSONField(serialize = false)
    public boolean isWinked() {
        // Only exactly 1 counts, so 0, 2 or any other stored value reads as not winked.
        return isWinked == 1;
    }

    /**
     * The no-argument form marks a wink by writing 1, while setIsWinked(int) below stores any
     * value.
     */
    public void setIsWinked() {
        isWinked = 1;
    }

    /**
     * Clears the wink by writing 0, which isWinked() reads as false.
     */
    public void setUnWinked() {
        isWinked = 0;
    }

    @JSONField(serialize = false)
    public boolean isFavorited() {
        // Same rule as isWinked(): only 1 counts, so setIsFavorited(2) reads as not favorited.
        return isFavorited == 1;
    }

    public void setIsFavorited() {
        isFavorited = 1;
    }

    public void setIsUnFavorited() {
        isFavorited = 0;
    }

    public void setFavorite(boolean favorite) {
        // Maps true to 1 and false to 0, the two values the no-argument setters write; for
        // example, setFavorite(true) makes isFavorited() true.
        isFavorited = favorite ? 1 : 0;
    }

    public String getUsr_id() {
        return usr_id;
    }

    public void setUsr_id(String usr_id) {
        this.usr_id = usr_id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public PictureBean getPicture() {
        return picture;
    }

    public void setPicture(PictureBean picture) {
        this.picture = picture;
    }

    public LinkedList<PictureBean> getPictures() {
        return pictures;
    }

    public void setPictures(LinkedList<PictureBean> pictures) {
        this.pictures = pictures;
    }

    public String getNumberofpictures() {
        return numberofpictures;
    }

    public void setNumberofpictures(String numberofpictures) {
        this.numberofpictures = numberofpictures;
    }

    public String getNumber_of_private_pictures() {
        return number_of_private_pictures;
    }

    public void setNumber_of_private_pictures(String number_of_private_pictures) {
        this.number_of_private_pictures = number_of_private_pictures;
    }

    public String getNumber_of_luxury_pictures() {
        return number_of_luxury_pictures;
    }

    public void setNumber_of_luxury_pictures(String number_of_luxury_pictures) {
        this.number_of_luxury_pictures = number_of_luxury_pictures;
    }

    public String getOnline() {
        return online;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    /**
     * Returns the raw text; isGolden is the reader that turns it into gold or not.
     */
    public String getIsGuest() {
        return isGuest;
    }

    public void setIsGuest(String isGuest) {
        this.isGuest = isGuest;
    }

    public String getDisability() {
        return disability;
    }

    public void setDisability(String disability) {
        this.disability = disability;
    }

    public String getIncome_verify() {
        return income_verify;
    }

    public void setIncome_verify(String income_verify) {
        this.income_verify = income_verify;
    }

    public String getPhoto_verify() {
        return photo_verify;
    }

    public void setPhoto_verify(String photo_verify) {
        this.photo_verify = photo_verify;
    }

    public int getIsWinked() {
        return isWinked;
    }

    public void setIsWinked(int isWinked) {
        this.isWinked = isWinked;
    }

    public int getIsFavorited() {
        return isFavorited;
    }

    public void setIsFavorited(int isFavorited) {
        this.isFavorited = isFavorited;
    }

    public int getMutually_like() {
        return mutually_like;
    }

    public void setMutually_like(int mutually_like) {
        this.mutually_like = mutually_like;
    }

    public int getIs_chatted() {
        return is_chatted;
    }

    public void setIs_chatted(int is_chatted) {
        this.is_chatted = is_chatted;
    }

    public String getTimeStr() {
        return timeStr;
    }

    public void setTimeStr(String timeStr) {
        this.timeStr = timeStr;
    }

    public boolean isSeen() {
        return seen;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public boolean isBlockMe() {
        return blockMe;
    }

    public void setBlockMe(boolean blockMe) {
        this.blockMe = blockMe;
    }

    public boolean isPhotoHidden() {
        return photoHidden;
    }

    public void setPhotoHidden(boolean photoHidden) {
        this.photoHidden = photoHidden;
    }

    /**
     * This reader is named with get instead of is, unlike the other boolean readers here; both
     * forms are valid bean readers for a boolean.
     */
    public boolean getProfileHidden() {
        return profileHidden;
    }

    public void setProfileHidden(boolean profileHidden) {
        this.profileHidden = profileHidden;
    }

    // 1 when this member may see my private photos
    public int getUser_can_access_my_private_ablum() {
        return user_can_access_my_private_ablum;
    }

    /**
     * Stores any int without checks; the field is 0 by default.
     */
    public void setUser_can_access_my_private_ablum(int user_can_access_my_private_ablum) {
        this.user_can_access_my_private_ablum = user_can_access_my_private_ablum;
    }
}
