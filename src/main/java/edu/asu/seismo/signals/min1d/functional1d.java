package edu.asu.seismo.signals.min1d;

import edu.asu.seismo.signals.oned.doubleSignal1d;
import edu.asu.seismo.signals.size_mismatch_exception;

/** A functional of a signal, evaluated at the signal's current samples. */
public abstract class functional1d {
    protected final doubleSignal1d x;
    private double f;

    protected functional1d(doubleSignal1d x) {
        this.x = x;
    }

    /** The value at the current samples of x; grad gets the gradient. */
    protected abstract double value(double[] grad) throws size_mismatch_exception;

    public double eval(double[] grad) throws size_mismatch_exception {
        f = value(grad);
        return f;
    }

    /** The value at the last evaluation. */
    public double getF() {
        return f;
    }

    /**
     * Compares the gradient with central finite differences at the current
     * point: the largest difference relative to the gradient's largest entry.
     */
    public double checkGrad() throws size_mismatch_exception {
        double[] xs = x.getDataArray(), g = new double[xs.length], tmp = new double[xs.length];
        eval(g);
        double diff = 0, gmax = 0;
        for (int i = 0; i < xs.length; i++) {
            double xi = xs[i], h = 1e-6 * Math.max(1, Math.abs(xi));
            xs[i] = xi + h;
            double fp = value(tmp);
            xs[i] = xi - h;
            double fm = value(tmp);
            xs[i] = xi;
            diff = Math.max(diff, Math.abs((fp - fm) / (2 * h) - g[i]));
            gmax = Math.max(gmax, Math.abs(g[i]));
        }
        eval(g);
        return diff / Math.max(gmax, Double.MIN_NORMAL);
    }
}
