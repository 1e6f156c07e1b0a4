/*
 * Stand-in for the media picker library's media kinds (com.zhihu.matisse), which no registry
 * serves.
 */
package com.zhihu.matisse;

import java.util.EnumSet;
import java.util.Set;

public enum MimeType {
    IMAGE("image/"), VIDEO("video/");

    private final String mPrefix;

    MimeType(String prefix) {
        mPrefix = prefix;
    }

    public static Set<MimeType> ofImage() {
        return EnumSet.of(IMAGE);
    }

    public boolean matches(String mimeType) {
        return mimeType != null && mimeType.startsWith(mPrefix);
    }
}
