/*
 * Turns astronomical instants into Gregorian dates in Beijing time, and also computes weekday-rule
 * holidays and Easter with plain calendar arithmetic. getSolarTermJd iterates on the sun's
 * apparent longitude, and getNewMoonJd sums a mean lunation with periodic and PLANETARY terms;
 * both return Julian days in UT. toDay turns such an instant into an integer Beijing day number,
 * and toSolar turns a day number into a Solar through a GMT Calendar. getLunarMonth counts new
 * moons between two winter solstices, skips the leap month and yields a month's first-day and
 * next-first-day numbers, which lunarToSolar and monthDays read. The methods keep no state between
 * calls.
 */
package net.cybelia.spring2011.util;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * 节日日期工具类
 * 
 * 农历日期转公历（定朔：朔日为初一，冬至所在月为十一月，无中气之月置闰），
 * 二十四节气（太阳视黄经，VSOP87 截断级数），朔（Meeus《天文算法》第49章），
 * 母亲节、父亲节、复活节、感恩节等按规则计算的节日。日期均按北京时间。
 */
public class FestivalUtils {

	/**
	 * Day numbers from toDay already include the +8 hour shift, so the calendar must apply no
	 * offset; a zone west of GMT would show the previous date.
	 */
	private static final TimeZone GMT = TimeZone.getTimeZone("GMT");

	/**
	 * 公历日期，月份从1开始。
	 */
	public static class Solar {
		/**
		 * Month runs from 1 to 12, and none of the three fields is range-checked.
		 */
		public int solarYear;
		public int solarMonth;
		public int solarDay;

		public static Solar newInstance(int year, int month, int day) {
			Solar solar = new Solar();
			solar.solarYear = year;
			solar.solarMonth = month;
			solar.solarDay = day;
			return solar;
		}

		@Override
		public String toString() {
			return "Solar [solarYear=" + solarYear + ", solarMonth=" + solarMonth
					+ ", solarDay=" + solarDay + "]";
		}
	}

	/**
	 * 农历转公历
	 * 
	 * @param lunarYear 农历年，以该农历年正月所在的公历年份表示，如2024（甲辰年）
	 * @param lunarMonth 农历月，1~12，非闰月
	 * @param lunarDay 农历日，1~30
	 * @return 公历日期
	 */
	public static Solar lunarToSolar(int lunarYear, int lunarMonth, int lunarDay) {
		// Adds lunarDay-1 to the first day's number: if the month starts on day number D, day 15
		// is D+14. The month length is not checked, so day 30 of a 29-day month gives the next
		// month's 1st.
		return toSolar(getLunarMonth(lunarYear, lunarMonth)[0] + lunarDay - 1);
	}

	/**
	 * 农历某年某月（非闰月）的天数，29或30。
	 */
	public static int monthDays(int lunarYear, int lunarMonth) {
		long[] month = getLunarMonth(lunarYear, lunarMonth);
		// Two consecutive new-moon day numbers differ by 29 or 30.
		return (int) (month[1] - month[0]);
	}

	/**
	 * 农历某年某月（非闰月）的初一与下月初一，北京时间的儒略日数。
	 * 冬至所在月为十一月；两个十一月之间有13个月时，第一个不含中气的月为闰月。
	 */
	private static long[] getLunarMonth(int lunarYear, int lunarMonth) {
		// 十一月、十二月在lunarYear年冬至之后，其余月份在lunarYear-1年冬至之后
		int year = lunarMonth >= 11 ? lunarYear : lunarYear - 1;
		// k is the lunation whose first day falls on or before the winter-solstice day, so that
		// lunation is the 11th month.
		int k = getNewMoonIndexBefore(toDay(getSolarTermJd(year, 23)));
		// Counts the lunations from this 11th month to the next one: 12 in an ordinary span, 13
		// when a leap month has to be inserted.
		int months = getNewMoonIndexBefore(toDay(getSolarTermJd(year + 1, 23))) - k;
		boolean leapYear = months == 13;
		// 冬至后的十二个中气：大寒、雨水、春分……小雪、冬至
		long[] majorTerms = new long[12];
		// The odd term indexes of year+1 are the major terms. Only the leap test uses them, so
		// they are computed only for 13-month spans.
		for (int i = 0; leapYear && i < 12; i++) {
			majorTerms[i] = toDay(getSolarTermJd(year + 1, 2 * i + 1));
		}
		int month = 11;
		long start = toDay(getNewMoonJd(k));
		// Lunation i runs over the days [start, end) from new moon k+i-1 to new moon k+i. Non-leap
		// months are named 11, 12, 1, … in turn.
		for (int i = 1; i <= months; i++) {
			long end = toDay(getNewMoonJd(k + i));
			// The first lunation contains the winter solstice, so it can never be the leap month.
			boolean leap = leapYear && i > 1;
			for (int j = 0; leap && j < 12; j++) {
				// leap stays true only while every major term falls outside [start, end), and the
				// loop stops at the first term that falls inside.
				leap = majorTerms[j] < start || majorTerms[j] >= end;
			}
			if (leap) {
				// 只置一个闰月
				leapYear = false;
			} else {
				if (month == lunarMonth) {
					return new long[] { start, end };
				}
				// Wraps 12 back to 1: 12 % 12 + 1 = 1.
				month = month % 12 + 1;
			}
			start = end;
		}
		return null;
	}

	/**
	 * 朔日在day当天或之前的最后一个朔的序号（2000年1月6日的朔为0）。
	 */
	private static int getNewMoonIndexBefore(long day) {
		// Starts from a guess based on the mean lunation length counted from the k=0 epoch. The
		// two loops correct it when periodic terms move a new moon across a day boundary, and they
		// end with toDay(new moon k) <= day < toDay(new moon k+1).
		int k = (int) Math.floor((day - 2451550.1) / 29.530588861);
		while (toDay(getNewMoonJd(k)) > day) {
			k--;
		}
		while (toDay(getNewMoonJd(k + 1)) <= day) {
			k++;
		}
		return k;
	}

	/**
	 * 北京时间的儒略日数转公历日期
	 */
	private static Solar toSolar(long day) {
		Calendar calendar = Calendar.getInstance(GMT);
		// Day number 2440588 maps to epoch millisecond 0, which is 1970-01-01 in GMT, so every day
		// number becomes midnight GMT of its own date.
		calendar.setTimeInMillis((day - 2440588) * 86400000L);
		return Solar.newInstance(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * 儒略日（世界时）所在的北京时间日期的儒略日数
	 */
	private static long toDay(double jd) {
		// Adding 0.5 moves the start of the Julian day from noon to midnight, and 8/24 shifts UT
		// to Beijing time. Example: jd 2451545.3, about 19:12 UT, gives floor(2451546.13) =
		// 2451546, which is already the next date in Beijing.
		return (long) Math.floor(jd + 0.5 + 8.0 / 24);
	}

	/**
	 * 母亲节：month月的第二个星期日（5月）
	 */
	public static Solar getMotherDay(int year, int month) {
		return getWeekdayOfMonth(year, month, Calendar.SUNDAY, 2);
	}

	/**
	 * 父亲节：month月的第三个星期日（6月）
	 */
	public static Solar getFatherDay(int year, int month) {
		return getWeekdayOfMonth(year, month, Calendar.SUNDAY, 3);
	}

	/**
	 * 感恩节：11月的第四个星期四
	 */
	public static Solar getThanksGivingDay(int year) {
		return getWeekdayOfMonth(year, 11, Calendar.THURSDAY, 4);
	}

	/**
	 * 某月第n个星期几
	 */
	private static Solar getWeekdayOfMonth(int year, int month, int dayOfWeek, int n) {
		Calendar calendar = Calendar.getInstance(GMT);
		calendar.clear();
		calendar.set(year, month - 1, 1);
		// Gives the day of month, 1 to 7, of the first matching weekday. Example: May 2024 starts
		// on a Wednesday (4), so the first Sunday (1) is 1 + (1 - 4 + 7) % 7 = 5 and the second is
		// 5 + 7 = 12.
		int first = 1 + (dayOfWeek - calendar.get(Calendar.DAY_OF_WEEK) + 7) % 7;
		return Solar.newInstance(year, month, first + (n - 1) * 7);
	}

	/**
	 * 复活节：春分月圆后的第一个星期日（格里历算法）
	 */
	public static Solar getEasterDay(int year) {
		// Computes Easter with integer arithmetic only. Example for 2024: a=10, b=20, c=24, h=4,
		// l=5 and m=0 give month (4+5+114)/31 = 3 and day 123 % 31 + 1 = 31, which is March 31.
		int a = year % 19;
		int b = year / 100;
		int c = year % 100;
		int d = b / 4;
		int e = b % 4;
		int f = (b + 8) / 25;
		int g = (b - f + 1) / 3;
		int h = (19 * a + b - d - g + 15) % 30;
		int i = c / 4;
		int k = c % 4;
		int l = (32 + 2 * e + 2 * i - h - k) % 7;
		int m = (a + 11 * h + 22 * l) / 451;
		int month = (h + l - 7 * m + 114) / 31;
		int day = (h + l - 7 * m + 114) % 31 + 1;
		return Solar.newInstance(year, month, day);
	}

	/**
	 * 冬至
	 */
	public static Solar getWinterSolstice(int year) {
		// Index 23 is the term at apparent longitude 270°.
		return getTwentyFourSolarTermsSolar(year, 23);
	}

	/**
	 * 二十四节气的公历日期（北京时间）
	 * 
	 * @param year 公历年
	 * @param index 0小寒 1大寒 2立春 3雨水 4惊蛰 5春分 6清明 7谷雨 8立夏 9小满 10芒种 11夏至
	 *              12小暑 13大暑 14立秋 15处暑 16白露 17秋分 18寒露 19霜降 20立冬 21小雪 22大雪 23冬至
	 * @return 公历日期
	 */
	public static Solar getTwentyFourSolarTermsSolar(int year, int index) {
		return toSolar(toDay(getSolarTermJd(year, index)));
	}

	/**
	 * 节气时刻，儒略日（世界时）
	 */
	private static double getSolarTermJd(int year, int index) {
		// 小寒为太阳视黄经285°，之后每个节气加15°
		double longitude = (285 + 15 * index) % 360;
		// 以当年春分为起点估算，春分前的节气（小寒~惊蛰）取负角度
		double fromEquinox = longitude >= 285 ? longitude - 360 : longitude;
		// The first guess is a fixed March-equinox moment plus whole tropical years plus the
		// angle's share of a year. Example: index 23 has longitude 270, so it adds
		// 270/360·365.2422 ≈ 273.9 days.
		double jde = 2451623.80984 + 365.242189623 * (year - 2000) + fromEquinox / 360 * 365.2422;
		for (int i = 0; i < 10; i++) {
			double diff = longitude - getSunApparentLongitude(jde);
			// Wraps diff into [-180, 180) so each step takes the short way round. Example: diff
			// 350 becomes 350 - 360·floor(530/360) = -10.
			diff -= 360 * Math.floor((diff + 180) / 360);
			// Moves the estimate by diff at the mean solar rate of 360° per 365.2422 days. The
			// loop stops after ten steps or once the error is below 1e-7 degree.
			jde += diff / 360 * 365.2422;
			if (Math.abs(diff) < 1e-7) {
				break;
			}
		}
		// The iteration runs in dynamical time, and subtracting ΔT seconds divided by 86400 gives
		// UT, which toDay expects.
		return jde - getDeltaT(year) / 86400;
	}

	/**
	 * 第k个朔的时刻，儒略日（世界时），k=0为2000年1月6日的朔。
	 */
	private static double getNewMoonJd(int k) {
		// t counts centuries at 1236.85 lunations per century, which is 100 times the 12.3685
		// lunations per year used for ΔT below.
		double t = k / 1236.85;
		// Computes the mean new moon. In the sum that follows, e multiplies each term containing m
		// once, and e·e multiplies the 2m term.
		double jde = 2451550.09766 + 29.530588861 * k + 0.00015437 * t * t
				- 0.000000150 * t * t * t + 0.00000000073 * t * t * t * t;
		double e = 1 - 0.002516 * t - 0.0000074 * t * t;
		double m = Math.toRadians(2.5534 + 29.10535670 * k - 0.0000014 * t * t - 0.00000011 * t * t * t);
		double mm = Math.toRadians(201.5643 + 385.81693528 * k + 0.0107582 * t * t
				+ 0.00001238 * t * t * t - 0.000000058 * t * t * t * t);
		double f = Math.toRadians(160.7108 + 390.67050284 * k - 0.0016118 * t * t
				- 0.00000227 * t * t * t + 0.000000011 * t * t * t * t);
		double omega = Math.toRadians(124.7746 - 1.56375588 * k + 0.0020672 * t * t + 0.00000215 * t * t * t);
		jde += -0.40720 * Math.sin(mm) + 0.17241 * e * Math.sin(m) + 0.01608 * Math.sin(2 * mm)
				+ 0.01039 * Math.sin(2 * f) + 0.00739 * e * Math.sin(mm - m) - 0.00514 * e * Math.sin(mm + m)
				+ 0.00208 * e * e * Math.sin(2 * m) - 0.00111 * Math.sin(mm - 2 * f)
				- 0.00057 * Math.sin(mm + 2 * f) + 0.00056 * e * Math.sin(2 * mm + m)
				- 0.00042 * Math.sin(3 * mm) + 0.00042 * e * Math.sin(m + 2 * f)
				+ 0.00038 * e * Math.sin(m - 2 * f) - 0.00024 * e * Math.sin(2 * mm - m)
				- 0.00017 * Math.sin(omega) - 0.00007 * Math.sin(mm + 2 * m)
				+ 0.00004 * Math.sin(2 * mm - 2 * f) + 0.00004 * Math.sin(3 * m)
				+ 0.00003 * Math.sin(mm + m - 2 * f) + 0.00003 * Math.sin(2 * mm + 2 * f)
				- 0.00003 * Math.sin(mm + m + 2 * f) + 0.00003 * Math.sin(mm - m + 2 * f)
				- 0.00002 * Math.sin(mm - m - 2 * f) - 0.00002 * Math.sin(3 * mm + m)
				+ 0.00002 * Math.sin(4 * mm);
		// 行星摄动
		for (int i = 0; i < PLANETARY.length; i += 4) {
			// Each PLANETARY group of four supplies an amplitude in days and an angle in degrees:
			// phase + rate·k + rate2·t².
			double a = Math.toRadians(PLANETARY[i + 1] + PLANETARY[i + 2] * k + PLANETARY[i + 3] * t * t);
			jde += PLANETARY[i] * Math.sin(a);
		}
		// ΔT is taken for the floored calendar year of lunation k. Example: k=300 gives
		// floor(2024.26) = 2024.
		return jde - getDeltaT((int) Math.floor(2000 + k / 12.3685)) / 86400;
	}

	/**
	 * 太阳视黄经（度），jde为儒略日（力学时）。
	 * 地球日心黄经取 VSOP87 截断级数（Meeus《天文算法》附录III），加章动与光行差。
	 */
	private static double getSunApparentLongitude(double jde) {
		// tau is Julian millennia of dynamical time from JD 2451545.0, the argument the series
		// expect.
		double tau = (jde - 2451545.0) / 365250;
		double l = 0;
		double power = 1;
		// Builds L = L0 + L1·tau + L2·tau² + …, where power holds tau^n while series n is summed.
		for (double[] series : EARTH_L) {
			double sum = 0;
			for (int i = 0; i < series.length; i += 3) {
				sum += series[i] * Math.cos(series[i + 1] + series[i + 2] * tau);
			}
			l += sum * power;
			power *= tau;
		}
		// The series give Earth's heliocentric longitude in units of 1e-8 rad, and adding 180°
		// turns it into the Sun's geocentric longitude.
		double sunLongitude = Math.toDegrees(l / 1e8) + 180;
		// 日地距离（天文单位），用于光行差
		double r = 1.00013989 + 0.01670700 * Math.cos(3.0984635 + 6283.0758500 * tau)
				+ 0.00013956 * Math.cos(3.05525 + 12566.15170 * tau);
		// 黄经章动（角秒），IAU1980 主要项
		double t = tau * 10;
		// t is Julian centuries (tau·10), and d, m, mm, f and omega are the lunar-solar arguments
		// the nutation terms use.
		double d = Math.toRadians(297.85036 + 445267.111480 * t);
		double m = Math.toRadians(357.52772 + 35999.050340 * t);
		double mm = Math.toRadians(134.96298 + 477198.867398 * t);
		double f = Math.toRadians(93.27191 + 483202.017538 * t);
		double omega = Math.toRadians(125.04452 - 1934.136261 * t);
		double nutation = (-17.1996 - 0.01742 * t) * Math.sin(omega)
				- 1.3187 * Math.sin(-2 * d + 2 * f + 2 * omega) - 0.2274 * Math.sin(2 * f + 2 * omega)
				+ 0.2062 * Math.sin(2 * omega) + 0.1426 * Math.sin(m) + 0.0712 * Math.sin(mm)
				- 0.0517 * Math.sin(-2 * d + m + 2 * f + 2 * omega) - 0.0386 * Math.sin(2 * f + omega)
				- 0.0301 * Math.sin(mm + 2 * f + 2 * omega) + 0.0217 * Math.sin(-2 * d - m + 2 * f + 2 * omega);
		// FK5修正 -0.09033″，光行差 -20.4898″/R
		sunLongitude += (-0.09033 + nutation - 20.4898 / r) / 3600;
		// Normalizes the result into [0, 360); floor also handles negative values, so -5 becomes
		// 355.
		return sunLongitude - 360 * Math.floor(sunLongitude / 360);
	}

	/**
	 * 力学时与世界时之差ΔT（秒），Espenak & Meeus 多项式。
	 */
	private static double getDeltaT(int year) {
		// The mid-year value picks the polynomial. Example: year 2024 gives t = 24.5 and 62.92 +
		// 0.32217·24.5 + 0.005589·600.25 ≈ 74.17 seconds.
		double y = year + 0.5;
		double t;
		if (y < 1961) {
			t = y - 1950;
			return 29.07 + 0.407 * t - t * t / 233 + t * t * t / 2547;
		} else if (y < 1986) {
			t = y - 1975;
			return 45.45 + 1.067 * t - t * t / 260 - t * t * t / 718;
		} else if (y < 2005) {
			t = y - 2000;
			return 63.86 + 0.3345 * t - 0.060374 * t * t + 0.0017275 * t * t * t
					+ 0.000651814 * t * t * t * t + 0.00002373599 * t * t * t * t * t;
		} else if (y < 2050) {
			t = y - 2000;
			return 62.92 + 0.32217 * t + 0.005589 * t * t;
		}
		// From 2050 onward a long-term parabola in centuries from 1820 is used, with a linear term
		// that is zero at y = 2150.
		double u = (y - 1820) / 100;
		return -20 + 32 * u * u - 0.5628 * (2150 - y);
	}

	/**
	 * 朔的行星摄动项 A1~A14：系数、初值、k的系数、T²的系数。
	 */
	private static final double[] PLANETARY = {
			0.000325, 299.77, 0.107408, -0.009173, 0.000165, 251.88, 0.016321, 0,
			0.000164, 251.83, 26.651886, 0, 0.000126, 349.42, 36.412478, 0,
			0.000110, 84.66, 18.206239, 0, 0.000062, 141.74, 53.303771, 0,
			0.000060, 207.14, 2.453732, 0, 0.000056, 154.84, 7.306860, 0,
			0.000047, 34.52, 27.261239, 0, 0.000042, 207.19, 0.121824, 0,
			0.000040, 291.34, 1.844379, 0, 0.000037, 161.72, 24.198154, 0,
			0.000035, 239.56, 25.513099, 0, 0.000023, 331.55, 3.592518, 0
	};

	/**
	 * 地球日心黄经 VSOP87 级数 L0~L5，每项为 A、B、C：A·cos(B + C·τ)，单位1e-8弧度。
	 */
	private static final double[][] EARTH_L = {
			{ 175347046, 0, 0, 3341656, 4.6692568, 6283.0758500, 34894, 4.62610, 12566.15170,
					3497, 2.7441, 5753.3849, 3418, 2.8289, 3.5231, 3136, 3.6277, 77713.7715,
					2676, 4.4181, 7860.4194, 2343, 6.1352, 3930.2097, 1324, 0.7425, 11506.7698,
					1273, 2.0371, 529.6910, 1199, 1.1096, 1577.3435, 990, 5.233, 5884.927,
					902, 2.045, 26.298, 857, 3.508, 398.149, 780, 1.179, 5223.694,
					753, 2.533, 5507.553, 505, 4.583, 18849.228, 492, 4.205, 775.523,
					357, 2.920, 0.067, 317, 5.849, 11790.629, 284, 1.899, 796.298,
					271, 0.315, 10977.079, 243, 0.345, 5486.778, 206, 4.806, 2544.314,
					205, 1.869, 5573.143, 202, 2.458, 6069.777, 156, 0.833, 213.299,
					132, 3.411, 2942.463, 126, 1.083, 20.775, 115, 0.645, 0.980,
					103, 0.636, 4694.003, 102, 0.976, 15720.839, 102, 4.267, 7.114,
					99, 6.21, 2146.17, 98, 0.68, 155.42, 86, 5.98, 161000.69,
					85, 1.30, 6275.96, 85, 3.67, 71430.70, 80, 1.81, 17260.15,
					79, 3.04, 12036.46, 75, 1.76, 5088.63, 74, 3.50, 3154.69,
					74, 4.68, 801.82, 70, 0.83, 9437.76, 62, 3.98, 8827.39,
					61, 1.82, 7084.90, 57, 2.78, 6286.60, 56, 4.39, 14143.50,
					56, 3.47, 6279.55, 52, 0.19, 12139.55, 52, 1.33, 1748.02,
					51, 0.28, 5856.48, 49, 0.49, 1194.45, 41, 5.37, 8429.24,
					41, 2.40, 19651.05, 39, 6.17, 10447.39, 37, 6.04, 10213.29,
					37, 2.57, 1059.38, 36, 1.71, 2352.87, 36, 1.78, 6812.77,
					33, 0.59, 17789.85, 30, 0.44, 83996.85, 30, 2.74, 1349.87,
					25, 3.16, 4690.48 },
			{ 628331966747.0, 0, 0, 206059, 2.678235, 6283.07585, 4303, 2.6351, 12566.1517,
					425, 1.590, 3.523, 119, 5.796, 26.298, 109, 2.966, 1577.344,
					93, 2.59, 18849.23, 72, 1.14, 529.69, 68, 1.87, 398.15,
					67, 4.41, 5507.55, 59, 2.89, 5223.69, 56, 2.17, 155.42,
					45, 0.40, 796.30, 36, 0.47, 775.52, 29, 2.65, 7.11,
					21, 5.34, 0.98, 19, 1.85, 5486.78, 19, 4.97, 213.30,
					17, 2.99, 6275.96, 16, 0.03, 2544.31, 16, 1.43, 2146.17,
					15, 1.21, 10977.08, 12, 2.83, 1748.02, 12, 3.26, 5088.63,
					12, 5.27, 1194.45, 12, 2.08, 4694.00, 11, 0.77, 553.57,
					10, 1.30, 6286.60, 10, 4.24, 1349.87, 9, 2.70, 242.73,
					9, 5.64, 951.72, 8, 5.30, 2352.87, 6, 2.65, 9437.76,
					6, 4.67, 4690.48 },
			{ 52919, 0, 0, 8720, 1.0721, 6283.0758, 309, 0.867, 12566.152,
					27, 0.05, 3.52, 16, 5.19, 26.30, 16, 3.68, 155.42,
					10, 0.76, 18849.23, 9, 2.06, 77713.77, 7, 0.83, 775.52,
					5, 4.66, 1577.34, 4, 1.03, 7.11, 4, 3.44, 5573.14,
					3, 5.14, 796.30, 3, 6.05, 5507.55, 3, 1.19, 242.73,
					3, 6.12, 529.69, 3, 0.31, 398.15, 3, 2.28, 553.57,
					2, 4.38, 5223.69, 2, 3.75, 0.98 },
			{ 289, 5.844, 6283.076, 35, 0, 0, 17, 5.49, 12566.15,
					3, 5.20, 155.42, 1, 4.72, 3.52, 1, 5.30, 18849.23,
					1, 5.97, 242.73 },
			{ 114, 3.142, 0, 8, 4.13, 6283.08, 1, 3.84, 12566.15 },
			{ 1, 3.14, 0 }
	};
}
