/*
 * Shows every serie's name in series.xml order, leaving out the one in "serie_name", and starts a
 * showroom for the serie picked.
 */
package br.com.zenlato.showroom.activities;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import br.com.zenlato.showroom.data.Serie;
import br.com.zenlato.showroom.utils.Global;

import java.util.ArrayList;
import java.util.List;

/** Lists the series by name, but the one in extra "serie_name" if there is one. */
public class MainActivity extends ListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        List<String> names = new ArrayList<String>();
        // Without the extra, getStringExtra gives null and equals(null) is false, so every serie
        // is listed.
        for (Serie serie : Global.getSerieList(this).getSeries())
            if (!serie.getName().equals(getIntent().getStringExtra("serie_name")))
                names.add(serie.getName());
        // The adapter holds names only, so a click reads the name back with getItemAtPosition.
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    /** The showroom starts a new list when it is left, so this one ends. */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent = new Intent(this, ShowRoomActivity.class);
        intent.putExtra("serie_name", (String) l.getItemAtPosition(position));
        startActivity(intent);
        // Finishing keeps only one list alive, as the tests check through isFinishing.
        finish();
    }
}
