/*
 * Records finger strokes for a note view. Each touch point is turned into content coordinates by
 * adding the owner's scroll offset and is then fed to a Stroker as moveTo, lineTo or endLine.
 * During moves the touched region is invalidated on the owner at most about every 10 ms, or at
 * once for the first move after a down. Each color change stores the current stroke in a LayerOp,
 * so onDraw repaints finished strokes in their own colors and then the live stroke in curColor. It
 * also tracks the vertical range of all drawing, which NoteActivity.makePreview uses to size and
 * crop the image.
 */
package net.obmevia.aws.view.capture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import java.util.LinkedList;

public class PaintView {
	public ContentView owner; // the ContentView this painter draws into
	
	/**
	 * Package access because NoteActivity compares it against Stroker.COLOR_1.
	 */
	int curColor; 
	private final Stroker stroker = new Stroker();
	
    private Paint  paint    = new Paint( Paint.ANTI_ALIAS_FLAG ) ;
    private EmbossMaskFilter  mEmbossFilter;
    private final int  mBrushSize = 6;
    
    /**
     * Finished strokes in the order they were drawn, each with its own color.
     */
    private LinkedList<LayerOp> layerOps = new LinkedList<LayerOp>(); 
    		
    
	/**
	 * When right is -10000 there is no region waiting to be invalidated.
	 */
	private Rect dirtyRect = new Rect();
	/**
	 * Starts high so that the first touch always lowers it; realBottom starts at 0.
	 */
	private float realTop = 10000.0f;
	private float realBottom; // 0.0f
	/**
	 * True from a down until the first move has been processed, so that move redraws without
	 * waiting for the throttle.
	 */
	private boolean waitLineTo; 
	private long lastDrawTm;
	
	
	public PaintView(Context cntx, ContentView owner){
		this.owner = owner;
		
		dirtyRect.right = -10000;
		

		paint.setStyle( Paint.Style.STROKE ) ;
		paint.setStrokeJoin( Paint.Join.ROUND ) ;
		paint.setStrokeCap( Paint.Cap.ROUND ) ;
		
		stroker.mBrushSize = mBrushSize;
		// At a density of 2.0 this gives a width of 12 px.
		paint.setStrokeWidth( stroker.mBrushSize * Stroker._1dip );
		
		float dist = 1.0f;
		float[] direction = {dist * Stroker._1dip, // direction{x, y, z}
				             dist * Stroker._1dip, 
				             dist * Stroker._1dip };		
		mEmbossFilter = new EmbossMaskFilter(direction, 0.4f, 6, 3.5f);
		paint.setMaskFilter(mEmbossFilter);
	}
	
	public boolean isEmpty(){
		return layerOps.isEmpty() && stroker.path.isEmpty();
	}
	
	public int getRealBottom(){
		return (int)realBottom;
	}
	public int getRealTop(){
		// Clamped at 0 because the padding can push realTop above the content top: y = 5 with 32
		// px of padding gives -27.
		return (int)(realTop < 0.0f ? 0.0f : realTop);
	}
	
	public void onDraw(Canvas canvas){
		for(LayerOp lop : layerOps){
			paint.setColor(lop.color);
			canvas.drawPath(lop.path, paint);
		}
		
		paint.setColor(curColor);
		canvas.drawPath(stroker.path, paint);	
	}
	
	
	// keeps the current stroke as a layer before switching color
	public void setColor(int color){
		if( !stroker.path.isEmpty()){
			// The stroke keeps the color it was drawn in, before curColor changes.
			layerOps.addLast( new LayerOp(null, stroker.path, curColor, stroker.mBrushSize) );
			stroker.resetPath();
		}
		this.curColor = color;
	}
	
	
	public boolean _dispatchTouchEvent(MotionEvent ev){
			 return drawTop_touch(ev);
	}
	
	
	private boolean drawTop_touch(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			return drawTop_touch_down(event);
			
		case MotionEvent.ACTION_MOVE:
			return drawTop_touch_move(event);
			
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			return drawTop_touch_up(event);
		}
		// Any other action, such as a pointer event, is handled as a move.
		return drawTop_touch_move(event);
	}
	
	// touch down >>>>> move to the new position
	private boolean drawTop_touch_down(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		if (y < 0)
			y = 0;
		// Adds the scroll offset so that stored points stay fixed relative to the text when the
		// view scrolls.
		y += owner.getScrollY();

		// record the transport range
		if (realBottom  < y)
		    realBottom  = y + (stroker.mBrushSize + 10) * Stroker._1dip;
		if (realTop > y)
			realTop = y - (stroker.mBrushSize + 10) * Stroker._1dip;
		
		waitLineTo = true;
		stroker.moveTo(x, y);
		return true;
	}
	
	// handle the batched historical points first, then the current one
	private boolean drawTop_touch_move(MotionEvent event) {
		// Batched historical points are replayed first so that fast strokes keep their shape.
		int N = event.getHistorySize();
		
		for (int i = 0; i < N; ++i) {
			float x = event.getHistoricalX(i);
			float y = event.getHistoricalY(i);

			if (!processMove(event, x, y)) // each move event
				return false;
		}

		float x = event.getX();
		float y = event.getY();

		if (!processMove(event, x, y))
			return false;

		return true;
	}

	// >>>>> sub-routine for drawTop_touch_move
	private boolean processMove(MotionEvent event, float x, float y)
	{

		if (y < 0)
			y = 0;
		y += owner.getScrollY();

		// record the transport range
		if (realBottom < y)
			realBottom = y + (stroker.mBrushSize + 10) * Stroker._1dip;
		if (realTop > y)
			realTop = y - (stroker.mBrushSize + 10) * Stroker._1dip;

		// The margin is half the brush plus 1: 6 / 2 = 3 (integer division), × 2.0 + 1 = 7 px.
		stroker.lineTo( dirtyRect, (int)(stroker.mBrushSize / 2 * Stroker._1dip + 1.0f), x, y);

		long curTime = System.currentTimeMillis();

		if (waitLineTo || curTime - lastDrawTm > 10) { 
			waitLineTo = false;
			if (dirtyRect.right != -10000) {
				// invalidate dirty region
				owner.invalidate(dirtyRect.left, dirtyRect.top, dirtyRect.right, dirtyRect.bottom);
		
				// >>>>> off the cache region flag
				dirtyRect.right = -10000;				
			}
			
			lastDrawTm = curTime;
		}

		return true;
	}

	
	private boolean drawTop_touch_up(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		if (y < 0)
			y = 0;
		y += owner.getScrollY();

		// >>>>> record the transport range
		if (realBottom < y)
		{
			realBottom = y + (stroker.mBrushSize + 10) * Stroker._1dip;
		}
		if (realTop > y)
		{
			realTop = y - (stroker.mBrushSize + 10) * Stroker._1dip;
		}
		
		// Passes whether any move was processed since the down.
		stroker.endLine( dirtyRect, x, y, waitLineTo);

		waitLineTo = false;
		if (dirtyRect.right != -10000) {
			owner.invalidate(dirtyRect.left, dirtyRect.top, dirtyRect.right, dirtyRect.bottom);
			dirtyRect.right = -10000;
		}
		
		return true;
	}	
}
