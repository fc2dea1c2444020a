package com.elvovex.lib.license;

/**
 * This class allows access to the registered product/software information.
 * 
 *
 */
public interface License {

	/** Returns the license name. */
	public String getName();
	
	/** Returns true if the software is activated or within trial period. */
	public boolean isValid();
	
	/** Returns true if it is a trial version. */
	public boolean isTrial();
	
	/** Returns true if it is a permanent license. */
	public boolean isPermanent();
	
	/** Sets the optional listener. */
	public void setListener(LicenseListener listener);
	
	/** Refreshes the license information (return values, etc.). */
	public void refresh();

}
