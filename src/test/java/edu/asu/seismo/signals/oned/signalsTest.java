/*
 * Checks full and valid convolution against hand-worked numbers, and checks subSignal's stride and
 * its range check.
 */
package edu.asu.seismo.signals.oned;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import edu.asu.seismo.signals.invalid_data_exception;

class signalsTest {

    @Test
    void convFullAndValid() {
        doubleSignal1d a = new doubleSignal1d(new double[] { 1, 2, 3, 4 });
        doubleSignal1d b = new doubleSignal1d(new double[] { 2, 1, -1 });
        // Worked example: the full result's third entry is 1*(-1)+2*1+3*2 = 7; the valid part
        // drops lb-1 = 2 entries at each end, leaving 7 and 9.
        assertArrayEquals(new double[] { 2, 5, 7, 9, 1, -4 }, doubleSignal1dfft.conv(a, b, 'f').getDataArray());
        assertArrayEquals(new double[] { 7, 9 }, doubleSignal1dfft.conv(a, b, 'v').getDataArray());
    }

    @Test
    void subSignalWithStrideAndPastTheEnd() throws invalid_data_exception {
        doubleSignal1d s = new doubleSignal1d(new double[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 });
        // (8-1+3-1)/3 = 3 indices, namely 1, 4 and 7; the next one, 10, lies past end 8.
        assertArrayEquals(new double[] { 1, 4, 7 }, s.subSignal(new arraySelector1d(1, 8, 3)).getDataArray());
        // Index 10 is out of range for ten samples, so the whole call throws.
        assertThrows(invalid_data_exception.class, () -> s.subSignal(new arraySelector1d(5, 11, 1)));
    }
}
