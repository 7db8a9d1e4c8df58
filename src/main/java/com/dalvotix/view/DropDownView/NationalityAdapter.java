/*
 * Backs the drop-down ListView with Nationalitie items, one TextView row each. The selected item
 * is drawn in selectedColor and the others in normalColor, with items matched by getShortX. Clicks
 * on a row's label go to OnNationalityClickListener. setItems and setSelected redraw the rows
 * through notifyDataSetChanged.
 */
package com.dalvotix.view.DropDownView;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.karaoke.boomsing.R;
import com.dalvotix.bean.Nationalitie;

import java.util.List;

/**
 * 国籍适配器
 */
public class NationalityAdapter extends BaseAdapter {
	private List<Nationalitie> items;
	private LayoutInflater inflater;
	private Nationalitie selected;
	private int selectedColor;//选择之后的颜色
	private int normalColor;//正常的颜色
	private OnNationalityClickListener listener;
	
	public NationalityAdapter(Context context, List<Nationalitie> items){
		this.items = items;
		Resources resources = context.getResources();
		selectedColor = resources.getColor(R.color.orange);
		normalColor = resources.getColor(R.color.sBlack);
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}
	
	public Nationalitie getItemAt(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		NationalityViewHolder holder;
		// Recycled rows keep their holder in the view tag, so findViewById runs only for new rows.
		if(convertView == null){
			holder = new NationalityViewHolder();
			convertView = inflater.inflate(R.layout.dropdown_item, parent,
					false);
			holder.label = (TextView) convertView.findViewById(R.id.id_text);
			convertView.setTag(holder);
		} else {
			holder = (NationalityViewHolder) convertView.getTag();
		}
		holder.label.setText(getItemAt(position).getName());
		
		// Compares by getShortX, so a different object with the same code also shows as selected.
		if(isSelected(items.get(position))){
			holder.label.setTextColor(selectedColor);
		}else{
			holder.label.setTextColor(normalColor);
		}
		
		// The click is on the label rather than the whole row. The position captured is the one
		// this row was last bound to.
		holder.label.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener != null){
					listener.onCountryClick(items.get(position));
				}
			}
		});
		
		return convertView;
	}
	
	private boolean isSelected(Nationalitie item){
		return selected != null && item != null && selected.getShortX().equals(item.getShortX());
	}
	
	class NationalityViewHolder{
		TextView label;
	}

	public void setItems(List<Nationalitie> items) {
		this.items = items;
		notifyDataSetChanged();
	}
	
	public List<Nationalitie> getItems(){
		return items;
	}
	
	/**
	 * A null argument is ignored. The first selection is always accepted. After that, a new one is
	 * accepted only if that same object (==) is in items, so an equal copy from another list
	 * leaves the selection unchanged.
	 */
	public void setSelected(Nationalitie select){
		if(select != null){
			if(this.selected != null){
				for(int i = 0;i < items.size();i++){
					if(items.get(i)==select){
						this.selected = select;
						notifyDataSetChanged();
						break;
					}
				}
			}else{
				this.selected = select;
				notifyDataSetChanged();
			}
		}
	}
	
	public Nationalitie getSelected(){
		return selected;
	}
	
	public void setOnItemClickListener(OnNationalityClickListener listener){
		this.listener = listener;
	}
	
	public interface OnNationalityClickListener{
		public void onCountryClick(Nationalitie country);
	}

}
