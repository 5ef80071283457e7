/*
 * Carries the archive stream and the output directory, which must end with a separator.
 */
package se.telderia.sol;

import java.io.InputStream;

public class UnzipResourceTaskParams {
	InputStream is;
	String outputPath;
	
	public UnzipResourceTaskParams(InputStream is, String outputPath) {
		this.is = is;
		this.outputPath = outputPath;
	}
}
