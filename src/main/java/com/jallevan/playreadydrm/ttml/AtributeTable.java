package com.jallevan.playreadydrm.ttml;

import java.util.LinkedHashMap;

/**
 * Attributes of one namespace, by local name in document order. A later value under the same name
 * replaces the earlier one.
 */
abstract class AtributeTable {

    protected LinkedHashMap<String, String> atributes = new LinkedHashMap<String, String>();

    public void add( String name, String value ) {
        atributes.put( name, value );
    }

    public int size() {
        return atributes.size();
    }
}
