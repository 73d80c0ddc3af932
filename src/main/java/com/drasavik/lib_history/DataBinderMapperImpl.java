/*
 * Maps this module's six layout resources to their binding classes for the data binding runtime.
 * getDataBinder turns a layout resource id into a small local index through
 * INTERNAL_LAYOUT_ID_LOOKUP, checks the root view's tag and constructs the matching binding.
 * getLayoutId goes the other way, from a tag string back to the resource id. collectDependencies
 * names the mappers of other modules, and convertBrIdToString resolves binding variable ids
 * through a one-entry table. All tables are filled in static initializers and only read
 * afterwards.
 */
package com.drasavik.lib_history;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import com.drasavik.ui.FragmentDownloadingBinding;
import com.drasavik.ui.FragmentDownloadingContainerBinding;
import com.drasavik.ui.FragmentHistory2Binding;
import com.drasavik.ui.FragmentHistoryContainer2Binding;
import com.drasavik.ui.ItemMediaDownload2Binding;
import com.drasavik.ui.ItemParsing2Binding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local indexes start at 1 because SparseIntArray.get returns 0 for an unknown key, so 0 means
   * "not one of these layouts".
   */
  private static final int LAYOUT_FRAGMENTDOWNLOADING = 1;

  private static final int LAYOUT_FRAGMENTDOWNLOADINGCONTAINER = 2;

  private static final int LAYOUT_FRAGMENTHISTORY2 = 3;

  private static final int LAYOUT_FRAGMENTHISTORYCONTAINER2 = 4;

  private static final int LAYOUT_ITEMMEDIADOWNLOAD2 = 5;

  private static final int LAYOUT_ITEMPARSING2 = 6;

  /**
   * Keyed by the R.layout resource id and valued by one of the LAYOUT_ constants, sized for the
   * six entries put below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(6);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_downloading, LAYOUT_FRAGMENTDOWNLOADING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_downloading_container, LAYOUT_FRAGMENTDOWNLOADINGCONTAINER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_history2, LAYOUT_FRAGMENTHISTORY2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_history_container2, LAYOUT_FRAGMENTHISTORYCONTAINER2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_media_download2, LAYOUT_ITEMMEDIADOWNLOAD2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_parsing2, LAYOUT_ITEMPARSING2);
  }

  /**
   * Returns null when layoutId is not one of this module's layouts. For a known layout the view
   * must carry the tag for that layout: a view inflated from fragment_history2 must be tagged
   * "layout/fragment_history2_0". A null tag raises RuntimeException, and any other tag raises
   * IllegalArgumentException naming the value received.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // A missing key yields 0, so this test is what separates foreign layout ids from ours.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // Checked before the switch so every known layout fails the same way on an untagged view.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_FRAGMENTDOWNLOADING: {
          if ("layout/fragment_downloading_0".equals(tag)) {
            return new FragmentDownloadingBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_downloading is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTDOWNLOADINGCONTAINER: {
          if ("layout/fragment_downloading_container_0".equals(tag)) {
            return new FragmentDownloadingContainerBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_downloading_container is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTHISTORY2: {
          if ("layout/fragment_history2_0".equals(tag)) {
            return new FragmentHistory2Binding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_history2 is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTHISTORYCONTAINER2: {
          if ("layout/fragment_history_container2_0".equals(tag)) {
            return new FragmentHistoryContainer2Binding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_history_container2 is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMMEDIADOWNLOAD2: {
          if ("layout/item_media_download2_0".equals(tag)) {
            return new ItemMediaDownload2Binding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_media_download2 is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMPARSING2: {
          if ("layout/item_parsing2_0".equals(tag)) {
            return new ItemParsing2Binding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_parsing2 is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  /**
   * A null or empty array returns null at once. For a known layout only the first view's tag is
   * checked: a missing tag throws, and otherwise null is returned.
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
    // Each call builds fresh mapper instances: the shared adapter mapper plus the three module
    // mappers below.
    List<DataBinderMapper> result = new ArrayList<DataBinderMapper>(4);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.drasavik.lib_base.DataBinderMapperImpl());
    result.add(new com.drasavik.lib_download.DataBinderMapperImpl());
    result.add(new com.drasavik.lib_parser.DataBinderMapperImpl());
    return result;
  }

  /**
   * Only id 0 is in the table, mapped to "_all"; SparseArray.get returns null for any other id.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Inverse of the tag check in getDataBinder: "layout/item_parsing2_0" returns
   * R.layout.item_parsing2, while a null or unknown tag returns 0.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * The table lives in a nested class, so Java class initialization builds it only when the class
   * is first used.
   */
  private static class InnerBrLookup {
    static final android.util.SparseArray<String> sKeys = new android.util.SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  /**
   * Its six keys are exactly the tags accepted in getDataBinder. A new layout must be added here,
   * to INTERNAL_LAYOUT_ID_LOOKUP and to the switch.
   */
  private static class InnerLayoutIdLookup {
    static final java.util.HashMap<String, Integer> sKeys = new java.util.HashMap<String, Integer>(6);

    static {
      sKeys.put("layout/fragment_downloading_0", R.layout.fragment_downloading);
      sKeys.put("layout/fragment_downloading_container_0", R.layout.fragment_downloading_container);
      sKeys.put("layout/fragment_history2_0", R.layout.fragment_history2);
      sKeys.put("layout/fragment_history_container2_0", R.layout.fragment_history_container2);
      sKeys.put("layout/item_media_download2_0", R.layout.item_media_download2);
      sKeys.put("layout/item_parsing2_0", R.layout.item_parsing2);
    }
  }
}
