/*
 * Carries the archive stream to scan and the directory its entries are checked under.
 */
package se.telderia.sol;

import java.io.InputStream;

public class VerifyResourceTaskParams {
	InputStream is;
	String outputPath;

	public VerifyResourceTaskParams(InputStream is, String outputPath) {
		this.is = is;
		this.outputPath = outputPath;
	}
}
