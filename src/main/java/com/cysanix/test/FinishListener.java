/*
 * Callback contract declaring one no-argument, void notification method for implementers.
 */
package com.cysanix.test;

public interface FinishListener {
	public void onActivityFinished();
}
