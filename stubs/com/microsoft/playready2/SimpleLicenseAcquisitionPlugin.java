// Stand-in for the PlayReady SDK v2 licence plugin (com.microsoft.playready2.SimpleLicenseAcquisitionPlugin): server override, challenge custom data, SOAP POST of the challenge.
package com.microsoft.playready2;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class SimpleLicenseAcquisitionPlugin {

    private String mLicenseServerUriOverride;
    private String mChallengeCustomData;

    public void setLicenseServerUriOverride(String uri) throws MalformedURLException {
        mLicenseServerUriOverride = uri == null ? null : new URL(uri).toString();
    }

    public String getLicenseServerUriOverride() {
        return mLicenseServerUriOverride;
    }

    public void setChallengeCustomData(String customData) {
        mChallengeCustomData = customData;
    }

    public String getChallengeCustomData() {
        return mChallengeCustomData;
    }

    /**
     * Posts the challenge to the override, or else to the URL from the content header, and
     * returns the answer's body (a SOAP fault comes with HTTP 500 and is returned too).
     */
    public byte[] doLicenseRequest(byte[] challenge, String url) throws Exception {
        String target = mLicenseServerUriOverride != null ? mLicenseServerUriOverride : url;
        HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("SOAPAction",
                    "\"http://schemas.microsoft.com/DRM/2007/03/protocols/AcquireLicense\"");
            OutputStream out = connection.getOutputStream();
            out.write(challenge);
            out.close();
            InputStream in = connection.getResponseCode() >= 400
                    ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                in.close();
            }
            return body.toByteArray();
        } finally {
            connection.disconnect();
        }
    }
}
