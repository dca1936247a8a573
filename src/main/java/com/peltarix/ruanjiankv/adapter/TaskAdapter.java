/*
 * Binds task records, each a map holding an image key and a text key, into card rows. Card clicks
 * are reported with the row position to a listener set through setmOnItemClickListener.
 */
package com.peltarix.ruanjiankv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.peltarix.ruanjiankv.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class TaskAdapter extends RecyclerView.Adapter<TaskAdapter.ViewHolder> {

    ArrayList<HashMap<String, Object>> _data;
    Context context;

    public TaskAdapter(Context context, ArrayList<HashMap<String, Object>> _arr) {
        _data = _arr;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup _parent, int _viewType) {
        // Inflated with a null root, so full-width, wrap-height params are set on the row by hand.
        View _v = ((LayoutInflater) _parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_task, null);
        RecyclerView.LayoutParams _lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        _v.setLayoutParams(_lp);
        return new ViewHolder(_v);
    }

    @Override
    public void onBindViewHolder(ViewHolder _holder, final int _position) {
        View _view = _holder.itemView;

        MaterialCardView cardview = _view.findViewById(R.id.cardview);
        AppCompatImageView imageview1 = _view.findViewById(R.id.imageview1);
        AppCompatTextView name = _view.findViewById(R.id.name);


        // Load errors are caught because Picasso throws on an empty path; the recycled row's image
        // is cleared then. A missing key reaches it as the string "null".
        try {
            Picasso.get().load(String.valueOf(_data.get(_position).get("图片"))).into(imageview1);
        } catch (Exception e) {
            imageview1.setImageDrawable(null);
            e.printStackTrace();
        }

        // A missing text key shows as the string null.
        name.setText(String.valueOf(_data.get(_position).get("内容")));

        // The position is the one captured at bind time. The listener stays null until set, and
        // clicks do nothing until then.
        cardview.setOnClickListener(_view1 -> {
            if (mOnItemClickListener != null && _position != -1) {
                mOnItemClickListener.onItemClick(_view1, _position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // One row per map in the list, which the constructor stores as given rather than copying,
        // so changes to it need a notify from whoever made them.
        return _data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View v) {
            super(v);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private OnItemClickListener mOnItemClickListener;

    public void setmOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }
}
