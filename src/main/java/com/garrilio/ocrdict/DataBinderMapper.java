/*
 * Resolves data bindings for the fragment_ocr layout. The layout's stored code picks a branch, and
 * the root view's tag then picks the landscape or portrait binding class. Layouts without a stored
 * code yield null. collectDependencies hands over the base adapters mapper for every other
 * binding.
 */
package com.garrilio.ocrdict;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;

import com.garrilio.ocrdict.databinding.PhotoCardBinding;
import com.garrilio.ocrdict.databinding.PhotoLayoutBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapper extends androidx.databinding.DataBinderMapper {
		/**
		 * Maps layout resource ids to codes starting at 1; SparseIntArray.get returns 0 for an
		 * absent key, so 0 means the layout is not handled here.
		 */
		private static final SparseIntArray layoutIdToCode = new SparseIntArray(1);

		static {
				layoutIdToCode.put(R.layout.fragment_ocr, 1);
		};

		@Override
		public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutResId) {
				int localizedLayoutId = layoutIdToCode.get(layoutResId);
				if(localizedLayoutId > 0) {
						// The tag written on the root view names the layout variant that was
						// inflated, and without it no variant can be chosen, hence the exception.
						final Object tag = view.getTag();
						if(tag == null) {
								throw new RuntimeException("view must have a tag");
						}
						switch(localizedLayoutId) {
								case  1: {
										if ("layout-land/fragment_ocr_0".equals(tag)) {
												return new PhotoCardBinding(component, view);
										}
										if ("layout/fragment_ocr_0".equals(tag)) {
												return new PhotoLayoutBinding(component, view);
										}
										throw new IllegalArgumentException("The tag for fragment_ocr is invalid. Received: " + tag);
								}
						}
				}
				return null;
		}

		@Override
		public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutResId) {
				if(views == null || views.length == 0) {
						return null;
				}
				int localizedLayoutId = layoutIdToCode.get(layoutResId);
				if(localizedLayoutId > 0) {
						// Only the first root's tag is checked here; no binding is built for a
						// multi-root view, and the method ends with null.
						final Object tag = views[0].getTag();
						if(tag == null) {
								throw new RuntimeException("view must have a tag");
						}
				}
				return null;
		}

		@Override
		public String convertBrIdToString(int id) {
				// 0 is the whole binding and 2 the check box state that the photo bindings notify.
				return id == 0 ? "_all" : id == 2 ? "checked" : null;
		}

		@Override
		public int getLayoutId(String tag) {
				// Inverse of the tag check in getDataBinder: both variant tags map back to the one
				// layout id, and anything else maps to 0.
				if ("layout/fragment_ocr_0".equals(tag) || "layout-land/fragment_ocr_0".equals(tag)) {
						return R.layout.fragment_ocr;
				}
				return 0;
		}

		@Override
		public List<androidx.databinding.DataBinderMapper> collectDependencies() {
				ArrayList<androidx.databinding.DataBinderMapper> result = new ArrayList<androidx.databinding.DataBinderMapper>(1);
				result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
				return result;
		}
}
