/*
 * Data-binding mapper for this module. Its own layout and tag tables are empty, so binding lookups
 * rely on the five mappers returned by collectDependencies. Its own methods return null or 0 for
 * every layout id and tag.
 */
package com.drasavik.fb;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    private static final SparseIntArray tagsByLayoutId = new SparseIntArray(0);

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> arrayList = new ArrayList<>(5);
        // The base-adapters mapper comes first, followed by four library-module mappers.
        arrayList.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        arrayList.add(new com.drasavik.lib_base.DataBinderMapperImpl());
        arrayList.add(new com.drasavik.lib_download.DataBinderMapperImpl());
        arrayList.add(new com.drasavik.lib_history.DataBinderMapperImpl());
        arrayList.add(new com.drasavik.lib_parser.DataBinderMapperImpl());
        return arrayList;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent dataBindingComponent, View view, int i) {
        int i2 = tagsByLayoutId.get(i);
        // SparseIntArray.get returns 0 for an absent key, and the table is empty, so every layout
        // id reaches the null return.
        if (i2 <= 0 || view.getTag() != null) {
            return null;
        }
        throw new RuntimeException("view must have a tag");
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent dataBindingComponent, View[] viewArr, int i) {
        if (viewArr != null && viewArr.length != 0 && tagsByLayoutId.get(i) > 0 && viewArr[0].getTag() == null) {
            throw new RuntimeException("view must have a tag");
        }
        return null;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // Only id 0 maps to "_all"; any other id yields null.
        String tmpVal = InnerBrLookup.sKeys.get(localId);
        return tmpVal;
    }

    @Override
    public int getLayoutId(String tag) {
        // A null tag or an unknown tag gives 0, and with an empty map every tag does.
        if (tag == null) {
            return 0;
        }
        Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    /**
     * Nested holder classes load on first access, so these tables are built only when a lookup
     * needs them.
     */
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
