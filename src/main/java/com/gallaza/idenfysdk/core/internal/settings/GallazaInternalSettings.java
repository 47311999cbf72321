/*
 * Two progress flags that travel in a Parcel, so they come back when saved state is restored. Both
 * start false, and only the setters change them. The Parcel holds them as one byte each, written
 * in a fixed order that the Parcel constructor must read back in the same order.
 */
package com.gallaza.idenfysdk.core.internal.settings;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The session's own progress, kept across the activity being recreated: whether the session was
 * started on the server and whether the initial agreement view was closed.
 */
public class GallazaInternalSettings implements Parcelable {

    /**
     * Java's default of false means a session that has not started yet and an initial view that is
     * still open.
     */
    private boolean sessionsStarted;
    private boolean initialViewClosed;

    public GallazaInternalSettings() {
    }

    /**
     * Reads the two bytes in writeToParcel's order; swapping them would exchange the two flags
     * after a restore.
     */
    protected GallazaInternalSettings(Parcel in) {
        sessionsStarted = in.readByte() != 0;
        initialViewClosed = in.readByte() != 0;
    }

    public boolean isSessionsStarted() {
        return sessionsStarted;
    }

    public void setSessionsStarted(boolean sessionsStarted) {
        this.sessionsStarted = sessionsStarted;
    }

    public boolean isInitialViewClosed() {
        return initialViewClosed;
    }

    public void setInitialViewClosed(boolean initialViewClosed) {
        this.initialViewClosed = initialViewClosed;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (sessionsStarted ? 1 : 0));
        dest.writeByte((byte) (initialViewClosed ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GallazaInternalSettings> CREATOR = new Creator<GallazaInternalSettings>() {
        @Override
        public GallazaInternalSettings createFromParcel(Parcel in) {
            return new GallazaInternalSettings(in);
        }

        @Override
        public GallazaInternalSettings[] newArray(int size) {
            return new GallazaInternalSettings[size];
        }
    };
}
