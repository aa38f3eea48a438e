package com.bralefen.snackbar;

/** The deep-link back button was used (posted on the event bus): the link's source and url. */
public class DeepLinkEventBusBean {
    public final String source;
    public final String url;

    public DeepLinkEventBusBean(String source, String url) {
        this.source = source;
        this.url = url;
    }
}
