/*
 * Holds the configuration for an authentication flow and carries it between Android components as
 * a Parcelable. Values come from GallazaBuilder, the token constructor or the setters, and
 * GallazaController sets the launch flags before starting the camera. writeToParcel and the Parcel
 * constructor must keep the same field order, with nullable Integers and the nullable Boolean sent
 * behind a marker byte. The custom typefaces are not parceled, so a restored copy has them null
 * and the font getters fall back to the FontEnum typeface.
 */
package com.gallaza.gallazaSdk.CoreSdkInitialization;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.gallaza.gallazaSdk.helpers.enums.FontEnum;

/**
 * Settings that allows user to personalize showed content or override some application default behaviour.
 */
public class GallazaSettings implements Parcelable {
    /**
     * Public, and written first in the parcel order.
     */
    public boolean optionalResultsChecking = false;
    /**
     * Turned off by setIssuingCountry when the country is non-null. The builder constructor then
     * sets it again from the builder's flag.
     */
    private boolean setupAgreementFragment = true;
    /**
     * Typefaces are not written to the parcel and come back null after restoring.
     */
    private Typeface customRegularFont;
    private Typeface customBoldFont;
    @Nullable
    private String token;
    /**
     * Keeps three states, null, true and false. Each start method in GallazaController sets it to
     * false.
     */
    @Nullable
    private Boolean handleResultsChecking = false;
    @Nullable
    private String customLocale = null;

    /**
     * Set false by GallazaController.startAutentification and true by startAuthentication.
     */
    @Nullable
    private boolean withStaticListener = false;
    private String customFontPath;
    /**
     * GallazaController.initialize replaces a null value with lt.
     */
    private String issuingCountry = null;
    /**
     * Defaults to -1 rather than null, so it is parceled with the present marker unless it is set
     * to null.
     */
    private Integer customBackgroundPath = -1;
    /**
     * Separate from the spinner held in uiSettings; the builder constructor copies that value
     * once.
     */
    private Integer customResultsViewSpinner = null;
    private boolean actionBarEnabled = true;
    /**
     * Public and parceled, so a value set on one side survives the trip through an Intent.
     */
    public boolean confirmationCompleted = false;
    private GallazaIdentificationResultsSettings identificationResultsSettings =
            new GallazaIdentificationResultsSettings();
    private GallazaUISettings uiSettings = new GallazaUISettings();
    private boolean customIdentificationLayout = false;
    /**
     * Set true by GallazaController.startActivityForResult.
     */
    private boolean withActivityResults = false;

    public GallazaSettings() {

    }

    /**
     * The builder's uiSettings must be non-null, because three values are read from it. Those
     * copies don't follow later changes to the UI settings object, which is also kept by
     * reference.
     */
    public GallazaSettings(GallazaBuilder builder) {
        this.customLocale = builder.customSelectedLocale;
        setIssuingCountry(builder.issuingCountry);
        // Runs after setIssuingCountry, so the builder's flag wins. withIssuingCountry already
        // cleared it, unless withPresentInitialView(true) was called later.
        this.setupAgreementFragment = builder.presentInitialView;
        this.token = builder.authToken;
        this.customIdentificationLayout = builder.customResultsView;
        this.customResultsViewSpinner = builder.uiSettings.getCustomResultsViewSpinner();
        this.actionBarEnabled = builder.uiSettings.isActionBarEnabled();
        this.customFontPath = builder.uiSettings.getCustomFontPath();
        this.uiSettings = builder.uiSettings;
        // A null builder value leaves the default results settings in place.
        if (builder.identificationResultsSettings != null) {
            this.identificationResultsSettings = builder.identificationResultsSettings;
        }
    }

    /**
     * Only the token is taken; every other field keeps its default.
     */
    public GallazaSettings(@NonNull String customToken, @NonNull Context context) {
        this.token = customToken;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the wire format read back by the Parcel constructor. Adding
        // or moving a write needs the same change there.
        dest.writeByte((byte) (this.optionalResultsChecking ? 1 : 0));
        dest.writeByte((byte) (this.setupAgreementFragment ? 1 : 0));
        dest.writeString(this.token);
        // 0 stands for null, 1 for true and 2 for false.
        dest.writeByte((byte) (this.handleResultsChecking == null ? 0 : this.handleResultsChecking ? 1 : 2));
        dest.writeString(this.customLocale);
        dest.writeByte((byte) (this.withStaticListener ? 1 : 0));
        dest.writeString(this.customFontPath);
        dest.writeString(this.issuingCountry);

        // The presence byte goes first so that null can be restored; the reader checks it before
        // deciding whether an int follows.
        if (this.customBackgroundPath == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.customBackgroundPath);
        }

        if (this.customResultsViewSpinner == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.customResultsViewSpinner);
        }

        dest.writeByte((byte) (this.actionBarEnabled ? 1 : 0));

        dest.writeByte((byte) (this.confirmationCompleted ? 1 : 0));
        // Nested settings are written through their own writeToParcel and may be null.
        dest.writeParcelable(this.identificationResultsSettings, flags);
        dest.writeParcelable(this.uiSettings, flags);
        dest.writeByte((byte) (this.customIdentificationLayout ? 1 : 0));
        dest.writeByte((byte) (this.withActivityResults ? 1 : 0));
    }

    protected GallazaSettings(Parcel in) {
        this.optionalResultsChecking = in.readByte() != 0;
        this.setupAgreementFragment = in.readByte() != 0;
        this.token = in.readString();
        Byte tmpHandleResultsChecking = in.readByte();
        // 0 restores null and 1 restores true. Any other byte, such as the 2 written for false,
        // restores false.
        this.handleResultsChecking = tmpHandleResultsChecking == 0 ? null : tmpHandleResultsChecking == 1;
        this.customLocale = in.readString();
        this.withStaticListener = in.readByte() != 0;
        this.customFontPath = in.readString();
        this.issuingCountry = in.readString();
        if (in.readByte() == 0) {
            this.customBackgroundPath = null;
        } else {
            this.customBackgroundPath = in.readInt();
        }

        if (in.readByte() == 0) {
            this.customResultsViewSpinner = null;
        } else {
            this.customResultsViewSpinner = in.readInt();
        }

        this.actionBarEnabled = in.readByte() != 0;
        this.confirmationCompleted = in.readByte() != 0;

        // The class loader is taken from each nested type so that its CREATOR can be found.
        this.identificationResultsSettings = in.readParcelable(GallazaIdentificationResultsSettings.class.getClassLoader());
        this.uiSettings = in.readParcelable(GallazaUISettings.class.getClassLoader());
        this.customIdentificationLayout = in.readByte() != 0;
        this.withActivityResults = in.readByte() != 0;
    }

    public static final Creator<GallazaSettings> CREATOR = new Creator<GallazaSettings>() {
        @Override
        public GallazaSettings createFromParcel(Parcel source) {
            return new GallazaSettings(source);
        }

        @Override
        public GallazaSettings[] newArray(int size) {
            return new GallazaSettings[size];
        }
    };

    public GallazaIdentificationResultsSettings getGallazaIdentificationResultsSettings() {
        return identificationResultsSettings;
    }

    public void setGallazaIdentificationResultsSettings(GallazaIdentificationResultsSettings identificationResultsSettings) {
        this.identificationResultsSettings = identificationResultsSettings;
    }

    public void setIsActionBarEnabled(boolean enabled) {
        this.actionBarEnabled = enabled;
    }

    public boolean getActionBarEnabled() {
        return actionBarEnabled;
    }

    public boolean isCustomIdentificationLayout() {
        return customIdentificationLayout;
    }

    public void setCustomIdentificationLayout(boolean customIdentificationLayout) {
        this.customIdentificationLayout = customIdentificationLayout;
    }

    public String getCustomFontPath() {
        return customFontPath;
    }

    @Nullable
    public boolean isWithStaticListener() {
        return withStaticListener;
    }

    public void setWithStaticListener(@Nullable boolean withStaticListener) {
        this.withStaticListener = withStaticListener;
    }

    public boolean isWithActivityResults() {
        return withActivityResults;
    }

    public void setWithActivityResults(boolean withActivityResults) {
        this.withActivityResults = withActivityResults;
    }

    /**
     * A custom regular font, when set, is returned for whichever FontEnum is passed; otherwise the
     * enum's own typeface is used.
     */
    public Typeface getGallazaFont(FontEnum f) {
        if (customRegularFont != null) {
            return customRegularFont;
        } else {
            return f.getTypeface();
        }
    }

    public Typeface getCustomRegularFont() {
        return this.customRegularFont;
    }

    public Typeface getCustomBoldTypeFace() {
        return this.customBoldFont;
    }

    /**
     * @param font path of the custom font
     */
    public void setFont(String font) {
        this.customFontPath = font;
    }

    /**
     * @param issuingCountry Two letter country code, e.g. US, IN, LT.
     *                       A null value is ignored.
     */
    public void setIssuingCountry(String issuingCountry) {
        // Null leaves everything unchanged. A non-null country also turns off the setup agreement
        // fragment.
        if (issuingCountry != null) {
            this.issuingCountry = issuingCountry;
            this.setupAgreementFragment = false;
        }
    }

    public String getIssuingCountry() {
        return this.issuingCountry;
    }

    @Nullable
    public Boolean getHandleResultsChecking() {
        return handleResultsChecking;
    }

    @Nullable
    public String getToken() {
        return token;
    }

    /**
     * @param customLocale custom locale to use
     */
    public void setCustomLocale(String customLocale) {
        this.customLocale = customLocale;
    }

    public String getCustomLocale() {
        return customLocale;
    }

    public boolean getSetupAgreementFragment() {
        return this.setupAgreementFragment;
    }

    /**
     * Package-private, so it can only be set from this package, e.g. by GallazaController before
     * launching.
     */
    void setHandleResultsChecking(boolean handleResultsChecking) {
        this.handleResultsChecking = handleResultsChecking;
    }

    @Override
    public String toString() {
        return "GallazaSettings{" +
                ", setupAgreementFragment='" + setupAgreementFragment + '\'' +
                ", font=" + customRegularFont +
                ", token='" + token + '\'' +
                ", handleResultsChecking=" + handleResultsChecking +
                '}';
    }

    /**
     * Collects values for the GallazaSettings builder constructor. Each with-method returns the
     * same builder so calls can be chained.
     */
    public static class GallazaBuilder {

        boolean presentInitialView = true;
        private GallazaIdentificationResultsSettings identificationResultsSettings;
        boolean customResultsView = false;
        @Nullable
        private String authToken;
        @Nullable
        private Boolean handleResultsChecking = false;
        String customSelectedLocale = null;
        private String issuingCountry = null;
        GallazaUISettings uiSettings = new GallazaUISettings();

        public GallazaBuilder withAuthToken(String authToken) {
            this.authToken = authToken;
            return this;
        }

        public GallazaBuilder withCustomIdentificationResultsSettings(GallazaIdentificationResultsSettings settings) {
            this.identificationResultsSettings = settings;
            return this;
        }

        public GallazaBuilder withCustomSelectedLocale(String customSelectedLocale) {
            this.customSelectedLocale = customSelectedLocale;
            return this;
        }

        public GallazaBuilder withPresentInitialView(boolean presentInitialView) {
            this.presentInitialView = presentInitialView;
            return this;
        }

        public GallazaBuilder withCustomResultsView(boolean customResultsView) {
            this.customResultsView = customResultsView;
            return this;
        }

        public GallazaBuilder withUISettings(GallazaUISettings uiSettings) {
            this.uiSettings = uiSettings;
            return this;
        }


        public GallazaBuilder withIssuingCountry(String issuingCountry) {
            this.issuingCountry = issuingCountry;
            // The flag is cleared here, but a later withPresentInitialView(true) turns it back on,
            // because the constructor copies the flag last.
            this.presentInitialView = false;
            return this;
        }

        public GallazaSettings build() {
            return new GallazaSettings(this);
        }
    }

    public void setCustomTypeface(Typeface typeface) {
        // A null typeface is ignored, so a font once set can't be cleared through this setter.
        if (typeface != null) this.customRegularFont = typeface;
    }

    public void setCustomTypefaceBold(Typeface typeface) {
        if (typeface != null) this.customBoldFont = typeface;
    }


    /**
     * Same fallback as getGallazaFont, but for the bold typeface.
     */
    public Typeface getGallazaBold(FontEnum f) {
        if (customBoldFont != null) {
            return customBoldFont;
        } else {
            return f.getTypeface();
        }
    }

    public GallazaUISettings getGallazaUISettings() {
        return uiSettings;
    }

    public void setGallazaUISettings(GallazaUISettings uiSettings) {
        this.uiSettings = uiSettings;
    }

    public Integer getCustomBackgroundPath() {
        return customBackgroundPath;
    }

    public Integer getCustomResultsViewSpinner() {
        return customResultsViewSpinner;
    }

    public void setCustomResultsSpinner(int resource) {
        // Changes only this object's value; the spinner held in the UI settings object stays as it
        // was.
        this.customResultsViewSpinner = resource;
    }
}
