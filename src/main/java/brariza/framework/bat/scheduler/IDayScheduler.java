package brariza.framework.bat.scheduler;

import java.util.Calendar;
import java.util.List;

import brariza.framework.bat.JobDefinition;

/**
 * JobDefinition 이 수행되어야 하는 날짜를 계산하는 기능.
 *
 */
public interface IDayScheduler {

  /**
   * 현재날짜를 기준으로 JobDefinition 이 수행되어야 하는지 체크한다.
   * @param jobDefinition 대상 JobDefinition
   * @return 수행일이면 true
   */
  boolean isScheduledDay(final JobDefinition jobDefinition);

  /**
   * 입력으로 들어온 Calendar 를 기준으로 JobDefinition 이 수행되어야 하는지 체크한다.
   * @param jobDefinition 대상 JobDefinition
   * @param currentDayCal 체크해야할 날짜에 해당하는 Calendar Instance
   * @return 수행일이면 true
   */
  boolean isScheduledDay(final JobDefinition jobDefinition, final Calendar currentDayCal);

  /**
   * JobDefinition 의 ScheduleRule 을 적용하여, yyyyMM 에 해당하는 수행 날짜 list를 리턴한다.
   *
   * @param jobDefinition 대상 JobDefinition
   * @param yyyymm 날짜계산의 기준이 될 yyyyMM 6자리 문자열
   * @return 수행 날짜 list
   */
  List getScheduledDayList(final JobDefinition jobDefinition, final String yyyymm);

}
