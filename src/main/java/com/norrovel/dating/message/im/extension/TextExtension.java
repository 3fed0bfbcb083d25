/*
 * Gives single-text extensions their namespace, value and XML; a subclass adds only its element
 * name.
 */
package com.norrovel.dating.message.im.extension;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * An element of the app's own namespace that carries one text value, e.g. {@code <senderid>12</senderid>}.
 */
public abstract class TextExtension implements ExtensionElement {

    public static final String NameSpace = "urn:norrovel:im";

    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String getNamespace() {
        return NameSpace;
    }

    @Override
    public CharSequence toXML() {
        XmlStringBuilder xml = new XmlStringBuilder(this);
        xml.rightAngleBracket();
        // A null value gives an element with no text; escaping keeps characters such as < and &
        // valid XML.
        if (value != null) {
            xml.escape(value);
        }
        xml.closeElement(this);
        return xml;
    }
}
