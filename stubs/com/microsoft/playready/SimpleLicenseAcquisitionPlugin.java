// Stand-in for the PlayReady SDK v1 SimpleLicenseAcquisitionPlugin: posts licence challenges over HTTP.
package com.microsoft.playready;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class SimpleLicenseAcquisitionPlugin {

    private String mLicenseServerUriOverride;
    private String mChallengeCustomData;

    public void setLicenseServerUriOverride(String uri) throws MalformedURLException {
        new URL(uri);
        mLicenseServerUriOverride = uri;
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
     * Posts the SOAP challenge to the override, or to the URL from the content header, and
     * returns the answer; a SOAP fault sent with an error status is returned as well.
     */
    public byte[] doLicenseRequest(byte[] challenge, String url) throws Exception {
        String target = mLicenseServerUriOverride != null ? mLicenseServerUriOverride : url;
        HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("SOAPAction",
                    "\"http://schemas.microsoft.com/DRM/2007/03/protocols/AcquireLicense\"");
            OutputStream out = connection.getOutputStream();
            out.write(challenge);
            out.close();
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in == null) {
                throw new IOException("License server answered HTTP " + status);
            }
            return readAll(in);
        } finally {
            connection.disconnect();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toByteArray();
        } finally {
            in.close();
        }
    }
}
