/*
 * Lets the user set a profile location, either from the device's resolved position or by picking a
 * country and, optionally, one of its cities. A LocationLookupPresenter resolves the current
 * location into the top box and later submits the chosen one. The country list comes from
 * NationalityManager, with the user's saved country moved to the top. locationType records which
 * source was tapped last and decides what the save button submits. One RecyclerView swaps between
 * the country and city adapters, and finish steps back from the city list before the activity
 * really closes.
 */
package com.dalvotix.ui.user;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.karaoke.boomsing.R;
import com.dalvotix.bean.Nationalitie;
import com.dalvotix.bean.MideNixLocation;
import com.dalvotix.common.MideNixLocationManager;
import com.dalvotix.session.NationalityManager;
import com.dalvotix.session.UserSession;
import com.dalvotix.ui.presenter.LocationLookupPresenter;
import com.dalvotix.ui.user.adapter.BaseLocationAdapter;
import com.dalvotix.ui.user.adapter.CityAdapter;
import com.dalvotix.ui.user.adapter.CountryAdapter;
import com.midenix.songengine.utils.ValidationUtils;

import java.util.ArrayList;

public class LocationChooseActivity extends TopBarActivity implements
    LocationLookupPresenter.LocationResultListener {

  private RecyclerView recyclerView;
  private CountryAdapter nationAdapter;
  private CityAdapter cityAdapter;
  private View borderView, boxView, checkView;
  private TextView nameView;

  private LocationLookupPresenter locationPresenter;

  /**
   * Starts as none; in that state confirmSelection submits nothing, so save has no effect until a
   * choice is tapped.
   */
  private LocationType locationType = LocationType.none;

  @Override
  protected int getLayoutId() {
    return R.layout.activity_location_choose;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    topBar.setTitleText(getString(R.string.sp_location));
    topBar.setRightBtnText(getString(R.string.sp_save));
    topBar.setRightBtnClickListener(this);

    borderView = findViewById(R.id.location_border);
    boxView = findViewById(R.id.location_box);
    boxView.setOnClickListener(this);
    nameView = (TextView) findViewById(R.id.location_name);
    checkView = findViewById(R.id.location_check);

    recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));

    nationAdapter = new CountryAdapter(this);
    cityAdapter = new CityAdapter(this);
    // A country with cities swaps the list to its cities and hides the location border. A country
    // without cities keeps the country list showing.
    nationAdapter.setListener(new BaseLocationAdapter.ItemClickListener<Nationalitie>() {
      @Override public void onItemClick(Nationalitie nationalitie) {
        locationType = LocationType.nation;
        if (ValidationUtils.isNonEmptyCollection(nationalitie.getCities())) {
          recyclerView.setAdapter(cityAdapter);
          cityAdapter.setItems(nationalitie.getCities());
          borderView.setVisibility(View.GONE);
        }
        refreshCheckState();
      }
    });
    cityAdapter.setListener(new BaseLocationAdapter.ItemClickListener<Nationalitie.City>() {
      @Override public void onItemClick(Nationalitie.City city) {
        // Picking a city still counts as the nation type; confirmSelection reads the city from
        // cityAdapter alongside the country.
        locationType = LocationType.nation;
        refreshCheckState();
      }
    });

    recyclerView.setAdapter(nationAdapter);
    locationPresenter = new LocationLookupPresenter(getApplicationContext(), this);

    // The lookup starts at once only when all five permissions are already granted. Otherwise they
    // are requested together under code 100, and the lookup waits for the result callback.
    if (ContextCompat.checkSelfPermission(LocationChooseActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
        == PackageManager.PERMISSION_GRANTED
        && ContextCompat
        .checkSelfPermission(LocationChooseActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)
        == PackageManager.PERMISSION_GRANTED
        && ContextCompat.checkSelfPermission(LocationChooseActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
        == PackageManager.PERMISSION_GRANTED
        && ContextCompat
        .checkSelfPermission(LocationChooseActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        == PackageManager.PERMISSION_GRANTED
        && ContextCompat.checkSelfPermission(LocationChooseActivity.this, Manifest.permission.READ_PHONE_STATE)
        == PackageManager.PERMISSION_GRANTED) {
      locationPresenter.requestLocation();
    } else {
      ActivityCompat.requestPermissions(LocationChooseActivity.this, new String[] {
          Manifest.permission.ACCESS_FINE_LOCATION,
          Manifest.permission.ACCESS_COARSE_LOCATION,
          Manifest.permission.READ_EXTERNAL_STORAGE,
          Manifest.permission.WRITE_EXTERNAL_STORAGE,
          Manifest.permission.READ_PHONE_STATE
      }, 100);
    }

    // When the list arrives, the saved country is found by country code and moved to index 0, and
    // its city is matched by name, so both adapters open preselected.
    NationalityManager.getInstance().fetchNationalities(
        new NationalityManager.NationalitiesListener() {
          @Override
          public void onLoaded(ArrayList<Nationalitie> data) {
            String countryCode = UserSession.getInstance().getUser().getCountryCode();
            String cityName = UserSession.getInstance().getUser().getCityName();
            Nationalitie selectedNation = null;
            Nationalitie.City selectedCity = null;
            // No break, so if several entries share the code the last match wins; the city loop
            // below behaves the same way.
            for (Nationalitie nation : data) {
              if (nation.getCountryCode().equals(countryCode)) {
                selectedNation = nation;
              }
            }
            if (selectedNation != null) {
              data.remove(selectedNation);
              data.add(0, selectedNation);
              if (ValidationUtils.isNonEmptyCollection(selectedNation.getCities())) {
                for (Nationalitie.City city : selectedNation.getCities()) {
                  if (city.getName().equals(cityName)) {
                    selectedCity = city;
                  }
                }
                // Runs with null when no city name matches, which clears any city selection.
                cityAdapter.setSelected(selectedCity);
              }
            }
            // When the saved code matches no entry, selectedNation is null and no country is
            // selected.
            nationAdapter.setSelected(selectedNation);
            nationAdapter.setItems(data);
          }

          @Override
          public void onError() {

          }
        });
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Code 100 is the one used in onCreate; the lookup starts here whatever grantResults contains.
    switch (requestCode) {
      case 100:
        locationPresenter.requestLocation();
        break;
    }
  }

  @Override
  public void onLocationResolved(MideNixLocation location) {
    showLocation(LocationChooseActivity.this, nameView, location.getCountryName(),
        location.getCityName());
  }

  /**
   * Builds "country, city" or just the country. Example: ("A","B") gives "A, B" and (null,"B")
   * gives ", B"; when both are empty the not-set string is shown.
   */
  public static void showLocation(Context context, TextView view, String countryName,
      String cityName) {
    String text = "";
    if (ValidationUtils.isNonEmptyString(countryName)) {
      text += countryName;
    }
    if (ValidationUtils.isNonEmptyString(cityName)) {
      text += ", " + cityName;
    }
    view.setText(ValidationUtils.isNonEmptyString(text) ? text :
        context.getString(R.string.sp_not_set));
  }

  /**
   * Called after a successful submit: the session gets the new location, and super.finish bypasses
   * the city-list step in the override below.
   */
  @Override public void onLocationSaved(MideNixLocation location) {
    UserSession.getInstance().setLocation(location);
    super.finish();
  }

  /**
   * While the city list shows, a finish call returns to the country list, clears the city choice
   * and shows the border again. Only from the country list does the activity actually close.
   */
  @Override public void finish() {
    if (recyclerView.getAdapter() == cityAdapter) {
      recyclerView.setAdapter(nationAdapter);
      cityAdapter.setSelected(null);
      borderView.setVisibility(View.VISIBLE);
    } else {
      super.finish();
    }
  }

  @Override public void onClick(View v) {
    super.onClick(v);
    if (v.getId() == R.id.right_btn) {
      confirmSelection();
    } else if (v == boxView && locationPresenter.getLocation() != null) {
      locationType = LocationType.location;
      nationAdapter.setSelected(null);
      cityAdapter.setSelected(null);
      refreshCheckState();
    }
  }

  private void confirmSelection() {
    // A device location is also stored in MideNixLocationManager before it is submitted. A nation
    // choice builds a new MideNixLocation from the selected country and, when set, the city.
    if (locationType == LocationType.location) {
      MideNixLocationManager.getInstance().setLocation(locationPresenter.getLocation());
      locationPresenter.submitLocation(this, locationPresenter.getLocation());
    } else if (locationType == LocationType.nation) {
      Nationalitie nation = nationAdapter.getSelected();
      Nationalitie.City city = cityAdapter.getSelected();
      MideNixLocation location = new MideNixLocation();
      location.setCountryName(nation.getName());
      location.setAbbreviation(nation.getShortX());
      location.setCountryCode(nation.getCountryCode());
      if (city != null) {
        location.setCityName(city.getName());
      }
      locationPresenter.submitLocation(this, location);
    }
  }

  /**
   * The check mark shows only for the device-location choice; notifying the current adapter lets
   * it redraw its own selection marks.
   */
  private void refreshCheckState() {
    checkView.setVisibility(locationType == LocationType.location ? View.VISIBLE : View.GONE);
    recyclerView.getAdapter().notifyDataSetChanged();
  }

  private enum LocationType {
    none, location, nation
  }
}
