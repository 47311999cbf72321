// Stand-in for the liveness module (com.gallaza.idenfyliveness), members that the SDK calls only; see README.
package com.gallaza.idenfyliveness;

import android.os.Parcel;
import android.os.Parcelable;

public class GallazaLivenessUISettings implements Parcelable {

    private boolean lightDarkModeEnabled = true;

    public GallazaLivenessUISettings() {
    }

    protected GallazaLivenessUISettings(Parcel in) {
        lightDarkModeEnabled = in.readByte() != 0;
    }

    public void setLightDarkModeEnabled(boolean lightDarkModeEnabled) {
        this.lightDarkModeEnabled = lightDarkModeEnabled;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (lightDarkModeEnabled ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GallazaLivenessUISettings> CREATOR = new Creator<GallazaLivenessUISettings>() {
        @Override
        public GallazaLivenessUISettings createFromParcel(Parcel in) {
            return new GallazaLivenessUISettings(in);
        }

        @Override
        public GallazaLivenessUISettings[] newArray(int size) {
            return new GallazaLivenessUISettings[size];
        }
    };
}
