// Stand-in for the PhotoView library's zoomable image view, which no registry here serves:
// a plain ImageView (the app calls only ImageView members) with the constructors inflation needs.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attr) {
        super(context, attr);
    }
}
