package com.jallevan.playreadydrm.ttml;

import org.xmlpull.v1.XmlPullParser;

/**
 * Base of the TTML elements: reads the xml:id, xml:lang and xml:space attributes that any element
 * may carry. The parser position never moves.
 */
abstract class XML {

    static final String XML_NAMESPACE = "http://www.w3.org/XML/1998/namespace";

    protected String id;
    protected String lang;
    protected String space;

    protected void parseXML( XmlPullParser xr ) {
        id = Util.getAttributeValue( xr, "id", XML_NAMESPACE );
        lang = Util.getAttributeValue( xr, "lang", XML_NAMESPACE );
        space = Util.getAttributeValue( xr, "space", XML_NAMESPACE );
    }
}
