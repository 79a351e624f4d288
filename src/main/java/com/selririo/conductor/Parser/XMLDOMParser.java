package com.selririo.conductor.Parser;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads values out of the DOM of a raw service reply.
 */
public class XMLDOMParser {
    /**
     * The text of the first element named tagName under item, or "" when there is none.
     */
    public String getValue(Element item, String tagName) {
        NodeList nodes = item.getElementsByTagName(tagName);
        return nodes.getLength() > 0 ? nodes.item(0).getTextContent() : "";
    }
}
