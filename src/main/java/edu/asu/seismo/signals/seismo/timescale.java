package edu.asu.seismo.signals.seismo;

/** Maps a time to a sample position of a recording starting at start, sampled every dt. */
public class timescale {
    private final double start, dt;

    public timescale(double start, double dt) {
        this.start = start;
        this.dt = dt;
    }

    /** The sample position of time t. */
    public double o2d(double t) {
        return (t - start) / dt;
    }

    /** The sample index of time t, rounded. */
    public int io2d(double t) {
        return (int) Math.round(o2d(t));
    }
}
