// Stand-in for the phone's texture upload: under Robolectric GLUtils.texImage2D does nothing, so
// this shadow hands the bitmap to the GL stand-in's current context.
package com.quasavo.a10blocks;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GLUtils.class)
public class ShadowGLUtils {
    @Implementation
    protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
        if (GlStandIn.current != null) {
            GlStandIn.current.upload(bitmap);
        }
    }
}
