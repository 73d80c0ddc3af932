/*
 * Maps this module's two layout resources to their binding classes for the data binding runtime.
 * getDataBinder turns a layout resource id into a local index, requires the root view's tag to
 * match that layout and constructs the binding. getLayoutId maps a tag back to the resource id.
 * collectDependencies lists the mappers of the modules this one relies on, and convertBrIdToString
 * reads a one-entry id table.
 */
package com.drasavik.lib_parser;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import com.drasavik.ui.DialogResourceInjectDrawerBinding;
import com.drasavik.ui.ItemResourceInjectBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Indexes begin at 1 because SparseIntArray.get answers 0 for keys it does not hold, which the >
   * 0 test below relies on.
   */
  private static final int LAYOUT_DIALOGRESOURCEINJECTDRAWER = 1;

  private static final int LAYOUT_ITEMRESOURCEINJECT = 2;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_resource_inject_drawer, LAYOUT_DIALOGRESOURCEINJECTDRAWER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_resource_inject, LAYOUT_ITEMRESOURCEINJECT);
  }

  /**
   * Unknown layout ids return null. For dialog_resource_inject_drawer or item_resource_inject, the
   * view tag must be "layout/" plus the layout name plus "_0". A null tag throws RuntimeException,
   * and a different tag throws IllegalArgumentException with the value received.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_DIALOGRESOURCEINJECTDRAWER: {
          if ("layout/dialog_resource_inject_drawer_0".equals(tag)) {
            return new DialogResourceInjectDrawerBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_resource_inject_drawer is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMRESOURCEINJECT: {
          if ("layout/item_resource_inject_0".equals(tag)) {
            return new ItemResourceInjectBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_resource_inject is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  /**
   * Null or empty arrays return null. For a known layout only the first view's tag is required to
   * be non-null, and the method returns null after that check.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
      int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Fresh instances on each call: the shared adapter mapper and the base and download module
    // mappers.
    List<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.drasavik.lib_base.DataBinderMapperImpl());
    result.add(new com.drasavik.lib_download.DataBinderMapperImpl());
    return result;
  }

  /**
   * Id 0 resolves to "_all"; every other id gives null.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * A null or unrecognized tag gives 0, while "layout/item_resource_inject_0" gives
   * R.layout.item_resource_inject.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  private static class InnerBrLookup {
    static final android.util.SparseArray<String> sKeys = new android.util.SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * The keys must stay in step with the tags checked in getDataBinder and with the entries of
     * INTERNAL_LAYOUT_ID_LOOKUP.
     */
    static final java.util.HashMap<String, Integer> sKeys = new java.util.HashMap<String, Integer>(2);

    static {
      sKeys.put("layout/dialog_resource_inject_drawer_0", R.layout.dialog_resource_inject_drawer);
      sKeys.put("layout/item_resource_inject_0", R.layout.item_resource_inject);
    }
  }
}
