// Stand-in for the WeChat SDK (the WeChat app can't be had here): a web page a message links to.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
