/*
 * Fills the shared location row for a country. Countries that have cities show the sub box instead
 * of the check mark, and the selected one shows the user's city name from the session; countries
 * without cities show the check mark only when selected.
 */
package com.dalvotix.ui.user.adapter;

import android.content.Context;
import android.view.View;

import com.midenix.songengine.utils.ValidationUtils;
import com.dalvotix.bean.Nationalitie;
import com.dalvotix.session.UserSession;

public class CountryAdapter extends BaseLocationAdapter<Nationalitie> {
    public CountryAdapter(Context context) {
        super(context);
    }

    @Override
    protected String getLabel(Nationalitie nationalitie) {
        return nationalitie.getName();
    }

    @Override
    protected void bindDetails(LocationHolder holder, Nationalitie nationalitie, boolean selected) {
        if (ValidationUtils.isNonEmptyCollection(nationalitie.getCities())) {
            holder.subBox.setVisibility(View.VISIBLE);
            holder.checkView.setVisibility(View.GONE);
            if (selected) {
                String cityName = UserSession.getInstance().getUser().getCityName();
                holder.subNameView.setText(cityName == null ? "" : cityName);
            } else {
                // Clearing the text keeps a recycled row from showing another country's city.
                holder.subNameView.setText("");
            }
        } else {
            holder.subBox.setVisibility(View.GONE);
            holder.checkView.setVisibility(View.VISIBLE);
            holder.checkView.setVisibility(selected ? View.VISIBLE : View.GONE);
        }
    }
}
