/*
 * Fills the shared location row with a city name and shows the check mark only on the row whose
 * city is the current selection.
 */
package com.dalvotix.ui.user.adapter;

import android.content.Context;
import android.view.View;

import com.dalvotix.bean.Nationalitie;

public class CityAdapter extends BaseLocationAdapter<Nationalitie.City> {
    public CityAdapter(Context context) {
        super(context);
    }

    @Override
    protected String getLabel(Nationalitie.City city) {
        return city.getName();
    }

    @Override
    protected void bindDetails(LocationHolder holder, Nationalitie.City city, boolean selected) {
        holder.checkView.setVisibility(selected ? View.VISIBLE : View.GONE);
    }
}
