package com.norrovel.dating.message.im.extension;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.util.XmlStringBuilder;
import org.jivesoftware.smack.SmackException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * When a message was sent, as a UTC stamp "yyyy-MM-dd'T'HH:mm:ss'Z'". It is the XMPP delay
 * element (XEP-0203), so the stamp the server puts on stored and history messages is read the
 * same way as the one a sender puts on a live message.
 */
public class TimestampExtension implements ExtensionElement {

    /**
     * This is the standard delay element, and getStamp finds it on a message by this namespace.
     */
    public static final String ElementName = "delay";
    public static final String NameSpace = "urn:xmpp:delay";

    private String value;

    public TimestampExtension() {
    }

    public TimestampExtension(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String getElementName() {
        return ElementName;
    }

    @Override
    public String getNamespace() {
        return NameSpace;
    }

    @Override
    public CharSequence toXML() {
        XmlStringBuilder xml = new XmlStringBuilder(this);
        xml.optAttribute("stamp", value);
        // It is written as an empty element, for example <delay xmlns="urn:xmpp:delay"
        // stamp="2020-01-02T03:04:05Z"/>.
        xml.closeEmptyElement();
        return xml;
    }

    public static class Provider extends ExtensionElementProvider<TimestampExtension> {

        @Override
        public TimestampExtension parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
            // stamp is null when the element has no stamp attribute.
            String stamp = parser.getAttributeValue("", "stamp");
            // Fractions of a second are dropped so the stamp keeps the one format the app reads,
            // e.g. "2020-01-02T03:04:05.123Z" becomes "2020-01-02T03:04:05Z".
            if (stamp != null && stamp.indexOf('.') != -1) {
                stamp = stamp.substring(0, stamp.indexOf('.')) + "Z";
            }
            // Moves to the element's own end tag and skips any text inside it, so the parser ends
            // where its caller expects.
            while (!(parser.getEventType() == XmlPullParser.END_TAG && parser.getDepth() == initialDepth)) {
                parser.next();
            }
            return new TimestampExtension(stamp);
        }
    }
}
