/*
 * A LayerOp whose path-taking constructor also gives it its own copy of the path.
 */
package net.obmevia.aws.view.capture;

import android.graphics.Path;

public class PhotoLayerOp extends LayerOp {

	public PhotoLayerOp()
	{
		super();
	}

	public PhotoLayerOp(LayerOp src, Path path, int color, float width)
	{
		super(src, path, color, width);
		this.path = new Path(path);
	}
}
