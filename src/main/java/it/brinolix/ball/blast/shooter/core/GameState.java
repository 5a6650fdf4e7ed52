/*
 * Lists the application states as plain constants with no behaviour.
 */
package it.brinolix.ball.blast.shooter.core;

/**
 * Stato dell'applicazione
 */
public enum  GameState {
    Loading,
    Active,
    Paused,
    Completed,
    Failure,
    NextLevel
}
