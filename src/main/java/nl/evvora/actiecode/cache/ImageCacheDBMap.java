/*
 * Stores and fetches cache images by key through SQLImageManager, not in memory. put encodes the
 * bitmap as PNG bytes and passes them to saveImage. get wraps whatever bitmap getImage returns in
 * a new CacheImage. Every caller shares one instance, obtained from getInstance.
 */
package nl.evvora.actiecode.cache;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

import nl.evvora.actiecode.sql.SQLImageManager;

public class ImageCacheDBMap {

    private static ImageCacheDBMap instance;

    private ImageCacheDBMap() {

    }

    /**
     * Get an instance of the ImageCache.
     */
    public static synchronized ImageCacheDBMap getInstance() {
        if (instance == null)
            instance = new ImageCacheDBMap();

        return instance;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException("Singleton");
    }

    public void put(String key, CacheImage value) {
        // Get the image bytes
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality argument of 100 here.
        value.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byteArray = stream.toByteArray();

        SQLImageManager.getInstance().saveImage(key, byteArray);
    }

    public CacheImage get(String key) {
        // check if the image is in the cache
        CacheImage retValue = null;
        Bitmap btm = SQLImageManager.getInstance().getImage(key);
        if (btm != null) {
            // A null bitmap from the store means no entry, so get returns null and callers must
            // check for it.
            retValue = new CacheImage(btm);
        }

        return retValue;
    }

    public void clear() {
    }

}
