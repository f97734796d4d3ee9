/*
 * Binds the photo layout with the same flow as PhotoCardBinding, only with a different slot order
 * for its views. The constructor maps views into slots and forces a first bind. setChecked and
 * invalidateAll flag work under the object lock. executeBindings takes and clears the flags and
 * copies mChecked into the check box when needed.
 */
package com.garrilio.ocrdict.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.garrilio.ocrdict.R;

public class PhotoLayoutBinding extends PhotoBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slots here are image 2, camera 3 and photo view 4, unlike the card layout. The root (slot 0)
     * and the check box (slot 1) are not listed.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.photo_image, 2);
        sViewsWithIds.put(R.id.photo_camera, 3);
        sViewsWithIds.put(R.id.photo_view, 4);
    }
    // views
    private final LinearLayout mboundView0;

    // dirty flag
    private  long mDirtyFlags = -1l;

    public PhotoLayoutBinding(DataBindingComponent bindingComponent, View root) {
        // Five slots: root, check box, image, camera and photo view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5 , sIncludes, sViewsWithIds));
    }
    private PhotoLayoutBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.CheckBox) bindings[1]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[2]
            , (com.garrilio.ocrdict.ui.OCRImageView) bindings[4]
            );
        this.photoCheckBox.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Bit 0x4 makes the first bind write mChecked, false until set, to the check box.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Assigning 0x4 drops any pending 0x2 bit, but 0x4 alone also covers the check box.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero value, including the initial -1, means a bind is pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setChecked(boolean Checked) {
        this.mChecked = Checked;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and zeroing under the lock lets a setChecked during the bind set a new bit
            // and schedule another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean mChecked = this.mChecked;

        // 0x6 is 0x2 | 0x4. For example, after setChecked the flags are 0x2, and 0x2 & 0x6 is
        // nonzero, so the check box is updated.
        if ((dirtyFlags & 0x6L) != 0) {
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.photoCheckBox, mChecked);
        }
    }
}
