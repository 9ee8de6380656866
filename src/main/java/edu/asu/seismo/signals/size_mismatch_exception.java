package edu.asu.seismo.signals;

/** Thrown when the lengths of signals don't fit together. */
public class size_mismatch_exception extends Exception {
    public size_mismatch_exception(String message) {
        super(message);
    }
}
