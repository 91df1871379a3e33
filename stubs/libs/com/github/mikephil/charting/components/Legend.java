// Stand-in for the MPAndroidChart library (com.github.mikephil.charting), which no registry here serves: only what the app calls, drawn simply.
package com.github.mikephil.charting.components;

/**
 * While enabled, the chart draws a colour square and the label of each labelled data set below it.
 */
public class Legend extends ComponentBase {
}
