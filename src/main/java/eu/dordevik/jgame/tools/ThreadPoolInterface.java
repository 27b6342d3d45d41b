/*
 * Declares the one call each thread pool uses to launch its next queued item.
 */
package eu.dordevik.jgame.tools;

interface ThreadPoolInterface {
	void start();
}
