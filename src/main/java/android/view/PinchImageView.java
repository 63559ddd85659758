package android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose bitmap is placed by its image matrix. getScale() is the matrix scale (1 = one
 * bitmap pixel per screen pixel), getScaleRate() the scale that fits the whole bitmap in the view.
 * The bitmap size comes from setImageWidth/Height, which LocalImageLoader calls before it sets the
 * bitmap. A new bitmap or view size shows the image fitted and centred.
 */
public class PinchImageView extends ImageView {
	public float mMaxZoom = 3f;
	private Matrix matrix = new Matrix();
	private int imageWidth = 0;
	private int imageHeight = 0;

	public PinchImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	public PinchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}

	// before layout the view has no size yet: the screen size stands in
	private float viewWidth() {
		return getWidth() > 0 ? getWidth() : AWSGallery.screenWidth;
	}

	private float viewHeight() {
		return getHeight() > 0 ? getHeight() : AWSGallery.screenHeight;
	}

	public float getScale() {
		float[] v = new float[9];
		matrix.getValues(v);
		return v[Matrix.MSCALE_X];
	}

	public float getScaleRate() {
		if (imageWidth <= 0 || imageHeight <= 0 || viewWidth() <= 0 || viewHeight() <= 0)
			return 1f;
		return Math.min(viewWidth() / imageWidth, viewHeight() / imageHeight);
	}

	/** Scales to the given scale (at most mMaxZoom, or the fit scale if that is larger) around (cx, cy). */
	public void zoomTo(float scale, float cx, float cy) {
		scale = Math.min(scale, Math.max(mMaxZoom, getScaleRate()));
		float delta = scale / getScale();
		matrix.postScale(delta, delta, cx, cy);
		center(true, true);
	}

	public void zoomTo(final float scale, final float cx, final float cy, final float durationMs) {
		final float from = getScale();
		final long start = System.currentTimeMillis();
		post(new Runnable() {
			public void run() {
				float t = Math.min(1f, (System.currentTimeMillis() - start) / durationMs);
				zoomTo(from + (scale - from) * t, cx, cy);
				if (t < 1f) post(this);
			}
		});
	}

	public void layoutToCenter() {
		center(true, true);
	}

	/**
	 * On each chosen axis: an image smaller than the view is centred, a larger one has a gap at
	 * either edge closed.
	 */
	public void center(boolean horizontal, boolean vertical) {
		RectF r = new RectF(0, 0, imageWidth, imageHeight);
		matrix.mapRect(r);
		float dx = 0, dy = 0;
		if (horizontal)
			dx = axisShift(r.left, r.right, viewWidth());
		if (vertical)
			dy = axisShift(r.top, r.bottom, viewHeight());
		postTranslate(dx, dy);
	}

	private float axisShift(float from, float to, float size) {
		if (to - from < size) return (size - (to - from)) / 2 - from;
		if (from > 0) return -from;
		if (to < size) return size - to;
		return 0;
	}

	public void postTranslate(float dx, float dy) {
		matrix.postTranslate(dx, dy);
		setImageMatrix(matrix);
	}

	public void postTranslateDur(final float dx, final float dy, final float durationMs) {
		final long start = System.currentTimeMillis();
		post(new Runnable() {
			float doneX = 0, doneY = 0;
			public void run() {
				float t = Math.min(1f, (System.currentTimeMillis() - start) / durationMs);
				postTranslate(dx * t - doneX, dy * t - doneY);
				doneX = dx * t;
				doneY = dy * t;
				if (t < 1f) post(this);
			}
		});
	}

	private void fit() {
		matrix.reset();
		zoomTo(getScaleRate(), 0, 0);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}
}
