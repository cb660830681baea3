/*
 * Holds one country's name, ISO code, image resource id and id, and converts it to and from the
 * JSON form that CountriesJSONSerializer stores.
 */
package com.jaltavik.nuntio;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Country {
	final String CountryName;
	final String Iso;
	final int imageIds;
	String country_id;
	private static final String JSON_CountryName="CountryName";
	private static final String JSON_imageIds="imageIds";
	private static final String JSON_Iso="Iso";
	public Country(String CountryName,int imageIds,String Iso, String country_id){this.CountryName=CountryName;this.imageIds=imageIds;this.Iso=Iso;this.country_id=country_id;}
	
	/**
	 * Only three fields are read back, so a Country loaded from JSON has a null country_id.
	 */
	public Country(JSONObject json) throws JSONException {
		CountryName=json.getString(JSON_CountryName);
		imageIds=json.getInt(JSON_imageIds);
		Iso=json.getString(JSON_Iso);
		
		
	}
	public JSONObject toJson()throws JSONException{
		JSONObject json = new JSONObject();
		json.put(JSON_CountryName, CountryName);
		// imageIds is written as a string; getInt in the JSON constructor still reads it, since
		// org.json converts numeric strings.
		json.put(JSON_imageIds, imageIds+"");
		json.put(JSON_Iso, Iso);
		Log.i("JSONObject", ""+json);
		return json;
	}
	

}
