/*
 * Callback for a tap on a list row, given its view and position.
 */
package com.lorrirex.yarisma.bilginlerdiyari.helper;

import android.view.View;

public interface OnItemClickListener {

    void onItemClick(View view, int position);

}
