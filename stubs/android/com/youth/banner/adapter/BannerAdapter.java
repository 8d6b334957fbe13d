/*
 * Part of the youth Banner replacement (not served): the pages of a Banner, a RecyclerView adapter over a list of
 * data that hands each page its datum (onCreateHolder / onBindView) and reports taps to the banner's listener.
 */
package com.youth.banner.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

public abstract class BannerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected List<T> mDatas = new ArrayList<>();
    private OnBannerListener<T> listener;

    public BannerAdapter(List<T> datas) {
        setDatas(datas);
    }

    public void setDatas(List<T> datas) {
        mDatas = datas != null ? datas : new ArrayList<T>();
        notifyDataSetChanged();
    }

    public T getData(int position) {
        return position >= 0 && position < mDatas.size() ? mDatas.get(position) : null;
    }

    public int getRealCount() {
        return mDatas.size();
    }

    public void setOnBannerListener(OnBannerListener<T> listener) {
        this.listener = listener;
    }

    public abstract VH onCreateHolder(ViewGroup parent, int viewType);

    public abstract void onBindView(VH holder, T data, int position, int size);

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, final int position) {
        final T data = getData(position);
        onBindView(holder, data, position, getRealCount());
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.OnBannerClick(data, position);
        });
    }

    @Override
    public int getItemCount() {
        return getRealCount();
    }
}
