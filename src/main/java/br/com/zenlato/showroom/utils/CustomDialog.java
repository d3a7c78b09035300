/*
 * Builds a dialog from a layout holding an icon and a text, both set once from resource ids passed
 * to the constructor.
 */
package br.com.zenlato.showroom.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.zenlato.showroom.R;

/** A feature's icon and description over the showroom. */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int theme, int descriptionRes, int iconRes) {
        super(context, theme);
        // The layout must be set before findViewById, which finds nothing until then.
        setContentView(R.layout.custom_dialog);
        ((ImageView) findViewById(R.id.dialog_icon)).setImageResource(iconRes);
        ((TextView) findViewById(R.id.dialog_description)).setText(descriptionRes);
        // Touches go through to the showroom, whose next touch closes the dialog.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }
}
