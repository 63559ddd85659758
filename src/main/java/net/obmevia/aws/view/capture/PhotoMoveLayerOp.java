/*
 * A LayerOp that also stores an x and y offset, a photo scale and the given list of LayerOps as
 * passed; isselectevent starts false.
 */
package net.obmevia.aws.view.capture;

import android.graphics.Path;

import java.util.LinkedList;

public class PhotoMoveLayerOp extends LayerOp {
	 float xoffset,yoffset, photoscale;
	 LinkedList<LayerOp> list;
	boolean isselectevent=false;
	public PhotoMoveLayerOp()
	{
		super();
	}

	public PhotoMoveLayerOp(LayerOp src, Path path, int color, float width, float moffset_x, float moffset_y, float mphotoscale, LinkedList<LayerOp> l)
	{
		super(src, path, color, width);
		xoffset=moffset_x;
		yoffset=moffset_y;
		photoscale=mphotoscale;
		list=l;
	}
}
