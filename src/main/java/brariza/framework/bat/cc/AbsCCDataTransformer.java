package brariza.framework.bat.cc;

import java.io.IOException;
import java.util.Map;

import brariza.framework.bat.IBatchContext;
import brariza.framework.bat.util.ByteArray;
import brariza.framework.bat.util.Util;

/**
 * 입력데이터를 온라인서비스 호출을 위해 원래 형태대로 복원할 때와 출력값을 일반적으로 읽을 수 있도록
 * 파싱하여 Map 객체에 담아두기 위한 Transformer 클래스를 정의한다.
 */
public abstract class AbsCCDataTransformer  {
	protected IBatchContext context;
	private String outputDataEncoding;
	
	public AbsCCDataTransformer(){
		super();
	}

	public IBatchContext getContext() {
		return context;
	}

	public void setContext( IBatchContext context ) {
		this.context = context;
	}
	
	/**
	 * 출력데이터 인코딩. OUTPUT_DATA_ENCODING 파라미터가 없으면 file.encoding 시스템 속성을 사용한다.
	 */
	public String getOutputDataEncoding(){
		if ( this.outputDataEncoding==null ){
			if ( Util.isBlank( context.getInParameter( "OUTPUT_DATA_ENCODING") )==false ){
				this.outputDataEncoding = context.getInParameter( "OUTPUT_DATA_ENCODING");
			} else {			
				this.outputDataEncoding = System.getProperty( "file.encoding"); 
			}
		} 
		return this.outputDataEncoding;
	}
	
	/**
	 *  CC 처리시 입력데이터를 해당 온라인 서비스 처리 가능형태로 변환/복원한다.
	 * 그 때 입력받는 ccInputData 객체에는 ccInputTable에 저장된 정보가 전달될 것이고
	 * 반환값은 온라인서비스를 호출할 때 데이터의 전송단위가 될 ByteArray 형태의 공통인터페이스로 전달한다. 
	 * @param	ccInputData		입력데이터에 대한 ORM 형태 
	 * @return	변환/복원된 데이터 
	 * @throws	IOException
	 */
	public abstract ByteArray transformInputData( CCInputData ccInputData ) throws IOException;
	
	/**
	 *	CC 처리시 호출된 온라인서비스의 출력데이터를 parsing 하여 그 값을 Map 형태로 반환한다.
	 * 출력데이터 필드의 접근성을 용이하게 하기 위함이다.
	 *  
	 * @param holder	반환된 출력전문
	 * @param ccOutputData	출력데이터 (ORM 형태)
	 * @return	Map
	 * @throws Exception
	 */
	public abstract Map parseOutputData( ByteArray holder, CCOutputData ccOutputData ) throws Exception;
	
}
