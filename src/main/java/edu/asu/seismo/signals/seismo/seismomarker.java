package edu.asu.seismo.signals.seismo;

/** A named phase arrival at a time on the recording's clock. */
public class seismomarker {
    private final String name;
    private final double time;

    public seismomarker(String name, double time) {
        this.name = name;
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public double getTime() {
        return time;
    }
}
