package edu.asu.seismo.signals.min1d;

import edu.asu.seismo.signals.invalid_data_exception;
import edu.asu.seismo.signals.oned.doubleSignal1d;
import edu.asu.seismo.signals.size_mismatch_exception;

/** Minimizes a functional over a signal in place with L-BFGS. */
public class fminLBFGS1d {
    private final functional1d J;
    private final doubleSignal1d x;
    private final double tol;
    private final int m;
    private double[][] s, y;
    private double[] rho, g;
    private int k; // pairs stored since the last restart
    private double f, gnorm0;

    /** Minimizes J over x to tol, keeping the last m pairs. */
    public fminLBFGS1d(functional1d J, doubleSignal1d x, double tol, int m)
            throws invalid_data_exception, size_mismatch_exception {
        this.J = J;
        this.x = x;
        this.tol = tol;
        this.m = m;
        restart();
    }

    /** Forgets the memory and evaluates J at the current x. */
    public void restart() throws invalid_data_exception, size_mismatch_exception {
        int n = x.getLength();
        s = new double[m][];
        y = new double[m][];
        rho = new double[m];
        g = new double[n];
        k = 0;
        f = J.eval(g);
        gnorm0 = Math.max(1, norm(g));
    }

    /** Assigns x0 to x and restarts. */
    public void start(doubleSignal1d x0) throws invalid_data_exception, size_mismatch_exception {
        x.assign(x0);
        restart();
    }

    /** True once the gradient's norm fell below tol times max(1, its norm at the restart). */
    public boolean isMin() {
        return norm(g) <= tol * gnorm0;
    }

    /** One L-BFGS iteration; nothing once the minimum is reached. */
    public void step() throws invalid_data_exception, size_mismatch_exception, min_failed_exception {
        if (isMin())
            return;
        double[] xs = x.getDataArray();
        int n = xs.length, used = Math.min(k, m);
        // two-loop recursion: d = -H g
        double[] d = new double[n], alpha = new double[m];
        for (int i = 0; i < n; i++)
            d[i] = -g[i];
        for (int j = k - 1; j >= k - used; j--) {
            int c = j % m;
            alpha[c] = rho[c] * dot(s[c], d);
            for (int i = 0; i < n; i++)
                d[i] -= alpha[c] * y[c][i];
        }
        double gamma = used > 0 ? 1 / (rho[(k - 1) % m] * dot(y[(k - 1) % m], y[(k - 1) % m]))
                : 1 / norm(g);
        for (int i = 0; i < n; i++)
            d[i] *= gamma;
        for (int j = k - used; j < k; j++) {
            int c = j % m;
            double beta = rho[c] * dot(y[c], d);
            for (int i = 0; i < n; i++)
                d[i] += (alpha[c] - beta) * s[c][i];
        }
        double slope = dot(g, d);
        // backtracking line search with the Armijo condition
        double[] x0 = xs.clone(), g1 = new double[n];
        double t = 1, f1 = 0;
        for (int tries = 0; ; tries++) {
            for (int i = 0; i < n; i++)
                xs[i] = x0[i] + t * d[i];
            f1 = J.eval(g1);
            if (f1 <= f + 1e-4 * t * slope)
                break;
            if (tries == 50) {
                System.arraycopy(x0, 0, xs, 0, n);
                f = J.eval(g);
                throw new min_failed_exception("no decrease along the search direction");
            }
            t /= 2;
        }
        // memory update
        double[] sk = new double[n], yk = new double[n];
        for (int i = 0; i < n; i++) {
            sk[i] = xs[i] - x0[i];
            yk[i] = g1[i] - g[i];
        }
        double sy = dot(sk, yk);
        if (sy > 0) {
            s[k % m] = sk;
            y[k % m] = yk;
            rho[k % m] = 1 / sy;
            k++;
        }
        f = f1;
        g = g1;
    }

    private static double dot(double[] a, double[] b) {
        double r = 0;
        for (int i = 0; i < a.length; i++)
            r += a[i] * b[i];
        return r;
    }

    private static double norm(double[] a) {
        return Math.sqrt(dot(a, a));
    }
}
