/*
 * Replacement for com.txusballesteros.widgets.FitChartValue of the FitChart library (no registry
 * serves it): the value and colour of one arc of FitChart.
 */
package com.txusballesteros.widgets;

public class FitChartValue {

    private final float value;
    private final int color;

    public FitChartValue(float value, int color) {
        this.value = value;
        this.color = color;
    }

    public float getValue() {
        return value;
    }

    public int getColor() {
        return color;
    }
}
