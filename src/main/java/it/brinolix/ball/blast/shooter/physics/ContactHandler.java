/*
 * Reacts to Box2D contacts by checking the exact runtime class of each body's user data and
 * setting flags or applying impulses. Pairs are tested with getClass() equality, so subclasses
 * never match, and some pairs match only in one fixture order: ball and floor only with the Ground
 * as A, ball and cannon only with the Cannon as A. Projectile and coin pairs are tested in both
 * orders. The fields are scratch storage overwritten at the start of every callback, so they hold
 * only the most recent contact.
 */
package it.brinolix.ball.blast.shooter.physics;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;

import it.brinolix.ball.blast.shooter.core.Utils;

public class ContactHandler implements ContactListener {
    Fixture fixtureA;
    Fixture fixtureB;
    Body bodyA,bodyB;
    Object userDataA,userDataB;

    @Override
    public void beginContact(Contact contact) {
        fixtureA = contact.getFixtureA();
        fixtureB = contact.getFixtureB();
        bodyA = fixtureA.getBody();
        bodyB = fixtureB.getBody();
        userDataA = bodyA.getUserData();
        userDataB = bodyB.getUserData();

        // Any body without user data, such as a body whose user data was never set, is ignored.
        if(userDataA != null & userDataB != null) {
            // Only the floor counts here, since the walls and ramps carry an ArenaBounds as user
            // data.
            if (userDataB.getClass() == Ball.class & userDataA.getClass() == Ground.class) {
                ((Ball) userDataB).playBounceSound();
            }

            // The projectile is only marked dead and the ball marked hit; removing or scoring them
            // happens elsewhere.
            if(userDataA.getClass() == Ball.class & userDataB.getClass() == Projectile.class){
                ((Projectile) userDataB).alive = false;
                ((Ball) userDataA).hit = true;
            }

            if(userDataB.getClass() == Ball.class & userDataA.getClass() == Projectile.class){
                ((Projectile) userDataA).alive = false;
                ((Ball) userDataB).hit = true;
            }

            // A ball touching a cannon only turns the cannon off.
            if(userDataB.getClass() == Ball.class & userDataA.getClass() == Cannon.class){
                ((Cannon) userDataA).active = false;
            }

            // Coin pickups are handled in both fixture orders, so each contact sets enabled to
            // false and plays the sound once.
            if(userDataB.getClass() == Coin.class & userDataA.getClass() == Cannon.class){
                ((Coin) userDataB).enabled = false;
                ((Coin) userDataB).onCollect();
            }

            if(userDataA.getClass() == Coin.class & userDataB.getClass() == Cannon.class){
                ((Coin) userDataA).enabled = false;
                ((Coin) userDataA).onCollect();
            }

        }
    }

    @Override
    public void endContact(Contact contact) {
        fixtureA = contact.getFixtureA();
        fixtureB = contact.getFixtureB();
        bodyA = fixtureA.getBody();
        bodyB = fixtureB.getBody();
        userDataA = bodyA.getUserData();
        userDataB = bodyB.getUserData();

        //läuft wenn die kugel über den boden hüpft
        if(userDataA != null & userDataB != null) {
            // When a ball leaves the floor, its speed is replaced by a fixed speed along its
            // current direction, with a random spin.
            if (userDataB.getClass() == Ball.class & userDataA.getClass() == Ground.class) {
                Ball ball = (Ball) userDataB;
                Vector2 ballVel = new Vector2(ball.body.getLinearVelocity().x, ball.body.getLinearVelocity().y);
                // A zero velocity stays zero after normalising, so the impulse then has no effect
                // and the ball stays still.
                ballVel.nor();

                float impulse = 0;
                // The impulse is mass times a per-size factor, so the speed after the push equals
                // the factor; a size 1 ball leaves at 45 units per second whatever its mass, and
                // size 0 or an unknown size gets 0.
                switch (ball.size){
                    default:
                    case 0:
                        break;
                    case 1:
                        impulse = ball.body.getMass() * 45;
                        break;
                    case 2:
                        impulse = ball.body.getMass() * 40;
                        break;
                    case 3:
                        impulse = ball.body.getMass() * 35;
                        break;
                    case 4:
                        impulse = ball.body.getMass() * 35;
                        break;
                }

                float spinForce = ball.body.getMass() * 25F;
                // random(1, 9) is even for 4 of its 9 values, so the spin is positive, or
                // counterclockwise, with probability 4/9.
                int direction = Utils.isEven(MathUtils.random(1,9)) ? 1 : - 1;

                // Velocity is cleared first so the bounce speed does not depend on how fast the
                // ball hit the floor.
                ball.body.setLinearVelocity(0,0);
                ballVel.scl(impulse);
                ball.body.applyLinearImpulse(ballVel, ball.body.getMassData().center, true);
                // Spin is reset too, so each bounce ends with the same spin size in one of two
                // directions.
                ball.body.setAngularVelocity(0);
                ball.body.applyAngularImpulse(spinForce * direction, true);
            }
        }
    }

    @Override
    public void preSolve(Contact contact, Manifold manifold) {
    }

    @Override
    public void postSolve(Contact contact, ContactImpulse contactImpulse) {
        // Only refreshes the scratch fields; no game state changes here.
        fixtureA = contact.getFixtureA();
        fixtureB = contact.getFixtureB();
        bodyA = fixtureA.getBody();
        bodyB = fixtureB.getBody();
        userDataA = bodyA.getUserData();
        userDataB = bodyB.getUserData();
    }
}
