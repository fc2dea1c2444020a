package com.elvovex.lib.license;

import com.elvovex.lib.base.locale.Timestamp;

/**
 * The expiry check runs once at construction, so a running instance never expires later; refresh
 * leaves it unchanged.
 */
public class ExpiringLicense implements License {
	
	// true if the license has expired (max date reached)
	private boolean expired;
	
	public ExpiringLicense(Timestamp begin, int max) {
		Timestamp now = new Timestamp();
		Timestamp end = new Timestamp(begin.getTime());
		end.add(max);
		// Expired only when strictly after begin plus max; at exactly the end time it is still
		// valid.
		this.expired = now.isAfter(end);
	}

	@Override
	public String getName() {
		return "Expiring";
	}

	@Override
	public boolean isValid() {
		return !expired;
	}
	
	@Override
	public boolean isTrial() {
		return false; // we can run the software fully!
	}
	
	@Override
	public boolean isPermanent() {
		return false; // not permanent!
	}

	@Override
	public void setListener(LicenseListener listener) {
		// Listeners are not supported; any call throws.
		throw new RuntimeException("N/A!");
	}
	

	@Override
	public void refresh() {
		// we don't do anything
	}
}
