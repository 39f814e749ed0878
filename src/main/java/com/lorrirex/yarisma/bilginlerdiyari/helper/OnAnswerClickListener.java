package com.lorrirex.yarisma.bilginlerdiyari.helper;

import android.view.View;

public interface OnAnswerClickListener {

    /**
     * Reports the clicked view and position, the grid it came from ("harf" or "cevap") and an extra value.
     */
    void onAnswerClick(View view, int position, String cellType, String value);

}
