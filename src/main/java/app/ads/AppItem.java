/*
 * Plain holder for one promoted app: FrameGridAdapter loads image as a picture URL, shows name
 * below it and opens url on a tap.
 */
package app.ads;

/**
 * A promoted app shown on the home screen: its image URL, store URL and name.
 */
public class AppItem {
    int id;
    String image, url, name;

    public void setId(int id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
