/*
 * Holds the views shared by the photo card and photo layout bindings (a check box, two image views
 * and an OCR image view) plus the checked state. Subclasses store that state, mark it dirty and
 * write it to the check box when bindings run.
 */
package com.garrilio.ocrdict.databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.garrilio.ocrdict.ui.OCRImageView;

public abstract class PhotoBinding extends ViewDataBinding {
  public final CheckBox photoCheckBox;

  public final ImageView photoCamera;

  public final ImageView photoImage;

  public final OCRImageView photoView;

  /**
   * Last value passed to setChecked. Subclasses read it in executeBindings.
   */
  protected boolean mChecked;

  protected PhotoBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      CheckBox photoCheckBox, ImageView photoCamera, ImageView photoImage, OCRImageView photoView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.photoCheckBox = photoCheckBox;
    this.photoCamera = photoCamera;
    this.photoImage = photoImage;
    this.photoView = photoView;
  }

  /**
   * Implementations store the value, set a dirty bit, notify id 2 and request a rebind.
   */
  public abstract void setChecked(boolean checked);

  /**
   * Variable 2 is "checked", the id that setChecked notifies.
   */
  @Override
  public boolean setVariable(int variableId, Object variable) {
    if (variableId == 2) {
      setChecked((Boolean) variable);
      return true;
    }
    return false;
  }

  /**
   * The layouts observe no fields, so no change needs a rebind.
   */
  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

}
