/*
 * Stand-in for the AmbilWarna colour picker dialog, which is not served. A small replacement
 * built in code (no resources): an AlertDialog with a preview bar and a grid of colour swatches.
 * Tapping a swatch selects it; OK reports the selected colour, Cancel (or Back) reports cancel.
 */
package com.color;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Offers only a fixed grid of twelve swatches under a preview bar, unlike AmbilWarna, whose dialog
 * lets the user pick any hue, saturation and value. supportsAlpha here only decides whether the
 * starting colour is made opaque; no alpha control is shown, unlike the library's alpha bar.
 */
public class AmbilWarnaDialog {

    public interface OnAmbilWarnaListener {
        void onCancel(AmbilWarnaDialog dialog);

        void onOk(AmbilWarnaDialog dialog, int color);
    }

    private static final int[] COLORS = {
            Color.BLACK, Color.DKGRAY, Color.GRAY, Color.WHITE,
            0xFFE53935, 0xFFFF9800, 0xFFFFEB3B, 0xFF4CAF50,
            0xFF00BCD4, 0xFF2196F3, 0xFF3F51B5, 0xFF9C27B0,
    };
    private static final int COLUMNS = 4;

    private final OnAmbilWarnaListener listener;
    private final AlertDialog dialog;
    private final View preview;
    private final View[] swatches = new View[COLORS.length];
    private final float density;
    private int selectedColor;

    public AmbilWarnaDialog(Context context, boolean supportsAlpha, int color,
                            OnAmbilWarnaListener listener) {
        this.listener = listener;
        this.selectedColor = supportsAlpha ? color : (color | 0xFF000000);
        this.density = context.getResources().getDisplayMetrics().density;

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(16);
        root.setPadding(pad, pad, pad, pad);

        preview = new View(context);
        LinearLayout.LayoutParams previewParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(40));
        previewParams.bottomMargin = dp(12);
        root.addView(preview, previewParams);

        LinearLayout row = null;
        for (int i = 0; i < COLORS.length; i++) {
            if (i % COLUMNS == 0) {
                row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                root.addView(row, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            final int swatchColor = COLORS[i];
            View swatch = new View(context);
            swatch.setClickable(true);
            swatch.setContentDescription(String.format("#%06X", swatchColor & 0xFFFFFF));
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(swatchColor);
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, dp(48), 1f);
            int m = dp(4);
            lp.setMargins(m, m, m, m);
            row.addView(swatch, lp);
            swatches[i] = swatch;
        }

        dialog = new AlertDialog.Builder(context)
                .setView(root)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (AmbilWarnaDialog.this.listener != null) {
                            AmbilWarnaDialog.this.listener.onOk(AmbilWarnaDialog.this, selectedColor);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (AmbilWarnaDialog.this.listener != null) {
                            AmbilWarnaDialog.this.listener.onCancel(AmbilWarnaDialog.this);
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        if (AmbilWarnaDialog.this.listener != null) {
                            AmbilWarnaDialog.this.listener.onCancel(AmbilWarnaDialog.this);
                        }
                    }
                })
                .create();

        select(selectedColor);
    }

    private void select(int color) {
        selectedColor = color;
        preview.setBackgroundColor(color);
        for (int i = 0; i < swatches.length; i++) {
            GradientDrawable d = new GradientDrawable();
            d.setColor(COLORS[i]);
            d.setCornerRadius(dp(4));
            boolean chosen = COLORS[i] == color;
            d.setStroke(chosen ? dp(3) : dp(1), chosen ? 0xFF00E5FF : Color.LTGRAY);
            swatches[i].setBackground(d);
            swatches[i].setSelected(chosen);
        }
    }

    private int dp(int value) {
        return Math.round(value * density);
    }

    public void show() {
        dialog.show();
    }

    public AlertDialog getDialog() {
        return dialog;
    }
}
