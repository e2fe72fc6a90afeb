/*
 * Builds an ImageButtonView from an XML-style attribute set that names a drawable source, measures
 * it, and checks that the image loads at its density-scaled size and sets the button's width
 * together with its padding.
 */
package com.belmevan.SnapScrollView;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.belmevan.example.ReactHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageButtonViewTest {
    @Test
    public void madeFromXmlAttributesItShowsItsImage() {
        ReactHost host = new ReactHost(false);
        ImageButtonView button = new ImageButtonView(host.activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.src, "@drawable/like").build());
        // UNSPECIFIED puts no limit on the width, so the measured width is the image's width plus
        // the padding.
        button.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The 64 px placeholder at xxhdpi, inside the image button's padding.
        assertEquals(192, button.getDrawable().getIntrinsicWidth());
        assertEquals(192 + button.getPaddingLeft() + button.getPaddingRight(), button.getMeasuredWidth());
    }
}
