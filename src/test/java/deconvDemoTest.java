/*
 * Tests the deconvolution demo's window by calling its private buildUI into a plain panel on the
 * Swing event thread, collecting every nested component, and then driving the buttons, combo boxes
 * and sliders while reading the demo's private fields by reflection. The tests check which data
 * window fills G_hat, what the plotters draw, how run, stop, step and restart behave, and how the
 * lambda and sigma sliders change the blurset. Station files are read from data/ relative to the
 * working directory.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import edu.asu.seismo.signals.min1d.fminLBFGS1d;
import edu.asu.seismo.signals.oned.blurset;
import edu.asu.seismo.signals.oned.doubleSignal1dfft;
import edu.asu.seismo.signals.oned.psf1d;
import edu.asu.seismo.signals.seismo.seismodata;
import edu.asu.seismo.signals.swing.Signal1dPlotter;

/** Builds the window's UI as the program does, into a plain panel, and uses its controls. */
class deconvDemoTest {
    private deconvDemo demo;
    private final List<Component> parts = new ArrayList<>();

    interface action {
        void run() throws Exception;
    }

    /**
     * Runs a on the event thread and waits; an Exception thrown inside is caught there and
     * rethrown here, so the test fails with it.
     */
    private static void onEdt(action a) throws Exception {
        // A one-element array, because the lambda can only write to a local through a holder.
        Exception[] err = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                a.run();
            } catch (Exception e) {
                err[0] = e;
            }
        });
        if (err[0] != null)
            throw err[0];
    }

    @BeforeEach
    void build() throws Exception {
        onEdt(() -> {
            demo = new deconvDemo();
            JPanel cp = new JPanel();
            // buildUI is private, so it is found and invoked by reflection with the plain panel as
            // its container.
            Method m = deconvDemo.class.getDeclaredMethod("buildUI", Container.class);
            m.setAccessible(true);
            m.invoke(demo, cp);
            collect(cp);
        });
    }

    /**
     * Depth-first walk, so a nested component follows its parent in parts; slider(i) depends on
     * this order.
     */
    private void collect(Container c) {
        for (Component p : c.getComponents()) {
            parts.add(p);
            if (p instanceof Container)
                collect((Container) p);
        }
    }

    private Object get(String field) throws Exception {
        Field f = deconvDemo.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(demo);
    }

    /**
     * Clicks every button with that text on the event thread; a text that matches no button clicks
     * nothing.
     */
    private void click(String text) throws Exception {
        for (Component p : parts)
            if (p instanceof JButton && ((JButton) p).getText().equals(text))
                onEdt(((JButton) p)::doClick);
    }

    /**
     * The i-th slider in collect's order; the tests use slider 0 for lambda_f and slider 1 for
     * sigma.
     */
    private JSlider slider(int i) {
        return (JSlider) parts.stream().filter(p -> p instanceof JSlider).toArray()[i];
    }

    private blurset bs() throws Exception {
        return (blurset) get("bs");
    }

    /** G_hat is the 160 samples of the component from first on, scaled to a largest |sample| of 1. */
    private void assertWindow(String station, String comp, int first) throws Exception {
        seismodata d = new seismodata();
        d.loadStationASCIIData("data/" + station);
        double[] w = Arrays.copyOfRange((comp.equals("Rc") ? d.getRcData() : d.getTcData())
                .getDataArray(), first, first + 160);
        double max = Arrays.stream(w).map(Math::abs).max().getAsDouble();
        for (int i = 0; i < w.length; i++)
            w[i] /= max;
        // The 1e-12 tolerance requires the demo to pick the same first sample and the same
        // scaling, not merely a similar window.
        assertArrayEquals(w, bs().getG_hat().getDataArray(), 1e-12);
    }

    /**
     * Paints offscreen into a 300 by 100 image and reports whether any pixel has exactly colour c;
     * the size is set first so paintComponent gets a nonzero width and height.
     */
    private boolean draws(String plotter, Color c) throws Exception {
        Signal1dPlotter p = (Signal1dPlotter) get(plotter);
        p.setSize(300, 100);
        BufferedImage img = new BufferedImage(300, 100, BufferedImage.TYPE_INT_RGB);
        p.paint(img.getGraphics());
        for (int x = 0; x < 300; x++)
            for (int y = 0; y < 100; y++)
                if (img.getRGB(x, y) == c.getRGB())
                    return true;
        return false;
    }

    @Test
    void startListsStationsAndLoadsFirstRc() throws Exception {
        JComboBox<?> files = (JComboBox<?>) get("chooseFile");
        assertEquals(2, files.getItemCount());
        assertEquals("SYN1", files.getItemAt(0));
        assertEquals("SYN2", files.getItemAt(1));
        assertWindow("SYN1", "Rc", 75); // SKS at 1290, start 1200: 15 s before is sample 75
        // With the 512-sample psf, f has 160+512-1 = 671 samples, and the valid convolution
        // 671-512+1 gives back 160.
        assertEquals(160, bs().get_blurred().getLength());
        for (Color c : new Color[] { Color.BLUE, Color.BLACK, Color.RED })
            assertTrue(draws("sp2", c), "sp2 " + c);
        assertTrue(draws("sp1", Color.BLACK)); // f, still f_hat_0, lies under it
        assertTrue(draws("sp1", Color.RED));
        assertTrue(draws("psf", Color.BLUE));
    }

    @Test
    void stepLowersJf() throws Exception {
        double j0 = bs().getJf().getF();
        // Cloned because getDataArray returns the live array that the step writes into.
        double[] f0 = bs().getF_hat().getDataArray().clone();
        click("step");
        assertTrue(bs().getJf().getF() < j0);
        assertFalse(Arrays.equals(f0, bs().getF_hat().getDataArray()));
    }

    @Test
    void runUntilMinAndStop() throws Exception {
        JButton run = (JButton) get("runButton"), stop = (JButton) get("stopButton");
        click("run");
        // Polls up to 600 times every 100 ms, about a minute, until run is enabled again.
        for (int i = 0; i < 600 && !run.isEnabled(); i++)
            Thread.sleep(100);
        assertTrue(((fminLBFGS1d) get("minf")).isMin());
        assertTrue(run.isEnabled());
        assertFalse(stop.isEnabled());
        click("run"); // at the minimum its first step ends the run
        // Waiting on an empty task lets event-thread work queued before it finish before the
        // asserts.
        onEdt(() -> { });
        assertTrue(run.isEnabled());
        assertFalse(stop.isEnabled());

        click("restart");
        // Both clicks run inside one event-thread task, so stop is handled before any event that
        // run queued.
        onEdt(() -> {
            run.doClick();
            stop.doClick();
        });
        // Two empty tasks drain the events the click handlers queued, and any events those queued
        // in turn.
        onEdt(() -> { });
        onEdt(() -> { });
        assertEquals(10, get("iter")); // the first step counts, and no step after stop
        assertFalse(((fminLBFGS1d) get("minf")).isMin());
        assertTrue(run.isEnabled());
    }

    @Test
    void restartGoesBackToFhat0() throws Exception {
        click("step");
        click("step");
        click("restart");
        assertArrayEquals(((doubleSignal1dfft) get("f_hat_0")).getDataArray(), bs().getF_hat().getDataArray());
    }

    @Test
    @SuppressWarnings("unchecked")
    void choosingSecondStationLoadsIt() throws Exception {
        JComboBox<String> box = (JComboBox<String>) get("chooseFile");
        // Moves lambda away from its start so the reset on changing station can be seen.
        onEdt(() -> slider(0).setValue(1000));
        onEdt(() -> box.setSelectedIndex(1));
        assertWindow("SYN2", "Rc", 90);
        assertEquals(750, slider(0).getValue()); // the sliders and label follow the reset
        assertEquals("lambda_f= " + bs().getLambdaf() + "; sigma= 0.18", ((JLabel) get("parameters")).getText());

        // a recording too short for the window keeps the plots of the station before
        Field labels = Signal1dPlotter.class.getDeclaredField("markerLabels");
        labels.setAccessible(true);
        // Copied, because the plotter's own list would change along with it if the plots were
        // rebuilt.
        Object before = new ArrayList<>((List<?>) labels.get(get("sp2")));
        String[] files = { "Rc.header", "Rc.data", "Tc.header", "Tc.data" };
        try {
            // Each component gets one sample and a header with delta 1 and an SKS marker at 20,
            // far too few samples for a 160-sample window.
            for (String f : files)
                Files.writeString(Paths.get("data/SHORT." + f), f.endsWith("data") ? "1" : "delta 1\nmarker SKS 20");
            onEdt(() -> box.addItem("SHORT"));
            onEdt(() -> box.setSelectedItem("SHORT"));
        } finally {
            // Deleted in finally, so the SHORT files are not left in data/ for later tests even if
            // the selection throws.
            for (String f : files)
                Files.delete(Paths.get("data/SHORT." + f));
        }
        assertEquals(before, labels.get(get("sp2")));
    }

    @Test
    void choosingTcLoadsTransverse() throws Exception {
        // Index 1 chooses the transverse component, as assertWindow then checks against Tc.
        onEdt(() -> ((JComboBox<?>) get("chooseDirection")).setSelectedIndex(1));
        assertWindow("SYN1", "Tc", 75);
    }

    @Test
    void lambdaSliderSetsLambdaf() throws Exception {
        // A slider value of 1000 gives lambda_f 1.0, as the next two asserts require.
        onEdt(() -> slider(0).setValue(1000));
        assertEquals(1.0, bs().getLambdaf(), 1e-12);
        assertEquals("lambda_f= 1.0; sigma= 0.18", ((JLabel) get("parameters")).getText());
    }

    @Test
    void sigmaSliderSetsGaussian() throws Exception {
        // A value of 100 gives sigma 0.1, and H_hat must then equal a 512-sample Gaussian with
        // that sigma.
        onEdt(() -> slider(1).setValue(100));
        double[] h = psf1d.gauss(512, 0.1).getDataArray();
        assertEquals(0.1, (double) get("sigma"));
        assertArrayEquals(h, bs().getH_hat().getDataArray(), 1e-15);
        // gaussHere refuses any sigma <= 0, and the test requires the previous Gaussian to stay in
        // place.
        onEdt(() -> slider(1).setValue(0));
        assertArrayEquals(h, bs().getH_hat().getDataArray(), 1e-15);
    }
}
