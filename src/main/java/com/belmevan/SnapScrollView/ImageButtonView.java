/*
 * Subclasses AppCompatImageButton without adding behaviour; each of the three constructors passes
 * its arguments straight to the parent, so the view can be built in code or inflated from XML.
 */
package com.belmevan.SnapScrollView;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

public class ImageButtonView  extends AppCompatImageButton {

    public ImageButtonView(Context context) {
        super(context);
    }

    public ImageButtonView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ImageButtonView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

}
