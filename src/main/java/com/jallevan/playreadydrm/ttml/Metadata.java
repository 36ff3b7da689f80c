/*
 * Turns a metadata-family element into a typed record. parse dispatches on the element name: agent
 * is handed to Agent.parse, and the other names are filled in by parseMetadata with attributes, a
 * type and, except for the metadata container, the text directly after the tag. isMetaData tells
 * containers which child names to route here, and it does not include metadata itself.
 */
package com.jallevan.playreadydrm.ttml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class Metadata extends XML {

    enum MetaDataType {
        TOP, ACTOR, AGENT, COPYRIGHT, DESC, NAME, TITLE
    }

    protected TTSAtribute ttsAtribute;
    protected MetaDataType type;
    protected PCDATA content;

    protected Metadata() {
    }

    private void parseMetadata( XmlPullParser xr, MetaDataType type ) throws XmlPullParserException, IOException {
        parseXML( xr );
        ttsAtribute = (TTSAtribute)Util.getAttributeValues( xr, "http://www.w3.org/ns/ttml#styling" );

        this.type = type;
        // The container holds child elements rather than text, so no event is consumed for it.
        // Other types read one event and keep it only if it is text.
        if ( MetaDataType.TOP != type ) {
            int eventNext = xr.next();
            if ( eventNext == XmlPullParser.TEXT ) {
                content = new PCDATA( xr.getText() );
            }
        }
    }

    public static Metadata parse( XmlPullParser xr ) throws XmlPullParserException, IOException {

        Metadata metadata = new Metadata();

        String elementName = xr.getName();

        if ( elementName != null ) {
            if ( elementName.equals( "metadata" ) ) {
                metadata.parseMetadata( xr, MetaDataType.TOP );
            } else if ( elementName.equals( "agent" ) ) {
                metadata = Agent.parse( xr );
            } else if ( elementName.equals( "copyright" ) ) {
                metadata.parseMetadata( xr, MetaDataType.COPYRIGHT );
            } else if ( elementName.equals( "desc" ) ) {
                metadata.parseMetadata( xr, MetaDataType.DESC );
            } else if ( elementName.equals( "title" ) ) {
                metadata.parseMetadata( xr, MetaDataType.TITLE );
            }
        }
        // A null or unrecognised name returns an empty record whose type is null.
        return metadata;
    }

    public static boolean isMetaData( String name ) {

        // The name must be non-null, since equals is called on it directly.
        return name.equals( "agent" )
                || name.equals( "copyright" ) || name.equals( "desc" )
                || name.equals( "title" );
    }

    public TTSAtribute getTtsAtribute() {
        return ttsAtribute;
    }

    public MetaDataType getType() {
        return type;
    }

    public PCDATA getContent() {
        return content;
    }
}
