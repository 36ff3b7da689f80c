/*
 * Builds a feature record from a pull parser positioned on a feature start tag. The value
 * attribute picks one of three levels, the base class parse runs, and any text right after the tag
 * becomes the content. Instances come only from the static parse.
 */
package com.jallevan.playreadydrm.ttml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class Feature extends XML {

    enum FeatureValue {
        OPTIONAL, REQUIRED, USE
    }

    protected FeatureValue featureValue;
    protected PCDATA content;

    private Feature() {
    }

    public void parseFeature( XmlPullParser xr ) throws XmlPullParserException, IOException {
        String featureValueStr = Util
                .getAttributeValue( xr, "value", null );

        if ( featureValueStr != null ) {

            // Matching is exact and case-sensitive, so an absent value or any other value leaves
            // featureValue null.
            if ( featureValueStr.equals( "optional" ) ) {
                featureValue = FeatureValue.OPTIONAL;
            } else if ( featureValueStr.equals( "required" ) ) {
                featureValue = FeatureValue.REQUIRED;
            } else if ( featureValueStr.equals( "use" ) ) {
                featureValue = FeatureValue.USE;
            }
        }

        parseXML( xr );

        // Consumes one event past the start tag. If that event is not text, such as an end tag, it
        // is still consumed and content stays null.
        int eventNext = xr.next();
        if ( eventNext == XmlPullParser.TEXT ) {
            content = new PCDATA( xr.getText() );
        }
    }

    public static Feature parse( XmlPullParser xr ) throws XmlPullParserException, IOException {
        Feature feature = new Feature();
        feature.parseFeature( xr );
        return feature;
    }

    public FeatureValue getFeatureValue() {
        return featureValue;
    }

    public PCDATA getContent() {
        return content;
    }

}
