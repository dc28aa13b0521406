package com.ixlerel.dev876639.app1008798;

import android.databinding.ViewDataBinding;
import android.graphics.drawable.Drawable;

/**
 * Puts one dashboard item's title and image into its card's binding.
 */
public interface ItemBindingUtils {

    void bindItem(ViewDataBinding binding, String title, Drawable image);
}
