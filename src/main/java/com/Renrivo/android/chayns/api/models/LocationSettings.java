/*
 * Plain data model of a location's settings: images, branding, check-in rules, analytics IDs, push
 * categories and types, design, imprint and feature flags. Every field is private and has a getter
 * but no setter, and there is no constructor that takes values. Values other than the field
 * defaults can therefore only be set by field access such as reflection-based deserialization.
 * Fields left unset keep those defaults.
 */
package com.Renrivo.android.chayns.api.models;

import java.util.List;

public class LocationSettings {

    private String facebookId;
    private boolean chaynsProLicense;
    private Image logoImage;
    private Image titleImage;
    private Image splashImage;
    private Image titleBrandingImage;
    private Image splashBrandingImage;
    private String radioStream;

    private boolean allowGoogleAnalytics;
    private List<String> gaIds;

    /**
     * Defaults to true, so a missing value shows the login button instead of hiding it.
     */
    private boolean showLoginButton = true;

    private int beaconTimestamp;

    private GeoPosition position;

    /**
     * -1 is the value returned when no maximum check-in distance was provided.
     */
    private int maxCheckInDistance = -1;
    private String checkInNotice;
    private boolean facebookConnect = true;

    private String locationPersonId;
    private String locationName;

    /**
     * Like showLoginButton, facebookConnect and enableChaynsId, this defaults to true, while the
     * other boolean fields default to false.
     */
    private boolean resourceCaching = true;
    private VersionInfo versionInfo;

    private String domain;
    private Design design;
    private Image secondLayerImage;
    private Video titleVideo;

    private Imprint imprint;

    private String loginDialogUrl;

    private List<PushCategory> pushCategories;
    private List<PushType> pushTypes;

    private boolean enableChaynsId = true;

    private boolean enableAds;

    public String getFacebookId() {
        return facebookId;
    }

    /**
     * Returns the same field as isChaynsProLicense below; both spellings give identical results.
     */
    public boolean isChaynsProLicence() {
        return chaynsProLicense;
    }

    public Image getLogoImage() {
        return logoImage;
    }

    public Image getTitleImage() {
        return titleImage;
    }

    public Image getTitleBrandingImage() {
        return titleBrandingImage;
    }

    public Image getSplashBrandingImage() {
        return splashBrandingImage;
    }

    public Image getSplashImage() {
        return splashImage;
    }

    public String getRadioStream() {
        return radioStream;
    }

    public boolean isAllowGoogleAnalytics() {
        return allowGoogleAnalytics;
    }

    public boolean isShowLoginButton() {
        return showLoginButton;
    }

    /**
     * Stored as an int, not a long.
     */
    public int getBeaconTimestamp() {
        return beaconTimestamp;
    }

    public GeoPosition getPosition() {
        return position;
    }

    public int getMaxCheckInDistance() {
        return maxCheckInDistance;
    }

    public String getCheckInNotice() {
        return checkInNotice;
    }

    public boolean isFacebookConnect() {
        return facebookConnect;
    }

    public String getLocationPersonId() {
        return locationPersonId;
    }

    public String getLocationName() {
        return locationName;
    }

    public boolean isResourceCaching() {
        return resourceCaching;
    }

    public VersionInfo getVersionInfo() {
        return versionInfo;
    }

    public String getDomain() {
        return domain;
    }

    public Design getDesign() {
        return design;
    }

    public Image getSecondLayerImage() {
        return secondLayerImage;
    }

    public Video getTitleVideo() {
        return titleVideo;
    }

    public Imprint getImprint() {
        return imprint;
    }

    public boolean isChaynsProLicense() {
        return chaynsProLicense;
    }

    public String getLoginDialogUrl() {
        return loginDialogUrl;
    }

    public List<PushCategory> getPushCategories() {
        return pushCategories;
    }

    public List<PushType> getPushTypes() {
        return pushTypes;
    }

    /**
     * Returns the stored list itself, with no copy, so callers share it; it may be null if none
     * was set.
     */
    public List<String> getGaIds() {
        return gaIds;
    }

    public boolean isEnableChaynsId() {
        return enableChaynsId;
    }

    public boolean isEnableAds() {
        return enableAds;
    }
}
