/*
 * An immutable copy of a stored post that can travel in an intent. The AppArticle constructor
 * replaces nulls. The Parcel constructor and writeToParcel move the same fields in the same order,
 * and CREATOR is what Android calls to rebuild an instance from the parcel.
 */
package com.evdaria.chromecastapps.Models;

import android.os.Parcel;
import android.os.Parcelable;

import com.evdaria.chromecastapps.DB.AppArticle;

/**
 * A post as the screens pass it in intents. Built from a stored AppArticle; a missing string
 * becomes "" and a missing id 0, so callers can call equals on every getter.
 */
public class AppArticleModel implements Parcelable {
    private final long id;
    private final String guid;
    private final String title;
    private final String link;
    private final String content;
    private final String thumbnail;
    private final String appTitle;
    private final String notAvailableCountries;
    private final String packageId;
    private final String author;
    private final String version;
    private final String rating;
    private final String youtubeId;
    private final String watchUrl;
    private final String categories;

    public AppArticleModel(AppArticle article) {
        // article.id is a boxed value, so it is checked before unboxing; a null id would throw a
        // NullPointerException here.
        id = article.id == null ? 0 : article.id;
        guid = orEmpty(article.guid);
        title = orEmpty(article.title);
        link = orEmpty(article.link);
        content = orEmpty(article.content);
        thumbnail = orEmpty(article.thumbnail);
        appTitle = orEmpty(article.appTitle);
        notAvailableCountries = orEmpty(article.notAvailableCountries);
        packageId = orEmpty(article.packageId);
        author = orEmpty(article.author);
        version = orEmpty(article.version);
        rating = orEmpty(article.rating);
        youtubeId = orEmpty(article.youtubeId);
        watchUrl = orEmpty(article.watchUrl);
        categories = orEmpty(article.categories);
    }

    /**
     * Must read exactly the sequence writeToParcel writes: one long, then fourteen strings. A
     * field added, removed or moved in only one of the two methods shifts every later field. Since
     * the AppArticle constructor already turned nulls into "", the strings come back non-null.
     */
    protected AppArticleModel(Parcel in) {
        id = in.readLong();
        guid = in.readString();
        title = in.readString();
        link = in.readString();
        content = in.readString();
        thumbnail = in.readString();
        appTitle = in.readString();
        notAvailableCountries = in.readString();
        packageId = in.readString();
        author = in.readString();
        version = in.readString();
        rating = in.readString();
        youtubeId = in.readString();
        watchUrl = in.readString();
        categories = in.readString();
    }

    /**
     * Writes id first, then the strings in declaration order, which is the order the Parcel
     * constructor reads back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(guid);
        dest.writeString(title);
        dest.writeString(link);
        dest.writeString(content);
        dest.writeString(thumbnail);
        dest.writeString(appTitle);
        dest.writeString(notAvailableCountries);
        dest.writeString(packageId);
        dest.writeString(author);
        dest.writeString(version);
        dest.writeString(rating);
        dest.writeString(youtubeId);
        dest.writeString(watchUrl);
        dest.writeString(categories);
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcel carries no file descriptors.
        return 0;
    }

    /**
     * getParcelableExtra and similar calls find this public static CREATOR field to rebuild the
     * object. newArray serves typed arrays of this class.
     */
    public static final Creator<AppArticleModel> CREATOR = new Creator<AppArticleModel>() {
        @Override
        public AppArticleModel createFromParcel(Parcel in) {
            return new AppArticleModel(in);
        }

        @Override
        public AppArticleModel[] newArray(int size) {
            return new AppArticleModel[size];
        }
    };

    /**
     * Used only by the AppArticle constructor. For example, a null rating becomes "", so
     * getRating().equals("") is true instead of throwing.
     */
    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    public long getId() { return id; }
    public String getGuid() { return guid; }
    public String getTitle() { return title; }
    public String getLink() { return link; }
    public String getContent() { return content; }
    public String getThumbnail() { return thumbnail; }
    public String getAppTitle() { return appTitle; }
    public String getNotAvailableCountries() { return notAvailableCountries; }
    public String getPackageId() { return packageId; }
    public String getAuthor() { return author; }
    public String getVersion() { return version; }
    public String getRating() { return rating; }
    public String getYoutubeId() { return youtubeId; }
    public String getWatchUrl() { return watchUrl; }
    public String getCategories() { return categories; }
}
