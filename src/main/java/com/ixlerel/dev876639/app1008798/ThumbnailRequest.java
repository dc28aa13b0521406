package com.ixlerel.dev876639.app1008798;

import android.widget.ImageView;

/**
 * A wait for a decoded image: the view that shows it and the asset path asked for.
 */
public class ThumbnailRequest {
    final ImageView imageView;
    final String path;

    public ThumbnailRequest(ImageView imageView, String path) {
        this.imageView = imageView;
        this.path = path;
    }
}
