package com.garrilio.ocrdict;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.c;
import androidx.databinding.e;

import com.garrilio.ocrdict.databinding.PhotoCardBinding;
import com.garrilio.ocrdict.databinding.PhotoLayoutBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapper extends c {
		/**
		 * Maps layout ids to internal codes. An unknown id reads as 0, so only codes above 0 are
		 * handled.
		 */
		private static final SparseIntArray layoutIdToCode = new SparseIntArray(1);

		static {
				layoutIdToCode.put(R.layout.fragment_ocr, 1);
		};

		@Override
		public ViewDataBinding a(e component, View view, int layoutResId) {
				int localizedLayoutId = layoutIdToCode.get(layoutResId);
				if(localizedLayoutId > 0) {
						final Object tag = view.getTag();
						if(tag == null) {
								throw new RuntimeException("view must have a tag");
						}
						switch(localizedLayoutId) {
								case  1: {
										// The view tag tells the landscape variant of fragment_ocr
										// from the portrait one, and each variant has its own
										// binding class.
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
		public ViewDataBinding a(e component, View[] views, int layoutResId) {
				if(views == null || views.length == 0) {
						return null;
				}
				int localizedLayoutId = layoutIdToCode.get(layoutResId);
				if(localizedLayoutId > 0) {
						final Object tag = views[0].getTag();
						if(tag == null) {
								throw new RuntimeException("view must have a tag");
						}
				}
				return null;
		}

		@Override
		public List<c> a() {
				ArrayList<c> result = new ArrayList<c>(1);
				result.add(new androidx.databinding.b.a.a_2());
				return result;
		}
}
