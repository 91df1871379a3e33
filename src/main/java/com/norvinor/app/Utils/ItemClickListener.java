package com.norvinor.app.Utils;

import android.view.View;

/**
 * Row click of the course lists; position is the adapter position of the clicked row.
 */
public interface ItemClickListener {
    void onClick(View view, int position);
}
