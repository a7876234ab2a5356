/*
 * Checks DateUtils age counting and the conversion between milliseconds and time strings, with
 * dates built relative to today.
 */
package br.com.calnotia.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Calendar;

import org.junit.Test;

public class DateUtilsTest {

    private final DateUtils dateUtils = DateUtils.getInstance();

    private Calendar anosAtras(int anos, int dias) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -anos);
        c.add(Calendar.DAY_OF_MONTH, dias);
        return c;
    }

    @Test
    public void idadeContaSoAniversariosCompletos() {
        assertEquals(Long.valueOf(30), dateUtils.calculaIdade(anosAtras(30, 0).getTime()));
        // The birthday is one day after today's date, 30 years back, so the thirtieth anniversary
        // is tomorrow and the age is 29.
        assertEquals(Long.valueOf(29), dateUtils.calculaIdade(anosAtras(30, 1).getTime()));
        assertNull(dateUtils.calculaIdade(null));
    }

    @Test
    public void formatosDeTempo() {
        assertEquals("01:02:03", dateUtils.getTimeFormat(3723000L));
        // 45 500 ms passed as a double shows as 00:00:45, with the half second dropped.
        assertEquals("00:00:45", dateUtils.getTimeFormat(45.5 * 1000));
        assertEquals(Long.valueOf(3723000L), dateUtils.getTimeMillis("01:02:03"));
        // A two-part string is read as minutes and seconds: 1 * 60 + 30 = 90 s.
        assertEquals(Long.valueOf(90000L), dateUtils.getTimeMillis("01:30"));
    }
}
