/*
 * Loads the SYN1 station file and checks its two 260-sample traces, start time 1200, three markers
 * with SKS at 1290, and its time-scale conversions; a missing file must raise IOException.
 */
package edu.asu.seismo.signals.seismo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;

import org.junit.jupiter.api.Test;

class seismodataTest {

    @Test
    void loadsShippedStation() throws IOException {
        seismodata d = new seismodata();
        d.loadStationASCIIData("data/SYN1");
        assertEquals(260, d.getRcData().getLength());
        assertEquals(260, d.getTcData().getLength());
        assertEquals(1200, d.getStartTime());
        assertEquals(3, d.getMarkerNum());
        assertEquals(1290, d.getMarker("SKS").getTime());
        timescale ts = d.getTimeScale();
        // Each check here maps an absolute time to its offset from the 1200 start: 1360 gives 160,
        // 1275 gives 75 and 1215 gives 15.
        assertEquals(160, ts.io2d(1200 + 160));
        assertEquals(75, ts.io2d(1290 - 15));
        assertEquals(15, ts.o2d(1290 - 75));
    }

    @Test
    void missingFileThrows() {
        assertThrows(IOException.class, () -> new seismodata().loadStationASCIIData("data/NONE"));
    }
}
