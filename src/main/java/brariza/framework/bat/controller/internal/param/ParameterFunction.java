package brariza.framework.bat.controller.internal.param;

/**
 * System Parameter Function 작성을 위한 인터페이스
 */
public interface ParameterFunction {
  /**
   * 시스템 함수 이름 정의
   * @return name of function
   */
  String getName();

  /**
   * 시스템 함수 로직 구현
   * @param args arguments
   * @param ctx context
   * @return result of function
   */
  String evaluate(String[] args, ParameterContext ctx);
}
