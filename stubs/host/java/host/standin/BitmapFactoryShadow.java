// Host part for runs under Robolectric: Android's BitmapFactory.decodeStream answers a null stream
// with null (the caller then learns no bounds), while Robolectric's legacy graphics shadow throws
// IllegalArgumentException for it. This shadow keeps the platform's answer and hands every other
// stream to Robolectric's shadow. Registered in src/test/resources/robolectric.properties.
package host.standin;

import java.io.InputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

@Implements(BitmapFactory.class)
public class BitmapFactoryShadow extends ShadowBitmapFactory {

	@Implementation
	protected static Bitmap decodeStream(InputStream is, Rect outPadding, BitmapFactory.Options opts) {
		return is == null ? null : ShadowBitmapFactory.decodeStream(is, outPadding, opts);
	}
}
