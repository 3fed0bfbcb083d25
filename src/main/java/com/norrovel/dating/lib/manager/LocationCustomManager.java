/*
 * Singleton around the system LocationManager that finds a device position and optionally turns it
 * into a structured address. A fix is taken from the most accurate cached provider location, or
 * else from the best enabled provider, which also registers GPS and network updates so providers
 * warm up for later calls. updateJustLocation returns bare coordinates. updateLocation sends them
 * through RestClient, parses the geocoding-style JSON reply into a LocationBean and posts the
 * result to the App handler. The pending request is kept in a field so clearUpdates can cancel it.
 */
package com.norrovel.dating.lib.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.LocationBean;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.mustache.MustacheData;
import com.norrovel.dating.lib.utils.ToastUtils;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationCustomManager {

    private static final int MSG_LOCATION_CALL = 1;
    /**
     * Created lazily by getInstance; all callers share this one object and its request and
     * listener state.
     */
    private static LocationCustomManager instance = null;
    /**
     * Fetched once from the application context in the constructor and used by every lookup
     * method.
     */
    private LocationManager locationManager;
    /**
     * Holds only the latest geocoding request, since each updateLocation call overwrites it, so
     * clearUpdates cancels just that one.
     */
    private Call call;

    private LocationCustomManager() {
        init();
    }

    private void init() {
        locationManager = (LocationManager) App.getInstance().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Synchronized so that two threads calling first at the same moment still create a single
     * instance.
     */
    public static synchronized LocationCustomManager getInstance() {
        if (instance == null) {
            instance = new LocationCustomManager();
        }
        return instance;
    }

    /**
     * With no fix at all, the callback gets (0, null) and no request is sent. Otherwise the
     * address lookup runs asynchronously and the callback fires later on the handler.
     */
    @SuppressLint("MissingPermission")
    public void updateLocation(onLocationCustomManagerInterface callback) {
        Location location = getLastKnownLocation();
        if (location == null) {
            location = obtainLocation();
        }
        if (location == null) {

            if (callback != null) {
                callback.onLocationCustomManagerCallBack(0, null);
            }
        } else {
            // A fix is already in hand, so any updates that obtainLocation just registered are
            // dropped. When no fix is found they stay registered until the listener's first
            // update.
            locationManager.removeUpdates(locationListener);
            updateToNewLocation(location, callback);
        }
    }

    /**
     * Reports coordinates only, with no server call. The bean carries latitude and longitude as
     * strings built by concatenation, for example 51.5 becomes "51.5", and is null when no fix
     * exists.
     */
    public void updateJustLocation(onLocationCustomManagerInterface callback) {
        Location location = getLastKnownLocation();
        if (location == null) {
            location = obtainLocation();
        }
        if (callback != null) {
            LocationBean locationBean = null;
            if (location != null) {
                locationManager.removeUpdates(locationListener);
                locationBean = new LocationBean();
                locationBean.setGps_latitude(location.getLatitude() + "");
                locationBean.setGps_longitude(location.getLongitude() + "");
            }
            callback.onLocationCustomManagerCallBack(0, locationBean);


        }
    }

    /**
     * Synchronous form of the same lookup; returns null when neither cached fix nor best-provider
     * fix is available.
     */
    public LocationBean updateJustLocation() {
        Location location = getLastKnownLocation();
        if (location == null) {
            location = obtainLocation();
        }
        LocationBean locationBean = null;
        if (location != null) {
            locationManager.removeUpdates(locationListener);
            locationBean = new LocationBean();
            locationBean.setGps_latitude(location.getLatitude() + "");
            locationBean.setGps_longitude(location.getLongitude() + "");
        }
        return locationBean;

    }

    /**
     * Receives the update requests from obtainLocation. Those updates keep providers active until
     * the first fix arrives, and then remove themselves.
     */
    LocationListener locationListener = new LocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onLocationChanged(Location location) {
            // The first fix is kept as the provider's last known location, so the updates stop here.
            locationManager.removeUpdates(this);
        }
    };

    /**
     * Asks getBestProvider for an enabled provider matching the criteria and returns its cached
     * fix, which may be null. A null or empty provider name returns null before any updates are
     * registered.
     */
    @SuppressLint("MissingPermission")
    private Location obtainLocation() {
        Location location = null;
        // 构建位置查询条件
        Criteria criteria = new Criteria();
        // 查询精度：低
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        // 是否查询海拔：否
        criteria.setAltitudeRequired(false);
        // 是否查询方位角 : 否
        criteria.setBearingRequired(false);
        // 是否允许付费：是
        criteria.setCostAllowed(true);
        // 电量要求：高
        criteria.setPowerRequirement(Criteria.POWER_HIGH);
        criteria.setSpeedRequired(false);
        // 返回最合适的符合条件且已启用的provider
        String provider = locationManager.getBestProvider(criteria, true);
        if (TextUtils.isEmpty(provider)) {
            return location;
        } else {
            // 获取位置信息
            location = locationManager.getLastKnownLocation(provider);
        }
        // Updates arrive on the main looper, so registration works from a thread without its own
        // looper. A minimum time of 0 ms and a minimum distance of 1 m mean the first change
        // reports at once.
        if (checkLocation(LocationManager.GPS_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 1,
                    locationListener, Looper.getMainLooper());
        }
        if (checkLocation(LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 1,
                    locationListener, Looper.getMainLooper());
        }
        return location;


    }

    /**
     * Scans getAllProviders, which lists disabled providers too, so a true result means the
     * provider exists, not that it is enabled. Each name checked is printed.
     */
    private boolean checkLocation(String s) {
        List<String> allList = locationManager.getAllProviders();
        boolean bfind = false;
        for (String c : allList) {
            System.out.println("LocationManager provider:" + c);
            if (c.equals(s)) {
                bfind = true;
                break;
            }
        }
        return bfind;
    }

    /**
     * Of the enabled providers' cached fixes, the smallest getAccuracy value wins, since it is a
     * radius in metres. For example, a GPS fix of 10 beats a network fix of 30. Providers without
     * a cached fix are skipped, and an empty list yields null.
     */
    private Location getLastKnownLocation() {
        Location bestLocation = null;
        List<String> providers = locationManager.getProviders(true);
        for (String provider : providers) {
            Location l = locationManager.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }
            if (bestLocation == null
                    || l.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = l;
            }
        }
        return bestLocation;
    }

    // Resolve the location's address on the server and report it on the main thread
    private void updateToNewLocation(Location location, final onLocationCustomManagerInterface mCallback) {
        // A null location sends no request and never invokes the callback.
        if (location != null) {
            double gps_latitude = location.getLatitude();
            double gps_longitude = location.getLongitude();

            // Storing the call lets clearUpdates cancel it. OkHttp then reports the cancellation
            // through onFailure, which delivers (0, null).
            call = RestClient.updateNewLocation(gps_latitude, gps_longitude);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    // okhttp calls back on a background thread, so every callback is posted to the
                    // app handler. mCallback may be null.
                    App.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (mCallback != null) {
                                mCallback.onLocationCustomManagerCallBack(0, null);
                            }
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    JSONObject object = null;
                    try {
                        object = new JSONObject(response.body().string());
                        // Any status other than "OK" skips parsing and falls through to the null
                        // report at the end.
                        if ("OK".equals(object.getString("status"))) {
                            JSONArray address_components = object.getJSONArray("results");
                            JSONArray location = null;
                            // Picks the first result whose types text contains "locality" and uses
                            // its address_components. The test is a substring match on the JSON
                            // text of the types array.
                            for (int i = 0; i < address_components.length(); i++) {
                                if (address_components != null) {
                                    JSONObject tempObject = address_components.getJSONObject(i);
                                    if (tempObject.getString("types").contains("locality")) {
                                        location = tempObject.getJSONArray("address_components");
                                        break;
                                    }
                                }
                            }
                            // With no matching result, the empty array leaves the bean holding
                            // only the coordinates set below.
                            if (location == null) {
                                location = new JSONArray();
                            }

                            LocationBean locationBean = new LocationBean();

                            JSONObject temp;
                            // Each component is tested for country, then first-level
                            // administrative area, then locality, then postal code; only the first
                            // matching branch applies to it.
                            for (int m = 0; m < location.length(); m++) {
                                temp = location.getJSONObject(m);
                                if (temp.getString("types").contains("country")) {
                                    locationBean.setCountry_name(temp.getString("long_name"));
                                    locationBean.setCountry_short_name(temp.getString("short_name"));
                                    // The country name is mapped to an ID. When no ID is found a
                                    // toast is posted, but the empty ID is still stored.
                                    String countryId = MustacheData.getCountryIDByName(App.getInstance(), locationBean.getCountry_name());
                                    if (TextUtils.isEmpty(countryId)) {
                                        App.getHandler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtils.textToast(App.getInstance(), "Sorry, can not get CountryID, you may need to reinstall app.");
                                            }
                                        });
                                    }
                                    locationBean.setCountry(countryId);
                                } else if (temp.getString("types").contains("administrative_area_level_1")) {
                                    locationBean.setState(temp.getString("long_name"));
                                    locationBean.setState_short_name(temp.getString("short_name"));
                                    locationBean.setState_name(temp.getString("long_name"));
                                } else if (temp.getString("types").contains("locality")) {
                                    locationBean.setCity_name(temp.getString("long_name"));
                                } else if (temp.getString("types").contains("postal_code")) {
                                    locationBean.setZip_code(temp.getString("long_name"));
                                }

                            }

                            // The state's long name is swapped for an ID only when a country ID
                            // exists; otherwise the long name stays in place.
                            if (locationBean.getCountry() != null && !"".equals(locationBean.getCountry())) {
                                locationBean.setState(MustacheData.getStateID(App.getInstance(), locationBean.getCountry(), locationBean.getState()));
                            }
                            // Coordinates come from the first result, not the locality result. An
                            // empty results array throws JSONException here, which ends in the
                            // null report.
                            JSONObject gpsll = object.getJSONArray("results").getJSONObject(0).getJSONObject("geometry").getJSONObject("location");
                            locationBean.setGps_latitude(gpsll.getString("lat"));
                            locationBean.setGps_longitude(gpsll.getString("lng"));


                            final LocationBean finalLocationBean = locationBean;
                            App.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mCallback != null) {
                                        mCallback.onLocationCustomManagerCallBack(0, finalLocationBean);
                                    }
                                }
                            });
                            // Returning here skips the null report that follows the try block.
                            return;
                        }
                    } catch (JSONException e) {
                        // Any missing key or wrong JSON type lands here, and the callback then
                        // receives (0, null).
                        e.printStackTrace();
                    }

                    App.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (mCallback != null) {
                                mCallback.onLocationCustomManagerCallBack(0, null);
                            }
                        }
                    });

                }
            });
        }
    }

    /**
     * Cancels only the network request; location updates registered by obtainLocation are left in
     * place, and the field keeps its reference.
     */
    public void clearUpdates() {
        if (call != null) {
            call.cancel();
        }
    }

    /**
     * Every call in this class passes 0 as flag. A null bean means no fix was found or the address
     * lookup failed.
     */
    public interface onLocationCustomManagerInterface {
        void onLocationCustomManagerCallBack(int flag, LocationBean locationBean);
    }
}
