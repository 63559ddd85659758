package android.app;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * One row of an icon context menu: title, icon and the tag reported as the row's item id.
 */
public class IconContextMenuItem {
	public final CharSequence text;
	public final Drawable image;
	public final int actionTag;

	public IconContextMenuItem(Resources res, String title, int imageResourceId, int actionTag) {
		this.text = title;
		this.image = res.getDrawable(imageResourceId);
		this.actionTag = actionTag;
	}
}
