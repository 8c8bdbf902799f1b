package brariza.framework.bat.controller.internal.jobtype;

import java.util.List;

import brariza.framework.bat.JobDefinition;
import brariza.framework.bat.JobInstance;

/**
 * JobDefinition/JobInstance 를 validation 하기 위한 인터페이스
 *
 */
public interface IJobTypeChecker {

  /**
   * Job 유형 이름
   *
   * @return 유형 이름
   */
  public String getTypeName();

  /**
   * JobDefinition Validation
   *
   * @param validationItem
   * @return 오류 메시지 전체
   */
  public List<String> validate(final JobDefinition validationItem);

  /**
   * JobInstance Validation
   *
   * @param validationItem
   * @return 오류 메시지 전체
   */
  public List<String> validate(final JobInstance validationItem);

}
