/*
 * Data-binding mapper for this module that registers no layouts, so it never builds a binding
 * itself. Both getDataBinder overloads return null after a tag check that the empty requirement
 * table never triggers. getLayoutId returns 0 for any tag, and convertBrIdToString knows only id
 * 0. collectDependencies returns the base-adapters mapper and the lib_base mapper, which handle
 * the layouts this module uses.
 */
package com.drasavik.lib_download;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final SparseIntArray tagRequirements;

  static {
    // Capacity 0 with no entries, so every lookup falls back to the default value 0.
    tagRequirements = new SparseIntArray(0);
    }
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.drasavik.lib_base.DataBinderMapperImpl());
    return result;
    }
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view,
      int layoutId) {
    // SparseIntArray.get returns 0 for a missing key, so with the empty table this branch is never
    // taken and the method always returns null.
    if (tagRequirements.get(layoutId) > 0) {
      if (view.getTag() == null) {
        throw new RuntimeException("view must have a tag");
        }
      }
    return null;
    }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
      int layoutId) {
    // A null or empty array returns early, before views[0] is read.
    if (views == null || views.length == 0) {
      return null;
      }
    if (tagRequirements.get(layoutId) > 0) {
      if (views[0].getTag() == null) {
        throw new RuntimeException("view must have a tag");
        }
      }
    return null;
    }
  

  @Override
  public String convertBrIdToString(int localId) {
    // Only key 0 maps to "_all"; any other id returns null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // The ternary avoids unboxing a null Integer; since the map is empty, every non-null tag also
    // yields 0.
    return tmpVal == null ? 0 : tmpVal;
  }

  private static class InnerBrLookup {
    static final android.util.SparseArray<String> sKeys = new android.util.SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  private static class InnerLayoutIdLookup {
    static final java.util.HashMap<String, Integer> sKeys = new java.util.HashMap<String, Integer>(0);
  }
}
