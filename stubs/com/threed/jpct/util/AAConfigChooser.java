/*
 * Stand-in for the jPCT engine's AAConfigChooser, which no registry serves: asks EGL for an
 * OpenGL ES 2.0 configuration with multisampling, or without it when there is none.
 */
package com.threed.jpct.util;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public class AAConfigChooser implements GLSurfaceView.EGLConfigChooser {

    private static final int EGL_OPENGL_ES2_BIT = 4;

    public AAConfigChooser(GLSurfaceView view) {
    }

    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        // Tries four samples, then none; jPCT's chooser also tries coverage antialiasing between
        // them.
        for (int samples : new int[] { 4, 0 }) {
            int[] attributes = { EGL10.EGL_RED_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6, EGL10.EGL_BLUE_SIZE, 5,
                    EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                    EGL10.EGL_SAMPLE_BUFFERS, samples > 0 ? 1 : 0, EGL10.EGL_SAMPLES, samples, EGL10.EGL_NONE };
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            if (egl.eglChooseConfig(display, attributes, configs, 1, count) && count[0] > 0)
                return configs[0];
        }
        throw new IllegalArgumentException("No OpenGL ES 2.0 configuration");
    }
}
