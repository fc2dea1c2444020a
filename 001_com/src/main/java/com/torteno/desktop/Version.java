/*
 * Holds version, build stamp and release tag strings. A static block replaces any value still
 * starting with "@" with a fallback, and the getters wrap the values in library types.
 */
package com.torteno.desktop;

import com.elvovex.lib.base.locale.Timestamp;
import com.elvovex.lib.base.locale.VersionNumber;

/**
 * The version(s).
 */
public final class Version {
	
	/** The version value. */
	private static String versionNumber = "1.0.536";
	/** The build number. */
	private static String buildStamp = "20140504.1614";
	/** The build tag. */
	private static String releaseTag = "tsf";
	
	static {
		
		// the default?
		if (versionNumber.startsWith("@")) {
			versionNumber = "0.0.0";
		}
		if (buildStamp.startsWith("@")) {
			// Uses the same pattern that getBuildDate parses, so the current-time fallback always
			// parses back.
			buildStamp = new Timestamp().format("{yyyy}{MM}{dd}.{hh}{mm}");
		}
		if (releaseTag.startsWith("@")) {
			releaseTag = null;
		}
		
	}
	
	public static VersionNumber getVersion() {
		return new VersionNumber(versionNumber); 
	}
	
	public static Timestamp getBuildDate() {
		return Timestamp.parse("{yyyy}{MM}{dd}.{hh}{mm}", buildStamp);
	}
	
	public static String getReleaseTag() {
		return releaseTag;
	}
	
}
