/*
 * Holds the body of the result response, which Retrofit builds for
 * ApiService.getAuthenticationResult, and carries it between components as a Parcelable. There is
 * no public constructor, so instances come from that converter or from CREATOR. It has getters
 * only, so nothing changes a field once the object is built.
 */
package com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

/**
 * The identification's result as the API reports it while it is processed (processingStatus) and
 * once it is FINISHED (identificationStatus, errorMessage, retakeSteps).
 */
public class AuthenticationResultResponseInternal implements Parcelable {

    private String identificationStatus;
    private String errorMessage;
    @Nullable
    private String processingStatus;
    private RetakeSteps retakeSteps;

    /**
     * Fields are read in the order writeToParcel writes them. Parcel carries null strings, so a
     * missing processingStatus stays null.
     */
    protected AuthenticationResultResponseInternal(Parcel in) {
        identificationStatus = in.readString();
        errorMessage = in.readString();
        processingStatus = in.readString();
        // RetakeSteps goes through Java serialization inside the Parcel because it is
        // Serializable, not Parcelable; a null value comes back as null.
        retakeSteps = (RetakeSteps) in.readSerializable();
    }

    public String getIdentificationStatus() {
        return identificationStatus;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Nullable
    public String getProcessingStatus() {
        return processingStatus;
    }

    public RetakeSteps getRetakeSteps() {
        return retakeSteps;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(identificationStatus);
        dest.writeString(errorMessage);
        dest.writeString(processingStatus);
        dest.writeSerializable(retakeSteps);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AuthenticationResultResponseInternal> CREATOR = new Creator<AuthenticationResultResponseInternal>() {
        @Override
        public AuthenticationResultResponseInternal createFromParcel(Parcel in) {
            return new AuthenticationResultResponseInternal(in);
        }

        @Override
        public AuthenticationResultResponseInternal[] newArray(int size) {
            return new AuthenticationResultResponseInternal[size];
        }
    };
}
