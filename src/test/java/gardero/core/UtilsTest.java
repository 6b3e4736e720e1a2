package gardero.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The numbers of the progress window's "Elapsed time … s | Speed … /s" line.
 */
public class UtilsTest {

    @Test
    public void formatsSecondsAndSpeedsInReadableUnits() {
        assertEquals("2.5", Utils.formatDouble(2.46));
        assertEquals("0.0 bytes", Utils.inByteFormat(0));
        assertEquals("1023.0 bytes", Utils.inByteFormat(1023));
        assertEquals("1.5 KB", Utils.inByteFormat(1536));
        assertEquals("3.0 GB", Utils.inByteFormat(3.0 * 1024 * 1024 * 1024));
    }

    @Test
    public void speedOfZeroTimeIsReadable() {
        // (count - prevcount) / 0 seconds
        assertEquals("∞ bytes", Utils.inByteFormat(4096 / 0.0));
        assertEquals("NaN bytes", Utils.inByteFormat(0 / 0.0));
    }
}
