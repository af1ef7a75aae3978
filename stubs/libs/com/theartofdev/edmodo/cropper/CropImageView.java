// Stand-in for Android-Image-Cropper's CropImageView, only for its Guidelines option (when the
// crop window's guide lines show); no crop view is drawn.
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }
}
