package edu.asu.seismo.signals.min1d;

/** Thrown when a line search finds no decrease. */
public class min_failed_exception extends Exception {
    public min_failed_exception(String message) {
        super(message);
    }
}
