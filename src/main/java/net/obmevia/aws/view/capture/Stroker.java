/*
 * Builds a smoothed freehand Path from touch points and grows a dirty Rect around each new piece,
 * so the caller can redraw only that area. moveTo starts a stroke, lineTo adds quadratic segments
 * through midpoints, and endLine closes with a straight segment. x and y hold the last raw touch
 * point, while endX and endY hold where the last drawn segment ended. A Rect whose right equals
 * -10000 is treated as unset and is set rather than unioned.
 */
package net.obmevia.aws.view.capture;

import android.graphics.Path;
import android.graphics.Rect;

public class Stroker {
	private int endX, endY;
	private float x, y;
	
	public static final int COLOR_1 = 0xFFFF99CC;
	public static final int COLOR_2 = 0xFF33CCCC;
    public int mBrushSize = 6;
    
    public Path path = new Path();
    /**
     * Static, so one scale factor is shared by every Stroker; brush size is multiplied by it to
     * get pixels.
     */
    public static float _1dip = 1;
    
    
    public final void resetPath() {
    	path = new Path();
    }

	public void moveTo(float x, float y) {
		this.x = x;
		this.y = y;
		
		endX = (int) x;
		endY = (int) y;

		path.moveTo(x, y);
	}
		
	/**
	 * Resets the current Path object in place, while resetPath swaps in a new one and leaves any
	 * held reference to the old path with its contents.
	 */
	public void cancel() {
		path.reset();
	}
	
	public boolean endLine(Rect r, float x, float y, boolean waitLineTo) {
		if (waitLineTo) {
			// Shifts the end point by two thirds of the scaled brush size on both axes: brush 6
			// with _1dip 1 adds 4 to x and y.
			x += mBrushSize * _1dip * 2.0f / 3;
			y += mBrushSize * _1dip * 2.0f / 3;
		}
		
		path.lineTo(x, y);
		
		int left, top, right, bottom;
		
		if (endX < x) {
			left = endX;
			right = (int) x;
		} else {
			left = (int) x;
			right = endX;
		}
		
		if (endY < y) {
			top = endY;
			bottom = (int) y;
		} else {
			top = (int) y;
			bottom = endY;
		}
		
        // Padding of half the scaled brush plus one, so the stroke's edges fall inside the rect:
        // brush 6 and _1dip 1 give w = 4.
        int w = (int) (mBrushSize * _1dip / 2.0f) + 1;
        
        // r.right == -10000 marks a dirty rect that has not been set yet
        if (r.right == -10000) {
        	r.set(left - w, top - w, right + w, bottom + w);
        } else {
        	r.union(left - w, top - w, right + w, bottom + w);
        }
        
        this.x = x;
        this.y = y;
        
        return true;
	}
			
	/**
	 * Curves from the last drawn end with the previous raw point as control to the midpoint of
	 * that point and the new one. Previous (0,0) and new (10,20) give a segment ending at (5,10),
	 * box 0..5 by 0..10. On an unset rect the box is widened to include endX/endY. Returns the
	 * larger box side before padding, here 10.
	 */
	public int lineTo(Rect r, int w, float x, float y) {
		int top, left, bottom, right;
		float endY = (this.y + y) / 2.0f;
        float endX = (this.x + x) / 2.0f;
        
        path.quadTo(this.x, this.y, endX, endY);
		
        if (this.x < endX) {
        	left = (int)this.x;
        	right = (int)endX;
        } else {
        	left = (int)endX;
        	right = (int)this.x;
        }
		
        if (this.y < endY) {
        	top = (int)this.y;
        	bottom = (int)endY;
        } else {
        	top = (int)endY;
        	bottom = (int)this.y;
        }
		
		if (r.right == -10000) {
			if (left >= this.endX) left = this.endX;
			if (right <= this.endX) right = this.endX;
			if (top >= this.endY) top = this.endY;
			if (bottom <= this.endY) bottom = this.endY;
		}
        
        if (r.right == -10000) {
        	r.set(left - w, top - w, right + w, bottom + w);
        } else {
        	r.union(left - w, top - w, right + w, bottom + w);
        }
		
		this.endY = (int) endY;
		this.endX = (int) endX;
		
		this.x = x;
		this.y = y;
		
		int rtn = right - left;

		if (rtn < bottom - top) {
			rtn = bottom - top;
		}
		
		return rtn;
	}

}
