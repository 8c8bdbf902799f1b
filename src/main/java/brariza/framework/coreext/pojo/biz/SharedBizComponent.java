package brariza.framework.coreext.pojo.biz;

/**
 * 공유 업무 컴포넌트의 상위 클래스. 배치에서 호출하려면 FwkConfiguration의 permitCallSharedBizComponent 가 켜져 있어야 한다.
 */
public abstract class SharedBizComponent {
}
