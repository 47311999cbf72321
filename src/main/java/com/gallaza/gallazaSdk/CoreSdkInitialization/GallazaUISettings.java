/*
 * Carries the UI options of the flow and travels inside GallazaSettings as a Parcelable. Instances
 * come from GallazaUIBuilder, from a Parcel, or from the package-private no-argument constructor
 * used for defaults. writeToParcel and the Parcel constructor share one field order, with the
 * spinner sent behind a presence byte. Liveness settings are attached only in build, and only when
 * the liveness class can be loaded.
 */
package com.gallaza.gallazaSdk.CoreSdkInitialization;

import android.os.Parcel;
import android.os.Parcelable;

import com.gallaza.idenfyliveness.GallazaLivenessUISettings;

public class GallazaUISettings implements Parcelable {

    /**
     * Null means no custom spinner; it is parceled behind a presence byte so null survives.
     */
    private Integer customResultsViewSpinner = null;
    private boolean actionBarEnabled = true;
    private String customFontPath;
    private GallazaLivenessUISettings livenessUISettings;
    /**
     * Starts as an empty instance. It is replaced by a non-null builder value or by the parcel
     * value, which may be null.
     */
    private GallazaIdentificationResultsUISettings identificationResultsUISettings = new GallazaIdentificationResultsUISettings() ;

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    protected GallazaUISettings(Parcel in) {
        if (in.readByte() == 0) {
            customResultsViewSpinner = null;
        } else {
            customResultsViewSpinner = in.readInt();
        }
        actionBarEnabled = in.readByte() != 0;
        customFontPath = in.readString();
        livenessUISettings = in.readParcelable(GallazaLivenessUISettings.class.getClassLoader());
        identificationResultsUISettings = in.readParcelable(GallazaIdentificationResultsUISettings.class.getClassLoader());
    }

    /**
     * The builder's liveness settings are not copied here; build attaches them after checking that
     * the liveness class loads.
     */
    private GallazaUISettings(GallazaUIBuilder builder) {
        customResultsViewSpinner = builder.customLoadingView;
        actionBarEnabled = builder.appBarLayoutEnabled;
        customFontPath = builder.typefacePath;
        if (builder.identificationResultsUISettings != null) {
            this.identificationResultsUISettings = builder.identificationResultsUISettings;
        }
    }

    /**
     * Package-private; GallazaSettings uses it for its default UI settings.
     */
    GallazaUISettings(){

    }

    public static final Creator<GallazaUISettings> CREATOR = new Creator<GallazaUISettings>() {
        @Override
        public GallazaUISettings createFromParcel(Parcel in) {
            return new GallazaUISettings(in);
        }

        @Override
        public GallazaUISettings[] newArray(int size) {
            return new GallazaUISettings[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (customResultsViewSpinner == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(customResultsViewSpinner);
        }
        dest.writeByte((byte) (actionBarEnabled ? 1 : 0));
        dest.writeString(customFontPath);
        // A null parcelable is written as a null marker and read back as null.
        dest.writeParcelable(livenessUISettings, flags);
        dest.writeParcelable(identificationResultsUISettings, flags);
    }

    public Integer getCustomResultsViewSpinner() {
        return customResultsViewSpinner;
    }

    public void setCustomResultsViewSpinner(Integer customResultsViewSpinner) {
        this.customResultsViewSpinner = customResultsViewSpinner;
    }

    public boolean isActionBarEnabled() {
        return actionBarEnabled;
    }

    public void setActionBarEnabled(boolean actionBarEnabled) {
        this.actionBarEnabled = actionBarEnabled;
    }

    /**
     * The argument must be non-null. Its light/dark mode is switched off on the caller's own
     * object before it is stored.
     */
    public void setGallazaLivenessUISettings(GallazaLivenessUISettings livenessUISettings) {
        this.livenessUISettings = livenessUISettings;
        this.livenessUISettings.setLightDarkModeEnabled(false);
        this.livenessUISettings = livenessUISettings;
    }

    public GallazaLivenessUISettings getGallazaLivenessUISettings() {
        return livenessUISettings;
    }

    public GallazaIdentificationResultsUISettings getGallazaIdentificationResultsUISettings() {
        return identificationResultsUISettings;
    }

    public String getCustomFontPath() {
        return customFontPath;
    }

    public void setCustomFontPath(String fontPath) {
        this.customFontPath = fontPath;
    }

    public static class GallazaUIBuilder {
        private boolean forceLoadingView = false;
        private boolean showTitle = true;
        private String typefacePath;
        private Integer spinnerResId = -1;
        private Integer customLoadingView = null;
        private boolean appBarLayoutEnabled = true;
        private GallazaLivenessUISettings livenessUISettings;
        private GallazaIdentificationResultsUISettings identificationResultsUISettings;


        public GallazaUIBuilder withTypefacePath(String typefacePath) {
            this.typefacePath = typefacePath;
            return this;
        }


        /**
         * The constructor stores this value as customResultsViewSpinner.
         */
        public GallazaUIBuilder withCustomLoadingView(Integer viewId) {
            this.customLoadingView = viewId;
            return this;
        }

        public GallazaUIBuilder withLivenessUISettings(GallazaLivenessUISettings livenessUISettings) {
            this.livenessUISettings = livenessUISettings;
            return this;
        }

        public GallazaUIBuilder withAppBarLayoutEnabled(boolean isEnabled) {
            this.appBarLayoutEnabled = isEnabled;
            return this;
        }

        public GallazaUIBuilder withCustomIdentificationResultsUISettings(GallazaIdentificationResultsUISettings settings) {
            this.identificationResultsUISettings = settings;
            return this;
        }

        /**
         * Builds first and only then tries the liveness class. A Throwable from loading it, such
         * as a missing class, is swallowed, and the settings are returned without liveness
         * settings.
         */
        public GallazaUISettings build() {
            GallazaUISettings gallazaUISettings = new GallazaUISettings(this);
            try {
                // The liveness module is optional; skip its settings when it is not on the classpath
                Class.forName("com.gallaza.idenfyliveness.GallazaLivenessUISettings");
                // A null builder value leaves the liveness settings null, since the setter can't
                // take null.
                if (this.livenessUISettings != null) {
                    gallazaUISettings.setGallazaLivenessUISettings(this.livenessUISettings);
                }
            } catch (Throwable t) {

            }
            return gallazaUISettings;
        }
    }
}
