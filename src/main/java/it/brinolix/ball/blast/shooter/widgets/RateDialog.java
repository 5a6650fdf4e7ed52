/*
 * Builds and shows a new untitled, non-cancelable dialog on each call, with a transparent window
 * background, a fixed message and two buttons. Cancel only dismisses it. OK goes to
 * OkClickListener, which cancels the dialog and opens the given URL.
 */
package it.brinolix.ball.blast.shooter.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import it.brinolix.ball.blast.shooter.R;

public class RateDialog {
    public void showRateDialog(final Context context, final String url) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The back key and outside touches don't close it, so one of the two buttons must be used.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.custom_dialogbox_otp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView tvMessage = dialog.findViewById(R.id.txt_file_path);
        tvMessage.setText("RATE US");

        Button btnCancel = dialog.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();


            }
        });

        Button btnOk = dialog.findViewById(R.id.btn_okay);
        btnOk.setOnClickListener(new OkClickListener(this,dialog,url,context));
        dialog.show();
    }
}
