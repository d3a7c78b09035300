/*
 * Fills the left and right text views of the specs layout with the same text SpecActivity writes
 * for one serie. Both extras must name series, because showSpecs looks each one up.
 */
package br.com.zenlato.showroom.activities;

import android.app.Activity;
import android.os.Bundle;

import br.com.zenlato.showroom.R;

/** The specifications of the series in extras "serie_name" and "compare_serie_name", side by side. */
public class CompareSpecsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.specs);
        SpecActivity.showSpecs(this, R.id.left, getIntent().getStringExtra("serie_name"));
        SpecActivity.showSpecs(this, R.id.right, getIntent().getStringExtra("compare_serie_name"));
    }
}
