package com.melvitix.share.auth.share.content.media;

/**
 * A media item that a ShareContent carries besides its text.
 */
public interface IMediaObject {
}
