/*
 * Fills recommended-app rows from a list of maps. The image address comes from the "img" value,
 * and the "name" value is shown as text. A tap anywhere on the row passes its position to the
 * listener set with setmOnItemClickListener.
 */
package com.peltarix.ruanjiankv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.peltarix.ruanjiankv.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class AppTuiJianListAdapter extends RecyclerView.Adapter<AppTuiJianListAdapter.ViewHolder> {	
private  OnItemClickListener mOnItemClickListener;
	ArrayList<HashMap<String, Object>> _data;
	
	
	Context context;
	public AppTuiJianListAdapter (Context context, ArrayList<HashMap<String, Object>> arr){
		_data = arr;
		this.context = context;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater _inflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, then given match_parent width (-1) and wrap_content height
		// (-2) explicitly.
		View _v = _inflater.inflate(R.layout.item_tuijian_app_list, null);		
		RecyclerView.LayoutParams _lp = new RecyclerView.LayoutParams(-1, -2);
		_v.setLayoutParams(_lp);
		return new ViewHolder(_v);
	}
	
	@Override
	public void onBindViewHolder(ViewHolder _holder, final int _position) {
		View _view = _holder.itemView;
		AppCompatImageView imageview1 = _view.findViewById(R.id.imageview1);
		AppCompatTextView name = _view.findViewById(R.id.name);
		
		// "img" is used as the full image address, with no prefix, so each entry must hold a
		// complete address. A missing key yields the text "null".
		Picasso.get().load(String.valueOf(_data.get(_position).get("img"))).into(imageview1);
		name.setText(String.valueOf(_data.get(_position).get("name")));

  // The click parameter _view hides the outer _view but refers to the same item view. The reported
  // position is the one captured at this bind.
  _holder.itemView.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View _view){
if(mOnItemClickListener!=null) {
if (_position!=-1){
  mOnItemClickListener.onItemClick(_view,_position);
}}

		}});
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
	
	public void setmOnItemClickListener(OnItemClickListener mOnItemClickListener){
 this.mOnItemClickListener=mOnItemClickListener;
}

public interface OnItemClickListener {

      /**
       * data is the adapter position of the tapped row.
       */
      void onItemClick(View view, int data);

}


}
