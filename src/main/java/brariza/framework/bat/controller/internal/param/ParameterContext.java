package brariza.framework.bat.controller.internal.param;

/**
 * 시스템 파라미터 함수(ParameterFunction)를 평가할 때 주어지는 문맥
 */
public class ParameterContext {
}
