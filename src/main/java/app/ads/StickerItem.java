/*
 * Plain holder for one sticker. getEncodedPath returns imagePath exactly as it was stored, with no
 * decoding done here.
 */
package app.ads;

/**
 * One sticker of a pack: its id, file name and the server's encoded image path.
 */
public class StickerItem {
    String stickerId, imageName, imagePath;

    public void setStickerId(String stickerId) {
        this.stickerId = stickerId;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getEncodedPath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
