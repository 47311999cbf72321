/*
 * An immutable bundle passed between screens as a Parcelable. The error response, the termination
 * flag and an integer delay are set once in a constructor and only read afterwards. The response
 * is stored through Java serialization inside the Parcel, since its type is Serializable.
 */
package com.gallaza.gallazaSdk.SdkResponseModels;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An error to show before the flow ends: the response handed to the host, whether the flow ends
 * without waiting for a result, and the delay in milliseconds before it ends (0 keeps the default).
 */
public class GallazaError implements Parcelable {

    private final GallazaErrorResponse gallazaErrorResponse;
    private final boolean terminateWithoutWaitingResult;
    private final int seconds;

    public GallazaError(GallazaErrorResponse gallazaErrorResponse, boolean terminateWithoutWaitingResult, int seconds) {
        this.gallazaErrorResponse = gallazaErrorResponse;
        this.terminateWithoutWaitingResult = terminateWithoutWaitingResult;
        this.seconds = seconds;
    }

    /**
     * The two-argument form is for callers with no delay; seconds becomes 0.
     */
    public GallazaError(GallazaErrorResponse gallazaErrorResponse, boolean terminateWithoutWaitingResult) {
        this(gallazaErrorResponse, terminateWithoutWaitingResult, 0);
    }

    protected GallazaError(Parcel in) {
        // Java evaluates arguments left to right, so the reads run in writeToParcel's order: the
        // response, then the flag byte (nonzero means true), then the int. Reordering either side
        // breaks unparcelling.
        this((GallazaErrorResponse) in.readSerializable(), in.readByte() != 0, in.readInt());
    }

    public GallazaErrorResponse getGallazaErrorResponse() {
        return gallazaErrorResponse;
    }

    public boolean getTerminateWithoutWaitingResult() {
        return terminateWithoutWaitingResult;
    }

    public int getSeconds() {
        return seconds;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(gallazaErrorResponse);
        dest.writeByte((byte) (terminateWithoutWaitingResult ? 1 : 0));
        dest.writeInt(seconds);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GallazaError> CREATOR = new Creator<GallazaError>() {
        @Override
        public GallazaError createFromParcel(Parcel in) {
            return new GallazaError(in);
        }

        @Override
        public GallazaError[] newArray(int size) {
            return new GallazaError[size];
        }
    };
}
