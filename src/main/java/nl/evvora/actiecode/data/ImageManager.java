/*
 * The three setImage variants differ only in how a finished bitmap reaches its target: a fragment
 * callback, an adapter row checked against its URL tag on the UI thread, or a WebImageView. All of
 * them go through load, which delivers a memory hit at once on the calling thread and anything
 * else from a new "ImageLoader" thread. The memory cache is shared across those threads, so it is
 * only touched in the two synchronized helpers, while the database cache is a separate singleton.
 */
package nl.evvora.actiecode.data;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import nl.evvora.actiecode.R;
import nl.evvora.actiecode.adapter.BaseModelAdapter;
import nl.evvora.actiecode.cache.CacheImage;
import nl.evvora.actiecode.cache.ImageCacheDBMap;
import nl.evvora.actiecode.fragment.IFragment;
import nl.evvora.actiecode.view.WebImageView;

/**
 * Loads remote images off the UI thread: from a memory cache, then from the image database, then
 * from the network, which also fills both caches.
 */
public class ImageManager {

    /**
     * Budget for the sum of CacheImage.getSize over memoryCache; eviction keeps the total at or
     * below it, except when the newest image is larger than the whole budget on its own.
     */
    private static final int MEMORY_CACHE_SIZE = 4 * 1024 * 1024;

    /**
     * Created lazily in getInstance, which is synchronized so that two threads cannot each build
     * one.
     */
    private static ImageManager instance;

    /**
     * In access order, so the least recently used image is evicted first.
     */
    private final LinkedHashMap<String, CacheImage> memoryCache = new LinkedHashMap<String, CacheImage>(16, 0.75f, true);
    /**
     * Running total of getSize over memoryCache; it is changed only inside putInMemory, so it
     * stays in step with the map.
     */
    private int memoryCacheBytes;

    private interface ImageReceiver {
        void receive(Bitmap bitmap);
    }

    private ImageManager() {
    }

    public static synchronized ImageManager getInstance() {
        if (instance == null) {
            instance = new ImageManager();
        }
        return instance;
    }

    /**
     * The callback gets the bitmap with the view it was asked for and applies it on the UI thread
     * itself.
     */
    public void setImage(final String url, final ImageView view, final IFragment callback) {
        load(url, view, new ImageReceiver() {
            @Override
            public void receive(Bitmap bitmap) {
                callback.setBitmap(url, bitmap, view);
            }
        });
    }

    /**
     * Rows are recycled, so the bitmap is applied only while the view still carries this URL.
     */
    public void setImage(final String url, final ImageView view, final BaseModelAdapter<?> adapter) {
        load(url, view, new ImageReceiver() {
            @Override
            public void receive(final Bitmap bitmap) {
                ((Activity) adapter.getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The URL tag is compared rather than the view, because while the load ran
                        // the same ImageView may have been bound to another row; hideLoading
                        // clears the loading drawable first.
                        if (url.equals(view.getTag(R.id.tagImageURL))) {
                            hideLoading(view);
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    public void setImage(String url, final WebImageView target) {
        // With no view there is no width tag and no loading image, and target.setBitmap runs on
        // the loader thread unless the image was in memory.
        load(url, null, new ImageReceiver() {
            @Override
            public void receive(Bitmap bitmap) {
                target.setBitmap(bitmap);
            }
        });
    }

    public static void showLoading(ImageView view) {
        view.setImageResource(R.drawable.image_loading);
    }

    public static void hideLoading(ImageView view) {
        view.setImageDrawable(null);
    }

    /**
     * A bitmap in memory is delivered at once; any other is fetched on a thread of its own. The
     * width tag of the view, when set, is the width the image is scaled down to.
     */
    private void load(final String url, ImageView view, final ImageReceiver receiver) {
        // On a hit the receiver runs synchronously on the caller's thread, before load returns.
        CacheImage cached = getFromMemory(url);
        if (cached != null) {
            receiver.receive(cached.getBitmap());
            return;
        }
        Object widthTag = view != null ? view.getTag(R.id.tagImageViewWidth) : null;
        // A missing or non-Integer tag gives 0, which turns scaling off.
        final int width = widthTag instanceof Integer ? (Integer) widthTag : 0;
        if (view != null) {
            // The loading image appears only on the slow path, so a memory hit never flashes it.
            showLoading(view);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only a database miss downloads, and only a decoded download is stored; on
                // failure the receiver is never called and the view keeps its loading image.
                CacheImage image = ImageCacheDBMap.getInstance().get(url);
                if (image == null) {
                    image = download(url);
                    if (image == null) {
                        return;
                    }
                    ImageCacheDBMap.getInstance().put(url, image);
                }
                // The original is already in the database, and only the in-memory copy is scaled.
                // For example, 800x600 with a width tag of 200 gives 600*200/800 = 150;
                // multiplying before dividing keeps integer precision, and max(1, …) stops a
                // 4000x10 image from reaching height 0.
                if (width > 0 && image.getBitmap().getWidth() > width) {
                    Bitmap bitmap = image.getBitmap();
                    int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
                    image = new CacheImage(Bitmap.createScaledBitmap(bitmap, width, height, true));
                }
                // The entry is keyed by URL alone, so any later request for this URL gets this
                // scaled size until it is evicted.
                putInMemory(url, image);
                receiver.receive(image.getBitmap());
            }
        }, "ImageLoader").start();
    }

    private CacheImage download(String url) {
        try {
            // Reads the whole response into memory before decoding; an IOException or bytes that
            // do not decode both give null.
            InputStream in = new URL(url).openStream();
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int read = in.read(buffer); read != -1; read = in.read(buffer)) {
                    bytes.write(buffer, 0, read);
                }
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes.toByteArray(), 0, bytes.size());
                return bitmap != null ? new CacheImage(bitmap) : null;
            } finally {
                // Runs even when read throws, so the stream is closed on every path out of the
                // inner try.
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A get on an access-ordered LinkedHashMap moves the entry to the end, so even reads change
     * the map and need the lock.
     */
    private synchronized CacheImage getFromMemory(String url) {
        return memoryCache.get(url);
    }

    private synchronized void putInMemory(String url, CacheImage image) {
        // When a URL is replaced, the old entry's size is subtracted so each URL is counted once.
        CacheImage old = memoryCache.put(url, image);
        if (old != null) {
            memoryCacheBytes -= old.getSize();
        }
        memoryCacheBytes += image.getSize();
        // The iterator starts at the least recently used entry. Eviction stops at the image just
        // put, which sits last, so that image always survives. For example, with 3 MiB cached and
        // a 1.5 MiB image added, the total of 4.5 MiB is above 4 MiB, so the 3 MiB entry is
        // removed, leaving 1.5 MiB.
        Iterator<Map.Entry<String, CacheImage>> eldest = memoryCache.entrySet().iterator();
        while (memoryCacheBytes > MEMORY_CACHE_SIZE && eldest.hasNext()) {
            CacheImage evicted = eldest.next().getValue();
            if (evicted == image) {
                break;
            }
            eldest.remove();
            memoryCacheBytes -= evicted.getSize();
            evicted.dispose();
        }
    }
}
