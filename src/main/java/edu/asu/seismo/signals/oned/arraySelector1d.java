package edu.asu.seismo.signals.oned;

/** Selects the samples start, start+stride, ... before end. */
public class arraySelector1d {
    private final int start, end, stride;

    public arraySelector1d(int start, int end, int stride) {
        this.start = start;
        this.end = end;
        this.stride = stride;
    }

    /** The selected indices; end is left out. */
    public int[] getIndices() {
        int n = Math.max(0, (end - start + stride - 1) / stride);
        int[] idx = new int[n];
        for (int i = 0; i < n; i++)
            idx[i] = start + i * stride;
        return idx;
    }
}
