package edu.asu.seismo.signals.seismo;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import edu.asu.seismo.signals.oned.doubleSignal1d;

/**
 * The radial (Rc) and transverse (Tc) recordings of a station, read from
 * base.c.header (lines "start t", "delta dt", "marker name t") and
 * base.c.data (one sample per line); the markers come from the Rc header.
 */
public class seismodata {
    private double start, dt;
    private doubleSignal1d rc, tc;
    private final List<seismomarker> markers = new ArrayList<>();

    public void loadStationASCIIData(String base) throws IOException {
        markers.clear();
        rc = readComponent(base, "Rc");
        tc = readComponent(base, "Tc");
    }

    private doubleSignal1d readComponent(String base, String c) throws IOException {
        try {
            for (String line : Files.readAllLines(Paths.get(base + "." + c + ".header"))) {
                String[] w = line.trim().split("\\s+");
                if (w[0].equals("start"))
                    start = Double.parseDouble(w[1]);
                else if (w[0].equals("delta"))
                    dt = Double.parseDouble(w[1]);
                else if (w[0].equals("marker") && c.equals("Rc"))
                    markers.add(new seismomarker(w[1], Double.parseDouble(w[2])));
            }
            List<String> lines = Files.readAllLines(Paths.get(base + "." + c + ".data"));
            double[] d = new double[lines.size()];
            for (int i = 0; i < d.length; i++)
                d[i] = Double.parseDouble(lines.get(i).trim());
            return new doubleSignal1d(d);
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            throw new IOException(base + "." + c + ": " + e.getMessage(), e);
        }
    }

    /** The time of the first sample. */
    public double getStartTime() {
        return start;
    }

    public timescale getTimeScale() {
        return new timescale(start, dt);
    }

    public doubleSignal1d getRcData() {
        return rc;
    }

    public doubleSignal1d getTcData() {
        return tc;
    }

    /** The marker of that name, or null. */
    public seismomarker getMarker(String name) {
        for (seismomarker sm : markers)
            if (sm.getName().equals(name))
                return sm;
        return null;
    }

    public seismomarker getMarker(int i) {
        return markers.get(i);
    }

    public int getMarkerNum() {
        return markers.size();
    }
}
