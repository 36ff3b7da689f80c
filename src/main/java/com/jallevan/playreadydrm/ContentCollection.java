/*
 * Plain value types for content handed to the players: ContentEntry keeps a title, an address, a
 * ContentType of video or audio, and an optional LicenseRequestInformation holding a licence
 * server override and custom data.
 */
package com.jallevan.playreadydrm;

/**
 * Holds the content entries the players are given: title, address, kind of content and the
 * licence request data.
 */
public class ContentCollection {

    /**
     * All fields are set by the constructor; title, address and licence information can be
     * replaced later through setters, while the content type stays as constructed.
     */
    public static class ContentEntry {

        public enum ContentType {
            VIDEO,
            AUDIO
        }

        /**
         * Where the licence is requested and what the challenge carries; null or empty values
         * fall back in the plugin.
         */
        public static class LicenseRequestInformation {

            private String mServerUrlOverride;
            private String mCustomData;

            /**
             * Both strings are stored exactly as passed, with no check or trimming, so null or
             * empty values reach the plugin unchanged.
             */
            public LicenseRequestInformation(String serverUrlOverride, String customData) {
                this.mServerUrlOverride = serverUrlOverride;
                this.mCustomData = customData;
            }

            public String getServerUrlOverride() {
                return mServerUrlOverride;
            }

            public String getCustomData() {
                return mCustomData;
            }
        }

        private String mTitle;
        private String mUrl;
        private ContentType mContentType;
        private LicenseRequestInformation mLicenseRequestInfo;

        /**
         * licenseRequestInfo may be null; it is stored as is, and getLicenseRequestInfo then
         * returns null.
         */
        public ContentEntry(String title, String url, ContentType contentType, LicenseRequestInformation licenseRequestInfo) {
            this.mTitle = title;
            this.mUrl = url;
            this.mContentType = contentType;
            this.mLicenseRequestInfo = licenseRequestInfo;
        }

        public void setTitle(String title) {
            this.mTitle = title;
        }

        public String getUrl() {
            return mUrl;
        }

        public void setUrl(String url) {
            this.mUrl = url;
        }

        public ContentType getContentType() {
            return mContentType;
        }

        public LicenseRequestInformation getLicenseRequestInfo() {
            return mLicenseRequestInfo;
        }

        public void setLicenseRequestInfo(LicenseRequestInformation licenseRequestInfo) {
            this.mLicenseRequestInfo = licenseRequestInfo;
        }
    }
}
