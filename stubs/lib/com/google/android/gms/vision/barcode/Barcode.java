// Stand-in for Google Play services vision (not served here): one code the camera read.
package com.google.android.gms.vision.barcode;

public class Barcode {
    public static final int ALL_FORMATS = 0;
    public String displayValue;

    public Barcode(String displayValue) {
        this.displayValue = displayValue;
    }
}
