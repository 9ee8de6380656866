package edu.asu.seismo.signals.oned;

import edu.asu.seismo.signals.min1d.functional1d;
import edu.asu.seismo.signals.size_mismatch_exception;

/**
 * Data g, estimate f and PSF h of a deconvolution, with the functionals
 * J(f) and J(h) = 1/2 ||valid(f*h) - g||^2 + lambda * sum phi_p.
 */
public class blurset {
    /** Smoothing of phi_1(x) = sqrt(x^2 + eps). */
    private static final double EPS = 1e-6;
    private final doubleSignal1dfft g_hat, f_hat, h_hat, blurred;
    private final functional Jf, Jh;
    private double lambdaf, lambdah;
    private int normf = 2, normh = 2;

    /** f must have the length len(g)+len(h)-1. */
    public blurset(doubleSignal1dfft g, doubleSignal1dfft f, doubleSignal1dfft h)
            throws size_mismatch_exception {
        if (f.getLength() != g.getLength() + h.getLength() - 1)
            throw new size_mismatch_exception("len(f)=" + f.getLength() + " != len(g)+len(h)-1="
                    + (g.getLength() + h.getLength() - 1));
        g_hat = new doubleSignal1dfft(g);
        f_hat = new doubleSignal1dfft(f);
        h_hat = new doubleSignal1dfft(h);
        blurred = doubleSignal1dfft.conv(f_hat, h_hat, 'v');
        Jf = new functional(f_hat, true);
        Jh = new functional(h_hat, false);
    }

    public doubleSignal1dfft getG_hat() { return g_hat; }
    public doubleSignal1dfft getF_hat() { return f_hat; }
    public doubleSignal1dfft getH_hat() { return h_hat; }
    /** The valid part of F_hat*H_hat, as at the last evaluation of Jf or Jh. */
    public doubleSignal1dfft get_blurred() { return blurred; }
    public functional getJf() { return Jf; }
    public functional getJh() { return Jh; }
    public double getLambdaf() { return lambdaf; }
    public void setLambdaf(double l) { lambdaf = l; }
    public void setLambdah(double l) { lambdah = l; }
    public void setNormf(int p) { normf = p; }
    public void setNormh(int p) { normh = p; }

    /** J in f (H_hat fixed) or in h (F_hat fixed). */
    public class functional extends functional1d {
        private final boolean inF;
        private double gradFTDnorm, gradREGnorm;

        private functional(doubleSignal1d x, boolean inF) {
            super(x);
            this.inF = inF;
        }

        protected double value(double[] grad) throws size_mismatch_exception {
            blurred.assign(doubleSignal1dfft.conv(f_hat, h_hat, 'v'));
            double[] F = f_hat.data, H = h_hat.data, B = blurred.data, G = g_hat.data;
            double[] xs = x.getDataArray(), gd = new double[xs.length];
            int lh = H.length;
            double misfit = 0;
            for (int k = 0; k < B.length; k++) {
                double r = B[k] - G[k];
                misfit += r * r / 2;
                // B[k] = sum_j F[k+j] H[lh-1-j]
                for (int j = 0; j < lh; j++)
                    gd[inF ? k + j : lh - 1 - j] += r * (inF ? H[lh - 1 - j] : F[k + j]);
            }
            double lambda = inF ? lambdaf : lambdah, reg = 0, gd2 = 0, gr2 = 0;
            int p = inF ? normf : normh;
            for (int i = 0; i < xs.length; i++) {
                double v = xs[i], gr;
                if (p == 1) {
                    reg += Math.sqrt(v * v + EPS);
                    gr = v / Math.sqrt(v * v + EPS);
                } else {
                    reg += v * v / 2;
                    gr = v;
                }
                grad[i] = gd[i] + lambda * gr;
                gd2 += gd[i] * gd[i];
                gr2 += gr * gr;
            }
            gradFTDnorm = Math.sqrt(gd2);
            gradREGnorm = Math.sqrt(gr2);
            return misfit + lambda * reg;
        }

        /** 2-norm of the data term's gradient at the last evaluation. */
        public double getGradFTDnorm() { return gradFTDnorm; }

        /** 2-norm of the regularization's gradient, without lambda. */
        public double getGradREGnorm() { return gradREGnorm; }
    }
}
