/*
 * Shows a percentage score as one coloured segment on a FitChart, with the value as text in a
 * TextView. updateScore rounds and stores the value, then updateChart picks a colour by 20-point
 * band and replaces both the chart's values and the label. The constructor only resets the stored
 * score, so the views change first on an updateScore call.
 */
package com.lorrirex.yarisma.bilginlerdiyari.helper;

import android.content.Context;
import android.widget.TextView;

import com.lorrirex.yarisma.bilginlerdiyari.R;
import com.txusballesteros.widgets.FitChart;
import com.txusballesteros.widgets.FitChartValue;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;

public class ScoreChart {

    private Context context;
    private FitChart chart;
    private TextView label;
    private Float score = 0f;

    public ScoreChart(Context context, FitChart chart, TextView label) {
        this.context = context;
        this.chart = chart;
        this.label = label;
        setScore(0f);
    }

    /**
     * Builds a one-entry collection whose colour depends on the band. A score of 73.5 falls in 60
     * to 80 and is drawn purple. A value above 100 and below 101 passes both the red and the black
     * tests, so it adds two entries.
     */
    private void updateChart(){

        Collection<FitChartValue> populationValues = new ArrayList<FitChartValue>();

        if (getScore() >= 0 && getScore() < 20) {
            populationValues.add(new FitChartValue(getScore(), context.getResources().getColor(R.color.colorCyanLight)));
        }

        if (getScore() >= 20 && getScore() < 40) {
            populationValues.add(new FitChartValue(getScore(), context.getResources().getColor(R.color.colorBlueLight)));
        }

        if (getScore() >= 40 && getScore() < 60) {
            populationValues.add(new FitChartValue(getScore(), context.getResources().getColor(R.color.colorOrangeLight)));
        }

        if (getScore() >= 60 && getScore() < 80) {
            populationValues.add(new FitChartValue(getScore(), context.getResources().getColor(R.color.colorPurpleLight)));
        }

        if (getScore() >= 80 && getScore() < 101) {
            populationValues.add(new FitChartValue(getScore(), context.getResources().getColor(R.color.colorRed)));
        }

        if (getScore() > 100) {
            populationValues.add(new FitChartValue(getScore(), context.getResources().getColor(R.color.colorBlack)));
        }


        chart.setValues(populationValues);
        // Float's own text form is used, so 0 shows as "0.0%".
        label.setText(getScore() + "%");


    }

    private Float getScore() {
        return score;
    }

    private void setScore(Float score) {
        this.score = score;
    }

    /**
     * Only a positive score is stored; zero or a negative value keeps the previous score but still
     * redraws. DecimalFormat "#.#" keeps at most one decimal, and commas are turned into dots
     * because a locale with a comma separator would otherwise make Float.valueOf fail. For
     * example, 73.46 becomes "73.5" and then 73.5.
     */
    public void updateScore(Float score) {
        if (score > 0f){
            DecimalFormat df = new DecimalFormat("#.#");
            setScore(Float.valueOf(df.format(score).replace(",", ".")));
        }

        updateChart();
    }
}
