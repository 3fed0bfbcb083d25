package com.norrovel.dating.message.im.provider;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smackx.iqprivate.PrivateDataManager;
import org.jivesoftware.smack.SmackException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Reads the server's answers about stored history: the end of a history (message archive,
 * XEP-0313) page, and the private storage answer to a history deletion. Private storage also holds
 * other data (group chat bookmarks), so that answer is read the way Smack reads private data.
 */
public class MsgHistoryProvider extends IQProvider<IQ> {

    public static final String FinElement = "fin";
    public static final String MamNameSpace = "urn:xmpp:mam:2";

    @Override
    public IQ parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
        // Both kinds of answer reach this provider, and the element name tells a history end from
        // private storage data.
        if (FinElement.equals(parser.getName())) {
            // A missing complete attribute, or any value but "true", reads as not complete.
            HistoryFin fin = new HistoryFin("true".equals(parser.getAttributeValue("", "complete")));
            // Skips to the fin end tag so the parser stands where the caller expects.
            while (!(parser.getEventType() == XmlPullParser.END_TAG && parser.getDepth() == initialDepth)) {
                parser.next();
            }
            return fin;
        }
        // Everything else goes to Smack's private data parser, so bookmarks and deletion records
        // are read as usual.
        return new PrivateDataManager.PrivateDataIQProvider().parse(parser, initialDepth);
    }

    /**
     * End of one history page; complete when no older (or newer) message is left.
     */
    public static class HistoryFin extends IQ {

        private final boolean complete;

        public HistoryFin(boolean complete) {
            super(FinElement, MamNameSpace);
            this.complete = complete;
        }

        public boolean isComplete() {
            return complete;
        }

        @Override
        protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
            xml.attribute("complete", String.valueOf(complete));
            // It is written as an empty element, for example <fin xmlns="urn:xmpp:mam:2"
            // complete="true"/>.
            xml.setEmptyElement();
            return xml;
        }
    }
}
