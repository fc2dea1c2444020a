package com.torteno.core.ui;

/**
 * Shows the progress of a long preparation, such as the path finder's flow field, as a fraction
 * from 0 to 1.
 */
public interface ProgressListener {
	/**
	 * Takes the fraction done so far, so 0.5 means half the work is done.
	 */
	public void setProgress(float progress);
}
