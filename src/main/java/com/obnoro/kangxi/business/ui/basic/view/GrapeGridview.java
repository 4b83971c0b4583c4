/*
 * A GridView that swallows move events, so it never scrolls by dragging, while down and up events
 * still reach it for item taps.
 */
package com.obnoro.kangxi.business.ui.basic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class GrapeGridview extends GridView{

		public GrapeGridview(Context context) {
			super(context);
		}

		public GrapeGridview(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}

		public GrapeGridview(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		 @Override
		 public boolean dispatchTouchEvent(MotionEvent ev) {  
		        // Returning true without passing the event on marks it handled, so neither the
		        // grid nor its children see the drag.
		        if (ev.getAction() == MotionEvent.ACTION_MOVE ) {  
		            //拦截滑动事件，禁止GridView自身滚动  
		            return true;
		        }
		        return super.dispatchTouchEvent(ev);  
		    }
		 
	}
