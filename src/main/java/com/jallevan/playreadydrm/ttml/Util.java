/*
 * Reads attributes of an XmlPullParser's current start tag. One lookup returns a single value by
 * name and an optional namespace. The other gathers every attribute of one of three TTML
 * namespaces into a table type chosen by that namespace.
 */
package com.jallevan.playreadydrm.ttml;

import org.xmlpull.v1.XmlPullParser;

class Util {
    static String getAttributeValue(XmlPullParser xpp, String attributeNameWanted) {
        // With no namespace given, the first attribute whose name matches is returned, whatever
        // its namespace.
        return getAttributeValue(xpp, attributeNameWanted, null);
    }

    static String getAttributeValue(XmlPullParser xpp, String attributeNameWanted, String attributeNamespaceWanted) {

        // XmlPullParser reports -1 when the current event is not a start tag, so the loop then
        // does not run and null is returned.
        int countAttrs = xpp.getAttributeCount();

        for (int i = 0; i < countAttrs; ++i) {

            String name = xpp.getAttributeName(i);
            String namespace = xpp.getAttributeNamespace(i);

            // A null name means lookup by namespace alone: the first attribute in the wanted
            // namespace is returned. With both arguments null nothing can match, and the loop
            // stops at once.
            if (null == attributeNameWanted) {

                if (null == attributeNamespaceWanted) {
                    break;
                } else {
                    //Jesli podana nazwa namespace oraz namespace jest NULL, to nie to czego nam potrzeba
                    if (null == namespace) {
                        continue;
                    }
                }

                //Jesli istnieje to sprawdzamy namespace
                if (namespace.equals(attributeNamespaceWanted)) {
                    return xpp.getAttributeValue(i);
                }


            } else if (null == name) {
                continue;

            } else if (name.equals(attributeNameWanted)) {

                if (null == attributeNamespaceWanted) {
                    return xpp.getAttributeValue(i);
                }

                //Jesli atrybut nie ma namespace, to przyjmujemy go bez sprawdzania
                if (null == namespace || namespace.isEmpty()) {
                    return xpp.getAttributeValue(i);
                }

                //Jesli istnieje to sprawdzamy namespace
                if (namespace.equals(attributeNamespaceWanted)) {
                    return xpp.getAttributeValue(i);
                }

            }

        }

        return null;
    }

    static AtributeTable getAttributeValues(XmlPullParser xpp, String attributeNamespaceWanted) {

        if (null == attributeNamespaceWanted) {
            return null;
        }
        AtributeTable atributeTable = null;

        // Only the base TTML, metadata and styling namespaces have a table type; any other
        // namespace returns null before any attribute is read.
        if (attributeNamespaceWanted.equals("http://www.w3.org/ns/ttml")) {
            atributeTable = new TTAtribute();
        }

        if (attributeNamespaceWanted.equals("http://www.w3.org/ns/ttml#metadata")) {
            atributeTable = new TTMAtribute();
        } else if (attributeNamespaceWanted.equals("http://www.w3.org/ns/ttml#styling")) {
            atributeTable = new TTSAtribute();
        }

        if (null == atributeTable) {
            return null;
        }

        int countAttrs = xpp.getAttributeCount();

        for (int i = 0; i < countAttrs; ++i) {
            String name = xpp.getAttributeName(i);
            String namespace = xpp.getAttributeNamespace(i);

            // Only attributes in the wanted namespace are added, keyed by their local name.
            if (namespace.equals(attributeNamespaceWanted)) {
                atributeTable.add(name, xpp.getAttributeValue(i));
            }

        }

        //Jesli nie znaleziono atrybutow, to zwracamy null
        if (0 == atributeTable.size()) {
            return null;
        }

        return atributeTable;
    }

}
