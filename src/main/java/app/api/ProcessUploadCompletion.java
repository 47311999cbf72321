/*
 * Holds the outcome of an upload step: a success flag, per-part upload flags for the face, front,
 * back and passport images, a request code, and error text. Gson fills message and identifier from
 * the JSON keys of the same names, and toString prints every field for logging.
 */
package app.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProcessUploadCompletion {

    String response;
    Integer requestCode;
    String errorMessage;
    Boolean backIdUploaded;
    Boolean faceImageUploaded;
    Boolean frontIdUploaded;
    Boolean passportUploaded;
    Boolean success;

    /**
     * Only success is set here. Every other field stays null until same-package code or Gson
     * assigns it, and toString prints those as "null".
     */
    public ProcessUploadCompletion(Boolean success) {
        this.success = success;
    }

    @SerializedName("message")
    @Expose
    private String message;

    @SerializedName("identifier")
    @Expose
    private String identifier;

    @Override
    public String toString() {
        return "ProcessUploadCompletion{" +
                "response='" + response + '\'' +
                ", requestCode=" + requestCode +
                ", errorMessage='" + errorMessage + '\'' +
                ", backIdUploaded=" + backIdUploaded +
                ", faceImageUploaded=" + faceImageUploaded +
                ", frontIdUploaded=" + frontIdUploaded +
                ", passportUploaded=" + passportUploaded +
                ", success=" + success +
                ", message='" + message + '\'' +
                ", identifier='" + identifier + '\'' +
                '}';
    }
}
