// Stand-in for the MPAndroidChart library (com.github.mikephil.charting), which no registry here serves: only what the app calls, drawn simply.
package com.github.mikephil.charting.utils;

/**
 * Handed to value formatters with each value. The stand-in neither zooms nor scrolls, so it
 * carries no view-port state.
 */
public class ViewPortHandler {
}
