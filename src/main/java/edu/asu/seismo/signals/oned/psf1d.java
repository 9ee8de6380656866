package edu.asu.seismo.signals.oned;

import edu.asu.seismo.signals.invalid_data_exception;

/** A point spread function of n samples, centred at n/2. */
public class psf1d extends doubleSignal1d {

    private psf1d(int n) {
        super(new double[n]);
    }

    /** 1 at n/2, 0 elsewhere. */
    public static psf1d delta(int n) {
        psf1d p = new psf1d(n);
        p.data[n / 2] = 1;
        return p;
    }

    public static psf1d gauss(int n, double sigma) throws invalid_data_exception {
        psf1d p = new psf1d(n);
        p.gaussHere(sigma);
        return p;
    }

    /**
     * Refills this psf in place with exp(-x^2/(2 sigma^2)), x=(i-n/2)/n,
     * summing to 1; sigma is a fraction of the length.
     */
    public void gaussHere(double sigma) throws invalid_data_exception {
        if (sigma <= 0)
            throw new invalid_data_exception("sigma must be positive: " + sigma);
        int n = data.length;
        for (int i = 0; i < n; i++) {
            double x = (i - n / 2) / (double) n;
            data[i] = Math.exp(-x * x / (2 * sigma * sigma));
        }
        normalizeS();
    }
}
