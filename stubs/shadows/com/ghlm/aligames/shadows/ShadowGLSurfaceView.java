/*
 * Stand-in for GLSurfaceView's GL thread, which has no surface or EGL under Robolectric (it takes
 * the place of Robolectric's own GLSurfaceView shadow). Once a renderer is set, a thread calls
 * onSurfaceCreated, onSurfaceChanged (the view's size, or the screen's while the view has none)
 * and then onDrawFrame about 30 times a second, running the events given to queueEvent between
 * frames. onPause stops it, onResume starts it again; it stops for good when the view is detached
 * and when the test that started it ends (Robolectric gives each test a new application). GL10 and
 * EGLConfig arguments are null.
 */
package com.ghlm.aligames.shadows;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Application;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.util.concurrent.ConcurrentLinkedQueue;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceView extends ShadowSurfaceView {
    private static final long FRAME_MILLIS = 33;

    @RealObject private GLSurfaceView glView;
    private final ConcurrentLinkedQueue<Runnable> events = new ConcurrentLinkedQueue<Runnable>();
    private volatile GLSurfaceView.Renderer renderer;
    private RenderThread thread;
    private boolean paused;
    private boolean detached;

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer r) {
        if (renderer != null) {
            throw new IllegalStateException("setRenderer has already been called for this instance.");
        }
        renderer = r;
        startThread();
    }

    @Implementation
    protected void queueEvent(Runnable r) {
        if (r == null) {
            throw new IllegalArgumentException("r must not be null");
        }
        events.add(r);
    }

    @Implementation
    protected void onPause() {
        paused = true;
        stopThread();
    }

    @Implementation
    protected void onResume() {
        paused = false;
        startThread();
    }

    @Implementation
    protected void onDetachedFromWindow() {
        detached = true;
        stopThread();
        reflector(GLSurfaceViewReflector.class, glView).onDetachedFromWindow();
    }

    // The surface callbacks would drive the real GL thread, which does not exist here.
    @Implementation
    protected void surfaceCreated(SurfaceHolder holder) {
    }

    @Implementation
    protected void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
    }

    @Implementation
    protected void surfaceDestroyed(SurfaceHolder holder) {
    }

    private synchronized void startThread() {
        if (renderer == null || paused || detached || thread != null) {
            return;
        }
        thread = new RenderThread(renderer);
        thread.start();
    }

    private void stopThread() {
        RenderThread running;
        synchronized (this) {
            running = thread;
            thread = null;
        }
        if (running != null) {
            running.quit = true;
            if (running != Thread.currentThread()) {
                running.interrupt();
                try {
                    running.join(2000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    private final class RenderThread extends Thread {
        private final GLSurfaceView.Renderer r;
        private final Application app = RuntimeEnvironment.getApplication();
        volatile boolean quit;

        RenderThread(GLSurfaceView.Renderer r) {
            super("GLThread (stand-in)");
            this.r = r;
            setDaemon(true);
        }

        @Override
        public void run() {
            r.onSurfaceCreated(null, null);
            int width = glView.getWidth();
            int height = glView.getHeight();
            if (width == 0 || height == 0) {
                DisplayMetrics metrics = glView.getResources().getDisplayMetrics();
                width = metrics.widthPixels;
                height = metrics.heightPixels;
            }
            r.onSurfaceChanged(null, width, height);
            while (!quit && RuntimeEnvironment.getApplication() == app) {
                Runnable event;
                while (!quit && (event = events.poll()) != null) {
                    event.run();
                }
                if (quit || RuntimeEnvironment.getApplication() != app) {
                    break;
                }
                r.onDrawFrame(null);
                try {
                    Thread.sleep(FRAME_MILLIS);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
    }

    @ForType(GLSurfaceView.class)
    interface GLSurfaceViewReflector {
        @Direct
        void onDetachedFromWindow();
    }
}
