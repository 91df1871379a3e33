package com.norvinor.app.Utils;

import android.view.Window;
import android.view.WindowManager;

/**
 * Paints the status bar of one window in the company's colour.
 */
public class StatusBarColorchange {
    private final Window window;

    public StatusBarColorchange(Window window) {
        this.window = window;
    }

    public void colorChange(int color) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }
}
