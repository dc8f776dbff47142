/*
 * Immutable value holding one gallery image's thumbnail URL, full-size URL, title and caption,
 * which Android can hand between components by flattening it into a Parcel.
 */
package com.evrinia.entities;

import android.os.Parcel;
import android.os.Parcelable;

// One image of the article gallery
public class ImageEntity implements Parcelable {

    private String thumbnailURL;
    private String fullURL;
    private String title;
    private String caption;

    public ImageEntity(String thumbnailURL, String fullURL, String title, String caption) {
        this.thumbnailURL = thumbnailURL;
        this.fullURL = fullURL;
        this.title = title;
        this.caption = caption;
    }

    public String getThumbnailURL() {
        return thumbnailURL;
    }

    public String getFullURL() {
        return fullURL;
    }

    public String getTitle() {
        return title;
    }

    public String getCaption() {
        return caption;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The four strings are written in a fixed order, and createFromParcel reads them back in
        // that same order, so adding or reordering a field means changing both places together.
        dest.writeString(thumbnailURL);
        dest.writeString(fullURL);
        dest.writeString(title);
        dest.writeString(caption);
    }

    public static final Parcelable.Creator<ImageEntity> CREATOR = new Parcelable.Creator<ImageEntity>() {
        @Override
        public ImageEntity createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the four reads map onto the constructor
            // parameters in write order.
            return new ImageEntity(in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public ImageEntity[] newArray(int size) {
            return new ImageEntity[size];
        }
    };
}
