/*
 * Stand-in for PhotoView (uk.co.senab.photoview), the zoomable image view of an outside library
 * that no registry serves as a JVM jar. Only what the app uses: an ImageView placed in a layout;
 * it shows the image fitted to the view, without the pinch zoom of the real one.
 */
package uk.co.senab.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.FIT_CENTER);
    }
}
