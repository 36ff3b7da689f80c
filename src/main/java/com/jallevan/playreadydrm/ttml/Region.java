package com.jallevan.playreadydrm.ttml;

import org.xmlpull.v1.XmlPullParser;

/**
 * A layout region: its id (from parseXML), style reference and inline styling attributes. The
 * parser stays on the start tag, so the caller's loop visits its children.
 */
class Region extends XML {

    protected String style;
    protected TTSAtribute ttsAtribute;

    private Region() {
    }

    public static Region parse( XmlPullParser xr ) {
        Region region = new Region();
        region.parseXML( xr );
        region.style = Util.getAttributeValue( xr, "style" );
        region.ttsAtribute = (TTSAtribute)Util.getAttributeValues( xr, "http://www.w3.org/ns/ttml#styling" );
        return region;
    }
}
