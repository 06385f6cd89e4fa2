/*
 * Turns backslash escape codes in text into HTML line breaks, a heart, full-width spaces, or
 * nothing.
 */
package net.torrario.avg.innocentbullet_gp;

public class ExUtils {
	public static String convertTag(String str) {

		str = str.replaceAll("\\\\c0x[0-9a-f]{8}","")
		.replaceAll("\\\\w[0-9]*","")
		.replaceAll("\\\\h", "♥")
		.replaceAll("\\n", "<br />")
		.replaceAll("\\\\n", "<br />")
		.replaceAll("\\\\[0-9]+","　");
		return str;
	}

}
