/*
 * TextView whose three constructors each end in init, which loads the Lato Light typeface from the
 * app's assets and sets it. The font therefore applies whether the view is built in code or
 * inflated from XML.
 */
package nl.obleza.sprekendnederland.view.textview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView in the font assets/fonts/Lato-Light.ttf.
 */
public class LatoLightTextView extends TextView {

    public LatoLightTextView(Context context) {
        super(context);
        init();
    }

    public LatoLightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LatoLightTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Lato-Light.ttf"));
    }
}
