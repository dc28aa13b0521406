/*
 * Finds the item layout's card, image and text views by id once, in the constructor, and exposes
 * them as fields. Every binding hook does nothing or reports false, because nothing is observed.
 */
package com.ixlerel.dev876639.app1008798.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlerel.dev876639.app1008798.R;

/**
 * The binding of res/layout/dashboard_item.xml, written by hand as the data binding compiler
 * would write it. The layout binds no variables, so there is nothing to execute.
 */
public class DashboardItemBinding extends ViewDataBinding {
    public final CardView cardView;
    public final ImageView imageView;
    public final TextView textView;

    public DashboardItemBinding(DataBindingComponent bindingComponent, View root) {
        // The 0 is the count of observed local fields, so onFieldChange never has one to handle.
        super(bindingComponent, root, 0);
        cardView = root.findViewById(R.id.card_view);
        imageView = root.findViewById(R.id.image_view);
        textView = root.findViewById(R.id.text_view);
        // Stores this binding as the root's tag, so the data binding library can find it from the
        // view.
        setRootTag(root);
    }

    public static DashboardItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Inflated detached and then added by hand, so the returned binding's root is always the
        // item view and never the parent.
        View view = inflater.inflate(R.layout.dashboard_item, root, false);
        if (attachToRoot) {
            root.addView(view);
        }
        return new DashboardItemBinding(null, view);
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }
}
