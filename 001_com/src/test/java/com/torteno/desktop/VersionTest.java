/*
 * Checks that the version number, build date and release tag come from the project's build stamps,
 * including how the date formats.
 */
package com.torteno.desktop;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class VersionTest {

	@Test
	void versionAndBuildDateComeFromTheStamps() {
		assertEquals("1.0.536", Version.getVersion().toString());
		assertEquals("20140504.1614", Version.getBuildDate().format("{yyyy}{MM}{dd}.{hh}{mm}"));
		assertTrue(Version.getBuildDate().isDate(5, 4));
		assertEquals("tsf", Version.getReleaseTag());
	}
}
