/*
 * Holds one drawing step: its path, colour and stroke width, plus the view rectangle, scale and
 * photo offset in effect when it was drawn.
 */
package net.obmevia.aws.view.capture;

import android.graphics.Path;
import android.graphics.RectF;

public class LayerOp {

	public Path path;
	public int color;
	public float lineWidth = 4.0f;
	public RectF curRect = new RectF();
	public float scale = 1.0f;
	public boolean isSelecting = false;
	public float photoLeft;
	public float photoTop;

	public LayerOp(){
		
	}
	
	/**
	 * Copies the geometry from m when m is given; otherwise the defaults stay.
	 */
	public LayerOp(LayerOp m,Path p, int c, float s) {
		
		this.path = p;
		this.color = c;
		this.lineWidth = s;	
		
		if (m !=null){
			this.copyFrom(m);
		}
	}

	void copyFrom(LayerOp from) {
		curRect.set(from.curRect);
		scale = from.scale;
		photoLeft = from.photoLeft;
		photoTop = from.photoTop;
		
	}
}
