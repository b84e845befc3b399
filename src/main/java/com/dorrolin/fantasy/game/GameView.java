/*
 * Hosts the game's OpenGL ES 2.0 surface and relays touch and text input from the UI thread to the
 * LordRender renderer. Each touch or text event is copied into final locals and wrapped in a
 * Runnable passed to queueEvent, so the renderer's handlers run on the GL thread. Static fields
 * keep the most recently constructed view, a shared text-input wrapper and a Handler, so the
 * static openIMEKeyboard and closeIMEKeyboard can be called without a view reference. The Handler
 * shows or hides the soft keyboard for the attached IcefireEditText. setLordRenderer and
 * setIcefireEditText must be called before touch or IME messages arrive.
 */
package com.dorrolin.fantasy.game;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.inputmethod.InputMethodManager;

import javax.microedition.khronos.egl.EGL10;

public class GameView extends GLSurfaceView
{
	/**
	 * Receives every queued touch and text event; it is dereferenced inside the Runnables without
	 * a null check, so it must be set before input starts.
	 */
	public LordRender mlordrender;
	private static String TAG = "GameView";
	/**
	 * Each constructor overwrites these statics through init, so the last constructed view owns
	 * the keyboard handler and the text wrapper.
	 */
	private static GameView mIceFireGLSurfaceView;
    private static IcefireTextInputWraper sCocos2dxTextInputWraper;
    /**
     * Created in init, so it is bound to the Looper of the thread that constructs the view, and
     * its messages run on that thread.
     */
    private static GameViewHandler sHandler;
    private static final int HANDLER_OPEN_IME_KEYBOARD = 2;
    private static final int HANDLER_CLOSE_IME_KEYBOARD = 3;
    static InputMethodManager Myimm;//输入法
    static int key;
    private IcefireEditText mCocos2dxEditText;
    
	/**
	 * depth and stencil are passed to init, which configures only the client version and focus.
	 */
	public GameView(Context context, int depth, int stencil)
	{
		super(context);
		init(context, depth, stencil);
	}
	
	
	public GameView(Context context)
	{
		super(context);
		init(context, 24, 0);
	}
	
	/**
	 * GLSurfaceView allows setRenderer only once per view, so this method can be called only once
	 * per instance.
	 */
	public void setLordRenderer(LordRender r){
		mlordrender = r;
		super.setRenderer(mlordrender);
	}
	
	@Override  
	 public void onWindowVisibilityChanged(int visibility){
	    Log.d(TAG, "GameView onWindowVisibilityChanged called");
	    super.onWindowVisibilityChanged(visibility); 
	}

	@Override
	public void onAttachedToWindow(){
	    super.onAttachedToWindow();
	    Log.d(TAG, "GameView onAttachedToWindow called");
	}

	@Override
	public void onDetachedFromWindow(){
	    super.onDetachedFromWindow();
	    Log.d(TAG, "GameView onDetachedFromWindow called");
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder){
	    Log.d(TAG, "GameView surfaceCreated called");
	    super.surfaceCreated(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
	    Log.d(TAG, String.format("GameView surfaceChanged called(format=%d,w=%d,h%d)", format, w, h));
	    super.surfaceChanged(holder, format, w, h);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	    Log.d(TAG, "GameView surfaceDestroyed called");
	    super.surfaceDestroyed(holder);
	}
	
	public boolean hasLordRenderer(){
		return mlordrender == null ? false : true;
	}
	
	/**
	 * The version-2 request must come before setRenderer, which is why it runs in the constructor
	 * path.
	 */
	private void init(Context context, int depth, int stencil){
		super.setEGLContextClientVersion(2);
		// Takes focus back from the edit text when the keyboard closes.
		setFocusableInTouchMode(true);
		mIceFireGLSurfaceView = this;
		sCocos2dxTextInputWraper = new IcefireTextInputWraper(this);
		// The handler keeps a strong reference to this view for the lifetime of the static field.
		sHandler = new GameViewHandler(this);
	}
	
	public boolean hasIcefireEditText(){
		return mCocos2dxEditText == null ? false : true;
	}
	
	
    /**
     * The edit text gets the shared wrapper as its editor-action listener and a back-reference to
     * this view; focus then goes to the GL view, so the keyboard stays hidden until
     * openIMEKeyboard is called.
     */
    public void setIcefireEditText(IcefireEditText pIcefireEditText) {
        this.mCocos2dxEditText = pIcefireEditText;
        if(this.mCocos2dxEditText != null && sCocos2dxTextInputWraper != null) {
            this.mCocos2dxEditText.setOnEditorActionListener(sCocos2dxTextInputWraper);
            this.mCocos2dxEditText.setIcefireGLSurfaceView(this);
            this.requestFocus();
        }
    }
    
    
    // Logs every pending EGL error until EGL_SUCCESS is returned
    private static void checkEglError(String prompt, EGL10 egl) {
        int error;
        // eglGetError returns one pending error and clears it, so the loop drains them all and
        // logs each in hex.
        while ((error = egl.eglGetError()) != EGL10.EGL_SUCCESS) {
        	Log.e(TAG, String.format("%s: EGL error: 0x%x", prompt, error));
        }
    }
	
    
    /**
     * Returns true for every action so the view keeps receiving the rest of the gesture, including
     * MOVE and UP events.
     */
    @Override
    public boolean onTouchEvent(MotionEvent pMotionEvent) {
        // these data are used in ACTION_MOVE and ACTION_CANCEL
        final int pointerNumber = pMotionEvent.getPointerCount();
        // Pointer data are copied out of the event now because the Runnables run later on the GL
        // thread, after this method has returned.
        final int[] ids = new int[pointerNumber];
        final float[] xs = new float[pointerNumber];
        final float[] ys = new float[pointerNumber];
        
        for (int i = 0; i < pointerNumber; i++) {
            ids[i] = pMotionEvent.getPointerId(i);
            xs[i] =  pMotionEvent.getX(i);
            ys[i] =  pMotionEvent.getY(i);
        }

        // Masking keeps only the action code; the upper bits of getAction carry the pointer index
        // for the POINTER_DOWN and POINTER_UP cases.
        switch (pMotionEvent.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_POINTER_DOWN:
        {
            // Shifting recovers the index of the pointer that changed; for example, an action of
            // 0x0105 masks to POINTER_DOWN (5) and shifts to index 1.
            final int indexPointerDown = pMotionEvent.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT;
            final int idPointerDown = pMotionEvent.getPointerId(indexPointerDown);
            final float xPointerDown = pMotionEvent.getX(indexPointerDown);
            final float yPointerDown = pMotionEvent.getY(indexPointerDown);                    
                
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    mlordrender.handleActionDown(idPointerDown, xPointerDown, yPointerDown, pointerNumber);
                }});
    	break;
        }
        case MotionEvent.ACTION_DOWN:
        {
            // there are only one finger on the screen
            final int idDown = pMotionEvent.getPointerId(0);
            final float xDown = xs[0];
            final float yDown = ys[0];
            // touchBegin runs right away on the UI thread, before the renderer handles the same
            // down event on the GL thread.
            GameApp.getApp().touchBegin((int)xDown,(int)yDown);
            queueEvent(new Runnable() {
                @Override
                public void run() {
                	mlordrender.handleActionDown(idDown, xDown, yDown, pointerNumber);
                }});
            break;
        }
        case MotionEvent.ACTION_MOVE:
        	// MOVE passes all pointers at once because a single move event can update several
        	// fingers.
        	queueEvent(new Runnable() {
                @Override
                public void run() {
                	mlordrender.handleActionMove(ids, xs, ys, pointerNumber);
                }});  
        	break;

        case MotionEvent.ACTION_UP:
        {
            // there are only one finger on the screen
            final int idUp = pMotionEvent.getPointerId(0);
            final float xUp = xs[0];
            final float yUp = ys[0];
            queueEvent(new Runnable() {
                @Override
                public void run() {
                	mlordrender.handleActionUp(idUp, xUp, yUp, pointerNumber);
                }});
            break;
        }
        case MotionEvent.ACTION_CANCEL:
        	queueEvent(new Runnable() {
                @Override
                public void run() {
                	// Unlike the other handlers, cancel receives no pointer count; the arrays'
                	// length carries it.
                	mlordrender.handleActionCancel(ids, xs, ys);
                }});  
        	break;
        case MotionEvent.ACTION_POINTER_UP:
        {
            // A lifted secondary finger is reported through the same handleActionUp as the last
            // finger, with pointerNumber still counting the lifted pointer.
            final int indexPointUp = pMotionEvent.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT;
            final int idPointerUp = pMotionEvent.getPointerId(indexPointUp);
            final float xPointerUp = pMotionEvent.getX(indexPointUp);
            final float yPointerUp = pMotionEvent.getY(indexPointUp);
            queueEvent(new Runnable() {
                @Override
                public void run() {
                	mlordrender.handleActionUp(idPointerUp, xPointerUp, yPointerUp, pointerNumber);
                }});
            break;
        }
        default:
            break;
        }

        return true;
    }
    
    private String getContentText() {
        return "";
    }
    
    /**
     * Text edits go through the GL queue like touches, so they reach the renderer in order with
     * the touch events.
     */
    public void insertText(final String pText) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
            	mlordrender.handleInsertText(pText);
            }
        });
    }
    
    public void deleteBackward() {
        queueEvent(new Runnable() {
            @Override
            public void run() {
            	mlordrender.handleDeleteBackward();
            }
        });
    }
    
    /**
     * Static entry point: it posts a message so the keyboard work runs on the handler's thread
     * whatever thread calls this; it requires that a view has been constructed.
     */
    public static void openIMEKeyboard() {
        Message msg = new Message();
        msg.what = GameView.HANDLER_OPEN_IME_KEYBOARD;
        // The current content text travels in msg.obj and becomes the initial text of the edit
        // box.
        msg.obj = mIceFireGLSurfaceView.getContentText();
        GameView.sHandler.sendMessage(msg);
    }

    public static void closeIMEKeyboard() {
        Message msg = new Message();
        msg.what = GameView.HANDLER_CLOSE_IME_KEYBOARD;
        GameView.sHandler.sendMessage(msg);
    }
    
    public IcefireEditText getIcefireEditText() {
        return this.mCocos2dxEditText;
    }
    
    /**
     * Static nested class, so it holds an explicit GameView reference instead of an implicit outer
     * instance.
     */
    private static class GameViewHandler extends Handler {
        private final GameView mView;

        public GameViewHandler(final GameView pGameView) {
            this.mView = pGameView;
        }

        @Override
        public void handleMessage(final Message pMsg) {
            switch (pMsg.what) {
                case HANDLER_OPEN_IME_KEYBOARD:
                    // The keyboard opens only if an edit text is attached and accepts focus;
                    // otherwise the message is dropped.
                    if (mView.mCocos2dxEditText != null && mView.mCocos2dxEditText.requestFocus()) {
                        // The text watcher is detached while the box is reset and refilled, so
                        // those programmatic changes are not passed to it as user edits.
                        mView.mCocos2dxEditText.removeTextChangedListener(sCocos2dxTextInputWraper);
                        mView.mCocos2dxEditText.setText("");
                        final String text = (String)pMsg.obj;
                        mView.mCocos2dxEditText.append(text);
                        // The wrapper records the starting text before it listens again, so it can
                        // compare later edits against it.
                        sCocos2dxTextInputWraper.setOriginText(text);
                        mView.mCocos2dxEditText.addTextChangedListener(sCocos2dxTextInputWraper);
                        final InputMethodManager imm = (InputMethodManager)mIceFireGLSurfaceView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(mView.mCocos2dxEditText, 0);

                        Log.d("GLSurfaceView", "showSoftInput");
                    }
                    break;

                case HANDLER_CLOSE_IME_KEYBOARD:
                    if (mView.mCocos2dxEditText != null) {
                        // Detaching the watcher first stops text changes during hiding from
                        // reaching the wrapper.
                        mView.mCocos2dxEditText.removeTextChangedListener(sCocos2dxTextInputWraper);
                        final InputMethodManager imm = (InputMethodManager)mIceFireGLSurfaceView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mView.mCocos2dxEditText.getWindowToken(), 0);
                        // Focus returns to the GL view so that keys and touches go to the game
                        // again.
                        mView.requestFocus();

                        Log.d("GLSurfaceView", "HideSoftInput");
                    }
                    break;
            }
        }
    }
}
