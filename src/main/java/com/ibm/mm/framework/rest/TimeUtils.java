package com.ibm.mm.framework.rest;

/**
 * Helpers for comparing times as HTTP dates carry them.
 */
public class TimeUtils {

	/**
	 * Cuts a time in milliseconds down to whole seconds, the resolution of HTTP dates.
	 */
	public static long normalizeTime(long time) {
		return time - Math.floorMod(time, 1000L);
	}

	/**
	 * Returns 0 when the times are at most epsilon apart, else a negative number when the first
	 * is earlier and a positive one when it is later.
	 */
	public static int compare(long first, long second, long epsilon) {
		if (Math.abs(first - second) <= epsilon) {
			return 0;
		}
		return first < second ? -1 : 1;
	}
}
