/*
 * TextView whose three constructors each end in init, which loads the Courgette typeface from the
 * app's assets and sets it. The font therefore applies whether the view is built in code or
 * inflated from XML.
 */
package nl.obleza.sprekendnederland.view.textview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView in the font assets/fonts/Courgette-Regular.ttf.
 */
public class CourgetteTextView extends TextView {

    public CourgetteTextView(Context context) {
        super(context);
        init();
    }

    public CourgetteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CourgetteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Courgette-Regular.ttf"));
    }
}
