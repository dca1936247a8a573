/*
 * Fills full-width app rows from a list of maps. Each row gets a Picasso icon built from a fixed
 * address plus "ico", the "name_all" text passed through Utils.JieQu, and "size" and "time" as
 * text. Only the row's button reports clicks, passing the row position to the listener set with
 * setmOnItemClickListener.
 */
package com.peltarix.ruanjiankv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.peltarix.ruanjiankv.R;
import com.peltarix.ruanjiankv.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.ViewHolder> {	
private  OnItemClickListener mOnItemClickListener;
	ArrayList<HashMap<String, Object>> _data;
	
	
	Context context;
	public AppListAdapter (Context context, ArrayList<HashMap<String, Object>> arr){
		_data = arr;
		this.context = context;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater _inflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating without a parent leaves the view without layout params. They are set next: -1
		// is match_parent width and -2 is wrap_content height.
		View _v = _inflater.inflate(R.layout.item_app_list, null);		
		RecyclerView.LayoutParams _lp = new RecyclerView.LayoutParams(-1, -2);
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
		
		// There is no try/catch here, so an exception while starting the load leaves
		// onBindViewHolder before the texts are set.
		Picasso.get().load("https://static.woozooo.com/ico/" + _data.get(_position).get("ico")).into(imageview1);
		// A missing key becomes the text "null" through String.valueOf.
		name.setText(Utils.JieQu(context,String.valueOf(_data.get(_position).get("name_all")),"",".apk"));
		size.setText(String.valueOf(_data.get(_position).get("size")));
		time.setText(String.valueOf(_data.get(_position).get("time")));
		// The whole row is not clickable; only materialbutton1 reports a click. The position is
		// the one captured at this bind, and -1 matches RecyclerView.NO_POSITION.
		materialbutton1.setOnClickListener(v -> {
if(mOnItemClickListener!=null) {
if (_position!=-1){
  mOnItemClickListener.onItemClick(v,_position);
}}

		});
	}

	@Override
	public int getItemCount() {
		return _data.size();
	}
	
	public class ViewHolder extends RecyclerView.ViewHolder{


		public ViewHolder(View v){
			super(v);
		}
	}
	
	/**
	 * Passing null, or never calling this, makes button taps do nothing.
	 */
	public void setmOnItemClickListener(OnItemClickListener mOnItemClickListener){
 this.mOnItemClickListener=mOnItemClickListener;
}

public interface OnItemClickListener {

      void onItemClick(View view, int data);

}


}
