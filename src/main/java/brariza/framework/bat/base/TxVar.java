package brariza.framework.bat.base;

import java.io.Serializable;

/**
 * 각 트랜잭션마다 commit된 값과 아직 커밋되지 않은 작업값을 따로 보관해야
 * rollback 시 이전에 commit된 값으로 되돌려 놓을 수 있다.
 * @param <T> 저장되는 객체타입
 */
public class TxVar<T> implements Serializable{

    private static final long serialVersionUID = -2281078847697148720L;
	private String name;
	private T var;
	private T lastCommitVar;
	public TxVar(String name, T initValue){
		this.name =name;
		var = initValue;
		lastCommitVar = initValue;		
	}
	public T get(){ return var;}
	public void set(T var){this.var = var; }
	void commit(){	lastCommitVar = var;}
	void rollback(){var =  lastCommitVar;}
	@Override
	public String toString(){ return "["+name+",curr_val="+var+",commit_var:"+lastCommitVar+"]" ;}
}
