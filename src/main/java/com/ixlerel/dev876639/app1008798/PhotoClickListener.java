package com.ixlerel.dev876639.app1008798;

/**
 * Told which photo of the gallery grid was tapped.
 */
public interface PhotoClickListener {

    void onPhotoSelected(int position);
}
