/*
 * Plain holder for one sticker pack, filled through its setters. Getter names differ from the
 * fields: getPackName reads packageName, and getIconFileName and getBannerFileName read icon and
 * banner. getIconUrl and getBannerUrl read iconPath and bannerPath, and getStickerCount reads
 * totalSticker.
 */
package app.ads;

/**
 * A sticker pack: its id, name, package, the file names of its icon and banner, their encoded
 * server paths, and its flags and sticker count.
 */
public class StickerPack {
    int id, totalSticker;
    String name, packageName, icon, banner, iconPath, bannerPath;
    /**
     * trending, free and downloaded start false and change only through their setters.
     */
    boolean trending, free, downloaded;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getIconFileName() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getBannerFileName() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    /**
     * Returns iconPath exactly as stored; nothing here decodes it or joins it to a server base.
     */
    public String getIconUrl() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getBannerUrl() {
        return bannerPath;
    }

    public void setBannerPath(String bannerPath) {
        this.bannerPath = bannerPath;
    }

    public void setTrending(boolean trending) {
        this.trending = trending;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public int getStickerCount() {
        return totalSticker;
    }

    public void setTotalSticker(int totalSticker) {
        this.totalSticker = totalSticker;
    }
}
