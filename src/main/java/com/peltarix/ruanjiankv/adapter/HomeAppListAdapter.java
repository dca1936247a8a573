/*
 * Binds a list of app records, each a map, into rows showing an icon, a name, the size in MB, a
 * view count and a member or free badge. Presses on each row's button are reported to a listener
 * set through setmOnItemClickListener. Views are looked up again on every bind, since ViewHolder
 * keeps no references.
 */
package com.peltarix.ruanjiankv.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.peltarix.ruanjiankv.R;
import com.peltarix.ruanjiankv.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class HomeAppListAdapter extends RecyclerView.Adapter<HomeAppListAdapter.ViewHolder> {

    ArrayList<HashMap<String, Object>> _data;
    Context context;

    public HomeAppListAdapter(Context context, ArrayList<HashMap<String, Object>> _arr) {
        _data = _arr;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup _parent, int _viewType) {
        // Inflated with no parent, so the row is given explicit full-width, wrap-height params.
        View _v = ((LayoutInflater) _parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_app_list, null);
        RecyclerView.LayoutParams _lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        _v.setLayoutParams(_lp);
        return new ViewHolder(_v);
    }

    @Override
    public void onBindViewHolder(ViewHolder _holder, final int _position) {
        View _view = _holder.itemView;

        MaterialButton materialbutton1 = _view.findViewById(R.id.materialbutton1);
        AppCompatImageView imageview1 = _view.findViewById(R.id.imageview1);
        AppCompatTextView name = _view.findViewById(R.id.name);
        AppCompatTextView size = _view.findViewById(R.id.size);
        AppCompatTextView time = _view.findViewById(R.id.time);
        TextView isVipText = _view.findViewById(R.id.isviptext);
        CardView isVipCard = _view.findViewById(R.id.isvipcard);

        // An img value containing the prefix is first passed through Utils.JieQuEnd with that
        // prefix. Other values load as they are, and a missing key loads as the string "null".
        Picasso.get().load(
                (String.valueOf(_data.get(_position).get("img")).contains("http://apps.example/") ?
                        Utils.JieQuEnd(String.valueOf(_data.get(_position).get("img")), "http://apps.example/") :
                        String.valueOf(_data.get(_position).get("img")))).into(imageview1);

        name.setText(String.valueOf(_data.get(_position).get("name")));
        // Size and view count are shown as stored, with a suffix added. A missing key prints as
        // null.
        size.setText(_data.get(_position).get("size") + "MB");
        time.setText(_data.get(_position).get("wes") + "浏览");
        // mem must be a String or null, since it is cast. Anything but a case-insensitive "true"
        // (null included) shows the free badge in green, and "true" shows the member badge in red.
        if (Boolean.parseBoolean((String) _data.get(_position).get("mem"))) {
            isVipText.setText("会员");
            isVipText.setTextColor(Color.parseColor("#F44336"));
            isVipCard.setCardBackgroundColor(Color.parseColor("#FFEBEE"));
        } else {
            isVipText.setText("免费");
            isVipText.setTextColor(Color.parseColor("#43A047"));
            isVipCard.setCardBackgroundColor(Color.parseColor("#E8F5E9"));
        }

        // Reports the position captured at this bind, so after a list change the row needs a
        // notify before the index is current again.
        materialbutton1.setOnClickListener(_view1 -> {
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

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Stays null until set, and clicks are dropped until then.
     */
    private OnItemClickListener mOnItemClickListener;

    public void setmOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }
}
