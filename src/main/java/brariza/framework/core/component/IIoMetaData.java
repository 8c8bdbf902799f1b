package brariza.framework.core.component;

/**
 * 입력 또는 출력 전문의 고정 길이 필드 구성. 필드 순서가 전문 안의 바이트 순서이다.
 */
public interface IIoMetaData {

	/**
	 * 문자열 필드: 오른쪽에 공백을 채우고, 읽을 때 오른쪽 공백을 없앤다.
	 */
	int TYPE_STRING = 1;

	/**
	 * 숫자 필드: 왼쪽에 '0'을 채우고(음수는 '-' 다음에 채운다), 읽으면 BigDecimal 값이 된다.
	 */
	int TYPE_NUMBER = 2;

	int getFieldCount();

	String getFieldName(int index);

	/**
	 * 바이트 길이
	 */
	int getFieldLength(int index);

	/**
	 * TYPE_STRING 또는 TYPE_NUMBER
	 */
	int getFieldType(int index);
}
