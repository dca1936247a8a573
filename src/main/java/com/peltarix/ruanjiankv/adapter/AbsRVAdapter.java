/*
 * Base RecyclerView adapter. Subclasses supply the layout per view type (setLayoutId), wrap the
 * inflated view in a holder (getViewHolder) and fill it (bindData). The base class inflates,
 * routes bind calls with or without payloads, and counts items from mData.
 */
package com.peltarix.ruanjiankv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsRVAdapter<T,Holder extends AbsHolder> extends RecyclerView.Adapter<Holder> {

    protected List<T> mData = new ArrayList<>();
    protected Context mContext;
    protected String TAG;


    /**
     * data replaces the default empty list. A null here makes getItemCount throw.
     */
    public AbsRVAdapter(Context mContext, List<T> data) {
        mData = data;
        this.mContext = mContext;
        // The split is on literal dots. A nested class keeps its "Outer$Inner" form in the last
        // piece.
        String[] s = this.getClass().getName().split("\\.");
        // Gives the simple class name, e.g. "com.peltarix.ruanjiankv.adapter.Foo" becomes "Foo".
        TAG = s[s.length - 1];
    }

    /**
     * 获取holder
     */
    Holder holder;
    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The view is inflated with the parent so that its layout params are built, but it is not
        // attached (false), because RecyclerView attaches it itself. The holder field is
        // overwritten on every create.
        holder = getViewHolder(LayoutInflater.from(parent.getContext()).inflate(setLayoutId(viewType), parent, false),viewType);
        return holder;
    }

    /**
     * holder与数据结合
     */
    @Override
    public void onBindViewHolder(Holder holder, int position) {
        bindData(holder, position, mData.get(position));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position, List<Object> payloads) {
        // A non-empty payload list goes to the four-argument bindData, which does nothing unless a
        // subclass overrides it. Null or empty payloads fall back to a full bind.
        if(payloads != null && !payloads.isEmpty()){
            bindData(holder,position,mData.get(position),payloads);
        }else{
            bindData(holder,position,mData.get(position));
        }
    }

    /**
     * 设置holder，可以在其中绑定item被点击的时候的动效
     */
    protected abstract Holder getViewHolder(View view, int viewType);


    /**
     * 设置布局id等工作交给了布局参数方法
     */
    protected abstract int setLayoutId(int viewType);

    /**
     * 绑定数据的工作交给了绑定数据的方法
     */
    protected abstract void bindData(Holder holder, int position, T data);


    protected void bindData(Holder holder, int position, T data,List<Object> payloads){

    }

    /**
     * 返回context
     */
    public Context getContext() {
        return mContext;
    }




    /**
     * 返回列表项数
     */
    @Override
    public int getItemCount() {
        return mData.size();
    }

}
