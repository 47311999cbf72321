/*
 * Parcels as zero bytes: writeToParcel writes nothing and CREATOR reads nothing, so every object
 * taken from a Parcel is a fresh default.
 */
package com.gallaza.gallazaSdk.CoreSdkInitialization;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * UI options of the results views; it has none of its own yet.
 */
public class GallazaIdentificationResultsUISettings implements Parcelable {

    public GallazaIdentificationResultsUISettings() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GallazaIdentificationResultsUISettings> CREATOR = new Creator<GallazaIdentificationResultsUISettings>() {
        @Override
        public GallazaIdentificationResultsUISettings createFromParcel(Parcel in) {
            // The Parcel is left unread; a field added later must be written in writeToParcel and
            // read here in the same order.
            return new GallazaIdentificationResultsUISettings();
        }

        @Override
        public GallazaIdentificationResultsUISettings[] newArray(int size) {
            return new GallazaIdentificationResultsUISettings[size];
        }
    };
}
