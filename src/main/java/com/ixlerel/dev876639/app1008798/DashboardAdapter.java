/*
 * Builds the dashboard's cards, one per title in the activity_000_titles array, with its position
 * serving as its stable id. Each card's image view sets its own height from its laid-out width and
 * the parsed ratio. Binding goes through the dashboard's ItemBindingUtils with the title and a
 * colour drawable.
 */
package com.ixlerel.dev876639.app1008798;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlerel.dev876639.app1008798.databinding.DashboardItemBinding;

/**
 * One card per dashboard item: its title and its image, the image kept at the given aspect ratio
 * ("width:height"). An item with no image of its own shows a plain colour.
 */
public class DashboardAdapter extends RecyclerView.Adapter<ItemViewHolder> {
    private final DashboardListener listener;
    private final DashboardCallback callback;
    private final String[] titles;
    private final int imageColor;
    private final float aspectRatio;

    /**
     * One object serves as both the click listener and the callback, which the bound on T
     * enforces.
     */
    public <T extends DashboardListener & DashboardCallback> DashboardAdapter(Context context, T dashboard, String aspectRatio) {
        listener = dashboard;
        callback = dashboard;
        titles = context.getResources().getStringArray(R.array.activity_000_titles);
        imageColor = ContextCompat.getColor(context, R.color.dashboard_item_image);
        String[] sides = aspectRatio.split(":");
        // E.g. "16:9" gives 1.777…; a string without a colon, or with parts that are not numbers,
        // throws when the adapter is built.
        this.aspectRatio = Float.parseFloat(sides[0]) / Float.parseFloat(sides[1]);
        setHasStableIds(true);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        DashboardItemBinding binding = DashboardItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        binding.imageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(final View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The height follows the width the grid gives the card; the new height is laid
                // out after this layout pass.
                int height = Math.round((right - left) / aspectRatio);
                // E.g. a 320-pixel-wide card at 16:9 wants height 180. Once that is set, the next
                // layout finds it equal and stops, so the listener does not loop.
                if (v.getLayoutParams().height != height) {
                    v.getLayoutParams().height = height;
                    v.post(new Runnable() {
                        @Override
                        public void run() {
                            v.requestLayout();
                        }
                    });
                }
            }
        });
        return new ItemViewHolder(binding, listener);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // Every card gets the same colour drawable as its image, whatever its position.
        callback.getItemBindingUtils().bindItem(holder.binding, titles[position], new ColorDrawable(imageColor));
    }

    @Override
    public long getItemId(int position) {
        // Positions stand as ids because the titles array is fixed when the adapter is built.
        return position;
    }

    @Override
    public int getItemCount() {
        return titles.length;
    }
}
