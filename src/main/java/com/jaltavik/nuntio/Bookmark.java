package com.jaltavik.nuntio;

import android.graphics.Bitmap;

/**
 * A row of the bookmark table, which has the same columns as the saves table.
 */
public class Bookmark extends Saves {

    public Bookmark(String Page_name, String NewsWebName, String Page_url, String LogoUrl, Bitmap Logo) {
        super(Page_name, NewsWebName, Page_url, LogoUrl, Logo);
    }
}
