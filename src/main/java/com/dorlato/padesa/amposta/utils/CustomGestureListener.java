/*
 * Receives each gesture completed on a GestureOverlayView and ignores it, so performing a gesture
 * has no effect.
 */
package com.dorlato.padesa.amposta.utils;

import android.gesture.Gesture;
import android.gesture.GestureOverlayView;

public class CustomGestureListener implements GestureOverlayView.OnGesturePerformedListener {
    @Override
    public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
    }
}
