package edu.asu.seismo.signals.oned;

/** A signal that can be convolved. */
public class doubleSignal1dfft extends doubleSignal1d {

    public doubleSignal1dfft(doubleSignal1d s) {
        super(s);
    }

    private doubleSignal1dfft(double[] data) {
        super(data);
    }

    /**
     * Convolution of a and b: mode 'f' gives the full one (length la+lb-1),
     * any other mode its valid part (length la-lb+1).
     */
    public static doubleSignal1dfft conv(doubleSignal1d a, doubleSignal1d b, char mode) {
        int la = a.getLength(), lb = b.getLength();
        int skip = mode == 'f' ? 0 : lb - 1;
        double[] c = new double[mode == 'f' ? la + lb - 1 : Math.max(0, la - lb + 1)];
        for (int n = 0; n < c.length; n++) {
            int k = n + skip;
            double s = 0;
            for (int m = Math.max(0, k - lb + 1); m <= Math.min(k, la - 1); m++)
                s += a.data[m] * b.data[k - m];
            c[n] = s;
        }
        return new doubleSignal1dfft(c);
    }
}
