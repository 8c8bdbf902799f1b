package brariza.framework.bat.controller.internal.jobtype;

/**
 * EJB Start Only 유형 Job Checker
 *
 */
public class EjbStartOnlyJobTypeChecker extends EjbJobTypeChecker {

  @Override
  public String getTypeName() {
    // Only the type name differs; validation is inherited from EjbJobTypeChecker.
    return "EJBSO";
  }
}
