package com.drasavik.lib_base.utils.imageloader;

import com.bumptech.glide.module.AppGlideModule;

/**
 * Empty final subclass; all image-loading setup comes from AppGlideModule.
 */
public final class VDAppGlideModule extends AppGlideModule {
}
