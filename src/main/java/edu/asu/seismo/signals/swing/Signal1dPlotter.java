/*
 * Draws each added signal as a polyline in its colour on shared axes: x spans the longest signal's
 * length across the panel width, and y spans the smallest to the largest sample over all signals.
 * Markers are red vertical lines at sample positions, with their labels staggered over four rows.
 * Signals are held by reference, so a repaint after their samples change shows the new values
 * without adding them again, and clf is needed to drop them.
 */
package edu.asu.seismo.signals.swing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import edu.asu.seismo.signals.oned.doubleSignal1d;

/** Plots signals as lines over their sample index, with labelled markers. */
public class Signal1dPlotter extends JPanel {
    private final List<doubleSignal1d> signals = new ArrayList<>();
    private final List<Color> colors = new ArrayList<>();
    private final List<Integer> markerSamples = new ArrayList<>();
    private final List<String> markerLabels = new ArrayList<>();

    public Signal1dPlotter() {
        setBackground(Color.WHITE);
        setPreferredSize(new Dimension(600, 200));
    }

    /** Removes the signals and markers. */
    public void clf() {
        signals.clear();
        colors.clear();
        markerSamples.clear();
        markerLabels.clear();
    }

    /** Plots s itself, so a repaint shows its current samples. */
    public void addSignal(Color c, doubleSignal1d s) {
        colors.add(c);
        signals.add(s);
    }

    public void addMarker(int sample, String label) {
        markerSamples.add(sample);
        markerLabels.add(label);
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // len starts at 1 so that marker positions never divide by zero when no signals have been
        // added.
        int w = getWidth(), h = getHeight(), len = 1;
        double min = Double.POSITIVE_INFINITY, max = Double.NEGATIVE_INFINITY;
        for (doubleSignal1d s : signals) {
            len = Math.max(len, s.getLength());
            min = Math.min(min, s.getMinValue());
            max = Math.max(max, s.getMaxValue());
        }
        if (!(max > min)) { // no signals, or all samples equal
            // Widening the range by 1 each way keeps max - min above zero, so the y mapping never
            // divides by zero.
            min -= 1;
            max += 1;
        }
        for (int k = 0; k < signals.size(); k++) {
            double[] d = signals.get(k).getDataArray();
            int[] xs = new int[d.length], ys = new int[d.length];
            for (int i = 0; i < d.length; i++) {
                // The long product keeps i*(w-1) from overflowing int; with len 160 and w 300,
                // sample 80 lands at x 80*299/160 = 149.
                xs[i] = (int) ((long) i * (w - 1) / len);
                // The largest value maps to y 0 at the top and the smallest to h-1 at the bottom.
                ys[i] = (int) ((max - d[i]) / (max - min) * (h - 1));
            }
            g.setColor(colors.get(k));
            g.drawPolyline(xs, ys, d.length);
        }
        g.setColor(Color.RED);
        for (int k = 0; k < markerSamples.size(); k++) {
            int x = (int) ((long) markerSamples.get(k) * (w - 1) / len);
            g.drawLine(x, 0, x, h);
            // Baselines cycle through 12, 24, 36 and 48, so up to four nearby markers don't draw
            // their labels over one another.
            g.drawString(markerLabels.get(k), x + 2, 12 * (1 + k % 4));
        }
    }
}
