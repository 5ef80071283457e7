/*
 * Entry count and verdict; ok starts true and is only ever cleared.
 */
package se.telderia.sol;

public class VerifyResourceTaskResult {
	int count;
	boolean ok;
	
	public VerifyResourceTaskResult() {
		count = 0;
		ok = true;
	}
}
