/*
 * Wraps a bitmap as a cache entry. Its reported memory size is the base entry size plus four bytes
 * per pixel, and dispose drops the bitmap reference.
 */
package nl.evvora.actiecode.cache;

import android.graphics.Bitmap;

public class CacheImage extends BaseCacheModel {

    private static final int SIZE_IN_BYTE_FOR_ONE_PICSEL = 4; //byte voor 1 pixel 32b/8b

    private Bitmap bitmap;

    public CacheImage(Bitmap pBitmap) {
        this.bitmap = pBitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    private int calculateSize(){
        // For example, a 100x50 bitmap gives 100*50*4 = 20000 bytes. Don't call this after
        // dispose, because the bitmap is then null.
        return bitmap.getWidth()*bitmap.getHeight()*SIZE_IN_BYTE_FOR_ONE_PICSEL;
    }

    @Override
    public Integer getSize() {
        return super.getSize() + calculateSize();
    }

    @Override
    public void dispose() {
        super.dispose();
        bitmap = null;
    }

}
