/*
 * Exercises the L-BFGS minimizer on a small blurset with the smoothed 1-norm regularization: the
 * gradient of Jf against finite differences, a run to the minimum that also lowers Jf, and a line
 * search that fails on a functional whose gradient points uphill.
 */
package edu.asu.seismo.signals.min1d;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import edu.asu.seismo.signals.oned.blurset;
import edu.asu.seismo.signals.oned.doubleSignal1d;
import edu.asu.seismo.signals.oned.doubleSignal1dfft;

class fminLBFGS1dTest {

    private static doubleSignal1dfft sig(double... d) {
        return new doubleSignal1dfft(new doubleSignal1d(d));
    }

    private static blurset small() throws Exception {
        // g has 6 samples and h 3, so f needs 6+3-1 = 8, the length blurset's constructor checks.
        blurset bs = new blurset(sig(0, 1, 3, 2, 0, -1), sig(0.3, -0.2, 0, 1.5, 0.01, -0.7, 0, 0.4),
                sig(0.2, 0.5, 0.3));
        bs.setLambdaf(0.1);
        bs.setNormf(1);
        return bs;
    }

    @Test
    void jfGradientMatchesFiniteDifferences() throws Exception {
        assertTrue(small().getJf().checkGrad() < 1e-6);
    }

    @Test
    void minimizerLowersJfToMin() throws Exception {
        blurset bs = small();
        fminLBFGS1d min = new fminLBFGS1d(bs.getJf(), bs.getF_hat(), 1e-4, 5);
        double j0 = bs.getJf().getF();
        // Capped at 1000 steps, so a run that never converges fails the assertion instead of
        // hanging.
        for (int i = 0; i < 1000 && !min.isMin(); i++)
            min.step();
        assertTrue(min.isMin());
        assertTrue(bs.getJf().getF() < j0);
        assertEquals(6, bs.get_blurred().getLength());
    }

    @Test
    void gradientTheWrongWayFailsLineSearch() throws Exception {
        doubleSignal1d x = new doubleSignal1d(new double[] { 1, -2, 3 });
        functional1d wrong = new functional1d(x) {
            protected double value(double[] grad) {
                double v = 0;
                for (int i = 0; i < grad.length; i++) {
                    v += x.getDataArray()[i] * x.getDataArray()[i] / 2;
                    // The gradient has the wrong sign, so the first direction d = x/|x| points
                    // uphill; every halving of t still raises v above f, so the Armijo test never
                    // passes and step throws after 51 tries.
                    grad[i] = -x.getDataArray()[i];
                }
                return v;
            }
        };
        assertThrows(min_failed_exception.class, () -> new fminLBFGS1d(wrong, x, 1e-4, 3).step());
    }
}
