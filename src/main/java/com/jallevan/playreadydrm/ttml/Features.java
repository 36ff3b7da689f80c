/*
 * Collects the children of a features element from a pull parser. Metadata children and feature
 * children are each parsed by their own class and appended in document order to separate lists.
 * Parsing starts at the container's start tag and stops at the end tag with the same name, or at
 * end of document.
 */
package com.jallevan.playreadydrm.ttml;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class Features extends XML {

    protected Vector<Metadata> metadataTable;
    protected Vector<Feature> featureTable;

    private Features() {
    }

    public void parseFeatures( XmlPullParser xr ) throws XmlPullParserException, IOException {
        String elementName;
        int eventNext;

        // Saved so the loop can recognise the container's own closing tag.
        elementName = xr.getName();

        parseXML( xr );

        eventNext = xr.next();
        while ( eventNext != XmlPullParser.END_DOCUMENT ) {
            switch ( eventNext ) {
                case XmlPullParser.START_TAG:
                    Metadata metadata;
                    Feature feature;
                    String name = xr.getName();
                    if ( name != null ) {
                        if ( Metadata.isMetaData( name ) ) {
                            // Lists are created lazily, so a getter returns null rather than an
                            // empty list when no child of that kind appeared.
                            if ( metadataTable == null ) {
                                metadataTable = new Vector<Metadata>();
                            }
                            // After a child parser returns, the loop resumes from the reader's
                            // current event. The child's end tag then arrives here with a
                            // different name and is skipped.
                            metadata = Metadata.parse( xr );
                            metadataTable.add( metadata );
                        } else if ( name.equals( "feature" ) ) {
                            if ( featureTable == null ) {
                                featureTable = new Vector<Feature>();
                            }
                            feature = Feature.parse( xr );
                            if ( feature != null ) {
                                if ( featureTable != null ) {
                                    featureTable.add( feature );
                                }
                            }
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    String endName = xr.getName();
                    // Only the end tag matching the container's name ends parsing. Any other end
                    // tag falls through to the next event.
                    if ( ( endName != null ) && ( endName.equals( elementName ) ) ) {
                        return;
                    }
                default:
                    break;
            }
            eventNext = xr.next();
        }
    }

    public static Features parse( XmlPullParser xr ) throws XmlPullParserException, IOException {
        Features features = new Features();
        features.parseFeatures( xr );
        return features;

    }

    public Vector<Metadata> getMetadataTable() {
        return metadataTable;
    }

    public Vector<Feature> getFeatureTable() {
        return featureTable;
    }

}
