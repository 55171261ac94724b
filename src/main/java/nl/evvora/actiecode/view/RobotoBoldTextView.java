/*
 * Text view for layout XML that loads Roboto-Bold.ttf from the app's assets as its typeface each
 * time one is constructed.
 */
package nl.evvora.actiecode.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class RobotoBoldTextView extends TextView {

    public RobotoBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), "Roboto-Bold.ttf");

        setTypeface(myTypeface);
    }
}
