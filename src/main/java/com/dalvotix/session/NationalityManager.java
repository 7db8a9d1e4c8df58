/*
 * Supplies the nationality list and the user's chosen nationality. init loads the remembered
 * choice from preferences and starts a background thread that parses a bundled asset into a local
 * list, handing the list to a Handler. Until that message is handled, every local lookup falls
 * back to its not-found result. fetchNationalities separately asks the server and keeps the first
 * successful answer for later calls. getSelected falls back to matching the device locale's
 * country against the local list.
 */
package com.dalvotix.session;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dalvotix.MyPreference;
import com.dalvotix.bean.Nationalitie;
import com.dalvotix.bean.NationalitiesResponse;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class NationalityManager {

  /**
   * Message code that marks the parsed local list on its way to loadHandler.
   */
  private static final int MSG_LOCAL_NATIONALITIES_LOADED = 10;
  private ArrayList<Nationalitie> localNationalities;
  private ArrayList<Nationalitie> remoteNationalities;

  private Nationalitie selected;
  /**
   * Created with no Looper argument, so it binds to the looper of the thread that constructs the
   * manager; localNationalities is assigned only here, on that thread.
   */
  private Handler loadHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      if(msg.what == MSG_LOCAL_NATIONALITIES_LOADED) {
        Bundle data = msg.getData();
        localNationalities = (ArrayList<Nationalitie>)data.getSerializable("nationalities");

      }
    }
  };
  public static NationalityManager instance = null;
  /**
   * Creates the instance lazily on first call, without locking.
   */
  public static NationalityManager getInstance() {
    if(instance == null) {
      instance = new NationalityManager();
    }
    return instance;
  }

  /**
   * Local lookups return their fallbacks until the loader thread finishes and its message is
   * handled.
   */
  public void init(Context context) {
    selected = MyPreference.INS.loadNationality();
    new CountryCodeLoader(context).start();
  }

  class CountryCodeLoader extends  Thread {
    private Context context;
    public CountryCodeLoader(Context con) {
      this.context = con;
    }

    @Override
    public void run() {
      HashMap<String, String> codes = new HashMap<String, String>();
      InputStream is=null;
      BufferedReader in=null;
      try {
        // Each asset line is read as name, short code and display code separated by commas. A line
        // with fewer than three fields throws, the catch only logs it, and no list is posted.
        is=this.context.getResources().getAssets()
            .open("sp_country_code.txt");
        in=new BufferedReader(new InputStreamReader(
            is));
        String line=null;

        ArrayList<Nationalitie> nationalities = new ArrayList<>();
        while((line=in.readLine())!=null) {

          String[] arr = line.split(",");

          Nationalitie n = new Nationalitie();
          n.setName(arr[0]);
          n.setShortX(arr[1]);
          // The stored country code is the display code with every hyphen removed, so "1-684"
          // becomes "1684". Lookups by country code must therefore pass the hyphen-free form.
          n.setCountryCode(arr[2].replace("-",""));
          n.setDisplayCode(arr[2]);

          nationalities.add(n);

        }

        // The list travels to the handler in a Bundle, so the field is written on the handler's
        // thread rather than on this worker.
        Message msg = new Message();
        msg.what = MSG_LOCAL_NATIONALITIES_LOADED;
        Bundle data = new Bundle();
        data.putSerializable("nationalities", nationalities);
        msg.setData(data);
        loadHandler.sendMessage(msg);

      }catch(Exception e) {
        e.printStackTrace();
      }finally {
        if(in!=null) {
          try {
            in.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
        if(is!=null) {
          try {
            is.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }


    }
  }

  /**
   * Once a successful response is cached, later calls answer synchronously from memory. Until then
   * every call starts a new request, and a non-zero code or an error leaves the cache empty, so
   * the next call tries again.
   */
  public void fetchNationalities(final NationalitiesListener listener) {
    if (remoteNationalities != null) {
      listener.onLoaded(remoteNationalities);
      return;
    }

    ServiceManager.INS.getMideNixService().getNationalities()
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(new ServerResponseConsumer<NationalitiesResponse.NationalitieData>() {
          @Override
          public void onResponse(ServerResponse<NationalitiesResponse.NationalitieData> resp) throws Exception {
            // Code 0 counts as success; any other code is reported through onError and nothing is
            // cached.
            if (resp.getCode() == 0) {
              remoteNationalities = resp.getData().getNationalities();
              listener.onLoaded(remoteNationalities);
            } else {
              listener.onError();
            }
          }
        }, new ErrorConsumer() {
          @Override
          public void handleError(Throwable throwable) throws Exception {
            listener.onError();
            throwable.printStackTrace();
          }
        });
  }

  public interface NationalitiesListener {
    void onLoaded(ArrayList<Nationalitie> nationalities);

    void onError();
  }

  /**
   * Updates memory and persists through preferences, so init restores the choice after a restart.
   */
  public void setSelected(Nationalitie nationalitie) {
    selected = nationalitie;
    MyPreference.INS.saveNationality(nationalitie);
  }

  /**
   * Returns null if nothing is selected and the local list is either not loaded or lacks the
   * locale's country.
   */
  public Nationalitie getSelected() {
    if (selected != null) {
      return selected;
    }
    return getDefaultNationality();
  }

  public Nationalitie getDefaultNationality() {
    // Compares the locale's country, such as "US", with each entry's short code using exact,
    // case-sensitive equality.
    String country = Locale.getDefault().getCountry();
    if (localNationalities != null) {
      for (int i = 0; i < localNationalities.size(); i++) {
        if (localNationalities.get(i).getShortX().equals(country)) {
          return localNationalities.get(i);
        }
      }
    }
    return null;
  }

  /**
   * Unlike the other lookups, a miss returns a fresh empty Nationalitie rather than null, so
   * callers get an object either way.
   */
  public Nationalitie findByShortCode(String shortCode) {
    if (localNationalities != null) {
      for (int i = 0; i < localNationalities.size(); i++) {
        if (localNationalities.get(i).getShortX().equals(shortCode)) {
          return localNationalities.get(i);
        }
      }
    }
    return new Nationalitie();
  }

  /**
   * A miss, or a list that is not yet loaded, gives an empty string.
   */
  public String getShortCodeByCountryCode(String countryCode) {
    if (localNationalities != null) {
      for (int i = 0; i < localNationalities.size(); i++) {
        if (localNationalities.get(i).getCountryCode().equals(countryCode)) {
          return localNationalities.get(i).getShortX();
        }
      }
    }
    return "";
  }
}
