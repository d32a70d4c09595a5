package com.melvitix.share.auth.share.content.media.image;

import com.melvitix.share.auth.share.content.media.IMediaObject;

import java.io.File;

/**
 * An image kept as a file.
 */
public class ImageMedia implements IMediaObject {

    private File imageFile;

    public ImageMedia(File imageFile) {
        this.imageFile = imageFile;
    }

    /**
     * The image file, or null when the file does not exist.
     */
    public File asFileImage() {
        return imageFile != null && imageFile.exists() ? imageFile : null;
    }
}
