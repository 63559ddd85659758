/*
 * Decides, for each touch on the gallery, whether it zooms or pans the selected page's
 * PinchImageView or pages the gallery. Each event reaches the OnTouchListener set in init() first.
 * That listener tracks two-finger distance for pinch zoom and restores the fit scale on release,
 * and it always returns false. onTouchEvent then feeds a GestureDetector for double and single
 * taps, eases an oversized image back to the screen edges on ACTION_UP, and passes the event on to
 * Gallery handling, which calls onScroll and onFling. onFling hands paging to the prePreview and
 * nextPreview hooks. The imageView field is reassigned to whichever matching view the latest event
 * found.
 */
package android.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Gallery;

import com.brireria.memo.R;

import net.obmevia.aws.view.present.FilePreviewActivity;

/**
 * Gallery whose selected item may hold a PinchImageView (id R.id.imgPreview); while that view is
 * visible, pinch, double tap and drag act on the image, otherwise the gallery pages as usual.
 * Screen size lives in static fields, so every instance shares the value written by the latest
 * init().
 */
public class AWSGallery extends Gallery{
	private Context ctx;
	/**
	 * Written only by init() and read as the zoom centre and as the fit-to-screen bounds in every
	 * gesture path.
	 */
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	private PinchGalleryEventHandler evenHandler;
	private GestureDetector gestureScanner;
	private PinchImageView imageView;
	/**
	 * When false, two-finger moves stop zooming, but the snap back to the fit scale on ACTION_UP
	 * still runs.
	 */
	private boolean canPinch = true;
	/**
	 * When false, a double tap is consumed without any zoom change.
	 */
	private boolean canDoubleTab = true;
	public void setCanPinch(boolean canPinch) {
		this.canPinch = canPinch;
	}
	
	public void setCanDoubleTab (boolean canDoubleTab) {
		this.canDoubleTab = canDoubleTab;
	}
	
	/**
	 * May be null; every call site checks for null before calling the handler.
	 */
	public void setEvenHandler(PinchGalleryEventHandler evenHandler) {
		this.evenHandler = evenHandler;
	}

	public AWSGallery(Context context) {
		super(context);
		this.ctx = context;
		init();
	}
	
	public AWSGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.ctx = context;
		init();
	}

	public AWSGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.ctx = context;
		init();
	}

	/**
	 * Receives only the events that onTouchEvent forwards to gestureScanner.
	 */
	private class MySimpleGesture extends GestureDetector.SimpleOnGestureListener {
		
        @Override
        public boolean onDoubleTap (MotionEvent e) {
        	View v = getSelectedView();
        	View subView = v.findViewById(R.id.imgPreview);
        	// 當doubleTab未開啟，或不是PinchImageView物件，或不是on Screen的狀態，不回應 
        	if(!canDoubleTab || !(subView instanceof PinchImageView) || !(subView.getVisibility() == View.VISIBLE))
        		return true;
        	Log.d("AWSGally","on Double Tap");
        	
        	imageView = (PinchImageView) subView;
			// Toggles the zoom: above the fit scale it returns to that scale, centred, and
			// notifies the handler; at or below it, it zooms to mMaxZoom around the screen centre.
			if(imageView.getScale()> imageView.getScaleRate()) {
				imageView.zoomTo(imageView.getScaleRate(),AWSGallery.screenWidth/2,AWSGallery.screenHeight/2,200f);
				imageView.layoutToCenter();
				if(evenHandler != null)
					evenHandler.onZoomInScreen();
			}else {
				imageView.zoomTo(imageView.mMaxZoom,AWSGallery.screenWidth/2,AWSGallery.screenHeight/2,200f);
			}
			return true;
        }
        
        @Override
        public boolean onSingleTapConfirmed (MotionEvent e) {
        	// Without a handler the tap is reported as not consumed.
        	return evenHandler!=null ? evenHandler.onSingleTapEvent(e) : false;
        }
    }
	
	private void init() {
		// The view must be created with an Activity context; any other Context makes this cast
		// throw ClassCastException.
		WindowManager w = ((Activity) getContext()).getWindowManager();
        Display d = w.getDefaultDisplay();
        AWSGallery.screenWidth = d.getWidth();
        AWSGallery.screenHeight = d.getHeight();
        gestureScanner = new GestureDetector(new MySimpleGesture());
        setOnTouchListener(new OnTouchListener() {
        	// Per-gesture state of this listener, reset on each ACTION_DOWN so that every pinch
        	// starts from the scale held at touch-down.
        	float originalScale ;
            float baseValue; 
			
            public boolean onTouch(View v, MotionEvent event) {
                View view = getSelectedView();
                View subView = view.findViewById(R.id.imgPreview);
            	
                if(subView instanceof PinchImageView && subView.getVisibility() == View.VISIBLE){
					imageView = (PinchImageView)subView;
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						baseValue = 0;
						originalScale = imageView.getScale();
					}
					if(event.getAction() == MotionEvent.ACTION_MOVE && canPinch ){
						 if(event.getPointerCount()==2){
							 float x = event.getX(0) - event.getX(1);
							 float y = event.getY(0) - event.getY(1);
							 float value = (float)Math.sqrt(x * x + y * y);
							 // The first two-finger move only records the finger distance; later
							 // moves scale relative to it. For example, with fingers 200px apart
							 // at scale 1.5, spreading them to 300px gives a factor of 1.5 and
							 // zoomTo(2.25).
							 if(baseValue==0)
								 baseValue = value;
                             else{
                            	 float scale = value/baseValue;
                            	 // x plus getX(1) equals getX(0), so the zoom focus is the first
                            	 // pointer.
                            	 imageView.zoomTo(originalScale * scale,x + event.getX(1),y + event.getY(1));
                             }
                         }
					}
					
					
                	// 執行完縮到原圖喜
                    if(event.getAction()==MotionEvent.ACTION_UP) {
                    	//如果Zoom level低於目前原圖的set in Screen Zoom值，先設定縮回set in Screen Zoom，layout to max或min
	                    if (imageView.getScale() < imageView.getScaleRate()) {
	                    	// Zooming out past the fit scale is undone when the finger lifts.
	                    	imageView.zoomTo(imageView.getScaleRate(), AWSGallery.screenWidth / 2, AWSGallery.screenHeight / 2, 200f);
		                        imageView.layoutToCenter();
		                        if(evenHandler != null)
		                        	evenHandler.onZoomInScreen();
		                    }
                    }
				}
				// Returning false lets onTouchEvent and the Gallery paging see every event as
				// well.
				return false;
				
			}
		});
	}
	
	@Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2,float distanceX, float distanceY) {
		View view = getSelectedView();
		View subView = view.findViewById(R.id.imgPreview);
    	if(subView instanceof PinchImageView && subView.getVisibility() == View.VISIBLE) {
			imageView = (PinchImageView)subView;
			float[] v = new float[9];
			Matrix m = imageView.getImageMatrix();
        	m.getValues(v);
        	
        	// Displayed size is the bitmap size times the view's scale.
        	float width = imageView.getScale() * imageView.getImageWidth();
        	float height = imageView.getScale() * imageView.getImageHeight(); // imageview 的 scale是依據 Bitmap作縮放
        	int left = (int) v[Matrix.MTRANS_X];
        	// An image that fits the screen in both directions lets the gallery scroll pages; a
        	// larger one is panned instead.
        	if((int)width <= AWSGallery.screenWidth && (int)height <= AWSGallery.screenHeight)
        		super.onScroll(e1, e2, distanceX, distanceY);
        	else {
        		int right = (int) (left+width) ;
        		Rect r = new Rect();
        		imageView.getGlobalVisibleRect(r);
        		if (distanceX > 0){
        			// RIGHT
        			imageView.postTranslate(-distanceX, -distanceY);
        		} 
        		// A drag with no horizontal component leaves the image where it is.
        		if (distanceX < 0) {
        			imageView.postTranslate(-distanceX, -distanceY);
        		}
        	}
    	}else {
    		super.onScroll(e1, e2, distanceX, distanceY);
    	}
    	// Always reports the scroll as not consumed.
    	return false;
    }
	
	public boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
        // True when the finger moved right, which onFling maps to the previous preview.
        return e2.getX() > e1.getX();
    }
	// isFling return true-- for Left /Right scroll ,false -- for Up / Down scroll
	public boolean isFling(MotionEvent e1, MotionEvent e2) {		
		// Horizontal displacement must exceed twice the vertical. For example, dx 100 with dy 40
		// passes (80 < 100), and dy 60 fails (120 > 100).
		return Math.abs(e2.getX() - e1.getX()) > Math.abs(e2.getY() - e1.getY()) && Math.abs(e2.getY() - e1.getY()) * 2 < Math.abs(e2.getX() - e1.getX());
    }
	
	// Calcute Left/RIght Scroll
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    	if(Math.abs(velocityX) > Math.abs(velocityY) && isFling(e1,e2)) {
    		if(getContext() instanceof FilePreviewActivity) {
    			View v = getSelectedView();
            	v.findViewById(R.id.imgPreview);
            	if(isScrollingLeft(e1, e2)) {
            		// turn pre file preview
            		prePreview();
            	}else {
            		// turn next file preview
            		nextPreview();
            	}
        	}
    		// super.onFling is never called here, so a horizontal fling never animates the gallery
    		// itself; paging happens only through the hooks.
    		return true;
    	}
        return false;
    }
    
    /**
     * Empty hooks called from onFling and from CustomWebView at its scroll ends; subclasses supply
     * the page change.
     */
    public void nextPreview(){//Override this for event handler
    }
	public void prePreview(){//Override this for event handler
    }
    
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;
		// A null event is reported as unhandled without reaching the Gallery.
		if (gestureScanner!=null && event!=null)
	    {
			// The detector sees every event before the ACTION_UP correction and before the
			// Gallery.
			gestureScanner.onTouchEvent(event);
	        switch(event.getAction())
	        {
		        case MotionEvent.ACTION_UP:
			        //如果Zoom level低於目前原圖的set in Screen Zoom值，先設定縮回set in Screen Zoom，layout to max或min
			        View v = getSelectedView();
			        View subView = v.findViewById(R.id.imgPreview);
			        if(subView instanceof PinchImageView && subView.getVisibility() == View.VISIBLE){
				        imageView = (PinchImageView)subView;
				        float width = imageView.getScale() * imageView.getImageWidth();
			        	float height = imageView.getScale() * imageView.getImageHeight(); // imageview 的 scale是依據 Bitmap作縮放
			        	// An image that fits needs no edge correction.
			        	if((int)width<=AWSGallery.screenWidth && (int)height<=AWSGallery.screenHeight)
			        		break;
			        	
			            if (imageView.getScale() > imageView.getScaleRate()) {
			            	float[] values = new float[9];
		                	Matrix m = imageView.getImageMatrix();
		                	m.getValues(values);
		                	// The matrix translation gives the image's top-left corner in view
		                	// coordinates.
		                	float top = values[Matrix.MTRANS_Y];
		                	float bottom = top + height;
		                	float left = values[Matrix.MTRANS_X];
		                	float right = left + width;
		                	float dy=0f, dx=0f;
		                	
	                		//scroll horizontal
		                	if(!((left >= 0 && right <= AWSGallery.screenWidth) || (width <= AWSGallery.screenWidth))) {
		                		// A gap at the left edge shifts the image left. For example, with
		                		// screen 480 and width 800, left 50 gives dx -50.
		                		if (left > 0 && right >= AWSGallery.screenWidth && width > AWSGallery.screenWidth) {
		                			dx = -left;
		                		} else if (left <= 0 && right < AWSGallery.screenWidth && width > AWSGallery.screenWidth) {
		                			// A gap at the right edge shifts the image right. For example,
		                			// left -100 gives right 700 and dx 0, while left -400 gives
		                			// right 400 and dx 80.
		                			dx = screenWidth - right;
		                		}
	                		}
		                	
		                	//scroll vertical
	                		if ((top >= 0 && bottom <= AWSGallery.screenHeight) || (height <= AWSGallery.screenHeight)) {
	                			//all most fit - just center
		            			imageView.center(false,true);
		            		} else if (top > 0 && bottom >= AWSGallery.screenHeight && height > AWSGallery.screenHeight) {
		            			// Same rule vertically: a gap above the image moves it up by top.
		            			dy = -top;
		            		} else if (top <= 0 && bottom < AWSGallery.screenHeight && height > AWSGallery.screenHeight) {
		            			dy = screenHeight - bottom;
		            		}
		                	// The animated translate runs only when some edge is off.
		                	if(!(dx==0 && dy==0))
		                		imageView.postTranslateDur(dx,dy,200f);
			            }
			        }
			        break;
	        }
	        // Forwarding afterwards keeps the Gallery's own scrolling, which drives onScroll and
	        // onFling.
	        return super.onTouchEvent(event);
	    }
		return handled;
	}
	

 
	@Override
    protected void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        // Re-reads the display size after rotation and replaces the gesture detector and the touch
        // listener.
        init();
        View view = getSelectedView();
        
        View subView = view.findViewById(R.id.imgPreview);
        if(subView!=null){
        if(subView instanceof PinchImageView && subView.getVisibility() == View.VISIBLE){
        	imageView = (PinchImageView)subView;
        	// After a configuration change the image returns to the fit scale for the new screen,
        	// centred.
        	imageView.zoomTo(imageView.getScaleRate(),AWSGallery.screenWidth/2,AWSGallery.screenHeight/2,200f);
        	imageView.layoutToCenter();
        }
        }
    }
	
	
	public interface PinchGalleryEventHandler{
		/**
		 * The returned value becomes the result of onSingleTapConfirmed.
		 */
		boolean onSingleTapEvent(MotionEvent e);
		void onZoomInScreen();
		void onZoomOutOfScreen();
	}
}
