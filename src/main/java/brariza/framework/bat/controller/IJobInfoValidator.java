package brariza.framework.bat.controller;

import java.util.List;

import brariza.framework.bat.JobDefinition;
import brariza.framework.bat.JobInstance;

/**
 * 사용자 정의 형태의 JobDefinition / JobInstance 검증 로직을 수행하기 위한 인터페이스
 */
public interface IJobInfoValidator {
  /**
   * JobDefinition 의 유효성을 검증한다.
   *
   * @param validationItem
   *          검증할 개체
   * @return 오류 메시지 list
   */
  List validate(JobDefinition validationItem);

  /**
   * JobInstance 의 유효성을 검증한다.
   *
   * @param validationItem
   *          검증할 개체
   * @return 오류 메시지 list
   */
  List validate(JobInstance validationItem);
}
