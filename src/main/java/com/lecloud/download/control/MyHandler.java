/*
 * SAX handler: a location tag starts collecting text, and the end tag stores the trimmed text.
 * Only the first location is kept, because collecting starts only while no URL is stored.
 * getDownloadurl returns null if none was seen.
 */
package com.lecloud.download.control;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析调度地址返回的XML: the download URL is the text of the first &lt;location&gt; element.
 */
class MyHandler extends DefaultHandler {

    private String downloadUrl;
    private StringBuilder text;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        if (downloadUrl == null && "location".equals(qName)) {
            text = new StringBuilder();
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // One element's text can arrive in several chunks, so chunks are appended until
        // endElement.
        if (text != null) {
            text.append(ch, start, length);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (text != null && "location".equals(qName)) {
            downloadUrl = text.toString().trim();
            text = null;
        }
    }

    public String getDownloadurl() {
        return downloadUrl;
    }
}
