/*
 * Plain pair of strings with getters and setters: name is the lookup key and placementId is the
 * value it maps to.
 */
package app.ads;

/**
 * One ad placement: the key the screens look up (ad type plus screen name) and the network's id.
 */
public class Placement {
    String name, placementId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }
}
