/*
 * Collects the children of a layout element from a pull parser. Region children go into a region
 * list and metadata children into a metadata list, both in document order. The loop runs from the
 * layout start tag to the end tag with the same name, or to end of document, and passes over other
 * elements and events.
 */
package com.jallevan.playreadydrm.ttml;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class Layout extends XML {

    protected Vector<Metadata> metadataTable;
    protected Vector<Region> regionTable;

    private Layout() {
    }

    private void parseLayout( XmlPullParser xr ) throws XmlPullParserException, IOException {
        String elementName;
        int eventNext;

        elementName = xr.getName();

        parseXML( xr );

        eventNext = xr.next();
        while ( eventNext != XmlPullParser.END_DOCUMENT ) {
            switch ( eventNext ) {
                case XmlPullParser.START_TAG:
                    String name = xr.getName();
                    if ( name != null ) {
                        // A metadata tag only creates the list and is not itself parsed or stored.
                        if ( name.equals( "metadata" ) ) {
                            if ( metadataTable == null ) {
                                metadataTable = new Vector<Metadata>();
                            }
                        } else if ( Metadata.isMetaData( name ) ) {
                            Metadata metadata = Metadata.parse( xr );
                            if ( metadataTable != null && metadata != null ) {
                                metadataTable.add( metadata );
                            }
                        } else if ( name.equals( "region" ) ) {
                            // Created on the first region, so getRegionTable returns null when the
                            // layout has none.
                            if ( regionTable == null ) {
                                regionTable = new Vector<Region>();
                            }
                            Region region = Region.parse( xr );
                            if ( region != null ) {
                                if ( regionTable != null ) {
                                    regionTable.add( region );
                                }
                            }
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    String endName = xr.getName();
                    // Only the layout's own end tag stops the loop. Region and metadata end tags
                    // fall through and are skipped.
                    if ( ( endName != null ) && ( endName.equals( elementName ) ) ) {
                        return;
                    }
                default:
                    break;
            }
            eventNext = xr.next();
        }
    }

    public static Layout parse( XmlPullParser xr ) throws XmlPullParserException, IOException {
        Layout layout = new Layout();
        layout.parseLayout( xr );
        return layout;
    }

    public Vector<Metadata> getMetadataTable() {
        return metadataTable;
    }

    public Vector<Region> getRegionTable() {
        return regionTable;
    }
}
