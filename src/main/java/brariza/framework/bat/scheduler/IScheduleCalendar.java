package brariza.framework.bat.scheduler;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Scheduler 에서 사용하는 일자 Calendar 기능 인터페이스
 *
 */
public interface IScheduleCalendar {

  /**
   * calendarId 의 yyyymm 월에 해당하는 yyyymmdd 리스트를 리턴한다.
   *
   * @param calendarId 날짜계산의 기준이 될 Calendar ID
   * @param yyyymm 기준 월
   * @return yyyymmdd 리스트
   */
  List getMonthlyYyyymmddList(final String calendarId, final String yyyymm);

  /**
   * calendarId 의 지정 년/월에 해당하는 yyyymmdd 리스트를 리턴한다.
   *
   * @param calendarId 날짜계산의 기준이 될 Calendar ID
   * @param year 년
   * @param month 월
   * @return yyyymmdd 리스트
   */
  List getMonthlyYyyymmddList(final String calendarId, final int year,
      final int month);

  /**
   * calendarId 의 procDateTime 이 속한 월에 해당하는 yyyymmdd 리스트를 리턴한다.
   *
   * @param calendarId 날짜계산의 기준이 될 Calendar ID
   * @param procDateTime
   *          the proc date time
   * @return yyyymmdd 리스트
   */
  List getMonthlyYyyymmddList(final String calendarId, final Calendar procDateTime);

  /**
   * 특정날짜의 특정 calendar 에서 count 만큼의 다음 날짜.
   *
   * @param calendarId 날짜계산의 기준이 될 Calendar ID
   * @param procDateTime
   *          the proc date time
   * @param count
   *          the count
   * @return the next day of calendar
   */
  Calendar getNextDayOfCalendar(final String calendarId, final Calendar procDateTime, final int count);

  /**
   * calendarId 의 날짜 리스트를 리턴한다.
   *
   * @param calendarId 날짜계산의 기준이 될 Calendar ID
   * @return yyyymmdd 리스트
   */
  List getYyyymmddList(final String calendarId);

  /**
   * 입력받은 날짜가 해당 calendar id 의 일자중 하나에 해당하는지 검색한다.
   *
   * @param calendar 날짜계산의 기준이 될 Calendar ID
   * @param compareCal
   *          the compare cal
   * @return the boolean
   */
  boolean contains(final String calendar, final Calendar compareCal);

  /**
   * Calendar Id 와 이름 목록을 리턴한다.
   *
   * @return calendarId, calendarName 형태의 map
   */
  Map listCalendarIdNames();

  /**
   * Calendar 정보를 다시 읽는다.
   */
  void reload();
}
