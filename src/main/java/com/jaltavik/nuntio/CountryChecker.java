/*
 * Works out the user's country from two sources: a CountryJson saved as JSON under "countryJson"
 * in TinyDB, and the ISO codes reported by the telephony service. The Get methods read both
 * sources and return a field of the saved record. Only GetCountryCode falls back to the telephony
 * code. When an exception is caught or the needed data is absent, they return an empty string or
 * false.
 */
package com.jaltavik.nuntio;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.gson.Gson;

import java.util.Locale;

public class CountryChecker {


    /**
     * Tries the SIM country first, then the network country unless the phone is CDMA. Only
     * two-letter codes are accepted, and they are returned in lowercase, so "DE" becomes "de". The
     * result is null when neither code qualifies or the lookup throws.
     */
    public static String getUserCountry(Context context) {
        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final String simCountry = tm.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                return simCountry.toLowerCase(Locale.US);
            } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // network country is skipped on CDMA phones
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                    return networkCountry.toLowerCase(Locale.US);
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }


    /**
     * Any exception while reading or parsing the saved JSON gives null.
     */
    public static CountryJson LoadCountryInfo(Context context) {
        try {
            TinyDB tinydb  = new TinyDB(context);
            Gson gson = new Gson();
            String json = tinydb.getString("countryJson");

            return gson.fromJson(json, CountryJson.class);
        } catch (Exception ex) {

            return null;
        }

    }


    /**
     * The saved record takes priority over telephony; with neither available, the result is "".
     */
    public static String GetCountryCode(Context context) {


        try {
            CountryJson mycountry = CountryChecker.LoadCountryInfo(context);
            String countrycheckernet = CountryChecker.getUserCountry(context);
            Log.i("LoadCountryInfo",  mycountry+" "+countrycheckernet);

            if(mycountry!=null)
                return mycountry.getCountryCode();
            else if(countrycheckernet!=null)
            {
                return countrycheckernet;
            }
        } catch (Exception ex) {


        }
        return "";
    }

    /**
     * Unlike GetCountryCode, this has no telephony fallback: without a saved record the result is
     * "", and the telephony code is only logged.
     */
    public static String GetCountry(Context context) {


        try {

            CountryJson mycountry = CountryChecker.LoadCountryInfo(context);
            String countrycheckernet = CountryChecker.getUserCountry(context);
            Log.i("LoadCountryInfo City",  mycountry+" "+countrycheckernet);

            if(mycountry!=null)
                return mycountry.getCountry();

        } catch (Exception ex) {


        }
        return "";
    }
    /**
     * Same as GetCountry, but returns the saved record's city.
     */
    public static String GetCity(Context context) {


        try {
            CountryJson mycountry = CountryChecker.LoadCountryInfo(context);
            String countrycheckernet = CountryChecker.getUserCountry(context);
            Log.i("LoadCountryInfo City",  mycountry+" "+countrycheckernet);

            if(mycountry!=null)
                return mycountry.getCity();

        } catch (Exception ex) {


        }
        return "";
    }

    /**
     * Returns true when either source equals "tn", ignoring case, and checks telephony first. If
     * the saved record's country code is null, the call throws, the exception is caught, and the
     * result is false.
     */
    public static boolean GetCountryCodeTunisia(Context context){
        try {
            CountryJson mycountry = CountryChecker.LoadCountryInfo(context);
            String countrycheckernet = CountryChecker.getUserCountry(context);

            Log.i("LoadCountryInfo",  mycountry+" "+countrycheckernet)  ;

            if(countrycheckernet!=null) {
                if (countrycheckernet.toLowerCase().equals("tn"))
                    return true;
            }
            if(mycountry!=null) {
                if (mycountry.getCountryCode().toLowerCase().equals("tn"))
                    return true;
            }
        } catch (Exception ex) {


        }
        return false;
    }
}
