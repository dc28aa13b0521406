/*
 * Fills one dashboard card by casting the generic binding to the card layout's binding and setting
 * its title and image.
 */
package com.ixlerel.dev876639.app1008798;

import android.databinding.ViewDataBinding;
import android.graphics.drawable.Drawable;

import com.ixlerel.dev876639.app1008798.databinding.DashboardItemBinding;

public class ItemBindingUtilsImpl implements ItemBindingUtils {

    @Override
    public void bindItem(ViewDataBinding binding, String title, Drawable image) {
        // A binding of any other layout makes this cast throw ClassCastException.
        DashboardItemBinding itemBinding = (DashboardItemBinding) binding;
        itemBinding.textView.setText(title);
        itemBinding.imageView.setImageDrawable(image);
    }
}
