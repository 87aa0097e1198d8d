/*
 * Stand-in for the weather library's location model (com.bstech.weatherlib, not served by any
 * registry). Written from the app's calls: a place with its server key, the page it belongs to
 * and the listener id of a details screen. It travels between screens and the service as a
 * Parcelable in the "LocationModel" intent extra.
 */
package com.bstech.weatherlib.models;

import android.os.Parcel;
import android.os.Parcelable;

public class LocationModel implements Parcelable {

    public String name;
    public String address;
    public String timeZoneId;
    /** 1: the model already holds its key, so no key lookup is needed. */
    public int refreshType;
    /** 1: read back from the saved home location instead of a new fix. */
    public int fromCache;

    private String key;
    private String tag;
    private String id;
    private String addedTime;
    /** The page index: 0 is home, saved places follow from 1. */
    private int position;
    private double latitude;
    private double longitude;

    public LocationModel() {
    }

    public LocationModel(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public LocationModel(String key, String name, String tag, int position) {
        this.key = key;
        this.name = name;
        this.tag = tag;
        this.position = position;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLocationKey(String key) {
        setKey(key);
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /** The page's listener registers under this tag. */
    public String getListenerKey() {
        return tag;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getTabIndex() {
        return position;
    }

    public void setTabIndex(int tabIndex) {
        setPosition(tabIndex);
    }

    public void setTab(int tab) {
        setPosition(tab);
    }

    /** A numeric id is the page index; 0 marks the home location. */
    public void setId(int id) {
        setPosition(id);
    }

    /** The id a details screen listens under. */
    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getAddedTime() {
        return addedTime;
    }

    public void setAddedTime(String addedTime) {
        this.addedTime = addedTime;
    }

    @Override
    public String toString() {
        return "LocationModel{" + key + ", " + name + ", tag " + tag + ", position " + position + "}";
    }

    protected LocationModel(Parcel in) {
        name = in.readString();
        address = in.readString();
        timeZoneId = in.readString();
        refreshType = in.readInt();
        fromCache = in.readInt();
        key = in.readString();
        tag = in.readString();
        id = in.readString();
        addedTime = in.readString();
        position = in.readInt();
        latitude = in.readDouble();
        longitude = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(timeZoneId);
        dest.writeInt(refreshType);
        dest.writeInt(fromCache);
        dest.writeString(key);
        dest.writeString(tag);
        dest.writeString(id);
        dest.writeString(addedTime);
        dest.writeInt(position);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LocationModel> CREATOR = new Creator<LocationModel>() {
        @Override
        public LocationModel createFromParcel(Parcel in) {
            return new LocationModel(in);
        }

        @Override
        public LocationModel[] newArray(int size) {
            return new LocationModel[size];
        }
    };
}
