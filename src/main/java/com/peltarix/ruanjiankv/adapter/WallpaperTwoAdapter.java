/*
 * Shows wallpaper thumbnails from a list of maps, loading each row's img value with Glide. Card
 * clicks are reported with their position to a listener set through setmOnItemClickListener.
 */
package com.peltarix.ruanjiankv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.google.android.material.card.MaterialCardView;
import com.peltarix.ruanjiankv.R;

import java.util.ArrayList;
import java.util.HashMap;

public class WallpaperTwoAdapter extends RecyclerView.Adapter<WallpaperTwoAdapter.ViewHolder> {

    ArrayList<HashMap<String, Object>> _data;
    Context context;

    public WallpaperTwoAdapter(Context context, ArrayList<HashMap<String, Object>> _arr) {
        _data = _arr;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup _parent, int _viewType) {
        // Inflated against the parent without attaching it, and then the layout's own root params
        // are replaced by full-width, wrap-height ones.
        View _v = LayoutInflater.from(context).inflate(R.layout.item_wallpaper_two, _parent, false);
        RecyclerView.LayoutParams _lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        _v.setLayoutParams(_lp);
        return new ViewHolder(_v);
    }

    @Override
    public void onBindViewHolder(ViewHolder _holder, final int _position) {
        View _view = _holder.itemView;

        MaterialCardView cardview1 = _view.findViewById(R.id.cardview1);
        AppCompatImageView tp1 = _view.findViewById(R.id.tp1);

        // A thumbnail at 10% of the size shows first while the full image loads, scaled to fit
        // inside the view. Glide is tied to the adapter's context, not to the view.
        Glide.with(context).load(_data.get(_position).get("img"))
                .thumbnail(0.1f)
                .fitCenter().priority(Priority.IMMEDIATE).into(tp1);

        // Clicks report the position captured at this bind, and they are ignored when no listener
        // is set.
        cardview1.setOnClickListener(_view1 -> {
            if (mOnItemClickListener != null && _position != -1) {
                mOnItemClickListener.onItemClick(_view1, _position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return _data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View v) {
            super(v);
        }
    }

    //定义监听事件
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private OnItemClickListener mOnItemClickListener;

    public void setmOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }
}
