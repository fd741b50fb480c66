// Stand-in for the SDK class of this name (ad services can't be had here).
package com.facebook.ads;

public interface Ad {
    void destroy();
}
