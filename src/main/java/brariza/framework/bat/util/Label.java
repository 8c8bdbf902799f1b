package brariza.framework.bat.util;

/**
 * 화면/엑셀 출력용 라벨. brariza/framework/bat/util/labels.properties 에서 찾고, 없으면 키를 리턴한다.
 */
public class Label {

	private static final String BUNDLE_NAME = "brariza.framework.bat.util.labels";

	private Label() {
	}

	public static String get(String key) {
		return MSG.format(BUNDLE_NAME, key);
	}
}
