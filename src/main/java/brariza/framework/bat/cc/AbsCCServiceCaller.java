package brariza.framework.bat.cc;

import brariza.framework.bat.IBatchContext;
import brariza.framework.bat.util.ByteArray;

/**
 * 변환본 CC를 이용하여 온라인서비스를 간접적으로 실행하기 위한 공통 온라인서비스 호출 Caller 클래스이다.
 * 이 클래스를 구체화한 서브클래스가 실제로 실제 서비스를 호출하며 입력 데이터에 대한 온라인서비스 호출결과를
 * 반환하도록 호출 프로그램을 caller 인터페이스에 맞게 구현한다.
 */
public abstract class AbsCCServiceCaller {
	protected IBatchContext context;
	
	public AbsCCServiceCaller(){
		super();
	}

   public IBatchContext getContext() {
	  return context;
   }

   public void setContext( IBatchContext context ) {
	  this.context = context;
   }
   
   /**
    * 변환본 CC Component 실행을 위해 해당 온라인서비스를 호출하는 메소드로 
    * @param inputInfo	CC 입력데이터
    * @param inputData	해당업무 입력데이터 변환본
    * @return	온라인서비스 호출결과
    * @throws Exception
    */
   public abstract ByteArray callOnlineService( CCInputData inputInfo, ByteArray inputData ) throws Exception;

}
