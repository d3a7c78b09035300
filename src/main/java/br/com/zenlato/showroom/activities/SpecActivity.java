/*
 * Shows one serie's specifications. The static showSpecs does the writing, so CompareSpecsActivity
 * can fill both of its columns with the same code.
 */
package br.com.zenlato.showroom.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import br.com.zenlato.showroom.R;
import br.com.zenlato.showroom.data.Feature;
import br.com.zenlato.showroom.data.Serie;
import br.com.zenlato.showroom.utils.Global;

/** The specifications of the serie in extra "serie_name". */
public class SpecActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.specs);
        showSpecs(this, R.id.left, getIntent().getStringExtra("serie_name"));
        // The showroom puts the single view back on RESULT_OK.
        setResult(RESULT_OK);
    }

    /** Writes the serie's name, TV sizes and features with their descriptions into the view. */
    static void showSpecs(Activity activity, int viewId, String serieName) {
        // The name must match a serie, because an unknown or missing name gives null here and the
        // next line throws.
        Serie serie = Global.getSerieList(activity).getSerieByName(serieName);
        // A blank line separates each paragraph: the name, then the sizes joined as "32, 42", then
        // each feature's description in series.xml order.
        StringBuilder text = new StringBuilder(serie.getName()).append("\n\n")
                .append(activity.getString(R.string.sizes, TextUtils.join(", ", serie.getTVsSize())));
        for (Feature feature : serie.getFeatures())
            text.append("\n\n").append(activity.getString(feature.getDescriptionRes()));
        ((TextView) activity.findViewById(viewId)).setText(text);
    }
}
