/*
 * Saves Country objects to a private app file as one JSON array and reads such a file back.
 * SaveCountries writes each Country through toJson, and LoadCountries rebuilds each array element
 * with the Country(JSONObject) constructor, so the two must agree on keys.
 */
package com.jaltavik.nuntio;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONTokener;

public class CountriesJSONSerializer {
	private Context mContext;
	private String mFilename;
	
	public CountriesJSONSerializer(Context c, String f){mContext = c;mFilename = f;}
	public void SaveCountries(ArrayList<Country> countries)throws JSONException, IOException {
		//build array of countries in JSON
		JSONArray array = new JSONArray();
		
		for(Country c : countries){array.put(c.toJson());}
	
		//write the file to disk
		Writer writer = null;
		// MODE_PRIVATE replaces any existing file; closing the writer in finally also closes the
		// stream, and if opening fails the writer stays null and nothing is closed.
		try{FileOutputStream out = mContext.openFileOutput(mFilename, Context.MODE_PRIVATE);writer = new OutputStreamWriter(out);writer.write(array.toString());}finally{if(writer!=null){writer.close();}}
	}
	/**
	 * Reads the file named by the argument, not mFilename. A missing file is logged and gives an
	 * empty list; content that is not a JSON array fails the cast below with ClassCastException.
	 */
	public ArrayList<Country> LoadCountries(String Filename)throws IOException, JSONException{
		ArrayList<Country> countries = new ArrayList<Country>();
		BufferedReader reader = null;
		
		try{
			FileInputStream in = mContext.openFileInput(Filename);
			reader = new BufferedReader(new InputStreamReader(in));
			StringBuilder jsonString = new StringBuilder();
			String line = null;
			// Lines are joined without separators, which suffices because SaveCountries writes the
			// array as a single line.
			while((line = reader.readLine())!=null){jsonString.append(line);}
			
			//parse the JSON
			JSONArray array = (JSONArray)new JSONTokener(jsonString.toString()).nextValue();
			for(int i = 0 ; i <array.length();i++){countries.add(new Country(array.getJSONObject(i)));}
		}catch(FileNotFoundException err){Log.i("LoadCountries", err.getMessage());
		}finally{if(reader!=null){reader.close();}}
		return countries ;
	}
}
