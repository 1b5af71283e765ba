/*
 * Checks ConverterUtils conversions. At xhdpi, density 2, 10 dp is 20 px and 20 px is 10 dp, and
 * the year-day-month string 20241503 reads as 15 March 2024.
 */
package br.com.ixrafen.vendas.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ConverterUtilsTest {
	private final ConverterUtils conv = ConverterUtils.getInstance();

	@Test
	@Config(qualifiers = "xhdpi")
	public void dpEPixelNaTelaDeDensidadeDois() {
		assertEquals(20f, conv.dp2pixel(10f, RuntimeEnvironment.getApplication()), 0f);
		assertEquals(10f, conv.pixel2dp(20f, RuntimeEnvironment.getApplication()), 0f);
	}

	@Test
	public void dataAnoDiaMes() {
		assertEquals("15/03/2024", conv.dateToStringDDMMYYYY(conv.stringYYYYDDMMToDate("20241503", false)));
	}
}
