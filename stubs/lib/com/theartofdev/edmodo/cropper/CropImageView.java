// Stand-in for the image cropper library (not served here): the guideline choice it is given.
package com.theartofdev.edmodo.cropper;

public class CropImageView {
    public enum Guidelines {
        ON
    }
}
