package com.drasavik.lib_base.utils.imageloader;

import com.drasavik.ui.AppGlideModuleBase;

/**
 * Empty final subclass; all image-loading setup comes from AppGlideModuleBase.
 */
public final class VDAppGlideModule extends AppGlideModuleBase {
}
