/*
 * EditText that also serves as a drawing surface: it owns a PaintView and routes input by the host
 * activity's curMode. In MODE_PAINT every touch goes to the paint layer and the editor's own touch
 * handling is skipped. In other modes the EditText behaves normally. Drawing puts the paint layer
 * under the text.
 */
package net.obmevia.aws.view.capture;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

public class ContentView extends EditText {
	private SkitchNoteActivity app;
	private NoteActivity note;
	public PaintView paintView;
	private boolean isText;

	public ContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// SkitchNoteActivity or NoteActivity: both hold the curMode read below.
		if (context instanceof SkitchNoteActivity) this.app = (SkitchNoteActivity) context; else note = (NoteActivity) context;
		paintView = new PaintView(context, this);
        setImeOptions(EditorInfo.IME_ACTION_NONE);
	}
	
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
		return _dispatchTouchEvent(event);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
		// Returns true in paint mode, so the event counts as handled without the text editor
		// acting on it.
		return (app != null ? app.curMode : note.curMode) != SkitchNoteActivity.MODE_PAINT ? super.onTouchEvent(event) : true;
    }
    
    // In mode 1 touches go to the paint layer instead of the text editor
    private boolean _dispatchTouchEvent(MotionEvent event) {
		return (app != null ? app.curMode : note.curMode) == SkitchNoteActivity.MODE_PAINT ? paintView
				._dispatchTouchEvent(event) : super
				.dispatchTouchEvent(event);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		// Paint strokes are drawn first so the text sits on top; any exception from the text
		// drawing is ignored.
		paintView.onDraw(canvas);
		try {
		    super.onDraw(canvas);
		} catch (Exception e) {}
	}
	
	@Override
	public boolean onCheckIsTextEditor() {
		// With NoteActivity (app is null) the view is always a text editor. With
		// SkitchNoteActivity it is one only in MODE_KEYBOARD, or while an input connection is
		// being built.
		return isText || app == null || app.curMode == SkitchNoteActivity.MODE_KEYBOARD;
	}
	
	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		// isText is raised only for the super call, so TextView's own editor check passes in any
		// mode. It is lowered afterwards so later checks follow the mode again.
		isText = true;
		InputConnection rtn = super.onCreateInputConnection(outAttrs);
		isText = false;
		return rtn;
	}
}
