/*
 * Declares a Mover type whose move method takes two float coordinates.
 */
package it.brinolix.ball.blast.shooter.physics;

public class Mover {

    public void move(float x0, float y0) {
        throw null;
    }

}
