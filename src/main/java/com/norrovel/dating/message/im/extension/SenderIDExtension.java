/*
 * Holds the senderid element of the app's namespace and its parser; the namespace and the output
 * come from TextExtension.
 */
package com.norrovel.dating.message.im.extension;

import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.SmackException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * The user id of the sender, put on each message he sends.
 */
public class SenderIDExtension extends TextExtension {

    public static final String ElementName = "senderid";

    @Override
    public String getElementName() {
        return ElementName;
    }

    public static class Provider extends ExtensionElementProvider<SenderIDExtension> {

        @Override
        public SenderIDExtension parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
            SenderIDExtension extension = new SenderIDExtension();
            // nextText stops on this element's end tag, where Smack expects the parser to be; a
            // child element inside makes it throw.
            extension.setValue(parser.nextText());
            return extension;
        }
    }
}
