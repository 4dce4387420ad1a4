/*
 * Carries one product's name, picture address, time and text between screens by writing the four
 * strings to a Parcel and rebuilding the object from them through CREATOR.
 */
package com.alnero.etc.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A product of the product introduction list, handed to the detail screen as a Parcelable.
 */
public class ProductEntity implements Parcelable {
    private String name;
    private String imageUrl;
    private String time;
    private String content;

    public ProductEntity(String name, String imageUrl, String time, String content) {
        this.name = name;
        this.imageUrl = imageUrl;
        this.time = time;
        this.content = content;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in createFromParcel, because the Parcel
        // stores values by position only; swapping two lines would swap the fields on the other
        // side.
        dest.writeString(name);
        dest.writeString(imageUrl);
        dest.writeString(time);
        dest.writeString(content);
    }

    public static final Creator<ProductEntity> CREATOR = new Creator<ProductEntity>() {
        @Override
        public ProductEntity createFromParcel(Parcel in) {
            return new ProductEntity(in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public ProductEntity[] newArray(int size) {
            return new ProductEntity[size];
        }
    };
}
