/*
 * Plain holder for the ad settings: which networks and ad formats are switched on, the AdMob app
 * id, the app link, two numeric values and the online frames flag. Every field is package-private
 * and keeps its Java default (false, 0 or null) until its setter runs, so a value that is never
 * set reads as switched off.
 */
package app.ads;

/**
 * The app's ad settings, the single adv_master row that AdDatabase.getAdConfig reads back.
 */
public class AdConfig {
    /**
     * autoTime and failedRequest are stored exactly as given, and getAdLimit returns
     * failedRequest.
     */
    int id, autoTime, failedRequest;
    /**
     * Network switches come first, then AdMob's per-format switches. Reading a format's flag never
     * checks its network's switch, so callers must test both.
     */
    boolean activeAdmob, activeFb, admobBanner, admobInter, admobMrect, admobRewarded, admobNative;
    boolean fbBanner, fbInter, fbMrect, fbNative, fbHrNative, fbRewarded, onlineFramesAvailable;
    String admobAppId, tinyUrl, myUpdateTime;

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Getter names do not follow the fields: this one reads activeAdmob, isFacebookEnabled reads
     * activeFb, and getAdMobInterstitial reads admobInter.
     */
    public boolean isAdmobEnabled() {
        return activeAdmob;
    }

    public void setActiveAdmob(boolean activeAdmob) {
        this.activeAdmob = activeAdmob;
    }

    public boolean isFacebookEnabled() {
        return activeFb;
    }

    public void setActiveFb(boolean activeFb) {
        this.activeFb = activeFb;
    }

    public void setAdmobAppId(String admobAppId) {
        this.admobAppId = admobAppId;
    }

    public boolean isAdmobBannerEnabled() {
        return admobBanner;
    }

    public void setAdmobBanner(boolean admobBanner) {
        this.admobBanner = admobBanner;
    }

    public boolean getAdMobInterstitial() {
        return admobInter;
    }

    public void setAdmobInter(boolean admobInter) {
        this.admobInter = admobInter;
    }

    public void setAdmobMrect(boolean admobMrect) {
        this.admobMrect = admobMrect;
    }

    public boolean getAdMobRewarded() {
        return admobRewarded;
    }

    public void setAdmobRewarded(boolean admobRewarded) {
        this.admobRewarded = admobRewarded;
    }

    /**
     * Reads admobNative, with no is or get prefix; facebookNativeEnabled is the matching Audience
     * Network getter.
     */
    public boolean admobNativeEnabled() {
        return admobNative;
    }

    public void setAdmobNative(boolean admobNative) {
        this.admobNative = admobNative;
    }

    public boolean isFacebookBannerEnabled() {
        return fbBanner;
    }

    public void setFbBanner(boolean fbBanner) {
        this.fbBanner = fbBanner;
    }

    // No column holds an Audience Network rewarded flag, so it stays false.
    public boolean getFacebookRewarded() {
        return fbRewarded;
    }

    public boolean getFacebookInterstitial() {
        return fbInter;
    }

    public void setFbInter(boolean fbInter) {
        this.fbInter = fbInter;
    }

    public void setFbMrect(boolean fbMrect) {
        this.fbMrect = fbMrect;
    }

    public boolean facebookNativeEnabled() {
        return fbNative;
    }

    public void setFbNative(boolean fbNative) {
        this.fbNative = fbNative;
    }

    public void setFbHrNative(boolean fbHrNative) {
        this.fbHrNative = fbHrNative;
    }

    /**
     * The app link is the tinyUrl field, stored by setTinyUrl.
     */
    public String getAppLink() {
        return tinyUrl;
    }

    public void setTinyUrl(String tinyUrl) {
        this.tinyUrl = tinyUrl;
    }

    public void setAutoTime(int autoTime) {
        this.autoTime = autoTime;
    }

    /**
     * Returns failedRequest unchanged, as setFailedRequest stored it; a config that was never
     * filled gives 0.
     */
    public int getAdLimit() {
        return failedRequest;
    }

    public void setFailedRequest(int failedRequest) {
        this.failedRequest = failedRequest;
    }

    public void setMyUpdateTime(String myUpdateTime) {
        this.myUpdateTime = myUpdateTime;
    }

    public void setOnlineFramesAvailable(boolean onlineFramesAvailable) {
        this.onlineFramesAvailable = onlineFramesAvailable;
    }
}
