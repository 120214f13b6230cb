package com.pelvorix.chromecast;

/**
 * What a receiver shows beside the media: its cover image, served from this phone.
 */
public class MediaMetaData {

    public String imageUrl;
}
