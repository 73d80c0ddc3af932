package com.drasavik.host;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The display's part of the host: on a device the compositor gives each shown TextureView its
 * surface; Robolectric draws nothing, so this hands them one.
 */
public final class Display {
    private static final Set<TextureView> SHOWN = Collections.newSetFromMap(new WeakHashMap<>());

    private Display() {
    }

    public static void attachSurfaces(Activity activity) {
        attach(activity.getWindow().getDecorView());
    }

    private static void attach(View view) {
        if (view instanceof TextureView) {
            TextureView texture = (TextureView) view;
            if (texture.getSurfaceTextureListener() != null && SHOWN.add(texture)) {
                texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0),
                        Math.max(1, view.getWidth()), Math.max(1, view.getHeight()));
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                attach(group.getChildAt(i));
            }
        }
    }
}
