/*
 * Callback the service runs once when a scheduled blocking timeout fires.
 */
package br.com.jalnolin;

public interface TimeoutListener {

	void onTimeoutBloqueioDeChamadas();
	
}
