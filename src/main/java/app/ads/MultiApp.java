/*
 * Plain holder for one frame type, filled through its setters. ChooseFrameTypeActivity shows
 * appName next to the icon file appIcon inside Global.iconDir. On a tap it turns id into
 * AppConfig.frameCategory and copies appName and appPackage into AppConfig.
 */
package app.ads;

/**
 * A frame type: its id (the folder and frame_type key), name, package, icon file name, and how
 * many frames and backgrounds the server holds for it.
 */
public class MultiApp {
    /**
     * totalFrame and totalBg are counts stored as given; nothing here checks them.
     */
    int id, totalFrame, totalBg;
    String appName, appPackage, appIcon;
    boolean trending;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public String getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(String appIcon) {
        this.appIcon = appIcon;
    }

    public void setTrending(boolean trending) {
        this.trending = trending;
    }

    public int getTotalFrame() {
        return totalFrame;
    }

    public void setTotalFrame(int totalFrame) {
        this.totalFrame = totalFrame;
    }

    public int getTotalBg() {
        return totalBg;
    }

    public void setTotalBg(int totalBg) {
        this.totalBg = totalBg;
    }
}
