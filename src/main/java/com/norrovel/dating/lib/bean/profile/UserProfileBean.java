/*
 * Models a whole profile answer as nested parts: account, about, detail, status, privacy and
 * verification objects, plus a public album, a private album and further albums keyed by type.
 * Most parts are plain holders with paired accessors. The only logic is isGolden on the status
 * part and two methods that insert into the public album, rebuilding the list first if a setter
 * left it null. The two album lists and the extra album map start empty, while every other object
 * reference starts null until set, so callers must null-check those. Getters hand out the live
 * lists and map, so changes made through them change this profile.
 */
package com.norrovel.dating.lib.bean.profile;

import com.alibaba.fastjson.annotation.JSONField;
import com.norrovel.dating.lib.bean.ActivityBean;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.PictureBean;
import com.norrovel.dating.lib.bean.question.QuestionResBean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The complete profile of a user as user_profile answers it: account, about and detail parts,
 * the albums, the relation to the current user (status) and the privacy settings.
 */
public class UserProfileBean extends BaseBean {

    private AccountBean account;
    private PictureBean photo;
    private UserProfileAboutBean about;
    private UserProfileDetailBean detail;
    private StatusBean status;
    private PrivacyBean privacy;
    private VerifyStatusBean verify_status;
    /**
     * This starts as an empty list, so first reads see no null; setPictures can still replace it
     * with null, which is why both add methods check again.
     */
    private LinkedList<PictureBean> pictures = new LinkedList<>();
    private LinkedList<PictureBean> private_pictures = new LinkedList<>();
    /**
     * The map starts empty, but get returns null for an album type with no entry, so null-check
     * the list a lookup returns before using it.
     */
    private Map<String, LinkedList<PictureBean>> extra_pictures = new HashMap<>(); // by album type, "9" = luxury show
    /**
     * This is an int, so a missing value reads as 0; answer_question_cnt below is text instead,
     * while the two comment counts are ints.
     */
    private int has_blog;
    private String answer_question_cnt;
    /**
     * Unlike the albums, this list has no initial value and stays null until set.
     */
    private List<ProfileCommentBean> profile_comments;
    private int profile_comments_cnt;
    private int profile_comments_cnt_new;
    private ActivityBean latest_activity;
    private List<PictureBean> latest_pictures;
    public int friend_status; // 0 none, 2 they asked me, 3 friends
    /**
     * These three public fields have no accessors, so code reads and writes them directly; the
     * ints default to 0 and question to null.
     */
    public QuestionResBean question;
    public int can_trial_subscription;

    /**
     * The account part of a profile.
     */
    public static class AccountBean implements Serializable {

        private String usr_id;
        private String username;
        private String gender;
        private String age;
        private String country_name;
        private String state_name;
        private String city;
        /**
         * This is stored as an int, so an account without the value reads as 0 registration days.
         */
        private int reg_days;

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

        public String getCountry_name() {
            return country_name;
        }

        public void setCountry_name(String country_name) {
            this.country_name = country_name;
        }

        public String getState_name() {
            return state_name;
        }

        public void setState_name(String state_name) {
            this.state_name = state_name;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public int getReg_days() {
            return reg_days;
        }

        public void setReg_days(int reg_days) {
            this.reg_days = reg_days;
        }
    }

    /**
     * How the profile's user and the current user stand to each other; flags are "1" or "0".
     */
    public static class StatusBean implements Serializable {

        private String isGuest; // "0" = gold member
        private String isBlocked;
        private String isFavorite;
        private String isWinked;
        private String like;
        private String like_me;
        private String mutually_like;
        private String less_like;
        private String online;
        private String income_verify;
        private String requsted_private_album;
        private String requested_private_album_approved;
        /**
         * In this part the flag is a String, while UserProfileItemBean keeps a field of the same
         * name as an int, so a value moved from one to the other needs converting.
         */
        private String user_can_access_my_private_ablum;
        /**
         * This public field has no accessors and is separate from VerifyStatusBean.photo_verify;
         * the two can differ, and nothing here copies one into the other.
         */
        public String photo_verify;

        /**
         * A gold member is one that is not a guest (isGuest "0").
         */
        @JSONField(serialize = false)
        public boolean isGolden() {
            // Comparing from the constant side makes a null isGuest give false rather than throw,
            // so a status without that flag counts as not gold; @JSONField(serialize = false)
            // keeps fastjson from writing this derived value as a property beside isGuest.
            return "0".equals(isGuest);
        }

        public String getIsGuest() {
            return isGuest;
        }

        public void setIsGuest(String isGuest) {
            this.isGuest = isGuest;
        }

        public String getIsBlocked() {
            return isBlocked;
        }

        public void setIsBlocked(String isBlocked) {
            this.isBlocked = isBlocked;
        }

        public String getIsFavorite() {
            return isFavorite;
        }

        public void setIsFavorite(String isFavorite) {
            this.isFavorite = isFavorite;
        }

        public String getIsWinked() {
            return isWinked;
        }

        public void setIsWinked(String isWinked) {
            this.isWinked = isWinked;
        }

        public String getLike() {
            return like;
        }

        public void setLike(String like) {
            this.like = like;
        }

        public String getLike_me() {
            return like_me;
        }

        public void setLike_me(String like_me) {
            this.like_me = like_me;
        }

        public String getMutually_like() {
            return mutually_like;
        }

        public void setMutually_like(String mutually_like) {
            this.mutually_like = mutually_like;
        }

        public String getLess_like() {
            return less_like;
        }

        public void setLess_like(String less_like) {
            this.less_like = less_like;
        }

        public String getOnline() {
            return online;
        }

        public void setOnline(String online) {
            this.online = online;
        }

        public String getIncome_verify() {
            return income_verify;
        }

        public void setIncome_verify(String income_verify) {
            this.income_verify = income_verify;
        }

        public String getRequsted_private_album() {
            return requsted_private_album;
        }

        public void setRequsted_private_album(String requsted_private_album) {
            this.requsted_private_album = requsted_private_album;
        }

        public String getRequested_private_album_approved() {
            return requested_private_album_approved;
        }

        public void setRequested_private_album_approved(String requested_private_album_approved) {
            this.requested_private_album_approved = requested_private_album_approved;
        }

        public String getUser_can_access_my_private_ablum() {
            return user_can_access_my_private_ablum;
        }

        public void setUser_can_access_my_private_ablum(String user_can_access_my_private_ablum) {
            this.user_can_access_my_private_ablum = user_can_access_my_private_ablum;
        }
    }

    /**
     * The privacy settings of a profile; flags are "1" or "0".
     */
    public static class PrivacyBean implements Serializable {

        private String isOpenProfile;
        private String isPhotoHidden;
        /**
         * All three settings are strings that start null, so a check such as
         * "1".equals(getIsPhotoHidden()) gives false for null as well as for "0".
         */
        private String profile_any_hidden;

        public String getIsOpenProfile() {
            return isOpenProfile;
        }

        public void setIsOpenProfile(String isOpenProfile) {
            this.isOpenProfile = isOpenProfile;
        }

        public String getIsPhotoHidden() {
            return isPhotoHidden;
        }

        public void setIsPhotoHidden(String isPhotoHidden) {
            this.isPhotoHidden = isPhotoHidden;
        }

        public String getProfile_any_hidden() {
            return profile_any_hidden;
        }

        public void setProfile_any_hidden(String profile_any_hidden) {
            this.profile_any_hidden = profile_any_hidden;
        }
    }

    /**
     * Which verifications the user passed; "1" when passed.
     */
    public static class VerifyStatusBean implements Serializable {

        private String photo_verify;

        public String getPhoto_verify() {
            return photo_verify;
        }

        public void setPhoto_verify(String photo_verify) {
            this.photo_verify = photo_verify;
        }
    }

    /**
     * Puts a picture into the public album at the given place.
     */
    public void addPictures(int index, PictureBean picture) {
        // A setter may have stored null here, so the list is rebuilt empty before the insert.
        if (pictures == null) {
            pictures = new LinkedList<>();
        }
        // Math.min clamps an index past the end to the size, so the call appends; with 3 pictures,
        // index 10 inserts at 3. A negative index is not clamped, and LinkedList.add then throws
        // IndexOutOfBoundsException.
        pictures.add(Math.min(index, pictures.size()), picture);
    }

    /**
     * Puts a picture into the public album right after the main photo.
     */
    public void addPicturesStackFromMain(PictureBean picture) {
        if (pictures == null) {
            pictures = new LinkedList<>();
        }
        // The index is 0 on an empty list and 1 otherwise, so the first entry stays the main photo
        // and each new picture goes right behind it; for example, [main, a] plus b gives [main, b,
        // a], so the latest addition comes first after the main photo.
        pictures.add(pictures.isEmpty() ? 0 : 1, picture);
    }

    public AccountBean getAccount() {
        return account;
    }

    public void setAccount(AccountBean account) {
        this.account = account;
    }

    public PictureBean getPhoto() {
        return photo;
    }

    public void setPhoto(PictureBean photo) {
        this.photo = photo;
    }

    public UserProfileAboutBean getAbout() {
        return about;
    }

    public void setAbout(UserProfileAboutBean about) {
        this.about = about;
    }

    public UserProfileDetailBean getDetail() {
        return detail;
    }

    public void setDetail(UserProfileDetailBean detail) {
        this.detail = detail;
    }

    public StatusBean getStatus() {
        return status;
    }

    public void setStatus(StatusBean status) {
        this.status = status;
    }

    public PrivacyBean getPrivacy() {
        return privacy;
    }

    public void setPrivacy(PrivacyBean privacy) {
        this.privacy = privacy;
    }

    public VerifyStatusBean getVerify_status() {
        return verify_status;
    }

    public void setVerify_status(VerifyStatusBean verify_status) {
        this.verify_status = verify_status;
    }

    /**
     * Returns the held list itself, not a copy, so adding or removing through it changes this
     * profile; it returns null if setPictures was given null and no add method has run since.
     */
    public LinkedList<PictureBean> getPictures() {
        return pictures;
    }

    /**
     * Replaces the list outright and accepts null; the add methods later recreate an empty list,
     * but getPictures returns null until one of them runs.
     */
    public void setPictures(LinkedList<PictureBean> pictures) {
        this.pictures = pictures;
    }

    public LinkedList<PictureBean> getPrivate_pictures() {
        return private_pictures;
    }

    public void setPrivate_pictures(LinkedList<PictureBean> private_pictures) {
        this.private_pictures = private_pictures;
    }

    /**
     * Returns the held map itself, so entries put through it belong to this profile.
     */
    public Map<String, LinkedList<PictureBean>> getExtra_pictures() {
        return extra_pictures;
    }

    public void setExtra_pictures(Map<String, LinkedList<PictureBean>> extra_pictures) {
        this.extra_pictures = extra_pictures;
    }

    public int getHas_blog() {
        return has_blog;
    }

    public void setHas_blog(int has_blog) {
        this.has_blog = has_blog;
    }

    public String getAnswer_question_cnt() {
        return answer_question_cnt;
    }

    public void setAnswer_question_cnt(String answer_question_cnt) {
        this.answer_question_cnt = answer_question_cnt;
    }

    /**
     * This is null until setProfile_comments runs; the counts below are separate ints and are not
     * derived from the list's size.
     */
    public List<ProfileCommentBean> getProfile_comments() {
        return profile_comments;
    }

    public void setProfile_comments(List<ProfileCommentBean> profile_comments) {
        this.profile_comments = profile_comments;
    }

    public int getProfile_comments_cnt() {
        return profile_comments_cnt;
    }

    public void setProfile_comments_cnt(int profile_comments_cnt) {
        this.profile_comments_cnt = profile_comments_cnt;
    }

    /**
     * This is a second count kept beside profile_comments_cnt; neither is checked against the
     * other or against the list.
     */
    public int getProfile_comments_cnt_new() {
        return profile_comments_cnt_new;
    }

    public void setProfile_comments_cnt_new(int profile_comments_cnt_new) {
        this.profile_comments_cnt_new = profile_comments_cnt_new;
    }

    public ActivityBean getLatest_activity() {
        return latest_activity;
    }

    public void setLatest_activity(ActivityBean latest_activity) {
        this.latest_activity = latest_activity;
    }

    /**
     * Like profile_comments and unlike the album lists above, this stays null until set.
     */
    public List<PictureBean> getLatest_pictures() {
        return latest_pictures;
    }

    public void setLatest_pictures(List<PictureBean> latest_pictures) {
        this.latest_pictures = latest_pictures;
    }
}
