// Compile-only stand-in for BlackBerry net.rim.device.api.system.CoverageInfo (constant value as on the device).
package net.rim.device.api.system;

public final class CoverageInfo {
	public static final int COVERAGE_DIRECT = 1;

	public static boolean isCoverageSufficient(int coverageType) {
		return false;
	}
}
