/*
 * Shows the coin-deduction screen in landscape by reusing the portrait fragment's code. The
 * constructor only changes the inherited layout, orientation and TAG fields; all behaviour comes
 * from the parent class.
 */
package com.rentano;

import android.content.pm.ActivityInfo;

/**
 * The coin deduction screen in landscape: the portrait fragment's code on the landscape layout.
 */
public class fragment_deduct_coin_landscape extends fragment_deduct_coin_portrait {

    public fragment_deduct_coin_landscape() {
        layout = R.layout.fragment_fragment_deduct_coin_landscape;
        screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        TAG = "Landscape";
    }
}
