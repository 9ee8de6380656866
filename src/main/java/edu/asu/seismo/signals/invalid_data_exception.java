package edu.asu.seismo.signals;

/** Thrown when a signal's data can't be used, such as a selection past its end. */
public class invalid_data_exception extends Exception {
    public invalid_data_exception(String message) {
        super(message);
    }
}
