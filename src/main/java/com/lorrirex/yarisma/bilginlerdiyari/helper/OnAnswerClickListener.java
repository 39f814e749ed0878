package com.lorrirex.yarisma.bilginlerdiyari.helper;

import android.view.View;

public interface OnAnswerClickListener {

    /**
     * Reports the clicked view and position together with the uye and kod strings.
     */
    void onAnswerClick(View view, int position, String uye, String kod);

}
