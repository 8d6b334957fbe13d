/*
 * Part of the zhy FlowLayout replacement (not served): the tags of a TagFlowLayout, one view per datum.
 */
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The library's TagAdapter also keeps a pre-selected list and selection callbacks; this stub has
 * neither.
 */
public abstract class TagAdapter<T> {
    private List<T> datas;
    private TagFlowLayout owner;

    public TagAdapter(List<T> datas) {
        this.datas = datas != null ? datas : new ArrayList<T>();
    }

    @SafeVarargs
    public TagAdapter(T... datas) {
        this(new ArrayList<>(Arrays.asList(datas)));
    }

    public int getCount() {
        return datas.size();
    }

    public T getItem(int position) {
        return datas.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    public void notifyDataChanged() {
        if (owner != null) owner.onChanged();
    }

    void attach(TagFlowLayout owner) {
        this.owner = owner;
    }
}
