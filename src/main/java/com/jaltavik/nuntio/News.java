/*
 * Carries one news site's fields plus its logo bitmap, and is Parcelable so it can travel in an
 * Intent. writeToParcel writes the id, then the thirteen strings in constructor order, then Logo.
 * The Parcel constructor reads them back in that same order through the main constructor. The two
 * orders must therefore change together, or fields arrive shifted into the wrong members.
 */
package com.jaltavik.nuntio;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One news site, as the news server sends it and as the mynews and recent tables store it. It
 * travels between screens as the "NewsInfo" extra.
 */
public class News implements Parcelable {

    int id;
    String code, city, city_code, countryCode, mobileUrl, name, description, normalUrl, type, category, state, twitterUrl, LogoUrl;
    Bitmap Logo;

    public News(int id, String code, String city, String city_code, String countryCode, String mobileUrl, String name,
                String description, String normalUrl, String type, String category, String state, String twitterUrl,
                String LogoUrl, Bitmap Logo) {
        this.id = id;
        this.code = code;
        this.city = city;
        this.city_code = city_code;
        this.countryCode = countryCode;
        this.mobileUrl = mobileUrl;
        this.name = name;
        this.description = description;
        this.normalUrl = normalUrl;
        this.type = type;
        this.category = category;
        this.state = state;
        this.twitterUrl = twitterUrl;
        this.LogoUrl = LogoUrl;
        this.Logo = Logo;
    }

    protected News(Parcel in) {
        this(in.readInt(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString(), (Bitmap) in.readParcelable(Bitmap.class.getClassLoader()));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        for (String s : new String[]{code, city, city_code, countryCode, mobileUrl, name, description, normalUrl, type,
                category, state, twitterUrl, LogoUrl}) {
            dest.writeString(s);
        }
        // writeParcelable writes a null marker when Logo is null, so a site without a bitmap reads
        // back with Logo null.
        dest.writeParcelable(Logo, flags);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Parcel and Intent.getParcelableExtra look up CREATOR by this name to rebuild a News from the
     * written values.
     */
    public static final Creator<News> CREATOR = new Creator<News>() {
        @Override
        public News createFromParcel(Parcel in) {
            return new News(in);
        }

        @Override
        public News[] newArray(int size) {
            return new News[size];
        }
    };
}
