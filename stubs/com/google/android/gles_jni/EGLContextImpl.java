// Stand-in for Android's native EGL context, which EGL10's constants build: no GPU, so no GL.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
    public EGLContextImpl(long context) {
    }

    @Override
    public GL getGL() {
        // Null here; Android's context returns a GL object.
        return null;
    }
}
