package it.cae.droidmaps2.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TZConverterTest
{
    @Test
    public void minutesEastOfGmtBecomeAZoneWithThatOffset()
    {
        assertEquals(90 * 60000, TZConverter.FromMinutes(90).getRawOffset());
        assertEquals(-330 * 60000, TZConverter.FromMinutes(-330).getRawOffset());
        assertEquals("UTC", TZConverter.FromMinutes(0).getID());
    }
}
