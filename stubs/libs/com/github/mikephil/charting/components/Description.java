// Stand-in for the MPAndroidChart library (com.github.mikephil.charting), which no registry here serves: only what the app calls, drawn simply.
package com.github.mikephil.charting.components;

/**
 * The chart's description. The app sets no description text, so the stand-in has none to draw.
 */
public class Description extends ComponentBase {
}
