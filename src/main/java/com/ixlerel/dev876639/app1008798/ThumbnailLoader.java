package com.ixlerel.dev876639.app1008798;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes the gallery's photos from the assets off the main thread and keeps the decoded images
 * in a memory cache (an eighth of the heap), shared by the grid and the viewer.
 */
public class ThumbnailLoader {
    private static ThumbnailLoader instance;

    private final AssetManager assets;
    private final Resources resources;
    private final LruCache<String, Bitmap> cache;

    private ThumbnailLoader(Context context) {
        assets = context.getAssets();
        resources = context.getResources();
        cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public static synchronized ThumbnailLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ThumbnailLoader(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The cached image of assetPath at once; else null, and once decoded the image goes into the
     * request's ImageView if that view's tag still names the path (a recycled view may wait for
     * another photo by then).
     */
    public BitmapDrawable load(String assetPath, ThumbnailRequest request) {
        Bitmap bitmap = cache.get(assetPath);
        if (bitmap != null) {
            return new BitmapDrawable(resources, bitmap);
        }
        new DecodeTask(request).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, assetPath);
        return null;
    }

    private class DecodeTask extends AsyncTask<String, Void, Bitmap> {
        private final ThumbnailRequest request;

        DecodeTask(ThumbnailRequest request) {
            this.request = request;
        }

        @Override
        protected Bitmap doInBackground(String... paths) {
            try {
                InputStream in = assets.open(paths[0]);
                try {
                    return BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap == null) {
                return;
            }
            cache.put(request.path, bitmap);
            ImageView view = request.imageView;
            if (request.path.equals(view.getTag())) {
                view.setImageDrawable(new BitmapDrawable(resources, bitmap));
                view.setTag(null);
            }
        }
    }
}
