/*
 * Editable input for layout XML that loads Roboto-Regular.ttf from the app's assets as its
 * typeface each time one is constructed.
 */
package nl.evvora.actiecode.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class RobotoRegularInputView extends EditText {

    public RobotoRegularInputView(Context context, AttributeSet attrs) {
        super(context, attrs);

        Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");

        setTypeface(myTypeface);
    }
}
