package brariza.framework.bat.controller.internal.jobtype;

import java.util.ArrayList;
import java.util.List;

import brariza.framework.bat.JobDefinition;
import brariza.framework.bat.JobInstance;

/**
 * EJB 유형 Job Checker
 *
 */
public class EjbJobTypeChecker implements IJobTypeChecker {

  public String getTypeName() {
    return "EJB";
  }

  /**
   * EJB 유형만의 검증 항목은 없다.
   */
  public List<String> validate(final JobDefinition validationItem) {
    return new ArrayList<String>();
  }

  /**
   * EJB 유형만의 검증 항목은 없다.
   */
  public List<String> validate(final JobInstance validationItem) {
    return new ArrayList<String>();
  }
}
