/*
 * Shows the differences between two series side by side. showDifferences runs once per side with
 * the roles swapped, and each time lists what its serie has and the other lacks. Both extras must
 * name series, because a null Serie from getSerieByName fails in showDifferences.
 */
package br.com.zenlato.showroom.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import br.com.zenlato.showroom.R;
import br.com.zenlato.showroom.data.Feature;
import br.com.zenlato.showroom.data.Serie;
import br.com.zenlato.showroom.data.SerieList;
import br.com.zenlato.showroom.utils.Global;

import java.util.ArrayList;
import java.util.List;

/** What differs between the series in extras "tv1Serie" and "tv2Serie". */
public class MainDifferences extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.specs);
        SerieList series = Global.getSerieList(this);
        Serie tv1 = series.getSerieByName(getIntent().getStringExtra("tv1Serie"));
        Serie tv2 = series.getSerieByName(getIntent().getStringExtra("tv2Serie"));
        showDifferences(R.id.left, tv1, tv2);
        showDifferences(R.id.right, tv2, tv1);
    }

    /** Writes the features and the TV sizes that the serie has and the other lacks. */
    private void showDifferences(int viewId, Serie serie, Serie other) {
        // Features are compared by id, not by object, so one feature read for two series still
        // counts as shared.
        List<String> otherFeatures = new ArrayList<String>();
        for (Feature feature : other.getFeatures())
            otherFeatures.add(feature.getFeatureId());

        StringBuilder text = new StringBuilder(getString(R.string.differences, serie.getName()));
        for (Feature feature : serie.getFeatures())
            if (!otherFeatures.contains(feature.getFeatureId()))
                text.append("\n\n").append(getString(feature.getDescriptionRes()));

        // Copies the sizes so that removeAll leaves the serie's own list untouched, since the
        // getter hands that list out directly. With 32, 42, 47, 55 against 47, 55, the copy keeps
        // 32, 42.
        List<Integer> sizes = new ArrayList<Integer>(serie.getTVsSize());
        sizes.removeAll(other.getTVsSize());
        // When every size is shared, the sizes paragraph is left out rather than written empty.
        if (!sizes.isEmpty())
            text.append("\n\n").append(getString(R.string.sizes, TextUtils.join(", ", sizes)));
        ((TextView) findViewById(viewId)).setText(text);
    }
}
