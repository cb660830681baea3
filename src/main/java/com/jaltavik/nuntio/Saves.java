/*
 * Holds one saved page: the constructor takes its name, site, URL, logo URL and bitmap, and the
 * caller sets id and Date.
 */
package com.jaltavik.nuntio;

import android.graphics.Bitmap;

public class Saves {

    String Page_name, NewsWebName, Page_url,Date;
    Bitmap Logo;
    int id;
    String LogoUrl;
    public Saves(String Page_name,String NewsWebName,String Page_url,String LogoUrl,Bitmap Logo){
        this.Page_name=Page_name;
        this.NewsWebName=NewsWebName;
        this.Page_url=Page_url;
        this.LogoUrl=LogoUrl;
        this.Logo=Logo;
    }

}
