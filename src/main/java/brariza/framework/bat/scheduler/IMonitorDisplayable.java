package brariza.framework.bat.scheduler;

/**
 * 모니터링 화면 등에 표시하기 위한 Interface
 *
 */
public interface IMonitorDisplayable {
  /**
   * 표시 이름.
   *
   * @return the display name
   */
  String getDisplayName();

  /**
   * 표시 문자열.
   *
   * @return the display string
   */
  String getDisplayString();
}
