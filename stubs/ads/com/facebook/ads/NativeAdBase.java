// Stand-in for the SDK class of this name (ad services can't be had here).
package com.facebook.ads;

import android.view.View;

public abstract class NativeAdBase implements Ad {
    public static final class NativeComponentTag {
        public static final NativeComponentTag AD_ICON = new NativeComponentTag();
        public static final NativeComponentTag AD_TITLE = new NativeComponentTag();
        public static final NativeComponentTag AD_BODY = new NativeComponentTag();
        public static final NativeComponentTag AD_SOCIAL_CONTEXT = new NativeComponentTag();
        public static final NativeComponentTag AD_CALL_TO_ACTION = new NativeComponentTag();

        private NativeComponentTag() {}

        /**
         * Does nothing here, while the SDK marks the view as that ad component.
         */
        public static void tagView(View view, NativeComponentTag tag) {}
    }
}
