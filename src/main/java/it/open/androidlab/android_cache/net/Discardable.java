/*
 * Runnable task that reports whether it may be dropped and is told when it is.
 */
package it.open.androidlab.android_cache.net;

public interface Discardable  extends Runnable 
{
	boolean isDiscardable();
	void notifyDiscarded();
}
