/*
 * Receives a loaded bitmap, together with its source URL, for a target image view.
 */
package nl.evvora.actiecode.fragment;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface IFragment {

    public void setBitmap(String url, Bitmap bitmap, final ImageView view);

}
