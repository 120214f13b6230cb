/*
 * A frame layout that routes key, unhandled-move and touch events to a DragController once one is
 * set; before that, or if it is cleared to null, every event takes the normal FrameLayout path.
 */
package com.pelvorix.android.ui.drag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class DragLayer extends FrameLayout {

	DragController dragController;
	
	public DragLayer(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}
	
	public void setDragController(DragController controller) {
	    this.dragController = controller;
	}
	
	public boolean dispatchKeyEvent(KeyEvent event) {
		try{
		    if (dragController != null) {
		        // The controller sees key events first; the normal dispatch runs only when it
		        // returns false.
		        return dragController.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
		    }
		    return super.dispatchKeyEvent(event);
		}catch(IllegalStateException se){
			// treat the event as handled
		}
		// An IllegalStateException from either dispatch is swallowed and the key reported as
		// consumed.
		return true;
	}
	
	public boolean dispatchUnhandledMove(View focused, int direction) {
	    return dragController != null? dragController.dispatchUnhandledMove(focused, direction) :
	        super.dispatchUnhandledMove(focused, direction);
	}


	public boolean onInterceptTouchEvent(MotionEvent ev) {
	    // With a controller set, its answer alone decides interception and the FrameLayout logic
	    // is skipped.
	    boolean intercept = dragController != null? dragController.onInterceptTouchEvent(ev) :
	        super.onInterceptTouchEvent(ev);
	
	    return intercept;
	}

	public boolean onTouchEvent(MotionEvent ev) {
	    return dragController != null? dragController.onTouchEvent(ev) : super.onTouchEvent(ev);
	    
	}
  	
}
