/*
 * Screen width shared by the whole process, zero until some TsouProtocolActivity has run onCreate.
 */
package tsou.lib.config;

public class StaticConstant {
	/** The screen width in pixels, set by TsouProtocolActivity. */
	public static int sWidth;
}
