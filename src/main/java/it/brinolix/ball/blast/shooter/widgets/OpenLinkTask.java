/*
 * Worker-thread step between OkClickListener and OpenLinkRunnable. It only queues OpenLinkRunnable
 * to run on the libGDX application thread.
 */
package it.brinolix.ball.blast.shooter.widgets;

import com.badlogic.gdx.Gdx;

class OpenLinkTask implements Runnable{

    final OkClickListener okClickListener;

    OpenLinkTask(OkClickListener okClickListener){
        this.okClickListener=okClickListener;
    }

    @Override
    public void run() {

        Gdx.app.postRunnable(new OpenLinkRunnable(this));
    }
}
