package com.norrovel.dating.message.im.extension;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.util.XmlStringBuilder;
import org.jivesoftware.smack.SmackException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * The user id of the member who sent a chat room message.
 */
public class ProfileIdExtension implements ExtensionElement {

    public static final String ElementName = "profileid";
    public static final String NameSpace = "urn:norrovel:im";

    private String value;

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
        xml.rightAngleBracket();
        if (value != null) {
            xml.escape(value);
        }
        xml.closeElement(this);
        return xml;
    }

    public static class Provider extends ExtensionElementProvider<ProfileIdExtension> {

        @Override
        public ProfileIdExtension parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
            ProfileIdExtension extension = new ProfileIdExtension();
            extension.setValue(parser.nextText());
            return extension;
        }
    }
}
