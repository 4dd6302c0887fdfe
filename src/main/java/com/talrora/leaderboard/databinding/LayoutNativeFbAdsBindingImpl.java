/*
 * Builds the native ad binding by mapping the layout's nine id-bearing views, plus the root, into
 * a ten-slot array and handing the slots to the parent constructor. It keeps a dirty-flag word
 * that is read and written only under this object's lock. The layout has no variables or observed
 * fields, so a rebind only reads and clears the flags and touches no view.
 */
package com.talrora.leaderboard.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talrora.leaderboard.R;

public class LayoutNativeFbAdsBindingImpl extends LayoutNativeFbAdsBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the bindings array: slots 1 to 9 are listed here, and slot
     * 0 holds the root.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.nativeAdIcon, 1);
        sViewsWithIds.put(R.id.nativeAdTitle, 2);
        sViewsWithIds.put(R.id.sponsoredLabel, 3);
        sViewsWithIds.put(R.id.ad_choices_container, 4);
        sViewsWithIds.put(R.id.nativeAdMedia, 5);
        sViewsWithIds.put(R.id.llBodyContent, 6);
        sViewsWithIds.put(R.id.nativeAdSocialContext, 7);
        sViewsWithIds.put(R.id.nativeAdBody, 8);
        sViewsWithIds.put(R.id.nativeAdCallToAction, 9);
    }

    public LayoutNativeFbAdsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks root and fills a ten-entry array, one entry per slot in sViewsWithIds
        // plus the root.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private LayoutNativeFbAdsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[4]
            , (com.facebook.ads.NativeAdLayout) bindings[0]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (com.facebook.ads.AdIconView) bindings[1]
            , (com.facebook.ads.MediaView) bindings[5]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            );
        // Clears the tag the root view carried from inflation, then setRootTag links root to this
        // binding so a later bind on the same view can find it.
        this.adUnit.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // One set bit is enough to mark a rebind as pending; executeBindings clears it on
                // the next pass.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // This layout declares no variables, so the argument is ignored and the result is true for
        // every id.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and resetting the flags together under the lock means an invalidateAll on
            // another thread is never lost between the two steps. The field starts with every bit
            // set, and the constructor's invalidateAll narrows it to one bit.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
