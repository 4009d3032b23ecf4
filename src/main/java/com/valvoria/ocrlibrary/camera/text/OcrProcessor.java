/*
 * Receives each batch of text blocks from a vision detector and mirrors it onto a graphic overlay,
 * clearing the old graphics first so only the latest frame's blocks are shown; release empties the
 * overlay when the detector shuts down.
 */
package com.valvoria.ocrlibrary.camera.text;

import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.text.TextBlock;
import com.valvoria.ocrlibrary.camera.GraphicOverlay;

public class OcrProcessor implements Detector.Processor<TextBlock> {

    private GraphicOverlay<TextGraphic> overlay;

    public OcrProcessor(GraphicOverlay<TextGraphic> overlay) {
        this.overlay = overlay;
    }

    @Override
    public void release() {
        overlay.clear();
    }

    @Override
    public void receiveDetections(Detector.Detections<TextBlock> detections) {
        overlay.clear();
        SparseArray<TextBlock> items = detections.getDetectedItems();
        for (int i = 0; i < items.size(); i++) {
            TextBlock item = items.valueAt(i);
            TextGraphic graphic = new TextGraphic(overlay, item);
            overlay.add(graphic);
        }
    }
}
