/*
 * Registers the app's Glide module and turns off the parsing of Glide modules declared in the
 * manifest.
 */
package com.snail.jj.glide;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * 应用的 Glide 模块，由注解处理器生成 GlideApp / GlideRequest
 */
@GlideModule
public final class JJGlideModule extends AppGlideModule {

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
