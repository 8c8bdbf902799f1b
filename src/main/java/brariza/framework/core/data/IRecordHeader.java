package brariza.framework.core.data;

/**
 * 레코드셋의 컬럼 정보
 */
public interface IRecordHeader {

	String getName();
}
