/*
 * Hands Glide's start-up configuration to one VDAppGlideModule, which Glide creates this class to
 * reach with a Context. Each override forwards its arguments to that module unchanged, except the
 * exclusion list, which is fixed here.
 */
package com.bumptech.glide;

import android.content.Context;

import com.drasavik.lib_base.utils.imageloader.VDAppGlideModule;

import java.util.Collections;
import java.util.Set;

/** Glide loads this by name; it hands Glide's set-up to the app's module, VDAppGlideModule. */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final VDAppGlideModule appGlideModule;

    /**
     * The context is not used, because the app module is built without one.
     */
    public GeneratedAppGlideModuleImpl(Context context) {
        appGlideModule = new VDAppGlideModule();
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    /**
     * An empty set means Glide excludes no other module class, whatever the app module says.
     */
    @Override
    public Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }
}
