/*
 * Framework version constants; toVersionString joins them with dots, giving "1.0.0".
 */
package brariza.framework.bat;

/**
 * 배치 프레임워크 버전
 */
public class VERSION {

	public static final int MAJOR = 1;
	public static final int MINOR = 0;
	public static final int PATCH = 0;

	private VERSION() {
	}

	public static String toVersionString() {
		return MAJOR + "." + MINOR + "." + PATCH;
	}
}
