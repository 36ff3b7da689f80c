/*
 * Sends PlayReady license challenges through its own HttpTransport instead of the superclass
 * request and returns the raw reply, with no fault rewriting. The constructor uses the same
 * default-URL and custom-data rules as the non-V3 plugin.
 */
package com.jallevan.playreadydrm;

import com.microsoft.playready2.SimpleLicenseAcquisitionPlugin;

import java.net.MalformedURLException;

class InsysLicenseAcquisitionPluginV3 extends SimpleLicenseAcquisitionPlugin {

    public static final Integer CustomErrorMask = 0x80100000;
    private static final String DefaultDrmServerUrl = "http://drm.licensing.example/rightsmanager.asmx";

    private HttpTransport m_HttpTransport= new HttpTransport();

    public InsysLicenseAcquisitionPluginV3(String licenseServerUriOverride, String challengeCustomData) {
        if (licenseServerUriOverride == null || licenseServerUriOverride.isEmpty()) {
            licenseServerUriOverride = DefaultDrmServerUrl;
        }
        try {
            super.setLicenseServerUriOverride(licenseServerUriOverride);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        if (challengeCustomData != null && !challengeCustomData.isEmpty()) {
            super.setChallengeCustomData(challengeCustomData);
        }
    }

    @Override
    public byte[] doLicenseRequest(byte[] bytes, String url) throws Exception {
        byte[] _response = null;
        // When the superclass reports a stored override, it wins over the URL the player passes
        // in.
        String url2 = getLicenseServerUriOverride() != null? getLicenseServerUriOverride() : url;
        // The two CRLF-terminated headers mark the body as a SOAP AcquireLicense call carrying
        // UTF-8 XML.
        _response = m_HttpTransport.dispatch(url2,
                "Content-Type: text/xml; charset=utf-8\r\n" +
                        "SOAPAction: \"http://schemas.microsoft.com/DRM/2007/03/protocols/AcquireLicense\"\r\n",
                bytes);

        return _response;
    }

}
