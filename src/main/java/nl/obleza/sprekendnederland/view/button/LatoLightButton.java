/*
 * Button whose three constructors each end in init, which loads the Lato Light typeface from the
 * app's assets and sets it. The font therefore applies whether the button is built in code or
 * inflated from XML.
 */
package nl.obleza.sprekendnederland.view.button;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button in the font assets/fonts/Lato-Light.ttf.
 */
public class LatoLightButton extends Button {

    public LatoLightButton(Context context) {
        super(context);
        init();
    }

    public LatoLightButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LatoLightButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Lato-Light.ttf"));
    }
}
