/*
 * Holds a signal's samples in one array that callers and subclasses share: getDataArray returns
 * that array itself, so writes through it, and assign, mult and normalizeS, all change the signal
 * in place, while the copy constructor and subSignal build new arrays. The length is fixed at
 * construction, which is why assign refuses a source of another length instead of resizing.
 */
package edu.asu.seismo.signals.oned;

import edu.asu.seismo.signals.invalid_data_exception;
import edu.asu.seismo.signals.size_mismatch_exception;

/** A signal of samples in a double[]. */
public class doubleSignal1d {
    protected final double[] data;

    public doubleSignal1d(double[] data) {
        // The array is kept as given, so the caller and this signal share the same storage.
        this.data = data;
    }

    public doubleSignal1d(doubleSignal1d s) {
        this(s.data.clone());
    }

    public int getLength() {
        return data.length;
    }

    /** The live array of samples. */
    public double[] getDataArray() {
        return data;
    }

    /** Copies the samples of s into this signal in place. */
    public void assign(doubleSignal1d s) throws size_mismatch_exception {
        if (s.data.length != data.length)
            throw new size_mismatch_exception("length " + s.data.length + " != " + data.length);
        System.arraycopy(s.data, 0, data, 0, data.length);
    }

    public void mult(double a) {
        for (int i = 0; i < data.length; i++)
            data[i] *= a;
    }

    public double getMaxValue() {
        // An empty signal returns negative infinity, the starting value, and getMinValue likewise
        // returns positive infinity.
        double m = Double.NEGATIVE_INFINITY;
        for (double v : data)
            m = Math.max(m, v);
        return m;
    }

    public double getMinValue() {
        double m = Double.POSITIVE_INFINITY;
        for (double v : data)
            m = Math.min(m, v);
        return m;
    }

    /** Scales the samples so that they sum to 1. */
    public void normalizeS() throws invalid_data_exception {
        double sum = 0;
        for (double v : data)
            sum += v;
        // A zero sum would make 1/sum infinite; samples {1, -1}, or an empty signal, are refused
        // rather than scaled.
        if (sum == 0)
            throw new invalid_data_exception("sum of samples is 0");
        mult(1 / sum);
    }

    /** A new signal of the selected samples. */
    public doubleSignal1d subSignal(arraySelector1d sel) throws invalid_data_exception {
        int[] idx = sel.getIndices();
        double[] d = new double[idx.length];
        for (int i = 0; i < idx.length; i++) {
            // Each index is checked before it is read, so a selection such as 5 to 11 on ten
            // samples throws instead of returning a partial signal.
            if (idx[i] < 0 || idx[i] >= data.length)
                throw new invalid_data_exception("selection runs past the signal at " + idx[i]);
            d[i] = data[idx[i]];
        }
        return new doubleSignal1d(d);
    }
}
