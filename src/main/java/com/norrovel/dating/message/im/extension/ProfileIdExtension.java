/*
 * Holds the profileid element of the app's namespace and the parser that reads it; the namespace
 * and the XML output come from TextExtension.
 */
package com.norrovel.dating.message.im.extension;

import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.SmackException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * The user id of the member who sent a chat room message.
 */
public class ProfileIdExtension extends TextExtension {

    public static final String ElementName = "profileid";

    @Override
    public String getElementName() {
        return ElementName;
    }

    public static class Provider extends ExtensionElementProvider<ProfileIdExtension> {

        @Override
        public ProfileIdExtension parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
            ProfileIdExtension extension = new ProfileIdExtension();
            // nextText reads up to the closing tag and leaves the parser on it, as Smack needs; an
            // empty element gives an empty string.
            extension.setValue(parser.nextText());
            return extension;
        }
    }
}
