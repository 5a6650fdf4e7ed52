/*
 * Click handler for a rate dialog's OK button. It cancels the dialog, then starts a new thread
 * running OpenLinkTask, which hands the URL opening back to the libGDX application thread.
 */
package it.brinolix.ball.blast.shooter.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

class OkClickListener implements View.OnClickListener{

    final Dialog dialog;
    final String url;
    final Context context;
    OkClickListener(RateDialog rateDialog, Dialog dialog, String url, Context context){
        this.dialog=dialog;
        this.url=url;
        this.context=context;

    }
    @Override
    public void onClick(View v) {
            dialog.cancel();
        new Thread(new OpenLinkTask(this)).start();
    }
}
