/*
 * Row holder for RecyclerView that caches child views by id, so each lookup walks the item's view
 * tree once and the typed getters and setText reuse the cached view.
 */
package com.valrera.android.sdk;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    private View mItemView;
    private SparseArray<View> views;
    public BaseViewHolder(View itemView) {
        super(itemView);
        views = new SparseArray<>();
        mItemView = itemView;
    }

    public View getItemView() {
        return mItemView;
    }

    public View getView(int viewId){
        return retrieveView(viewId);
    }

    public TextView getTextView(int viewId){
        return (TextView)retrieveView(viewId);
    }

    public ImageView getImageView(int viewId){
        return (ImageView)retrieveView(viewId);
    }

    public Button getButton(int viewId){
        return (Button)retrieveView(viewId);
    }

    @SuppressWarnings("unchecked")
    protected <V extends View> V retrieveView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = mItemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (V) view;
    }

    public void setText(int viewId, CharSequence text){
        getTextView(viewId).setText(text);
    }

    public void setText(int viewId, int resId){
        getTextView(viewId).setText(resId);
    }
}
