/*
 * Generic RecyclerView adapter for lists whose rows all share one layout. It inflates that layout
 * into a BaseViewHolder and passes each row's item and position to the subclass's bindData.
 */
package com.valrera.android.sdk;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    protected Context mContext;
    private int mLayoutResId;
    private List<T> mData = new ArrayList<>();

    public BaseAdapter(Context context, int layoutResId) {
        mContext = context;
        mLayoutResId = layoutResId;
    }

    /**
     * Keeps the given list itself rather than a copy, so later changes to that list appear only
     * after another setData or notify call. Every row is redrawn.
     */
    public void setData(List<T> data) {
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false applies the layout's own params without
        // adding the view, since RecyclerView attaches it itself.
        View view = LayoutInflater.from(mContext).inflate(mLayoutResId, parent, false);
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        bindData(holder, mData.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    protected abstract void bindData(BaseViewHolder holder, T data, int position);
}
