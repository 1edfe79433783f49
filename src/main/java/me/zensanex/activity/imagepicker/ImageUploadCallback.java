/*
 * Receives the uploaded image and the errors when an image upload ends.
 */
package me.zensanex.activity.imagepicker;

import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.api.response.ZensanexUploadedImage;

public interface ImageUploadCallback {
    void onUploadFinish(ZensanexUploadedImage uploadedImage, ZensanexErrors errors);
}
