package com.jallevan.playreadydrm.ttml;

import org.xmlpull.v1.XmlPullParser;

/**
 * The ttm:agent metadata element, with its type attribute (person, character, group,
 * organization or other). Like the metadata container, the parser stays on the start tag, so the
 * caller's loop visits its children.
 */
class Agent extends Metadata {

    protected String agentType;

    private Agent() {
    }

    public static Agent parse( XmlPullParser xr ) {
        Agent agent = new Agent();
        agent.parseXML( xr );
        agent.ttsAtribute = (TTSAtribute)Util.getAttributeValues( xr, "http://www.w3.org/ns/ttml#styling" );
        agent.agentType = Util.getAttributeValue( xr, "type" );
        agent.type = MetaDataType.AGENT;
        return agent;
    }
}
