package net.cybelia.spring2011.util;

import static org.junit.Assert.assertEquals;

import net.cybelia.spring2011.util.FestivalUtils.Solar;

import org.junit.Test;

public class FestivalUtilsTest {

	private static void assertDate(String expected, Solar solar) {
		// Month and day are zero-padded, so "2024-02-10" compares as text.
		assertEquals(expected, String.format("%d-%02d-%02d", solar.solarYear, solar.solarMonth, solar.solarDay));
	}

	@Test
	public void knownFestivalDates() {
		// Lunar months are 1 to 12, and leap months are not counted.
		assertDate("2024-02-10", FestivalUtils.lunarToSolar(2024, 1, 1)); // Spring Festival
		assertDate("2025-01-29", FestivalUtils.lunarToSolar(2025, 1, 1));
		assertDate("2024-09-17", FestivalUtils.lunarToSolar(2024, 8, 15)); // Mid-Autumn
		assertDate("2024-01-18", FestivalUtils.lunarToSolar(2023, 12, 8)); // Laba: twelfth month of the year before
		// Solar term index 0 is Minor Cold in January of the given year, 2 is Start of Spring, and
		// 6 is Qingming.
		assertDate("2024-02-04", FestivalUtils.getTwentyFourSolarTermsSolar(2024, 2)); // Start of Spring
		assertDate("2024-04-04", FestivalUtils.getTwentyFourSolarTermsSolar(2024, 6)); // Qingming
		assertDate("2025-01-05", FestivalUtils.getTwentyFourSolarTermsSolar(2025, 0)); // Minor Cold
		assertDate("2024-12-21", FestivalUtils.getWinterSolstice(2024));
		// The second argument is the month: 5 gives the second Sunday of May.
		assertDate("2024-05-12", FestivalUtils.getMotherDay(2024, 5));
		assertDate("2025-05-11", FestivalUtils.getMotherDay(2025, 5));
		assertDate("2024-06-16", FestivalUtils.getFatherDay(2024, 6));
		assertDate("2024-11-28", FestivalUtils.getThanksGivingDay(2024));
		assertDate("2024-03-31", FestivalUtils.getEasterDay(2024));
		assertDate("2025-04-20", FestivalUtils.getEasterDay(2025));
	}

	@Test
	public void leapMonthIsSkippedAndMonthLengths() {
		// 2023 has a leap second month, 2025 a leap sixth month: the months after it shift by one moon
		assertDate("2023-04-20", FestivalUtils.lunarToSolar(2023, 3, 1));
		assertDate("2023-06-22", FestivalUtils.lunarToSolar(2023, 5, 5));
		assertDate("2023-09-29", FestivalUtils.lunarToSolar(2023, 8, 15));
		assertDate("2025-08-29", FestivalUtils.lunarToSolar(2025, 7, 7));
		assertDate("2025-10-06", FestivalUtils.lunarToSolar(2025, 8, 15));
		// New Year's Eve is the twelfth month's last day: 30 days before 2024, 29 before 2025
		assertEquals(30, FestivalUtils.monthDays(2023, 12));
		assertEquals(29, FestivalUtils.monthDays(2024, 12));
	}
}
