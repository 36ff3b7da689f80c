/*
 * Acquires PlayReady licenses through the library's simple plugin, then rewrites SOAP fault
 * replies so that a server-specific error code shows up in the returned bytes. The constructor
 * sets the license server URL, falling back to a built-in default, and sets optional challenge
 * custom data. doLicenseRequest lets the superclass make the request and then walks the reply
 * through Envelope, Body and Fault. It Base64-decodes the fault's CustomData into a second XML
 * document, reads that document's ErrorCode and puts it in place of a generic fault code.
 */
package com.jallevan.playreadydrm;

import android.util.Base64;
import android.util.Xml;

import com.microsoft.playready.SimpleLicenseAcquisitionPlugin;

import java.io.StringReader;
import java.net.MalformedURLException;
import java.nio.charset.StandardCharsets;

import org.xmlpull.v1.XmlPullParser;

public final class InsysLicenseAcquisitionPlugin extends SimpleLicenseAcquisitionPlugin {

    /**
     * Held as an int, this value is negative; OR-ing it with a server code keeps that code in the
     * low bits, so 5 becomes 0x80100005.
     */
    public static final Integer CustomErrorMask = 0x80100000;
    private static final String DefaultDrmServerUrl = "http://drm.licensing.example/rightsmanager.asmx";

    public InsysLicenseAcquisitionPlugin(String licenseServerUriOverride, String challengeCustomData) {
        if (licenseServerUriOverride == null || licenseServerUriOverride.isEmpty()) {
            licenseServerUriOverride = DefaultDrmServerUrl;
        }
        // A malformed URL is only printed, so construction still completes.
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
        byte[] _response = super.doLicenseRequest(bytes, url);

        XmlPullParser xpp = Xml.newPullParser();
        String response = new String(_response, StandardCharsets.UTF_8);

        xpp.setInput(new StringReader(response));
        // Envelope must be the first element and Body the very next event; any text between them,
        // such as whitespace, fails the check and the reply passes through unchanged.
        if (xpp.next() == XmlPullParser.START_TAG && xpp.getName().equals("Envelope")) {
            if (xpp.next() == XmlPullParser.START_TAG && xpp.getName().equals("Body")) {
                xpp.next();
                if (xpp.getName().equals("Fault")) {
                    String payload = null;

                    while (xpp.next() != XmlPullParser.END_DOCUMENT) {
                        String name = xpp.getName();
                        if (name != null) {
                            if (name.equals("CustomData")) {
                                payload = xpp.nextText();
                                break;
                            }
                        }
                    }

                    // A Fault without CustomData gets the original bytes back.
                    if (payload == null) {
                        return _response;
                    }

                    Integer errorCode = 0;

                    // the fault's custom data is a Base64-encoded XML document carrying the error code
                    xpp = Xml.newPullParser();
                    xpp.setInput(new StringReader(new String(Base64.decode(payload, 0), StandardCharsets.UTF_8)));
                    while (xpp.next() != XmlPullParser.END_DOCUMENT) {
                        String name = xpp.getName();
                        if (name != null) {
                            if (name.equals("ErrorCode")) {
                                // The code is read as decimal text; non-numeric text throws
                                // NumberFormatException out of the request.
                                errorCode = Integer.parseInt(xpp.nextText());
                                break;
                            }
                        }
                    }

                    if (errorCode > 0x0) {
                        // toHexString writes no 0x prefix, so for ErrorCode 5 the literal
                        // 0x8004c604 is replaced by 80100005; a zero or negative code skips this
                        // step.
                        response = response.replace("0x8004c604", Integer.toHexString(errorCode | CustomErrorMask));
                        _response = response.getBytes();
                    }
                }
            }
        }

        return _response;
    }
}
