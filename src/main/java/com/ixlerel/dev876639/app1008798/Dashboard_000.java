/*
 * Configures one dashboard screen by answering its base activity's configuration hooks with fixed
 * values, and opens the screen listed at a tapped position. Adapter clicks arrive through the
 * view-holder onItemClick, which passes position, item id and binding to the position-based
 * overload. That overload resolves a class name from the activity_000_classes array. When
 * transitionsEnabled is set, it tags the tapped card's views with per-item transition names. It
 * then calls ActivityLauncher.launch and resets ActivityState.pendingRestore and savedPosition.
 * The item binding utilities object is static, so all instances share one.
 */
package com.ixlerel.dev876639.app1008798;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.databinding.ViewDataBinding;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlerel.dev876639.app1008798.databinding.DashboardItemBinding;

import java.util.ArrayList;
import java.util.List;

public class Dashboard_000 extends DashboardActivity implements DashboardListener, DashboardCallback {

    private static final boolean rootDashboard = true;

    /**
     * Created lazily on first use.
     */
    private static ItemBindingUtilsImpl itemBindingUtils;

    private static AndromoActivity.ActivityHelper helper = new AndromoActivity.ActivityHelper();

    private boolean animationEnabled = true;
    private boolean showToolbarTitle = true;

    /**
     * FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing instance of this dashboard
     * in the task rather than stacking a new one on top.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, Dashboard_000.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Dashboard_000_activity_title);
    }

    private void unbindDrawables(View view) {
        if (view == null) {
            return;
        }
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }

            ((ViewGroup) view).removeAllViews();
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Dashboard_000_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Dashboard";
    }

    @Override
    protected int getBackgroundImageDrawableId() {
        return 0;
    }

    @Override
    protected boolean getBackgroundImageEnabled() {
        return false;
    }

    public Class<DashboardItemBinding> getItemBindingClass() {
        return DashboardItemBinding.class;
    }

    @Override
    public ItemBindingUtils getItemBindingUtils() {
        // The first call creates the static instance, and every later call from any Dashboard_000
        // returns that same object.
        if (itemBindingUtils == null) {
            itemBindingUtils = new ItemBindingUtilsImpl();
        }
        return itemBindingUtils;
    }

    /**
     * Class.cast passes null through and throws ClassCastException for any other binding type.
     */
    public DashboardItemBinding getBinding(ViewDataBinding viewDataBinding) {
        return DashboardItemBinding.class.cast(viewDataBinding);
    }

    /**
     * Reads the same array as getParentClassNamesArray, but through the caller's context instead
     * of this activity's resources.
     */
    @Override
    public String[] getClassNamesArray(Context context) {
        return context.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected float getDecorationSize() {
        return 4.0F;
    }

    @Override
    protected int getDecorationType() {
        return DECORATION_SPACING;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return true;
    }

    @Override
    protected int getLayoutStyle() {
        return 0;
    }

    @Override
    protected int getLayoutColumns() {
        return 4;
    }

    @Override
    protected float getLayoutMinSpanSize() {
        return 180.0F;
    }

    @Override
    protected float getLayoutMaxSpanSize() {
        return 0.0F;
    }

    @Override
    protected boolean getLayoutMatchNaturalSpanSize() {
        return true;
    }

    @Override
    protected int getLayoutMinSpans() {
        return 4;
    }

    @Override
    protected int getLayoutMaxSpansLandscape() {
        return 5;
    }

    @Override
    protected int getLayoutMaxSpansPortrait() {
        return 4;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean getShowAdsOnDashboard() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isHiddenActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Always false here because isRootDashboard returns the constant true, and the && stops
        // before the helper's design check runs.
        return !isRootDashboard() && helper.isDesign(this, "material");
    }

    @Override
    protected boolean isRootDashboard() {
        return rootDashboard;
    }

    @Override
    protected boolean isShareActionEnabled() {
        return true;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.material_dashboard_vertical_main);
    }

    @Override
    protected DashboardAdapter createAdapter() {
        return new DashboardAdapter(this, this, "16:9");
    }

    @Override
    public void onItemClick(View v, final ItemViewHolder vh) {
        // Uses the holder's live adapter position rather than the one it was bound at, so a list
        // that changed since binding still maps to the right array entry.
        onItemClick(v, vh.getAdapterPosition(), vh.getItemId(), vh.binding);
    }

    /**
     * The position indexes activity_000_classes. No position (-1) and positions at or past its end
     * do nothing.
     */
    public void onItemClick(View v, int position, long itemId, ViewDataBinding vdb) {
        Resources res = getResources();
        final String[] classes = res.getStringArray(R.array.activity_000_classes);

        if (position >= 0 && position < classes.length) {
            String className = classes[position];
            if (transitionsEnabled) {
                // The target's theme decides which app bar layout it uses, and that layout decides
                // which names the shared views map to below.
                int theme = ThemeAttributes.getThemeId(this, className);
                int layoutRes = ThemeAttributes.getResourceId(theme, R.attr.app_bar_layout);

                boolean hasAppBarImage = true;
                boolean isCollapsingToolbar = false;
                // Layouts map to flags as follows: collapsing_app_bar_no_image gives collapsing
                // true and image false; collapsing_app_bar_with_image gives collapsing true and
                // image true; standard_app_bar_no_image gives collapsing false and image false;
                // any other layout keeps the defaults, image true and collapsing false.
                switch (layoutRes) {
                    case R.layout.collapsing_app_bar_no_image:
                        isCollapsingToolbar = true;
                        hasAppBarImage = false;
                        break;
                    case R.layout.collapsing_app_bar_with_image:
                        isCollapsingToolbar = true;
                        break;
                    case R.layout.standard_app_bar_no_image:
                        hasAppBarImage = false;
                        break;
                }
                DashboardItemBinding binding = (DashboardItemBinding) vdb;
                CardView cardView = binding.cardView;
                if (cardView != null) {
                    // Names carry the item id so each card gets a distinct name: item id 7 gives
                    // item_root_7 here, and likewise item_image_7 and item_title_7 below.
                    String transitionName = "item_root_" + itemId;
                    ViewCompat.setTransitionName(cardView, transitionName);
                }
                ImageView imageView = binding.imageView;
                if (imageView != null) {
                    String transitionName = "item_image_" + itemId;
                    ViewCompat.setTransitionName(imageView, transitionName);
                }

                View statusBar = findViewById(android.R.id.statusBarBackground);
                View navigationBar = findViewById(android.R.id.navigationBarBackground);

                // Shared views paired with their transition names
                List<Pair> transitionItems = new ArrayList<>(8);
                if (imageView != null) {
                    // A plain ColorDrawable thumbnail, or a target without an app bar image, pairs
                    // the thumbnail with the target's app_bar_layout; otherwise it pairs with
                    // activity_image.
                    String transitionName = imageView.getDrawable() instanceof ColorDrawable || !hasAppBarImage
                            ? "app_bar_layout" : "activity_image";
                    transitionItems.add(Pair.create(imageView, transitionName));
                }
                TextView textView = binding.textView;
                if (textView != null) {
                    String transitionName = "item_title_" + itemId;
                    ViewCompat.setTransitionName(textView, transitionName);
                    // The title pairs with collapsing_toolbar when the target's layout collapses,
                    // and with toolbar otherwise.
                    Pair toolbarTextTransition = Pair.create(textView, isCollapsingToolbar ?
                            "collapsing_toolbar" : "toolbar");

                    transitionItems.add(toolbarTextTransition);
                }

                // The system bar backgrounds and this activity's toolbar are added with fixed
                // names; findViewById returns null for a bar background the window does not have.
                transitionItems.add(Pair.create(statusBar, "android:status:background"));
                transitionItems.add(Pair.create(navigationBar, "android:navigation:background"));
                transitionItems.add(Pair.create(toolbar, "toolbar"));

                transitionItems.toArray(new Pair[transitionItems.size()]);
            }
            // Launching happens whether or not transitions are enabled, so the transition setup
            // above never gates it.
            ActivityLauncher.launch(this, className);
            // Cleared after every launch, so ActivityState holds no pending restore or saved
            // position from before it.
            ActivityState.pendingRestore = false;
            ActivityState.savedPosition = 0;
        }
    }
}
