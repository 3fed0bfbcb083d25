package com.norrovel.dating.lib.bean;

/**
 * Answer to the app version check: the current version and, when an APK of it is served, its
 * address and MD5.
 */
public class VersionListBean extends BaseBean {

    private String version;
    private String download_url;
    /**
     * Stays null, like download_url, when no APK is served; it is the digest to compare with the
     * downloaded file.
     */
    private String md5;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
