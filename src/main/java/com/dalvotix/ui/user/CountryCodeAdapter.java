/*
 * Backs a country list with a search filter. allItems keeps every nationality ever added, and
 * filteredItems holds the subset currently shown, which getCount, getItem, getView and
 * getSectionLetters all read. filter rebuilds filteredItems from allItems and notifies the list,
 * and a tap on a row hands that row's Nationalitie to the registered listener.
 */
package com.dalvotix.ui.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.karaoke.boomsing.R;
import com.dalvotix.bean.Nationalitie;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CountryCodeAdapter extends BaseAdapter {


    private OnCountrySelectedListener itemClickListener;
    private ArrayList<Nationalitie> filteredItems = new ArrayList<>();
    private ArrayList<Nationalitie> allItems;

    LayoutInflater inflater;

    public CountryCodeAdapter(Context context) {
        filteredItems = new ArrayList<>();
        allItems = new ArrayList<>();
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Appends to both lists without calling notifyDataSetChanged, so the caller has to refresh the
     * view or call filter afterwards.
     */
    public void addItems(ArrayList<Nationalitie> items) {
        filteredItems.addAll(items);
        allItems.addAll(items);
    }

    public ArrayList<Nationalitie> getFilteredItems() {
        return filteredItems;
    }

    /**
     * Collects the first character of each run of consecutive names, so it yields one letter per
     * section only when the list is sorted: names Albania, Brazil, Angola give A, B, A. A null or
     * empty name yields "", which adds nothing while the previous key is also "". Returns null
     * when no letter was collected, for example for an empty list.
     */
    public ArrayList<String> getSectionLetters() {
        String key = "";
        ArrayList<String> keyList = null;
        if (filteredItems != null) {
            keyList = new ArrayList<>();
            for (Nationalitie n : filteredItems) {
                String first = "";
                if (n.getName() != null && n.getName().length() > 0) {
                    first = n.getName().charAt(0) + "";
                }
                if (!first.equals(key)) {
                    keyList.add(first);
                    key = first;
                }
            }
            if (keyList.size() == 0) {
                return null;
            }
        }
        return keyList;
    }


    @Override
    public int getCount() {
        return filteredItems.size();
    }

    @Override
    public Object getItem(int position) {
        return getNationality(position);
    }

    public Nationalitie getNationality(int position){
        return filteredItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder {
        TextView countryNameView;
        TextView countryCodeView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Rows are recycled through the holder stored as the view's tag, so inflate and
        // findViewById run only for new rows.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.countrycode_listview_item, null);
            viewHolder.countryNameView = (TextView) convertView.findViewById(R.id.countryName);
            viewHolder.countryCodeView = (TextView) convertView.findViewById(R.id.countryCode);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

            viewHolder.countryNameView.setText(filteredItems.get(position).getName());
            viewHolder.countryCodeView.setText(filteredItems.get(position).getDisplayCode());


        // The listener is replaced on every bind, so it reads the position this row now shows, not
        // the one it was created for.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onNationalitySelected(filteredItems.get(position));
                }
            }
        });
        return convertView;
    }


    public void filter(String text){
        // text must be non-null. Name and short name are lowercased before matching, but the
        // country code is compared as it is. An empty query restores allItems in their original
        // order. For example, "al" keeps the name Albania but not Nepal.
        text = text.toLowerCase();
        filteredItems.clear();
        if (text.length() == 0) {
            filteredItems.addAll(allItems);
        } else {
            for (Nationalitie n : allItems) {
                // Prefix match on name, code or short name; the typed text is taken literally
                Pattern pattern = Pattern.compile("^"+Pattern.quote(text.toLowerCase())+".*$");
                Matcher matcherName =  pattern.matcher(n.getName().toLowerCase());
                Matcher matcherCode =  pattern.matcher(n.getCountryCode());
                Matcher matcherShort =  pattern.matcher(n.getShortX().toLowerCase());
                if(matcherName.matches() || matcherCode.matches() || matcherShort.matches()){
                    filteredItems.add(n);
                }
            }
        }
        notifyDataSetChanged();
    }

    public interface OnCountrySelectedListener {
        void onNationalitySelected(Nationalitie nationality);
    }

    public void setOnItemClickListener(OnCountrySelectedListener listener) {
        itemClickListener = listener;
    }

}
