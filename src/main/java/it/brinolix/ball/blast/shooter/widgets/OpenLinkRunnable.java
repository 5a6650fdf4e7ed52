/*
 * Final step of the OK-button chain. Run through Gdx.app.postRunnable, it opens the listener's URL
 * with an ACTION_VIEW intent using the listener's context.
 */
package it.brinolix.ball.blast.shooter.widgets;

import android.content.Intent;
import android.net.Uri;

class OpenLinkRunnable implements Runnable{

    final OpenLinkTask openLinkTask;

    OpenLinkRunnable(OpenLinkTask openLinkTask){
        this.openLinkTask = openLinkTask;
    }
    @Override
    public void run() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(openLinkTask.okClickListener.url));
        openLinkTask.okClickListener.context.startActivity(intent);
    }
}
