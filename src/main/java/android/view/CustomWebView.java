package android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import net.obmevia.aws.view.present.FilePreviewActivity;

/**
 * WebView used inside an AWSGallery item. A horizontal drag past its left or right scroll end
 * pages the gallery, and a release with almost no movement is reported as a tap.
 */
public class CustomWebView extends WebView {
	
	private float oldX;
	private float oldY;
	private boolean overScrollLeft = false;
	private boolean overScrollRight = false;
	private boolean isScrolling = false;
	
	public CustomWebView(Context context) {
		super(context);
	}

	public CustomWebView(Context context, AttributeSet attrs) {
        // This constructor is used when inflating from XML
        super(context, attrs);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int verticalScrollBarWidth = getVerticalScrollbarWidth();
		int horizontalPageScrollLen = computeHorizontalScrollExtent();
		int horizontalScrollLen = computeHorizontalScrollRange();

		// Multi-touch events skip this handling and go straight to the WebView.
		if(event.getPointerCount() == 1) {
			int scrollBarLeftPos = computeHorizontalScrollOffset();
			int scrollBarRightPos = scrollBarLeftPos + horizontalPageScrollLen;
			if(scrollBarLeftPos == 0)
				overScrollLeft = true;
			else
				overScrollLeft = false;
			if(scrollBarRightPos >= horizontalScrollLen)
				overScrollRight = true;
			else
				overScrollRight = false;
			switch (event.getAction()) {
			
				case MotionEvent.ACTION_DOWN:
					// A drag that starts away from both scroll ends never pages on release.
					if(overScrollLeft || overScrollRight)
						isScrolling = false;
					else
						isScrolling = true;
					oldX = event.getX();
					oldY = event.getY();
					break;
	
				case MotionEvent.ACTION_UP:
					// check if scroll left or right end
					// in order to scroll to next preview
					if(!isScrolling) {  // Make sure is horizontal drag scroll
						if(Math.abs(event.getX() - oldX) > Math.abs(event.getY() - oldY)) {
							// Paging needs more than 30 px of horizontal travel, larger than the
							// vertical travel. For example, going from x=200 to x=250 at the left
							// end calls scrollLeftEnd().
							if((event.getX() - oldX) > 30 && overScrollLeft)
								scrollLeftEnd();
							else if((oldX - event.getX()) > 30 && overScrollRight) {
								scrollRightEnd();
								// Skips the tap check. After the left-end case that check cannot
								// fire anyway, since it needs at most 1 px of movement.
								break;
							}
						}
					}
					// Treat as single tap
					if(getParent().getParent() instanceof AWSGallery) {
						if(Math.abs(event.getX() - oldX) > 1 || Math.abs(event.getY() - oldY) > 1);
						else
							((AWSGallery)(getParent().getParent())).onSingleTapUp(event);
					}
					
					break;
				}
			}
		// Always forwarded so normal WebView scrolling and zoom keep working.
		return super.onTouchEvent(event);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int ow, int oh) {
		super.onSizeChanged(w, h, ow, oh);
		// Refresh the gallery adapter once the size is known
		if(getSettings().getBuiltInZoomControls() && getContext() instanceof FilePreviewActivity) {
			((FilePreviewActivity)getContext()).gba.notifyDataSetChanged();
		}
	}
	
	
	// At 100% scale (getScale() is the zoom times the screen density), refresh the gallery adapter before zooming in
	@Override
	public boolean zoomIn() {
		if(getScale() == getResources().getDisplayMetrics().density && getContext() instanceof FilePreviewActivity) {
				((FilePreviewActivity)getContext()).gba.notifyDataSetChanged();
		}
		return super.zoomIn();
	}
	
	protected void scrollLeftEnd() {
		// Check if getParent is AWS Gallery
		if(getParent().getParent() instanceof AWSGallery)
			((AWSGallery)(getParent().getParent())).prePreview();
	}
	
	protected void scrollRightEnd() {
		// Check if getParent is AWS Gallery
		if(getParent().getParent() instanceof AWSGallery)
			((AWSGallery)(getParent().getParent())).nextPreview();
	}
}
