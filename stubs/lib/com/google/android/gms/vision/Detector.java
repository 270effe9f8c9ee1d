// Stand-in for Google Play services vision (not served here; the camera is a device): a detector
// hands what the camera saw to the processor that the app set on it.
package com.google.android.gms.vision;

import android.util.SparseArray;

public class Detector<T> {
    private Processor<T> processor;

    public interface Processor<T> {
        void release();

        void receiveDetections(Detections<T> detections);
    }

    public static class Detections<T> {
        private final SparseArray<T> items;

        public Detections(SparseArray<T> items) {
            this.items = items;
        }

        public SparseArray<T> getDetectedItems() {
            return items;
        }
    }

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    /** Shuts the detector down with its processor: it sees no more frames. */
    public void release() {
        if (processor != null) processor.release();
        processor = null;
    }

    /** What the camera does with each frame: the items found in it go to the processor. */
    public void receiveFrame(SparseArray<T> items) {
        if (processor != null) processor.receiveDetections(new Detections<>(items));
    }
}
