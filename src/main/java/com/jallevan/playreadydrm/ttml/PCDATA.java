package com.jallevan.playreadydrm.ttml;

/**
 * Character data of an element, kept as read.
 */
class PCDATA {

    protected String text;

    public PCDATA( String text ) {
        this.text = text;
    }
}
