/*
 * Keeps its parent's list, which already leaves out "serie_name", but returns the picked name as
 * its result instead of starting a showroom.
 */
package br.com.zenlato.showroom.activities;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

/** Lists the series but the one in extra "serie_name"; the one picked returns in extra "serie". */
public class CompareActivity extends MainActivity {

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        setResult(RESULT_OK, new Intent().putExtra("serie", (String) l.getItemAtPosition(position)));
        finish();
    }
}
