/*
 * Records the vertical direction of the current touch gesture on a list, by comparing each move's
 * raw screen Y with the Y where the finger went down, and exposes it through getSlideDirection.
 */
package com.alnero.support.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class UpListView extends ListView {
	private int mYDown;   //手指按下时的y坐标     
    private int mMoveY;   //手指移动时的y坐标 
    private int firstY,nextY;
    
    public static final int SLIDE_UP = 1;
    public static final int SLIDE_DOWN = 2;

    public int getSlideDirection() {
		return slideDirection;
	}

	/**
	 * Holds SLIDE_UP, SLIDE_DOWN or 0 for no movement; it is reset to 0 on each ACTION_DOWN.
	 */
	private int slideDirection;	//滑动状态
    
	private int mTouchSlop;
	
	public UpListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {            
        	case MotionEvent.ACTION_DOWN: 
        		slideDirection = 0;
        		mYDown = (int) ev.getRawY();
        		break;           
        	case MotionEvent.ACTION_MOVE: 
        		mMoveY = (int) ev.getRawY();
        		// Example: down at raw Y 500 and move to 420 gives 500 > 420, so the finger
        		// travelled up the screen and the direction is SLIDE_UP.
        		if(mYDown > mMoveY ){
        			slideDirection = SLIDE_UP;
        			
        		} else if(mYDown < mMoveY){
        			slideDirection = SLIDE_DOWN;
        		}else{
        			slideDirection = 0;
        		}
        		break;  
      }           
      // Every event still goes to ListView, so scrolling and clicks behave normally; this method
      // only records the direction.
      return super.dispatchTouchEvent(ev);
    }
	

	@Override
	public void onScreenStateChanged(int screenState) {
		super.onScreenStateChanged(screenState);
	}

}
