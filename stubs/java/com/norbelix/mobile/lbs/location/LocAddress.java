package com.norbelix.mobile.lbs.location;

import android.location.Address;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the location SDK's address (the SDK is not served by any registry). It keeps the
 * parts of a reverse-geocoded address under the SDK's short accessor names: {@link #l()} province,
 * {@link #i()} region (the province's fallback), {@link #h()} city, {@link #k()} district,
 * {@link #n()} street, {@link #f()} street number, {@link #b()} short title, {@link #c()} the full
 * address line and {@link #m()} a description. {@link #r(JSONObject)} reads the JSON form that
 * {@link #toJSON()} writes.
 */
public class LocAddress {
    private String province = "";
    private String region = "";
    private String city = "";
    private String district = "";
    private String street = "";
    private String number = "";
    private String title = "";
    private String address = "";
    private String desc;

    /** An address read from its JSON form; missing parts are empty, a missing description null. */
    public static LocAddress r(JSONObject json) {
        LocAddress a = new LocAddress();
        if (json == null) {
            return a;
        }
        a.province = json.optString("province");
        a.region = json.optString("region");
        a.city = json.optString("city");
        a.district = json.optString("district");
        a.street = json.optString("street");
        a.number = json.optString("number");
        a.title = json.optString("title");
        a.address = json.optString("address");
        a.desc = json.has("desc") ? json.optString("desc") : null;
        return a;
    }

    /** An address from Android's geocoder answer. */
    static LocAddress from(Address src) {
        LocAddress a = new LocAddress();
        a.province = nz(src.getAdminArea());
        a.region = nz(src.getCountryName());
        a.city = nz(src.getLocality());
        a.district = nz(src.getSubLocality());
        a.street = nz(src.getThoroughfare());
        a.number = nz(src.getSubThoroughfare());
        a.title = nz(src.getFeatureName());
        a.address = src.getMaxAddressLineIndex() >= 0 ? nz(src.getAddressLine(0)) : "";
        a.desc = src.getPremises();
        return a;
    }

    public JSONObject toJSON() {
        JSONObject o = new JSONObject();
        try {
            o.put("province", province).put("region", region).put("city", city)
                    .put("district", district).put("street", street).put("number", number)
                    .put("title", title).put("address", address);
            if (desc != null) o.put("desc", desc);
        } catch (JSONException ignored) {
        }
        return o;
    }

    public String b() { return title; }
    public String c() { return address; }
    public String f() { return number; }
    public String h() { return city; }
    public String i() { return region; }
    public String k() { return district; }
    public String l() { return province; }
    public String m() { return desc; }
    public String n() { return street; }

    private static String nz(String s) {
        return s == null ? "" : s;
    }
}
