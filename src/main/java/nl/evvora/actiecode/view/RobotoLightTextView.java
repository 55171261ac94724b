/*
 * Text view for layout XML that loads Roboto-Light.ttf from the app's assets as its typeface each
 * time one is constructed.
 */
package nl.evvora.actiecode.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class RobotoLightTextView extends TextView {

    public RobotoLightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf");

        setTypeface(myTypeface);
    }
}
