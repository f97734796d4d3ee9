/*
 * Binds the photo card layout. The constructor maps the layout's views into a slot array, hands
 * them to PhotoBinding, then forces a first bind. setChecked and invalidateAll set bits in
 * mDirtyFlags under the object lock and request a rebind. executeBindings takes and clears those
 * bits, then writes mChecked to the check box if either relevant bit was set.
 */
package com.garrilio.ocrdict.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.garrilio.ocrdict.R;

public class PhotoCardBinding extends PhotoBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots in the bindings array: photo view 2, image 3, camera 4. Slots 0 and
     * 1, the root layout and the check box, are not listed here.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.photo_view, 2);
        sViewsWithIds.put(R.id.photo_image, 3);
        sViewsWithIds.put(R.id.photo_camera, 4);
    }
    // views
    private final LinearLayout mboundView0;

    // dirty flag
    private  long mDirtyFlags = -1l;

    public PhotoCardBinding(DataBindingComponent bindingComponent, View root) {
        // Five slots in total: root, check box, photo view, image and camera.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5 , sIncludes, sViewsWithIds));
    }
    private PhotoCardBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.CheckBox) bindings[1]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[3]
            , (com.garrilio.ocrdict.ui.OCRImageView) bindings[2]
            );
        this.photoCheckBox.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Bit 0x4 makes the first executeBindings write mChecked, false until set, to the check
        // box.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Assigning 0x4 replaces any pending 0x2 bit, which is harmless because 0x4 alone also
            // triggers the check box write.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero value, including the initial -1, means a bind is still owed.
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
            // Copying and zeroing under the lock means a setChecked arriving mid-bind sets a fresh
            // bit and schedules another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean mChecked = this.mChecked;

        // 0x6 is 0x2 | 0x4, so either setChecked or invalidateAll triggers the write. For example,
        // flags 0x2 & 0x6 = 0x2, which is nonzero.
        if ((dirtyFlags & 0x6L) != 0) {
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.photoCheckBox, mChecked);
        }
    }
}
