/*
 * Carries two display switches from the host into the screens through a Parcel. Both default to
 * true, so a fresh instance shows both result views until a setter turns one off. writeToParcel
 * and the Parcel constructor must keep the same field order. Android uses CREATOR to rebuild the
 * object on the receiving side.
 */
package com.gallaza.gallazaSdk.CoreSdkInitialization;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Whether the SDK shows a result or an error before the flow ends, or ends at once.
 */
public class GallazaIdentificationResultsSettings implements Parcelable {

    /**
     * These defaults apply to the no-argument constructor only; the Parcel constructor overwrites
     * both fields.
     */
    private boolean successResultsViewVisible = true;
    private boolean errorResultsViewVisible = true;

    public GallazaIdentificationResultsSettings() {
    }

    /**
     * Reads in the order writeToParcel writes, success first and then error; any nonzero byte
     * counts as true.
     */
    protected GallazaIdentificationResultsSettings(Parcel in) {
        successResultsViewVisible = in.readByte() != 0;
        errorResultsViewVisible = in.readByte() != 0;
    }

    public boolean isSuccessResultsViewVisible() {
        return successResultsViewVisible;
    }

    public boolean isErrorResultsViewVisible() {
        return errorResultsViewVisible;
    }

    public void setSuccessResultsViewVisible(boolean successResultsViewVisible) {
        this.successResultsViewVisible = successResultsViewVisible;
    }

    public void setErrorResultsViewVisible(boolean errorResultsViewVisible) {
        this.errorResultsViewVisible = errorResultsViewVisible;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (successResultsViewVisible ? 1 : 0));
        dest.writeByte((byte) (errorResultsViewVisible ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GallazaIdentificationResultsSettings> CREATOR = new Creator<GallazaIdentificationResultsSettings>() {
        @Override
        public GallazaIdentificationResultsSettings createFromParcel(Parcel in) {
            return new GallazaIdentificationResultsSettings(in);
        }

        @Override
        public GallazaIdentificationResultsSettings[] newArray(int size) {
            return new GallazaIdentificationResultsSettings[size];
        }
    };
}
