/*
 * Shows a photo on a custom Android view and lets the user draw freehand strokes over it, cut the
 * photo with a finger-drawn crop outline, and select strokes or the photo by tapping or circling
 * them so they can be dragged or pinch-scaled, all with undo and redo. Touch input enters through
 * dispatchTouchEvent. The scale detector sees every event first; in selection mode the gesture
 * detector handles taps, drags and the lasso, and otherwise the crop and stroke handlers run. Each
 * committed action appends a LayerOp to layerOps and clears redos, and undo and redo move ops
 * between the two lists while reversing or replaying their effect. curOp holds the live view
 * transform and FirstScale, FirstLeft and FirstTop hold the fit transform from onSizeChanged,
 * which zoom, pan limits and the preview measure against. The bitmaps used for hit testing and the
 * preview exist only after onSizeChanged, so layout has to happen before touch input is handled.
 */
package net.obmevia.aws.view.capture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.EmbossMaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brireria.memo.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.LinkedList;

/**
 * Positions use three spaces. Screen pixels are what touches report. Layer units are given by (x -
 * curOp.photoLeft) / curOp.scale, and stroke paths are stored in them. Photo pixels are given by
 * (x - curOp.photoLeft - xOffset * curOp.scale) / (curOp.scale * photoScale), and photomaskPath
 * uses them. With photoLeft 100, scale 2, xOffset 10 and photoScale 1, screen x 160 is layer 30
 * and photo pixel 20.
 */
public class PhotoView extends View {
    private static final int CWJ_HEAP_SIZE = 6291456;

    /**
     * Codes for mHandler messages that only show a short toast; touch and gesture callbacks post
     * them, and the toast is shown later on the handler's loop.
     */
    static final int MESSAGE_SHOW_PHOTO_SELECTED_MESSAGE = 3;
    static final int MESSAGE_SHOW_CROP_MESSAGE = 4;
    static final int MESSAGE_SHOW_INVALID_CROP_MESSAGE = 5;

	/**
	 * Extra width, in pixels, of the translucent green band drawn around selected items. Hit tests
	 * in onDown and onSingleTapUp stroke items 25 pixels wider still, 45 in all, so a finger near
	 * a thin line still hits it.
	 */
	private final int selectPenWidth=20;


    /**
     * MESSAGE_UP refreshes the undo button after a stroke; MESSAGE_DRAW_PREVIEW renders the
     * thumbnail and reschedules itself.
     */
    static final int MESSAGE_UP = 1;
    static final int MESSAGE_DRAW_PREVIEW = 2;

    /**
     * Fit-to-screen transform captured at the end of onSizeChanged. Zoom rates, pinch and pan
     * limits, the preview thumbnail and setToFull all measure the live curOp transform against
     * these three values.
     */
    private float FirstLeft;
    private float FirstScale;
    private float FirstTop;

    /**
     * Built with the no-argument constructor, so it runs messages on the looper of the thread that
     * created the view; touch code and zoom calls use it to defer toasts and preview redraws.
     */
    final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Posted 300 ms after a stroke ends and removed again on the next touch down, so quick
            // successive strokes refresh the undo button only once drawing pauses.
            case MESSAGE_UP: {
                app.resetUndoBtn();
                break;
            }
            // Paints the whole drawing at the fit transform into pb, with a grey background and a
            // white patch for the visible area. It hands a quarter-size copy to the activity and
            // then posts itself again after 100 ms, so once started it repeats until stoppreviewer
            // removes it.
            case MESSAGE_DRAW_PREVIEW: {
                pb.eraseColor(0xffbfbfbf);
                // Maps the view's top-left corner into fit coordinates. Its layer x is -photoLeft
                // / scale, and the fit screen x is FirstLeft + layer * FirstScale. With FirstLeft
                // 0, FirstScale 1, scale 2 and photoLeft -100, fakeleft is 50 and the window spans
                // half of pb's width.
                float fakeleft = FirstLeft - curOp.photoLeft / curOp.scale * FirstScale;
                float faketop = FirstTop - curOp.photoTop / curOp.scale * FirstScale;
                float fakeright = fakeleft + pb.getWidth() / curOp.scale * FirstScale;
                float fakebotton = faketop + pb.getHeight() / curOp.scale * FirstScale;

                previewPain.setStyle(Paint.Style.FILL);
                previewPain.setARGB(255, 255, 255, 255);
                previewCanvas.drawRect(fakeleft, faketop,
                        fakeright, fakebotton, previewPain);
                // Drawing into previewCanvas makes onDraw use the fit transform and skip the
                // frame, the selection highlights, the lasso and the corner copy of b.
                onDraw(previewCanvas);

                if (app != null) {
                    // Integer division gives the size, so an 800 by 1200 pb becomes a 200 by 300
                    // copy.
                    app.drawPreview(Bitmap.createScaledBitmap(pb, pb.getWidth() / 4, pb.getHeight() / 4, false));
                }

                // Removing before re-sending leaves one pending preview message, so extra posts
                // from zoomIn or zoomOut do not start a second 100 ms loop.
                mHandler.removeMessages(MESSAGE_DRAW_PREVIEW);
                mHandler.sendEmptyMessageDelayed(MESSAGE_DRAW_PREVIEW, 100);

                break;
            }
            case MESSAGE_SHOW_PHOTO_SELECTED_MESSAGE: {
                Toast.makeText(app, R.string.picture_selected_for_resize_or_move, Toast.LENGTH_SHORT).show();
                break;
            }
            case MESSAGE_SHOW_CROP_MESSAGE: {
                Toast.makeText(app, R.string.use_finger_crop_picture, Toast.LENGTH_SHORT).show();
                break;
            }
            case MESSAGE_SHOW_INVALID_CROP_MESSAGE: {
                Toast.makeText(app, R.string.Invalid_crop_msg, Toast.LENGTH_SHORT).show();
                break;
            }
            }

        }
    };

    /**
     * Cast from the construction context, so the view has to be inflated in a BaseSkitchActivity;
     * any other context makes the constructor throw ClassCastException.
     */
    private BaseSkitchActivity app;

    
    private EmbossMaskFilter mEmbossFilter;
    /**
     * History of committed drawing, crop and selection actions, oldest first. Freehand strokes are
     * plain LayerOp entries, crops are PhotoLayerOp, and selection changes, drags and pinches are
     * PhotoMoveLayerOp. Hit testing encodes an op's index as a colour, so the position in this
     * list also identifies the item under a finger.
     */
    public LinkedList<LayerOp> layerOps = new LinkedList<LayerOp>();
    /**
     * Undone ops, with the most recently undone at the front; redo takes from the front, and every
     * newly recorded op clears the list.
     */
    private LinkedList<LayerOp> redos = new LinkedList<LayerOp>();
    /**
     * Colour for new strokes and for the stroke in progress, set through setColor.
     */
    int curColor;
    /**
     * Brush size in screen pixels; initCurOp divides it by the fit scale to give the stroker a
     * size in layer units.
     */
    private final int mBrushSize = 10;
    /**
     * Live view transform. It holds the scale, the screen position photoLeft and photoTop of the
     * layer origin, and curRect, the screen bounds of the content. Undo and redo refresh it from
     * an op's stored state.
     */
    public LayerOp curOp = new LayerOp();
    /**
     * Area touched by the stroke since the last partial redraw, in layer units. A right edge of
     * -10000 marks it as empty, and each redraw that uses it puts the marker back.
     */
    private Rect dirtyRect = new Rect();
    private Rect currentRect = new Rect();
    private final Stroker stroker = new Stroker(); 
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint photoPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Paint dashPaint = new Paint();
    private Paint previewPain = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Fit scale found by initCurOp when it resizes the photo to the view; it stays 1 when no fit
     * was needed.
     */
    public float orgScale=1;


    /**
     * Copy of curOp.curRect taken after each committed change. cancelInput restores curRect from
     * it to drop growth from an abandoned stroke, and onDraw draws the frame around it.
     */
    public RectF oldRect = new RectF();
    /**
     * Time of the last partial redraw; processMove redraws at most once per 10 ms after the first
     * move.
     */
    private long lastDrawTm;
    /**
     * Last lasso point in screen pixels, used to invalidate only the newest segment.
     */
    private float lastx;
    private float lasty;

    /**
     * True from touch down until the first move redraws. It forces that first redraw past the 10
     * ms throttle and is handed to stroker.endLine.
     */
    private boolean waitLineTo;
    /**
     * Last scale factor handled during a pinch. -1 means no pinch. onScaleBegin sets it to 1, and
     * while it is above 0, dispatchTouchEvent gives events only to the scale detector.
     */
    public float prevScale=-1;
    /**
     * Last focus point of a pinch pan, in screen pixels. movePreview reuses the same fields for
     * the last thumbnail touch, scaled up to pb's size.
     */
    public float prevX;
    public float prevY;
    /**
     * True while a freehand stroke is between touch down and touch up.
     */
    public boolean isPaint=false;
 

    /**
     * Scratch matrix and path reused by drawing and hit testing. Stored paths are transformed into
     * tempPath, so the originals stay in their own units.
     */
    private Matrix scaleMatrix = new Matrix();
    private Path tempPath = new Path();
    
    /**
     * Crop outline in photo pixels. It starts as the full photo rectangle and clips the photo in
     * onDraw.
     */
    private Path photomaskPath = new Path();
    /**
     * Mask saved as a crop outline begins, so a second finger can cancel the crop and restore it.
     */
    private Path oldphotomaskPath = new Path();
    
    /**
     * Lasso drawn in selection mode when a drag starts off every selected item; it stays in screen
     * pixels until the finger lifts.
     */
    private Path circlingPath = new Path();
    
    /**
     * True while a finger is drawing a crop outline.
     */
    private boolean isSelectingCropMask=false;
    /**
     * Whether the photo itself is selected for dragging and pinching.
     */
    public   boolean isSelecting=false;
    /**
     * Crop mode, set through setCropable and cleared when an outline is committed.
     */
    private boolean isCropable=false;
    /**
     * Selection mode; when true, dispatchTouchEvent routes single-finger input to the gesture
     * detector instead of the drawing code.
     */
    private boolean isSelectable=false;

    public  Bitmap photo;
    /**
     * Offset of the photo from the layer origin in layer units, scaled by curOp.scale when drawn,
     * plus an extra scale for the photo alone. Both change only when the photo is selected and
     * dragged or pinched, or when such an op is undone or redone.
     */
    private float xOffset=0,yOffset=0;
    private float photoScale=1;

    /**
     * Both are recreated in onSizeChanged. pb is sized to the view and is the target of
     * previewCanvas. b is sized like the hit-test bitmap, and onDraw shows it in the lower-left
     * corner while zoomed.
     */
    public Bitmap b = null,pb =null;
    private Canvas previewCanvas=null;

    /**
     * Hit-test bitmap. Items are drawn into it in colours that encode their identity, and the
     * pixel under the finger names the touched item.
     */
    private Bitmap helperbitmap=null;
    private Canvas helpercanvas=null;

    /**
     * Start point of the crop outline in photo pixels, used to detect the finger coming back to
     * close the loop.
     */
    private float cropdownx,cropdowny;

    /**
     * cropleft becomes true once the finger has gone far enough from the start. cropforcebreak
     * then becomes true when the finger comes back, and it stops further points.
     */
    private boolean cropleft=false;
    private boolean cropforcebreak=false;

    /**
     * Scale and gesture detectors built in the constructor and fed by dispatchTouchEvent.
     */
    public  ScaleGestureDetector mSD;
    public  GestureDetector mGD;

    /**
     * Set while selected items are being dragged; touch up records the drag as an op and clears
     * it.
     */
    private boolean isMoving=false;
    /**
     * Pinch focus at onScaleBegin in screen pixels; drag extent of a selection move as start minus
     * current, in layer units; and the product of the pinch factors applied to the selection.
     */
    private float scalefocusx,scalefocusy;
    private float movingrangex,movingrangey;
    private float scalefactor=1;

    /**
     * Whether the current touch landed on a selected item; onScroll uses it to choose between
     * moving the selection and drawing a lasso.
     */
    private boolean isDownInSelecting=false;
    /**
     * True while a lasso is being drawn, so onDraw shows it and touch up applies it.
     */
    private boolean isCircling=false;
    /**
     * Cleared when a second pointer goes down, so a tap that ends a multi-finger gesture does not
     * toggle selection.
     */
    private boolean isSingleTouch=false;
    /**
     * isFirstLoad is set by initCurOp and cleared by onSizeChanged after it places the photo. When
     * onOrientationChange is true it skips that placement once for activities other than
     * SkitchNoteActivity, and each size change clears it.
     */
    public boolean isFirstLoad=false;
    public boolean onOrientationChange=false;
    public boolean onTouchPreview=false;

    private final String TAG="PhotoDraw";
    /**
     * Ratio of the new size to the old one, recorded on rotation in a SkitchNoteActivity; relocate
     * treats a fit factor equal to it as 1.
     */
    private float sizeChangeScale=1;
    /**
     * Note area size in pixels in a SkitchNoteActivity. After a rotation it keeps the earlier
     * size, so the bitmaps and note layout keep their proportions.
     */
    public int skitchnoteWidth=0,skitchnoteHeight=0;
    /**
     * Constant true, so the pinch-zoom clamping in onScale always runs.
     */
    private final boolean isInitZoomInToScreen=true;

    
    /**
     * Needs a BaseSkitchActivity as context. Sets up the paints and the scale and gesture
     * listeners; the bitmaps used by drawing and hit testing appear only when onSizeChanged runs.
     */
    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        app = (BaseSkitchActivity)context;

        // Marks dirtyRect as empty with the same -10000 marker that processMove and
        // drawTop_touch_up test.
        dirtyRect.right = -10000;

        rectPaint.setStyle(Paint.Style.STROKE);
        rectPaint.setColor(Color.GRAY);
        rectPaint.setStrokeWidth(Stroker._1dip);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        
        previewPain.setStyle(Paint.Style.STROKE);
        previewPain.setStrokeJoin(Paint.Join.ROUND);
        previewPain.setStrokeCap(Paint.Cap.ROUND);

        // Light comes from (1, 1, 1) scaled by Stroker._1dip, with ambient 0.4, specular 6 and
        // blur radius 3.5; set on paint, it gives each stroke drawn by onDraw a raised look.
        float[] direction = new float[]{ 1*Stroker._1dip, 1*Stroker._1dip, 1*Stroker._1dip };   
			mEmbossFilter=new EmbossMaskFilter(direction,0.4f,6,3.5f);
        
        // Winding fill keeps the inner loops of a self-crossing crop outline inside the mask when
        // it clips the photo.
        photomaskPath.setFillType(Path.FillType.WINDING);

        paint.setMaskFilter(mEmbossFilter);

        ScaleGestureDetector.OnScaleGestureListener listener = new ScaleGestureDetector.OnScaleGestureListener() {
            // Handles each pinch step. With nothing selected it pans or zooms the view and returns
            // false, so the detector keeps accumulating and getScaleFactor gives the factor since
            // onScaleBegin. With a selection it scales the selection and returns true, so each
            // factor covers one step.
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                boolean consumed = false; 
                // A factor of zero or less is ignored.
                float sc = mSD.getScaleFactor();
                if (sc <= 0) {
                    return consumed;
                }
                // The selection is scaled when the photo or any stroke is selected. PhotoLayerOp
                // and PhotoMoveLayerOp entries are records, not drawable items, so they are
                // skipped.
                boolean isScaleneeded=isSelecting;
            	float photox,photoy;

            	for(LayerOp op : layerOps){
            		if(!(op instanceof PhotoLayerOp) &&!(op instanceof PhotoMoveLayerOp)){
            			isScaleneeded=isScaleneeded | op.isSelecting;
            		}
            	}            	
                if (!isScaleneeded) {
                	// In a SkitchNoteActivity this branch only pans. Elsewhere, a factor within
                	// 10% of the last handled one counts as two fingers moving together: with
                	// prevScale 1.0, sc 1.05 pans and sc 1.2 zooms.
                	if (app instanceof SkitchNoteActivity || (prevScale>=0 && sc>=0.9f*prevScale && sc<=1.1f*prevScale)) {
                		// pan
                        float newX = mSD.getFocusX();
                        float newY = mSD.getFocusY();
                        float offsetX, offsetY;
                        offsetX = -prevX + newX;
                        offsetY = -prevY + newY;
                        
                        // fakeleft2 through fakebotton2 give the visible window in fit coordinates
                        // after the shift, the same rectangle the preview draws, and it has to
                        // stay inside pb.
                        float fakeleft = curOp.photoLeft + offsetX;
                        float faketop = curOp.photoTop + offsetY;
                        float fakeleft2 = FirstLeft - fakeleft / curOp.scale * FirstScale;
                        float faketop2 = FirstTop - faketop / curOp.scale * FirstScale;
                        float fakeright2 = fakeleft2 + pb.getWidth() / curOp.scale * FirstScale;
                        float fakebotton2 = faketop2 + pb.getHeight() / curOp.scale * FirstScale;                        
                        boolean isoffsetXnotacceptable=false,isoffsetYnotacceptable=false;
                        if((fakeleft2<0) || (fakeright2 > pb.getWidth()))
                        	isoffsetXnotacceptable=true;
                        if((faketop2<0) || (fakebotton2> pb.getHeight()))
                        	isoffsetYnotacceptable=true;
                        
                        // When only one axis would leave the fit area, only that axis is frozen,
                        // so the pan slides along the edge; when both would, the step is dropped.
                        if((isoffsetXnotacceptable & !isoffsetYnotacceptable) | (!isoffsetXnotacceptable & isoffsetYnotacceptable)){
                        	if(isoffsetXnotacceptable)
                        		offsetX = 0;
                        	else
                        		offsetY = 0;
                        }else{
                        	 if(isoffsetXnotacceptable & isoffsetYnotacceptable){
		                        return false;
                        	}
                        }

                        // curRect and the layer origin move together, so strokes stored relative
                        // to photoLeft and photoTop follow the pan.
                        curOp.curRect.offset(offsetX, offsetY);
                        curOp.photoLeft += offsetX;
                        curOp.photoTop += offsetY;
                        
                        oldRect.set(curOp.curRect);
                        invalidate();
                        
                        prevScale = sc;

                        prevX = mSD.getFocusX();
                        prevY = mSD.getFocusY();
                		
                	} else {
                        // k is the step since the last handled event: with prevScale 1.2 and sc
                        // 1.5, k is 1.25. The step is refused while prevScale is at least 1 and 5
                        // * _1dip / scale * k falls below 1.
                        float k = sc / prevScale;
                        if(5 * Stroker._1dip / curOp.scale * k < 1 && prevScale>=1f)
                        	return false;
                        
                        int w2 = getWidth()/2,h2=getHeight()/2;
                        float newscale = curOp.scale * k;
                 	   // Zoom never goes below the fit scale, and k is recomputed from the clamped
                 	   // value. With FirstScale 1, scale 1.1 and k 0.5, newscale becomes 1 and k
                 	   // about 0.91.
                 	   if(newscale < FirstScale)
                        {
                            newscale = FirstScale;
                            k = newscale / curOp.scale;
                        }   
                 	   // Zooms about the view centre, so the point at w2 keeps its place. With w2
                 	   // 400, photoLeft 100 and k 2, photoLeft becomes 400 - 300 * 2 = -200.
                 	   float fakeleft=w2-(w2 - curOp.photoLeft)*k;
                 	   float faketop=h2-(h2 - curOp.photoTop)*k;
                        // Keeps the visible window inside b in fit coordinates. Past the left
                        // edge, photoLeft is set to FirstLeft / FirstScale * newscale, which puts
                        // the window's left at 0. Past the right edge, the second formula puts the
                        // window's right at b's width. A window wider than b drops the step. The
                        // vertical axis follows the same rule.
                        if(isInitZoomInToScreen)
                        {
                            float fakeleft2 = FirstLeft - fakeleft/newscale * FirstScale;
                            float faketop2 = FirstTop-faketop/newscale * FirstScale;
                            float fakeright = fakeleft2 + b.getWidth()/newscale * FirstScale;
                            float fakebotton = faketop2 + b.getHeight()/newscale * FirstScale;                               
                            if(fakeright-fakeleft2 <= b.getWidth()){
                         	   if(fakeleft2<0)
                         		   fakeleft = FirstLeft/FirstScale * newscale;
                         	   else
                         		   if(fakeright > b.getWidth())
                         			   fakeleft = (FirstLeft-b.getWidth())/FirstScale*newscale + b.getWidth();
                            }else{
                            	return false;
                            }
                            if(fakebotton-faketop2 <= b.getHeight()){
                          	   if(faketop2<0)
                                     faketop = FirstTop/FirstScale*newscale;
                          	 	  else
                          	 	  if(fakebotton > b.getHeight())
                          	 		  faketop = (FirstTop-b.getHeight())/FirstScale*newscale + b.getHeight();	
                            }else{
                            	return false;
                            }
                        }
                        
                        // curRect keeps its offset from the layer origin scaled by k, and its size
                        // grows by k.
                        float fakew=curOp.curRect.width();
                        float fakeh=curOp.curRect.height();                        
                        curOp.scale = newscale;
 
                        curOp.curRect.left = fakeleft - k * curOp.photoLeft + k * curOp.curRect.left;
                        curOp.photoLeft = fakeleft;
                        curOp.curRect.right = curOp.curRect.left + k * fakew;
                        
                        curOp.curRect.top = faketop-k * curOp.photoTop+k * curOp.curRect.top ;
                        curOp.photoTop = faketop;
                        curOp.curRect.bottom = curOp.curRect.top + k * fakeh;
                        
                        oldRect.set(curOp.curRect);
                        invalidate();  
                        
                        prevScale = sc;
                        prevX = mSD.getFocusX();
                        prevY = mSD.getFocusY();                               
                	}

                } else {
                    // The detector resets after each true return, so sc is the factor for this
                    // step. The running product is stored in the op that onScaleEnd records for
                    // undo.
                    scalefactor*=sc;
                    if(isSelecting){
                    	float newscale=photoScale * sc;                       
                    	
                        // Screen position of the photo's top-left corner before this step.
                        photox = curOp.photoLeft + xOffset * curOp.scale ;
                        photoy = curOp.photoTop + yOffset * curOp.scale ;
                        
                        // focusX and focusY are the focus point in unscaled photo pixels. Shifting the
                        // offset by (old-new)*focusX keeps that pixel under the focus. With
                        // photoScale going from 1 to 2 and focusX 50, xOffset drops by 50.
                        float focusX = (scalefocusx - photox) / (curOp.scale * photoScale);
                        float focusY = (scalefocusy - photoy) / (curOp.scale * photoScale);

                        xOffset += (photoScale-newscale) * focusX;
                        yOffset += (photoScale-newscale) * focusY;
                        photoScale=newscale;
                    }           
                    // Each selected stroke is scaled in layer units about the focus point
                    // converted to layer units. Its width is scaled as well, with a floor of 1.
                    Matrix photomatrix=new Matrix();
                    for(LayerOp op : layerOps){
                        if(!(op instanceof PhotoLayerOp) && !(op instanceof PhotoMoveLayerOp)&& op.isSelecting){
                        	photomatrix.setScale(sc, sc, 
                        			(scalefocusx - curOp.photoLeft) / (curOp.scale ), 
                        			(scalefocusy - curOp.photoTop) / (curOp.scale));
                          
                           op.path.transform(photomatrix);

                           op.lineWidth *= sc;
                           if(op.lineWidth< 1)
                        	   op.lineWidth=1;
                        }
                    }
                    invalidate();

                	consumed= true;
                }             	

                return consumed;
            }

            // A second finger during a crop outline abandons it: the saved mask comes back, a
            // toast is shown, and returning false keeps the pinch from starting. Otherwise
            // prevScale becomes 1 to mark a pinch for dispatchTouchEvent, and the focus is stored
            // as the pan origin and the selection's scale centre.
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                if (isSelectingCropMask) {    
                	  isSelectingCropMask = false;
                      cropleft = false;
                      cropforcebreak = false;
                	  mHandler.sendEmptyMessage(MESSAGE_SHOW_CROP_MESSAGE); 
                	  photomaskPath.set(oldphotomaskPath);
                	  invalidate();
                	  return false;	
                    
                } else {
                    prevScale=1;
                    scalefocusx=prevX = mSD.getFocusX();
                    scalefocusy = prevY = mSD.getFocusY();
                    scalefactor=1;
                    
                    // Drops any stroke the first finger had started, so the pinch leaves no
                    // partial line.
                    cancelInput();
                    
                    return true;
                }
            }

            // Ends a pinch. With a selection, the whole pinch becomes one PhotoMoveLayerOp;
            // otherwise the last view zoom step is applied. prevScale is -1 after every path,
            // which lets other touch handling resume.
            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
            	boolean isScaleneeded=isSelecting;
            	LinkedList<LayerOp> list = new LinkedList<LayerOp>();
            	boolean needToUndo=false;

            	// needToUndo becomes true once any selected stroke's width has dropped below
            	// _1dip, and it stays true. Such a pinch is recorded and then undone at once,
            	// which puts the strokes back.
            	for(LayerOp op : layerOps){
            		if(!(op instanceof PhotoLayerOp) &&!(op instanceof PhotoMoveLayerOp)){
            			isScaleneeded=isScaleneeded | op.isSelecting;
            			if(op.isSelecting){
            				list.add(op);
            				if(isScaleneeded && op.lineWidth>0){
            					if(needToUndo==true || (op.lineWidth<Stroker._1dip))
            						needToUndo=true;
            					else
            						needToUndo=false;
            				}
            			}
            		}
            	}
            	
                if (isScaleneeded) {                    
            		// The focus point goes into the op's offset fields and scalefactor into its
            		// photo scale; undo and redo read them as the scale centre and the factor.
            		LayerOp lo = new PhotoMoveLayerOp(curOp, photomaskPath, curColor, 0,scalefocusx,scalefocusy,scalefactor,list);
                    lo.isSelecting = isSelecting;
                    layerOps.add(lo);
                    redos.clear();
                    app.resetUndoBtn();
                    prevScale=-1;   
                    if(needToUndo)
                    	undo();
                } else {
                    // Applies the remaining zoom step using the same pan-or-zoom test as onScale.
                    // Here the step is not clamped: one that would move the window outside b is
                    // dropped whole.
                    float sc=mSD.getScaleFactor(); 
                    if (!(app instanceof SkitchNoteActivity) && (prevScale<0 || sc<0.9f*prevScale || sc>1.1f*prevScale)) {
                    	float finalrate = sc/prevScale;
                    	if(5 * Stroker._1dip / curOp.scale * finalrate >= 1 || prevScale<1){
                            float fakew=curOp.curRect.width();
                            float fakeh=curOp.curRect.height();                        
                            
                            int w2 = getWidth()/2,h2=getHeight()/2;
                            float newscale = curOp.scale * finalrate;
                      	    float fakeleft=w2-(w2 - curOp.photoLeft)*finalrate;
                      	    float faketop=h2-(h2 - curOp.photoTop)*finalrate;
                            float fakeleft2 = FirstLeft - fakeleft/newscale * FirstScale;
                            float faketop2 = FirstTop-faketop/newscale * FirstScale;
                            float fakeright = fakeleft2 + b.getWidth()/newscale * FirstScale;
                            float fakebotton = faketop2 + b.getHeight()/newscale * FirstScale;                        
                            if(fakeleft2<0 || faketop2<0 || fakeright > b.getWidth() || fakebotton > b.getHeight()){
                                prevScale=-1;
                                return;
                            }
                        	curOp.scale = newscale;
                            curOp.curRect.left = w2 -finalrate*(w2-curOp.curRect.left) ;
                            curOp.photoLeft = fakeleft;
                            curOp.curRect.right = curOp.curRect.left + fakew * finalrate;
                            
                            curOp.curRect.top = h2 - finalrate*(h2-curOp.curRect.top );
                            curOp.photoTop = faketop;
                            curOp.curRect.bottom = curOp.curRect.top + fakeh * finalrate;
                            
                            oldRect.set(curOp.curRect);
                            prevScale=sc;                		
                    	}
                	}                	

                	invalidate();
                    prevScale=-1;
                }
            }
        };
        mSD = new ScaleGestureDetector(app, listener);

        GestureDetector.OnGestureListener listenerGD = new GestureDetector.SimpleOnGestureListener() {
            // Hit test for the start of a touch. The selected photo mask is drawn in colour 1 and
            // each selected stroke in its index colour into helperbitmap. The pixel under the
            // finger then decides whether a later drag moves the selection or draws a lasso.
            @Override
            public boolean onDown(MotionEvent e)
            {
            	isSingleTouch=true;
            	// Each touch starts a new lasso contour at the down point, even if no lasso
            	// follows.
            	circlingPath.moveTo(e.getX(), e.getY());
                helperbitmap.eraseColor(Color.TRANSPARENT);
                Paint p = new Paint();
                // Anti-aliasing is off so edge pixels keep their exact colour; a blended edge
                // would read as another item's code.
                p.setAntiAlias(false);
                // This translate is outside save and restore, so the opposite translate after the
                // strokes undoes it.
                helpercanvas.translate(curOp.photoLeft, curOp.photoTop);
                helpercanvas.save();
                helpercanvas.translate(xOffset * curOp.scale, yOffset * curOp.scale);
                scaleMatrix.setScale(curOp.scale * photoScale, curOp.scale * photoScale);
                if(photo != null)
                {
                	if(isSelecting){
	                    p.setStyle(Paint.Style.FILL);
	                    // Opaque, with the low 24 bits equal to 1, the code for the photo.
	                    p.setColor(0xFF000001);
	                    photomaskPath.transform(scaleMatrix, tempPath);
	                    helpercanvas.drawPath(tempPath, p);	                    
                	}
                }
                helpercanvas.restore();
                        
                scaleMatrix.setScale(curOp.scale,  curOp.scale);
                // each layer is drawn with its index + 2 as colour so the touched pixel identifies it
                int c=2;
                for (LayerOp op : layerOps) {
                    if (!(op instanceof PhotoLayerOp) && !(op instanceof PhotoMoveLayerOp)) {
                    	if(op.isSelecting){
                    	op.path.transform(scaleMatrix, tempPath);
                    	p.setStyle(Paint.Style.STROKE);        	                   
                    	p.setStrokeWidth(selectPenWidth + 25f);
                        // The colour is index + 2 in the low 24 bits. c advances for every op,
                        // drawn or not, so layerOps.get(v - 2) maps a pixel back; for example, the
                        // op at index 3 is drawn as 5.
                        p.setColor( 0xFF000000 | c);
                        helpercanvas.drawPath(tempPath, p);
                    	}
                    }
                    c++;
                }
                
          
                helpercanvas.translate(- curOp.photoLeft, -curOp.photoTop);
                // Only the low 24 bits carry the code; 0 means nothing was hit.
                int v=(helperbitmap.getPixel((int)e.getX(), (int)e.getY()) & 0xFFFFFF);
                if(v<1 || v>=layerOps.size()+2)
                    isDownInSelecting=false;
                else
                    isDownInSelecting=true;

                return true;
            }
            // A tap toggles selection. Here the photo mask and every stroke are drawn, selected or
            // not, so any item can be picked. Later ops are drawn over earlier ones, so the
            // topmost item under the finger wins. Tapping empty space clears every selection, and
            // any change is recorded as a selection op for undo.
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
            	if(isSingleTouch){
                helperbitmap.eraseColor(Color.TRANSPARENT);
                Paint p = new Paint();
                p.setAntiAlias(false);
                helpercanvas.translate(curOp.photoLeft, curOp.photoTop);
                helpercanvas.save();
                helpercanvas.translate(xOffset * curOp.scale, yOffset * curOp.scale);
                scaleMatrix.setScale(curOp.scale * photoScale, curOp.scale * photoScale);
                if(photo != null)
                {
                    p.setStyle(Paint.Style.FILL);
                    p.setColor(0xFF000001);
	                    photomaskPath.transform(scaleMatrix, tempPath);
	                    helpercanvas.drawPath(tempPath, p);	                    
                }
                helpercanvas.restore();
                        
                scaleMatrix.setScale(curOp.scale,  curOp.scale);
                int c=2;
                for (LayerOp op : layerOps) {
                    if (!(op instanceof PhotoLayerOp) && !(op instanceof PhotoMoveLayerOp)) {
                    	op.path.transform(scaleMatrix, tempPath);
                    	p.setStyle(Paint.Style.STROKE);        	                   
                    	p.setStrokeWidth(selectPenWidth + 25f);
                        p.setColor(0xFF000000 | c);
                        helpercanvas.drawPath(tempPath, p);
                    }
                    c++;
                }
                
                
                helpercanvas.translate(- curOp.photoLeft, -curOp.photoTop);
                LinkedList<LayerOp> list = new LinkedList<LayerOp>();
                boolean isphotoselectingchanged=false;
                int v = (helperbitmap.getPixel((int)e.getX(), (int)e.getY()) & 0xFFFFFF);
                // v from 2 up to size + 1 names a stroke, and 1 names the photo.
                if(v >=2 && v < layerOps.size()+2){
                    layerOps.get(v - 2).isSelecting = !layerOps.get(v - 2).isSelecting;
                    list.add(layerOps.get(v - 2));
                }
                else if(v ==1){
                	isSelecting=!isSelecting;
                	isphotoselectingchanged=true;
                }
                else{
                	for(LayerOp op : layerOps){
                		if(!(op instanceof PhotoLayerOp) && !(op instanceof PhotoMoveLayerOp)){
                			if(op.isSelecting){
                				list.add(op);
                				op.isSelecting=false;
                			}
                		}
                	}
                	if(isSelecting){
                		isphotoselectingchanged=true;
                		isSelecting=false;
                	}
                }
               invalidate();
               
               // isSelecting on the record means the photo's selection flipped, and list holds the
               // strokes that flipped; undo and redo flip them back.
               if(isphotoselectingchanged || !list.isEmpty()){
            	   PhotoMoveLayerOp lo;
                   lo = new PhotoMoveLayerOp(curOp, photomaskPath, curColor, 0, movingrangex, movingrangey,1.0f,list);
                   lo.isselectevent = true;
                   lo.isSelecting=isphotoselectingchanged;
                   layerOps.add(lo);
                   redos.clear();
                   app.resetUndoBtn();
               }

            	}
    	            return true;
            }

            // distanceX and distanceY are the previous position minus the current one, so negating
            // them moves items with the finger. On a selected item, selected strokes and a
            // selected photo move in layer units; otherwise the finger extends the lasso.
            @Override
            public boolean onScroll(MotionEvent e1,MotionEvent e2,float distanceX,float distanceY)
            {
                if(isDownInSelecting){
	                for (LayerOp op : layerOps) {
	                    if (!(op instanceof PhotoLayerOp) && !(op instanceof PhotoMoveLayerOp) && op.isSelecting) {
	                        Matrix matrix = new Matrix();
	                        matrix.setTranslate(-distanceX / curOp.scale, -distanceY/curOp.scale);
	                        op.path.transform(matrix);
	                        isMoving=true;
	                    }
	                }
	                if(isSelecting){
	                	xOffset+=-distanceX / curOp.scale;
	                	yOffset+=-distanceY / curOp.scale;
	                	isMoving=true;
	                }
	                // Total drag as start minus current, in layer units. A drag from x 100 to 160
	                // at scale 2 moves the items by +30 and stores -30, which undo adds to reverse
	                // the move.
	                movingrangex=(e1.getX()-e2.getX())/curOp.scale;
	                movingrangey=(e1.getY()-e2.getY())/curOp.scale;
	                
	                invalidate();
                }
                else{
                	circlingPath.lineTo(e2.getX(), e2.getY());
                	isCircling=true;
                                     
                    // Only the new segment is redrawn, sorted and grown by 5 pixels on each side.
                    Rect rect = new Rect((int)lastx, (int)lasty, (int)e2.getX(), (int)e2.getY());
                    rect.sort();
                    rect.inset(-5, -5);
                    lastx = e2.getX();
                    lasty = e2.getY();
                    invalidate(rect);
                }
                return true;
            }
        };
        
        mGD= new GestureDetector(app, listenerGD);
    }
  

    /**
     * Abandons an unfinished stroke. curRect goes back to the last committed bounds, dropping what
     * the stroke's points added, and dirtyRect is marked empty.
     */
    private void cancelInput()
    {
        isPaint = false;
        stroker.cancel();
        curOp.curRect.set(oldRect);
         invalidate();  
         dirtyRect.right = -10000;
    }
    
    /**
     * Recycles only the hit-test bitmap; onDown and onSingleTapUp need a new one from
     * onSizeChanged before they run again.
     */
    public void destroy()
    {
        if( helperbitmap!=null) {
            helperbitmap.recycle();
            helperbitmap = null;
        }
    }
    
     
	/**
	 * Returns 1 at the fit transform and 2 at double zoom.
	 */
	public float getCurrentScaleRate(){
		return curOp.scale/FirstScale;
	}

	/**
	 * Starts the preview loop after one second, only on screens whose diagonal is under 6 inches.
	 * A 720 by 1280 screen at 320 dpi gives 2 and 4 inches, a diagonal of about 4.47, so the loop
	 * starts.
	 */
	public void triggerpreviewer(){
		DisplayMetrics dm = new DisplayMetrics();
	    app.getWindowManager().getDefaultDisplay().getMetrics(dm);
	    int screenX = dm.widthPixels;
	    int screenY = dm.heightPixels;
	    int dpi = dm.densityDpi;
	    float widthInches = screenX/dpi;
	    float heightInches = screenY/dpi;
	    double diagonal = Math.sqrt( (widthInches*widthInches) + (heightInches*heightInches) );
        if(diagonal<6)
	      mHandler.sendEmptyMessageDelayed(MESSAGE_DRAW_PREVIEW, 1000);
	}
	
	/**
	 * Uses the same size test as triggerpreviewer, so it removes the loop only where that method
	 * could have started one.
	 */
	public void stoppreviewer(){
		DisplayMetrics dm = new DisplayMetrics();
		app.getWindowManager().getDefaultDisplay().getMetrics(dm);
	    int screenX = dm.widthPixels;
	    int screenY = dm.heightPixels;
	    int dpi = dm.densityDpi;
	    float widthInches = screenX/dpi;
	    float heightInches = screenY/dpi;
	    double diagonal = Math.sqrt( (widthInches*widthInches) + (heightInches*heightInches) );
	    if(diagonal<6)
		    mHandler.removeMessages(MESSAGE_DRAW_PREVIEW);
	}	
	
    /**
     * Sets the view scale to newscale and puts the layer origin at the fit origin scaled by
     * newscale / FirstScale, then updates the zoom buttons. With FirstLeft 40, FirstScale 0.5 and
     * newscale 1, photoLeft becomes 80. curRect keeps its offset from the origin, rescaled.
     */
    private void zoomRestFunc(float newscale){
        float fakew=curOp.curRect.width()/curOp.scale * newscale;
        float fakeh=curOp.curRect.height()/curOp.scale * newscale;
        
        float fakeleft=FirstLeft/FirstScale * newscale;
        float faketop=FirstTop/FirstScale * newscale;
        // In a SkitchNoteActivity, content narrower or shorter than the view is centred on that
        // axis instead.
        if(app instanceof SkitchNoteActivity)
        {
            if((fakeleft > 0) && (fakew < this.getWidth()))
                fakeleft=(this.getWidth()-fakew) / 2.0f;
            if((faketop > 0 ) && (fakeh < this.getHeight()))
                faketop=(this.getHeight()-fakeh) / 2.0f;
        }        	

        curOp.curRect.left = (curOp.curRect.left - curOp.photoLeft)/curOp.scale*newscale + fakeleft;
        curOp.curRect.top = (curOp.curRect.top - curOp.photoTop)/curOp.scale*newscale + faketop ;
        curOp.curRect.right = curOp.curRect.left +fakew;
        curOp.curRect.bottom = curOp.curRect.top + fakeh;
        curOp.photoLeft = fakeleft;
        curOp.photoTop = faketop;
        curOp.scale = newscale;
        
        oldRect.set(curOp.curRect);   
        // At or below the fit scale zoom-out is hidden, and at 2 or more zoom-in is hidden.
        // Keyboard mode in a SkitchNoteActivity hides both buttons.
        float scaleRate=getCurrentScaleRate();
        if(app != null)
        { 
        	if (app instanceof SkitchNoteActivity) {
                if(scaleRate<=1.0f){
                	if(app.findViewById(R.id.zoomOut)!=null)
                		app.findViewById(R.id.zoomOut).setVisibility(View.INVISIBLE);
                	if(app.findViewById(R.id.zoomIn)!=null)
                		app.findViewById(R.id.zoomIn).setVisibility(View.VISIBLE);
                }
                else if(scaleRate >= 2.00f){
                	if(app.findViewById(R.id.zoomIn)!=null)
                		app.findViewById(R.id.zoomIn).setVisibility(View.INVISIBLE);
                	if(app.findViewById(R.id.zoomOut)!=null)
                		app.findViewById(R.id.zoomOut).setVisibility(View.VISIBLE);
                	if(app.findViewById(R.id.preview_block)!=null)
                		app.findViewById(R.id.preview_block).setVisibility(View.VISIBLE);
                }
                else{
                	if(app.findViewById(R.id.zoomIn)!=null)
                		app.findViewById(R.id.zoomIn).setVisibility(View.VISIBLE);
                	if(app.findViewById(R.id.zoomOut)!=null)
                		app.findViewById(R.id.zoomOut).setVisibility(View.VISIBLE);
                	if(app.findViewById(R.id.preview_block)!=null)
                		app.findViewById(R.id.preview_block).setVisibility(View.VISIBLE);
                }  
                
                if(app instanceof SkitchNoteActivity) {
                    if(((SkitchNoteActivity)app).curMode==SkitchNoteActivity.MODE_KEYBOARD)
                    {
                    	if(app.findViewById(R.id.zoomOut)!=null)
                    		app.findViewById(R.id.zoomOut).setVisibility(View.INVISIBLE);
                    	if(app.findViewById(R.id.zoomIn)!=null)
                    		app.findViewById(R.id.zoomIn).setVisibility(View.INVISIBLE);
                    }
                }
        	} 
        }

    }

 	/**
 	 * Steps the zoom rate up to 1.5 and then to 2, and does nothing at 2 or more. A rate of 1.2
 	 * goes to 1.5, and the next call goes to 2. One preview message is posted, and it then repeats
 	 * on its own.
 	 */
 	public void zoomIn(){
        float scaleRate=getCurrentScaleRate();
        if(scaleRate < 1.50f)
        {
    		float newscale=FirstScale*1.50f;
    		zoomRestFunc(newscale);
    		mHandler.sendEmptyMessage(MESSAGE_DRAW_PREVIEW);
    		invalidate();
        }
        else if(scaleRate >= 1.50f && scaleRate < 2.00f)
        {
    		float newscale=FirstScale*2.00f;
    		zoomRestFunc(newscale);
    		mHandler.sendEmptyMessage(MESSAGE_DRAW_PREVIEW);
    		invalidate();        	
        }		
	}
     
    /**
     * Steps the zoom rate down to 1.5 and then to 1, and does nothing at 1 or less.
     */
    public void zoomOut(){
        float scaleRate=getCurrentScaleRate();
        if(scaleRate > 1.50f)
        {
    		float newscale=FirstScale*1.50f;
    		zoomRestFunc(newscale);
    		mHandler.sendEmptyMessage(MESSAGE_DRAW_PREVIEW);
    		invalidate();
        }
        else if(scaleRate > 1.00f && scaleRate <=1.50f)
        {
    		float newscale=FirstScale*1.00f;
    		zoomRestFunc(newscale);
    		mHandler.sendEmptyMessage(MESSAGE_DRAW_PREVIEW);
    		invalidate();        	
        }
	}    
    

    
    /**
     * Removes the last op, reverses its effect according to its kind, and moves it to the front of
     * redos. Plain strokes need no reversal because onDraw paints only what is in layerOps.
     */
    public void undo() {
        if (!layerOps.isEmpty()) {
            LayerOp op = layerOps.removeLast();
            if (op instanceof PhotoLayerOp) {
                // Undoing a crop restores the full photo rectangle rather than the previous mask,
                // and re-enables the crop button.
                photomaskPath.reset();
                photomaskPath.moveTo(0,0);
                photomaskPath.lineTo(photo.getWidth(), 0);
                photomaskPath.lineTo(photo.getWidth(), photo.getHeight());
                photomaskPath.lineTo(0, photo.getHeight());
                photomaskPath.close();
                app.resetCropBtn(true);   
            }  
            else if (op instanceof PhotoMoveLayerOp) {
            	// A selection record flips the photo back if its flag says the photo changed, and
            	// flips back each listed stroke.
            	if(((PhotoMoveLayerOp)op).isselectevent ){
            		if(op.isSelecting){
            			isSelecting=!isSelecting;
            		}
            		for(LayerOp drawop :((PhotoMoveLayerOp)op).list){
            			drawop.isSelecting=!drawop.isSelecting;
            		}
            	}
            	 else{
            		 // A stored factor of 1 means a drag: the start-minus-current distance is
            		 // added back to the photo offset and to the strokes.
            		 if( ((PhotoMoveLayerOp)op).photoscale==1){
            			 if(op.isSelecting){
                          	xOffset+=((PhotoMoveLayerOp)op).xoffset;
                        	yOffset+=((PhotoMoveLayerOp)op).yoffset;
            			 }
                	Matrix matrix = new Matrix();
                	for(LayerOp drawop :((PhotoMoveLayerOp)op).list){
                        matrix.setTranslate(((PhotoMoveLayerOp)op).xoffset,((PhotoMoveLayerOp)op).yoffset);
                        drawop.path.transform(matrix);
                	}
            		}
            	   else{
            		   // A pinch: the photo scale is divided by the stored factor while keeping
            		   // the same focus point, using the op's own saved transform. Each stroke is
            		   // scaled by the inverse factor about the focus, and its width is divided as
            		   // well.
            		   if(op.isSelecting){
                       	float newscale=photoScale / ((PhotoMoveLayerOp) op).photoscale;
                           float photox = op.photoLeft + xOffset * op.scale ;
                           float photoy = op.photoTop + yOffset * op.scale ;
                           
                           float focusX = (((PhotoMoveLayerOp) op).xoffset - photox) / (op.scale * photoScale);
                           float focusY = (((PhotoMoveLayerOp) op).yoffset - photoy) / (op.scale * photoScale);

                           xOffset += (photoScale-newscale) * focusX;
                           yOffset += (photoScale-newscale) * focusY;
                           photoScale=newscale;
            		   }
            		   
            		   Matrix matrix = new Matrix();
                   	for(LayerOp drawop :((PhotoMoveLayerOp)op).list){
                   		matrix.setScale(1/((PhotoMoveLayerOp)op).photoscale, 1/((PhotoMoveLayerOp)op).photoscale,
                  			  (((PhotoMoveLayerOp)op).xoffset -  op.photoLeft) / op.scale, 
                  			 (((PhotoMoveLayerOp)op).yoffset  - op.photoTop) / op.scale);
                        drawop.path.transform(matrix);
                        
                        drawop.lineWidth/=((PhotoMoveLayerOp)op).photoscale;
                	}
            	   }
                 
                }
            	
            }
            // Going to the front of redos means redo replays the most recently undone op first.
            redos.addFirst(op);
            // curOp is refreshed from the new last op; with an empty history it keeps its current
            // state.
            if (!layerOps.isEmpty())
                curOp.copyFrom(layerOps.getLast());
            oldRect.set(curOp.curRect);
            app.resetUndoBtn();
            
            // zoomRestFunc is given photoScale as the view scale; it places the layer origin again
            // from the fit origin and refreshes the zoom buttons.
            zoomRestFunc(photoScale);
            invalidate();
        }
    }
    public int getUndoTimes(){
    	return layerOps.size();
    }

    /**
     * Replays the op at the front of redos with the opposite effect to undo. A crop restores the
     * op's path, selection records flip again, drags subtract the stored distance, and pinches
     * multiply by the stored factor about the same focus. The op goes back to the end of layerOps
     * and curOp copies from it.
     */
    public void redo() {
        if (!redos.isEmpty()) {
            LayerOp op = redos.removeFirst();

            if (op instanceof PhotoLayerOp) {
            	photomaskPath = new Path(op.path);
                this.app.resetCropBtn(true);   
            }    
            else if (op instanceof PhotoMoveLayerOp){
            	
            	if(((PhotoMoveLayerOp)op).isselectevent ){
            		if(op.isSelecting){
            			isSelecting=!isSelecting;
            		}
            		for(LayerOp drawop :((PhotoMoveLayerOp)op).list){
            			drawop.isSelecting=!drawop.isSelecting;
            		}
            	}
            	 else{
            		 if( ((PhotoMoveLayerOp)op).photoscale==1){
            			 if(op.isSelecting){
                         	xOffset-=((PhotoMoveLayerOp)op).xoffset;
                         	yOffset-=((PhotoMoveLayerOp)op).yoffset;
                         }
                	Matrix matrix = new Matrix();
                	for(LayerOp drawop :((PhotoMoveLayerOp)op).list){
                        matrix.setTranslate(-((PhotoMoveLayerOp)op).xoffset,-((PhotoMoveLayerOp)op).yoffset);
                        drawop.path.transform(matrix);
                	}
            		}
            		 else{
            			   if(op.isSelecting){
                             	
            				   float newscale=photoScale * ((PhotoMoveLayerOp) op).photoscale;
                                 float photox = op.photoLeft + xOffset * op.scale ;
                                 float photoy = op.photoTop + yOffset * op.scale ;
                                 
                                 float focusX = (((PhotoMoveLayerOp) op).xoffset - photox) / (op.scale * photoScale);
                                 float focusY = (((PhotoMoveLayerOp) op).yoffset - photoy) / (op.scale * photoScale);

                                 xOffset += (photoScale-newscale) * focusX;
                                 yOffset += (photoScale-newscale) * focusY;
                                 photoScale=newscale;

                   		
                     		}
            			Matrix matrix = new Matrix();
            			for(LayerOp drawop :((PhotoMoveLayerOp)op).list){
            				matrix.setScale(((PhotoMoveLayerOp)op).photoscale, ((PhotoMoveLayerOp)op).photoscale,
            						(    (((PhotoMoveLayerOp)op).xoffset -  op.photoLeft) / op.scale), 
            						((((PhotoMoveLayerOp)op).yoffset  - op.photoTop) / op.scale));
            				drawop.path.transform(matrix);

            				drawop.lineWidth*=((PhotoMoveLayerOp)op).photoscale;
            			}
            		}
            	}
                
            }
            
            layerOps.addLast(op);
            curOp.copyFrom(op);           
            oldRect.set(curOp.curRect);
            app.resetUndoBtn();
            zoomRestFunc(photoScale); 
            invalidate();
        }
    }
    public int getRedoTimes(){
    	return redos.size();
    }

    public void setColor(int color) {
        this.curColor = color;
    }



    /**
     * Maps the three rotation tags to degrees; every other orientation value, mirrored ones
     * included, gives 0.
     */
    private static int exifToDegrees(int exifOrientation)
    {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90)
        { return 90; }
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180)
        {  return 180; }
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270)
        {  return 270; }            
        return 0;
    }

    /**
     * Decodes an image file at reduced size and turns it upright according to its EXIF
     * orientation. Returns null when decoding fails; an unreadable EXIF block counts as no
     * rotation.
     */
    public static Bitmap decodeScaledBmp(File file) {    
        int rotationInDegrees=0;   
        try {         
            Uri uri = Uri.fromFile(file);
            ExifInterface exif = new ExifInterface(uri.getPath());
            int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);     
             rotationInDegrees = exifToDegrees(rotation);
        }
        catch (IOException e)
        {
        }
        
        Bitmap bmp = null;
        String path = file.getAbsolutePath();
        try {
             FileInputStream fd = null;
             BitmapFactory.Options option = new BitmapFactory.Options();
             // determine the closest sample size
             option.inJustDecodeBounds = true;
             bmp = BitmapFactory.decodeStream(fd,null, option);
             int originalWidth = option.outWidth;
             int originalHeight = option.outHeight;            
             int scale = 2;
             // Doubles the sample size until the decoded pixel count is at most 500000. A 4000 by
             // 3000 image gives 3000000 at 2, 750000 at 4 and 187500 at 8, so 8 is used.
             while (option.outWidth * option.outHeight * (1 / Math.pow(scale, 2)) > 500000) {
             originalWidth /= 2;
             originalHeight /= 2;
             scale *= 2;
             }
             
             while (true) {
           	  try {	            	  
           		  BitmapFactory.Options op = new BitmapFactory.Options();
           		  // RGB_565 uses 2 bytes per pixel and no alpha, half the memory of ARGB_8888.
           		  op.inPreferredConfig = Bitmap.Config.RGB_565;
           		  op.inSampleSize = scale;
           		  bmp = BitmapFactory.decodeFile(path, op);
           		  fd.close();
           		  break;  
           	  } catch (Throwable e1) {
           	  } 
           	  scale <<= 1;
           	  if (scale >= 8) {
           		  fd.close();
           		  break;
           	  }
           	  fd.close();
           }  
        } catch (Throwable e) {
        }
        if (bmp == null) {
            return null;
        }
        
        Matrix matrix = new Matrix();
        if(rotationInDegrees!=0){       
        	// The rotation is applied while copying, with filtering; at 90 or 270 degrees the
        	// width and height swap.
        	matrix.preRotate(rotationInDegrees);
        }
        return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix,true);
        
    }

    /**
     * Decodes the file, sets the crop mask to the whole photo, and centres the photo at a fit
     * scale in the view, or in the display size before layout. A null file skips decoding but
     * still recomputes the transform. Returns false only when decoding fails.
     */
    public boolean loadPhoto(File f) {
        if (f != null) {
            photo = decodeScaledBmp(f);
            if(photo==null){
                return false;
            }
            photomaskPath.moveTo(0,0);
            photomaskPath.lineTo(photo.getWidth(), 0);
            photomaskPath.lineTo(photo.getWidth(), photo.getHeight());
            photomaskPath.lineTo(0, photo.getHeight());
            photomaskPath.close();
        }
        Display display =app.getWindowManager().getDefaultDisplay();
        int w=display.getWidth();
        int h=display.getHeight();
        if((getHeight()>0) && (getWidth()>0))
        {
        	h=getHeight();
        	w=getWidth();
        }
        initCurOp(w,h);             


        invalidate();
        if(photo!=null){
            curOp.curRect.left=0;
            // Centres the photo: with w 1080, a photo width of 2000 and scale 0.525, photoLeft is
            // (1080 - 1050) / 2 = 15.
            curOp.photoLeft=(w-photo.getWidth()*curOp.scale)/2;
            curOp.curRect.right=w;
            curOp.curRect.top=0;
            curOp.photoTop=(h-photo.getHeight()*curOp.scale)/2;
            curOp.curRect.bottom=h;
        }
        return true;
    }

    /**
     * Fits the photo inside w by h, less a padding of 10 * _1dip, using the smaller of the two
     * axis ratios. With no photo, or a photo that matches one side exactly and fits the other, the
     * scale is 1. With w 1080, h 1920, padding 30 and a 2000 by 1500 photo, k1 is 0.525 and k2 is
     * 1.26, so the scale is 0.525.
     */
    private void initCurOp(int w, int h) {
        Log.d(TAG,"initCurOp");
        if (this.photo != null && (w < photo.getWidth() || h < photo.getHeight()
                || (w > photo.getWidth()) && h > photo.getHeight())) {
            float padding = 10 * Stroker._1dip;
            float k1 = (w - padding) / this.photo.getWidth();
            float k2 = (h - padding) / this.photo.getHeight();
            curOp.scale = k1 > k2 ? k2 : k1;
            orgScale = curOp.scale;
            // The brush size is kept in layer units; for example, 10 / 0.525 truncates to 19.
            stroker.mBrushSize = (int)(mBrushSize / curOp.scale);
        } else {
            curOp.scale = 1;
        }
        
        // Tells onSizeChanged to place the photo on its next call.
        isFirstLoad=true;
        oldRect.set(curOp.curRect);
    }

    /**
     * Rebuilds the size-dependent bitmaps and lays out the note in a SkitchNoteActivity. It
     * re-centres the photo when needed, refits with relocate, and then records the result as the
     * new fit transform.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        float padding = 10 * Stroker._1dip;  
        
        // pb follows the real new size, while b and the hit-test bitmap may use the note size
        // below.
        if(pb != null) {
            pb.recycle();
        }
        pb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        
        // Runs when the note size is known and the note view is laid out. An unchanged width keeps
        // the note at its own size with text size 24; otherwise the note shrinks by the larger of
        // the two size ratios and is centred. A 1080 by 1920 note in a 1920 by 1080 view gives
        // ratios 0.5625 and 1.78, so the text is about 13.5 and the note 607 by 1080, placed 656
        // pixels from the left.
        if((app instanceof SkitchNoteActivity) && ((skitchnoteWidth>0) && (skitchnoteHeight>0) && (((SkitchNoteActivity)app).mytextnote != null) && ((((SkitchNoteActivity)app).mytextnote.getWidth()>0) && (((SkitchNoteActivity)app).mytextnote.getHeight()>0)))){
        	if  (w==skitchnoteWidth){
        		((SkitchNoteActivity)app).mytextnote.setTextSize(24);
        		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(skitchnoteWidth, skitchnoteHeight);
        		lp.setMargins(    Math.max(0,((w-skitchnoteWidth)))/2,    Math.max(0,((h-skitchnoteHeight)))/2   , 0, 0);
        		((SkitchNoteActivity)app).mytextnote.setLayoutParams(lp);        
        		((SkitchNoteActivity)app).mytextnote.setWidth(skitchnoteWidth);
        		((SkitchNoteActivity)app).mytextnote.setHeight(skitchnoteHeight);
        		((SkitchNoteActivity)app).mytextnote.setPadding(10,0,10,0);
        	}
        	else{
        		float ratioX = skitchnoteWidth / (float)w ;
        		float ratioY = skitchnoteHeight / (float)h;
        		float ratio = ratioY;
        		if(ratioX>ratioY)
        			ratio=ratioX;
        		((SkitchNoteActivity)app).mytextnote.setTextSize(24f / ratio);
        		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)(skitchnoteWidth / ratio), (int)(skitchnoteHeight / ratio));
        			int noteWidth = (int)(skitchnoteWidth / ratio);
        			int noteHeight= (int)(skitchnoteHeight / ratio);
        			((SkitchNoteActivity)app).mytextnote.setWidth(noteWidth);
        			((SkitchNoteActivity)app).mytextnote.setHeight(noteHeight);
        			lp.setMargins(Math.max(0,((w-noteWidth)))/2,    Math.max(0, ((h-noteHeight)))/2   , 0, 0);
            		((SkitchNoteActivity)app).mytextnote.setPadding(10,0,10,0);        		
        			((SkitchNoteActivity)app).mytextnote.setLayoutParams(lp);
        	}
        }
        
        // When loadPhoto has run since the last size change, a rotation keeps the previous size as
        // the note size and records how much the new side grew. Portrait 1080 by 1920 to landscape
        // 1920 by 1080 gives sizeChangeScale 1920 / 1080, about 1.78. On the first call, with no
        // old size, the new size becomes the note size.
        if(app instanceof SkitchNoteActivity){
        if((oldw>0) && (oldh>0) && isFirstLoad){  
        	if((h < w) && (oldw < oldh)){
        		sizeChangeScale = w / (float)oldw;
        		w=oldw;
        		h=oldh;
        	}
        	else
        		if((h > w) && (oldw > oldh)){
        			sizeChangeScale = h / (float)oldh;
        			w=oldw;
        			h=oldh;
        		}        	
        	skitchnoteWidth = w;
        	skitchnoteHeight = h;			
        }
        else 
        	if((oldw == 0) && (oldh==0)){
        		skitchnoteWidth = w;
        		skitchnoteHeight = h;
        }
        }
         
        // In a SkitchNoteActivity, the note size rather than the view size sets the size of b and
        // the hit-test bitmap.
        if(app instanceof SkitchNoteActivity){
        	if((skitchnoteWidth>0) && (skitchnoteHeight>0)){
        		w=skitchnoteWidth;
        		h=skitchnoteHeight;
        	}
        }
                
        Log.d(TAG,"w="+w+" h="+h+" oldw="+oldw+" oldh="+oldh+" sizeChangeScale="+sizeChangeScale);
                
        // Old bitmaps are recycled before new ones are made, so only one set is held in memory.
        if(b != null) {
            b.recycle();
        }
        
        b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);    
        previewCanvas=new Canvas(pb);
        
        if(helperbitmap != null) {
            helperbitmap.recycle();
        }

        helperbitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        helpercanvas=new Canvas(helperbitmap);
        
        // In a SkitchNoteActivity, each size change re-centres the photo and resets curRect to the
        // full area. Elsewhere this happens only after a load, and not when onOrientationChange is
        // set.
        if( (app instanceof SkitchNoteActivity) || 
        	(!(app instanceof SkitchNoteActivity) && isFirstLoad && !onOrientationChange)	    		
        		){
	        if (photo != null) {
	            curOp.curRect.left=0;
	            curOp.photoLeft=(w-photo.getWidth()*curOp.scale)/2;
	            curOp.curRect.right=w;
	            curOp.curRect.top=0;
	            curOp.photoTop=(h-photo.getHeight()*curOp.scale)/2;
	            curOp.curRect.bottom=h;            
	        } else {
	            curOp.curRect.left=0;
	            curOp.photoLeft=0;
	            curOp.curRect.right=w;
	            curOp.curRect.top=0;
	            curOp.photoTop=0;	
	            curOp.curRect.bottom=h;
	            
	        }
	    isFirstLoad=false;
        }
        onOrientationChange=false;
        relocate();

    	// Captured after relocate, so each size change redefines the fit baseline that zoom rates
    	// and pan limits use.
    	FirstScale=curOp.scale;
    	FirstLeft=curOp.photoLeft;
    	FirstTop=curOp.photoTop;
    }
    
    /**
     * Returns to the fit transform. curRect keeps its offset from the layer origin, rescaled from
     * the current scale to FirstScale, and oldRect takes the new bounds.
     */
    public void setToFull(){
        float fakew=curOp.curRect.width()/curOp.scale * FirstScale;
        float fakeh=curOp.curRect.height()/curOp.scale * FirstScale;
        	curOp.curRect.left=FirstLeft +(curOp.curRect.left - curOp.photoLeft)/curOp.scale * FirstScale;
        	curOp.curRect.top=FirstTop  +(curOp.curRect.top - curOp.photoTop)/curOp.scale * FirstScale;
        	 
        	
        	curOp.curRect.right=curOp.curRect.left+fakew;
        	curOp.curRect.bottom=curOp.curRect.top+fakeh;
            
        oldRect.set(curOp.curRect);
                
        curOp.scale=FirstScale;
        curOp.photoLeft= FirstLeft;
        curOp.photoTop=FirstTop;       
        invalidate();
    }

    /**
     * Refits the content bounds curRect to the view, centred, and keeps the layer origin at the
     * same rescaled offset inside them; afterwards the zoom buttons show the fit state. Returns
     * early on a zero scale, an empty curRect or a view not yet laid out.
     */
    public void relocate() {
        if (curOp.scale == 0 ||  curOp.curRect.width() == 0 ||  curOp.curRect.height() == 0) {
            return;
        }
        float fakew=curOp.curRect.width()/curOp.scale;
        if (fakew <= 0) {
            return;
        }
        float fakeh=curOp.curRect.height()/curOp.scale;
        if (fakeh <= 0) {
            return;
        }

        int w = this.getWidth();
        int h = this.getHeight();
        
        if (w == 0 || h == 0) {
            return;
        }
        float k1 = 1.0f, k2;

        // Uses the same fit test as initCurOp, applied to curRect in layer units; padding is used
        // only when there is a photo.
        if (w < fakew || h < fakeh || (w > fakew) && h > fakeh) {
            float padding = 0;
            if (this.photo != null) {
                padding = 10 * Stroker._1dip;
            }
            k1 = (w - padding) / fakew;
            k2 = (h - padding) / fakeh;
            
            // When the view is exactly the note size, the content keeps scale 1 at the note size;
            // otherwise the smaller axis ratio wins.
            if((app instanceof SkitchNoteActivity) && (skitchnoteWidth>0) && (skitchnoteHeight>0) && skitchnoteWidth==w && skitchnoteHeight==h){
            	k1=1.0f;
            	fakew=skitchnoteWidth;
            	fakeh=skitchnoteHeight;
            }
            else if ((!(app instanceof SkitchNoteActivity) && k1 > k2)||(app instanceof SkitchNoteActivity && k1 > k2) ) {
                k1 = k2;
            }
            
            // In a SkitchNoteActivity, a fit factor equal to the factor of the last rotation is
            // treated as 1.
            if((app instanceof SkitchNoteActivity) && k1==sizeChangeScale)
            	k1=1.0f;
        }

        
        // The origin's offset inside curRect is rescaled to the new scale k1. With photoLeft 40,
        // curRect.left 0, scale 2 and k1 1, the offset becomes 20.
        float fakeleft =(curOp.photoLeft - curOp.curRect.left) * k1 / curOp.scale;
        float faketop =( curOp.photoTop - curOp.curRect.top)  *  k1 / curOp.scale;
        
        curOp.scale = k1;
        curOp.curRect.left=(w-fakew*curOp.scale)/2;
        curOp.curRect.right=(w+fakew*curOp.scale)/2;
        curOp.curRect.top=(h-fakeh*curOp.scale)/2;
        curOp.curRect.bottom=(h+fakeh*curOp.scale)/2;
        
        curOp.photoLeft = curOp.curRect.left + fakeleft;
        curOp.photoTop = curOp.curRect.top + faketop;
        
        oldRect.set(curOp.curRect);
        invalidate();
        
        
        getCurrentScaleRate();
        if(app != null)
        {
        	// At the fit transform zoom-out is hidden and zoom-in and the preview block are shown;
        	// keyboard mode hides both zoom buttons.
        	if(app.findViewById(R.id.zoomOut)!=null)
        		app.findViewById(R.id.zoomOut).setVisibility(View.INVISIBLE);
        	if(app.findViewById(R.id.zoomIn)!=null)
           	    app.findViewById(R.id.zoomIn).setVisibility(View.VISIBLE);
        	if(app.findViewById(R.id.preview_block)!=null)
           		app.findViewById(R.id.preview_block).setVisibility(View.VISIBLE);
            
            if(app instanceof SkitchNoteActivity) {
                if(((SkitchNoteActivity)app).curMode==SkitchNoteActivity.MODE_KEYBOARD)
                {
                	if(app.findViewById(R.id.zoomOut)!=null)
                		app.findViewById(R.id.zoomOut).setVisibility(View.INVISIBLE);
                	if(app.findViewById(R.id.zoomIn)!=null)
                       	app.findViewById(R.id.zoomIn).setVisibility(View.INVISIBLE);
                }
            }
        }
        
	}

    /**
     * All touch input enters here, without the base class dispatch. The scale detector sees each
     * event. Then either the gesture detector handles selection mode, with touch up committing
     * drags and lassos, or the drawing code handles crop outlines, strokes and preview drags.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        
        int action = event.getActionMasked();
        if(action==MotionEvent.ACTION_POINTER_DOWN)
        	isSingleTouch=false;
     
        if ( mSD != null) {
            mSD.onTouchEvent(event);
            // While a pinch is active nothing else sees the event, so the first finger cannot draw
            // or drag.
            if (prevScale > 0) {
                return true;
            }
        }
        boolean processedresult=false;
        if ( mGD != null && isSelectable ) {            
            processedresult = mGD.onTouchEvent(event);
            
            if(event.getAction() == MotionEvent.ACTION_UP){

                // A drag of the selection becomes one op that holds the stroke list and the drag
                // distance; isSelecting on the op says whether the photo moved.
                if(isMoving){
                    isMoving=false;
					LinkedList<LayerOp> list = new LinkedList<LayerOp>();
					for (LayerOp op : layerOps) {
						if (!(op instanceof PhotoLayerOp) && !(op instanceof PhotoMoveLayerOp) && op.isSelecting) {
							list.add(op);
						}
					}
					LayerOp lo;
					lo = new PhotoMoveLayerOp(curOp, photomaskPath, curColor, 0,movingrangex, movingrangey,1.0f,list);
					lo.isSelecting=isSelecting;
					layerOps.add(lo);
					redos.clear();
                    app.resetUndoBtn();
                }
                
                if(isCircling){
                	
                	isCircling=false;	                	
    				LinkedList<LayerOp> list = new LinkedList<LayerOp>();
    				boolean isphotoselectingchanged=false;
    				
	            	Region circlingRegion=new Region();
	            	Region itemRegion=new Region();
	            	Region outsideRegion=new Region();
	            	RectF bounds = new RectF();
	            	
	            	Matrix matrix = new Matrix();
	            	// Moves the lasso from screen pixels to positions relative to the layer
	            	// origin, to match strokes scaled by curOp.scale.
	            	matrix.setTranslate(-curOp.photoLeft, -curOp.photoTop );
	            	circlingPath.transform(matrix);
	            	
                    circlingPath.computeBounds(bounds, true);	           	
            		// The bounds region clips the path region, so the fill area of the lasso
            		// becomes a Region.
            		circlingRegion.setPath(circlingPath, new Region((int)bounds.left, (int)bounds.top, (int)bounds.right, (int)bounds.bottom));
            		
                    scaleMatrix.setScale(curOp.scale, curOp.scale);
                    for (LayerOp op : layerOps) {
                        if (!(op instanceof PhotoLayerOp) && !(op instanceof PhotoMoveLayerOp)) {
                    	op.path.transform(scaleMatrix, tempPath);
                        
                    	tempPath.computeBounds(bounds, true);
                    	
                		itemRegion.setPath(tempPath, new Region((int)bounds.left, (int)bounds.top, (int)bounds.right, (int)bounds.bottom));
                		
                		// A stroke with no fill area gives an empty region, so its bounding box is
                		// used instead.
                		if(itemRegion.isEmpty()) {
                		    itemRegion.set((int)bounds.left,(int) bounds.top,(int) bounds.right,(int) bounds.bottom);
                		}
                    	
                		// the layer is selected when it lies completely inside the circled region
                		outsideRegion.op(itemRegion, circlingRegion, Region.Op.DIFFERENCE);
                    	// Strokes that are already selected are left out of the list, so the
                    	// record holds only the strokes this lasso changed.
                    	if(!outsideRegion.isEmpty() || op.isSelecting){
                    	
                    		
                    	}
                    	else{
    						list.add(op);
    						op.isSelecting=true;
                    	}
                    	
                    }
                }
                    
                    // A further shift by the photo offset lines the lasso up with the photo's
                    // drawn origin for testing the mask.
                    matrix.setTranslate(- xOffset * curOp.scale, -yOffset * curOp.scale);
                    circlingPath.transform(matrix);
                    
                    circlingPath.computeBounds(bounds, true);	           	
            		circlingRegion.setPath(circlingPath, new Region((int)bounds.left, (int)bounds.top, (int)bounds.right, (int)bounds.bottom));
                    
                    scaleMatrix.setScale(curOp.scale *  photoScale, curOp.scale *  photoScale);
                    if(photo != null ){
                        photomaskPath.transform(scaleMatrix, tempPath);
                        
                    	tempPath.computeBounds(bounds, true);
                    	
                		itemRegion.setPath(tempPath, new Region((int)bounds.left, (int)bounds.top, (int)bounds.right, (int)bounds.bottom));
                    	
                		outsideRegion.op(itemRegion, circlingRegion, Region.Op.DIFFERENCE);
                    	// The photo joins the selection only when its whole mask lies inside the
                    	// lasso.
                    	if(!outsideRegion.isEmpty() || isSelecting){
                    	
                    		
                    	}
                    	else{
                    		isphotoselectingchanged=true;
                    		isSelecting=true;
                    	}                    	
                    }
                    
                    circlingPath.reset();
                    
                    invalidate();
                    
                   // A selection op is recorded only when something changed.
                   if(isphotoselectingchanged || !list.isEmpty()){
                	   PhotoMoveLayerOp lo;
                       lo = new PhotoMoveLayerOp(curOp, photomaskPath, curColor, 0, movingrangex, movingrangey,1.0f,list);
                       lo.isselectevent = true;
                       lo.isSelecting=isphotoselectingchanged;
                       layerOps.add(lo);
                       redos.clear();
                       app.resetUndoBtn();
                   }
                }
            }
        } else {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                View topView = getRootView();
                ImageView previewarea = (ImageView) topView.findViewById(R.id.preview_area);
                // A touch within the thumbnail's width from the left edge and within its height
                // from the bottom drags the preview. Its y is rewritten as the distance from the
                // bottom before movePreview uses it.
                if (previewarea != null && previewarea.getVisibility() == VISIBLE
                        && previewarea.getWidth()>event.getX()
                        && previewarea.getHeight() > (this.getHeight()-event.getY()) ) {
                	event.setLocation(event.getX(), this.getHeight()-event.getY());
                    movePreview(previewarea, event);
                	processedresult = false;
                } else {
                    processedresult = drawTop_touch_down(event);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                processedresult = drawTop_touch_up(event);
                break;
            }
            default: {
                processedresult = drawTop_touch_move(event);
            }
            }
        }
        return processedresult;
    }

    /**
     * In crop mode, a touch outside the drawn photo shows a toast, one for each axis that misses,
     * and a touch inside starts a new outline in photo pixels. Otherwise it starts a stroke in
     * layer units. With photox 100, scale 0.5 and photoScale 2, touch x 150 becomes photo pixel
     * 50.
     */
    private boolean drawTop_touch_down(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        
        if (photo!=null){
            float photox = curOp.photoLeft + xOffset * curOp.scale;
            float photoy = curOp.photoTop + yOffset * curOp.scale;            
                 
            if ((event.getX() < photox || event.getX() > photox + curOp.scale * photo.getWidth() * photoScale) && isCropable) {
                mHandler.sendEmptyMessage(MESSAGE_SHOW_INVALID_CROP_MESSAGE);                     
            }
            if ((event.getY() < photoy || event.getY() > photoy + curOp.scale * photo.getHeight() * photoScale) && isCropable) {
                mHandler.sendEmptyMessage(MESSAGE_SHOW_INVALID_CROP_MESSAGE);                     
            }
            
            if (event.getX() >= photox && event.getX() <= photox + curOp.scale * photo.getWidth() * photoScale && 
                event.getY() >= photoy && event.getY() <= photoy + curOp.scale * photo.getHeight() * photoScale) {  
                if (isCropable)
                {
	            // The current mask is saved before it is cleared, so a pinch can bring it back.
	            oldphotomaskPath.set(photomaskPath);
	            isSelectingCropMask=true;
                 photomaskPath.reset();
                 photomaskPath.moveTo((event.getX() - photox) / (curOp.scale * photoScale), 
                                  (event.getY() - photoy) / (curOp.scale * photoScale));
                 cropdownx=(event.getX() - photox) / (curOp.scale * photoScale); 
                 cropdowny=(event.getY() - photoy) / (curOp.scale * photoScale);
                 return true;
                }
            }
        }         
        if(!isCropable){
        	isPaint=true;
        	// Cancels a pending undo button refresh until this stroke ends.
        	mHandler.removeMessages(MESSAGE_UP);
        	float x = event.getX();
        	float y = event.getY();
        	// Negative y is clamped to 0 before use.
        	if(y < 0)
        		y = 0;
        	// curRect grows to include the point in screen pixels, so the frame and relocate cover
        	// the new stroke.
        	curOp.curRect.union(x, y);
        	x -= curOp.photoLeft;
        	y -= curOp.photoTop;
        	Log.d(TAG,"drawTop_touch_down : " + curOp.scale);
        	if (curOp.scale > 0) {
        		x /= curOp.scale;
        		y /= curOp.scale;
        	}
        	waitLineTo = true;
        	stroker.moveTo(x,y);
        	return true; 
        }
        return true;
    }

    /**
     * In crop mode it extends the outline, clamped to the photo, until the finger comes back near
     * its start. In drawing mode it passes the move on to processMove.
     */
    private boolean drawTop_touch_move(MotionEvent event) {
        if (!isEnabled()) {
            return true;
        }
        
        if(isSelectingCropMask){            
            event.getHistorySize();           
            float photox = curOp.photoLeft + xOffset * curOp.scale;
            float photoy = curOp.photoTop + yOffset * curOp.scale;
            float xt = (event.getX() - photox) / (curOp.scale * photoScale);
            float yt = (event.getY() - photoy) / (curOp.scale * photoScale);
            
            // The negated comparisons clamp to 0 and to the photo's size, and they also send NaN
            // to the upper bound.
            if(!(xt<photo.getWidth())) xt=photo.getWidth();
            if(!(xt>0)) xt=0;
            if(!(yt<photo.getHeight())) yt=photo.getHeight();
            if(!(yt>0)) yt=0;
            
            // once the finger has left the start point, coming back near it ends the crop outline
            if(!cropleft){
                // 100 * 50 is 5000 squared photo pixels, a radius of about 70.7. Moving 60 right
                // and 40 down gives 3600 + 1600 = 5200, which arms the closing test.
                if (Math.pow(xt-cropdownx, 2) + Math.pow(yt-cropdowny, 2) > 100 * 50)
                    cropleft=true;
            }
            // Once the finger comes back inside that radius, cropforcebreak stays set and later
            // points are dropped until touch up closes the path.
            if(cropforcebreak || (cropleft && (Math.pow(xt-cropdownx, 2) + Math.pow(yt-cropdowny, 2) < 100 * 50))){
                 cropforcebreak=true;
                            
            } else {            
                 photomaskPath.lineTo(xt,yt );  
                // Redraws the photo's screen rectangle, plus one pixel for rounding.
                invalidate((int)photox, (int)photoy, (int)(photox + photo.getWidth() * curOp.scale * photoScale) + 1, (int)(photoy + photo.getHeight() * curOp.scale * photoScale) + 1);
            }  

        }
        else{
            if (!isCropable && isPaint) {
                return processMove(event, event.getX(), event.getY());
            }
        }
        return true;
    }

    /**
     * Adds a point to the stroke in layer units and redraws the area it touched. The width passed
     * to stroker.lineTo is 10 * _1dip screen pixels converted to layer units, at least 1.
     */
    private boolean processMove(MotionEvent event, float x, float y) {

        if (!isEnabled()) {
            return false;
        }

        if(y < 0)
            y = 0;
        
        curOp.curRect.union(x, y);
        x -= curOp.photoLeft;
        y -= curOp.photoTop;
        if (curOp.scale > 0) {
            x /= curOp.scale;
            y /= curOp.scale;
        }
        float lineWidth = 10 / curOp.scale * Stroker._1dip;
        if (lineWidth < 1)
            lineWidth = 1;
        stroker.lineTo(dirtyRect, (int)lineWidth, x, y);
        long t = System.currentTimeMillis();
        // Redraws on the first move and then whenever more than 10 ms have passed. dirtyRect is
        // mapped back to screen pixels; for example, left 10 at scale 2 with photoLeft 50 gives
        // 70.
        if (waitLineTo || t - lastDrawTm > 10) {
            waitLineTo = false;
            if (dirtyRect.right != -10000) {
                invalidate((int)(dirtyRect.left * curOp.scale + curOp.photoLeft)
                        , (int)(dirtyRect.top * curOp.scale + curOp.photoTop)
                        , (int)(dirtyRect.right * curOp.scale + curOp.photoLeft + 1)
                        , (int)(dirtyRect.bottom * curOp.scale + curOp.photoTop + 1));
                dirtyRect.right = -10000;
            }
            lastDrawTm = t;
        }
        return true;
    }

    /**
     * Commits the gesture. A crop outline is closed and stored as a PhotoLayerOp, crop mode ends,
     * and selection mode starts with the photo selected. A stroke gets its last point, a width of
     * 5 * _1dip screen pixels in layer units with a floor of 1, and a LayerOp; the stroker path is
     * reset only after that op is built.
     */
    private boolean drawTop_touch_up(MotionEvent event) {
        if (isEnabled()) {     
            if(isSelectingCropMask){

                cropleft=false;
                cropforcebreak=false;
                photomaskPath.close();
                
                LayerOp lo = new PhotoLayerOp(curOp, photomaskPath,
                    curColor, 0);
                layerOps.add(lo);
                redos.clear();
                app.resetUndoBtn();
                isSelectingCropMask=false;
                isCropable=false;
                app.resetCropBtn(true);
                
                isSelectable=true;
                isSelecting=true;
                app.resetSelectBtn();                
                invalidate();
            }
            else if (!isCropable) {
	            	if(isPaint){
		            	isPaint=false;
		                float x = event.getX();
		                float y = event.getY();
			        	if(y < 0)
			        		y = 0;
		            	curOp.curRect.union(x, y);
		            	oldRect.set(curOp.curRect);
		            	x -= curOp.photoLeft;
		            	y -= curOp.photoTop;
		            	Log.d(TAG,"drawTop_touch_up-scale : " + curOp.scale);
		            	if (curOp.scale > 0) {
		            		x /= curOp.scale;
		            		y /= curOp.scale;
		            	}
		            	
		                stroker.endLine(dirtyRect, x, y, waitLineTo);
		                float lineWidth = 5 * Stroker._1dip / curOp.scale;
		                if (lineWidth < 1)
		                    lineWidth = 1;
		                LayerOp lo = new LayerOp(curOp, stroker.path, curColor, lineWidth);
		                layerOps.addLast(lo);
		                stroker.resetPath();
		                
		                redos.clear();
		                app.resetUndoBtn();
		                waitLineTo = false;
		                if (dirtyRect.right != -10000) {
		                    invalidate();
		                    invalidate((int) (dirtyRect.left * curOp.scale + curOp.photoLeft), (int) (dirtyRect.top * curOp.scale + curOp.photoTop), (int) (dirtyRect.right * curOp.scale + curOp.photoLeft + 1),
		                            (int) (dirtyRect.bottom * curOp.scale + curOp.photoTop + 1));
		                    dirtyRect.right = -10000;
		                }
		                
		                mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_UP), 300);
	            	}
            }
        }
        return true;
    }

    /**
     * Consumes events while enabled; input handling is done in dispatchTouchEvent.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }


        return true;
    }

    /**
     * Draws to the screen with the live transform, or into previewCanvas with the fit transform.
     * The order is: frame around the content, photo clipped to the mask, crop outline, strokes,
     * the stroke in progress, and then, on screen only, the lasso and the corner copy of b.
     * Highlights and the lasso are skipped for previewCanvas and app.canvas.
     */
    @Override
    public void onDraw(Canvas canvas) {
        synchronized (this) {
        	float thisphotoleft;
        	float thisphototop;
        	float thisscale ;
        	
        	if(canvas != previewCanvas){

	            float ps = 15 * Stroker._1dip;
	            // Before any content bounds exist, the frame runs out to the view's edges.
	            if( (oldRect.right == 0) && (oldRect.bottom==0) )
	            	canvas.drawRect(oldRect.left - ps, oldRect.top - ps, this.getWidth() + ps, this.getHeight() + ps, rectPaint);
	            else
	            	canvas.drawRect(oldRect.left - ps, oldRect.top - ps, oldRect.right + ps, oldRect.bottom + ps, rectPaint);
	            
            	thisphotoleft=curOp.photoLeft;
            	thisphototop=curOp.photoTop;
            	thisscale=curOp.scale;
        	}
        	else{
            	thisphotoleft=FirstLeft;
            	thisphototop=FirstTop;
            	thisscale=FirstScale ;        		
        	}
            

            // The outer translate places the layer origin. save and restore wrap only the photo's
            // own offset, so the strokes below are drawn relative to the origin.
            canvas.translate(thisphotoleft, thisphototop);
            
            canvas.save();
            canvas.translate(xOffset * thisscale, yOffset * thisscale);
              
            scaleMatrix.setScale(photoScale * thisscale, photoScale * thisscale);
            if(photo != null )
            {
                if(!isSelectingCropMask)
                {
                    photomaskPath.transform(scaleMatrix, tempPath);
                        // The green band is drawn before the clip so the half outside the mask
                        // stays visible; its width grows with zoom.
                        if(isSelecting && (canvas != previewCanvas) && (canvas != app.canvas)){
	                        previewPain.setStrokeWidth(selectPenWidth+10*curOp.scale*FirstScale*Stroker._1dip); 
	                        previewPain.setARGB(80, 0, 255, 0);
	                        canvas.drawPath(tempPath, previewPain);
                        }
                        // The clip limits the bitmap to the crop mask and is lifted by the restore
                        // below.
                        canvas.clipPath(tempPath);
                }
                canvas.drawBitmap(photo, scaleMatrix, photoPaint);
                
                // In crop mode the current mask is outlined with orange dashes.
                if (isCropable) {
                    dashPaint.setStyle(Paint.Style.STROKE);
                    dashPaint.setARGB(255, 255, 128, 0);
                    dashPaint.setStrokeWidth(5);
                    dashPaint.setPathEffect(new DashPathEffect(new float[]{5, 5, 5, 5}, 1));
                    photomaskPath.transform(scaleMatrix, tempPath);
                    canvas.drawPath(tempPath, dashPaint);
                }
                
            }    
            
	        scaleMatrix.setScale(thisscale,thisscale);
            canvas.restore();
            for (LayerOp op : layerOps) {
                if (!(op instanceof PhotoLayerOp) && !(op instanceof PhotoMoveLayerOp)) {
                	// Stored widths are in layer units; they are scaled to screen pixels with a
                	// floor of 1.
                	float lw = op.lineWidth * curOp.scale;
                	if (lw < 1)
                			lw = 1;
                	
                	op.path.transform(scaleMatrix, tempPath);
                    if(op.isSelecting && (canvas != previewCanvas) && (canvas != app.canvas)){
                        previewPain.setStrokeWidth(selectPenWidth+lw); 

                        previewPain.setARGB(80, 0, 255, 0);
                        canvas.drawPath(tempPath, previewPain);
                    }
                    
                    paint.setStrokeWidth(lw);
                    paint.setColor(op.color);
                    canvas.drawPath(tempPath, paint);
                }
            }
            
            // The stroke in progress is drawn 5 * _1dip wide in the current colour.
            paint.setColor(curColor);
            paint.setStrokeWidth(5 * Stroker._1dip);
            stroker.path.transform(scaleMatrix, tempPath);
            canvas.drawPath(tempPath, paint );
            // Undoes the origin shift so the lasso, kept in screen pixels, is drawn unshifted.
            canvas.translate(-thisphotoleft, -thisphototop);            
            if((canvas != previewCanvas) && (canvas != app.canvas)){
                if(isCircling){
                    dashPaint.setStyle(Paint.Style.STROKE);
                    dashPaint.setARGB(255, 255, 0, 0);
                    dashPaint.setStrokeWidth(3);
                    dashPaint.setPathEffect(new DashPathEffect(new float[]{5, 5, 5, 5}, 1));
                    canvas.drawPath(circlingPath, dashPaint);
                }
                // b is shown in the lower-left quarter only when the scale differs from the fit
                // scale by more than 10%. With FirstScale 1, a scale of 1.05 hides it and 1.2
                // shows it.
                if(   Math.abs(curOp.scale-FirstScale)/FirstScale > 0.1)
		            canvas.drawBitmap(b, null, new Rect(20, this.getHeight()*3/4, this.getWidth()/4 + 20, this.getHeight()), paint);
            }	
            else{
	            if(canvas == previewCanvas){
	        	    
	                	// Blue frame around the visible window in fit coordinates, the same
	                	// rectangle MESSAGE_DRAW_PREVIEW fills in white.
	                	float mfakeleft = FirstLeft - curOp.photoLeft / curOp.scale * FirstScale;
	                    float mfaketop = FirstTop - curOp.photoTop / curOp.scale * FirstScale;
	                    float mfakeright = mfakeleft + pb.getWidth() / curOp.scale * FirstScale;
	                    float mfakebotton = mfaketop + pb.getHeight() / curOp.scale * FirstScale;
	                	  
	                	  
	                	previewPain.setStyle(Paint.Style.STROKE);
	                	  
	                    previewPain.setARGB(255, 0, 0, 255);  
	                    previewPain.setStrokeWidth(8);	                    
		                canvas.drawRect(mfakeleft , mfaketop,mfakeright,mfakebotton, previewPain);
		                if(app != null) {
		                }
	            }
            }
        }
    }

    public boolean getCropable() {
        return isCropable;
    }

    /**
     * Sets only the flag and redraws; crop mode ends by itself when an outline is committed.
     */
    public void setCropable(boolean set) {
        isCropable = set;
        invalidate();
    }

    public boolean getSelectable() {
        return isSelectable;
    }
    
    
    /**
     * Turning selection off clears every stroke's and the photo's selection without recording an
     * op.
     */
    public void setSelectable(boolean set) {
        isSelectable = set;
        if(!set)
        {
        	for(LayerOp op:layerOps)
        	{
        		if(!(op instanceof PhotoLayerOp) && !(op instanceof PhotoMoveLayerOp))
        			op.isSelecting=false;
        	}
            isSelecting=false;
        }
        
        invalidate();
    }
    
	/**
	 * Pans the view by dragging on the preview thumbnail. Touch positions are scaled up to pb's
	 * size. Moving the finger right gives a negative offset, which shifts the content left so the
	 * visible window follows the finger. The same edge test as the pinch pan freezes a blocked
	 * axis and drops the move when both axes are blocked.
	 */
	public boolean movePreview(View v,MotionEvent event) {
		if( (v.getWidth()<event.getX()) && (v.getHeight()<event.getY()) )
			return false;
		v.setFocusable(true);
		v.setFocusableInTouchMode(true);
        
		// The ratios come from integer division of the sizes: a pb 1080 wide and a thumbnail 270
		// wide give 4.
		float ratioX=pb.getWidth()/v.getWidth();
		float ratioY=pb.getHeight()/v.getHeight();
		
		float newX = event.getX()*ratioX;
		float newY = event.getY()*ratioY;
        float offsetX, offsetY;
        offsetX = prevX - newX;
        offsetY = prevY - newY;
        
        float fakeleft = curOp.photoLeft + offsetX;
        float faketop = curOp.photoTop + offsetY;
        float fakeleft2 = FirstLeft - fakeleft / curOp.scale * FirstScale;
        float faketop2 = FirstTop - faketop / curOp.scale * FirstScale;
        float fakeright2 = fakeleft2 + pb.getWidth() / curOp.scale * FirstScale;
        float fakebotton2 = faketop2 + pb.getHeight() / curOp.scale * FirstScale;                        
        boolean isoffsetXnotacceptable=false,isoffsetYnotacceptable=false;
        if((fakeleft2<0) || (fakeright2 > pb.getWidth()))
        	isoffsetXnotacceptable=true;
        if((faketop2<0) || (fakebotton2> pb.getHeight()))
        	isoffsetYnotacceptable=true;
        if(isoffsetXnotacceptable && isoffsetYnotacceptable){        	
        	return false; 
        }
        else{
	        if(isoffsetXnotacceptable)
	        	offsetX = 0;
	        if(isoffsetYnotacceptable)
	        	offsetY = 0;
        }

        curOp.curRect.offset(offsetX, offsetY);
        curOp.photoLeft += offsetX;
        curOp.photoTop += offsetY;
        
        oldRect.set(curOp.curRect);
        invalidate();
        // prevX and prevY are shared with the pinch pan, so each starts from whatever the other
        // stored last.
        prevX = newX;
        prevY = newY;
        return true;
	}	
 
}
