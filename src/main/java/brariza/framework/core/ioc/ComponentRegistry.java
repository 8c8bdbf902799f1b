package brariza.framework.core.ioc;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * 컴포넌트(빈) 레지스트리. 클래스패스의 Spring XML 설정 파일들로 하나의 애플리케이션 컨텍스트를 만들고,
 * 컴포넌트 ID로 찾아준다.
 * <pre>
 * - 싱글톤은 init() 시점에 모두 생성된다. 설정 파일의 default-init-method="init",
 * default-destroy-method="destroy" 로 각 빈의 init()/destroy() 가 호출된다.
 * - JVM 종료 시 shutdown hook으로 컨텍스트를 닫는다(destroy 호출).
 * - init()을 다시 호출하면 이전 컨텍스트를 닫고 새로 만든다.
 * </pre>
 */
public class ComponentRegistry {

	private static volatile ClassPathXmlApplicationContext context;

	private ComponentRegistry() {
	}

	/**
	 * @param classpathResources 클래스패스 기준 설정 파일 이름들 (예: config/component/brariza-bat-agent.xml.nonwas)
	 */
	public static synchronized void init(String[] classpathResources) {
		ClassPathXmlApplicationContext old = context;
		if (old != null) {
			context = null;
			old.close();
		}
		ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext(classpathResources, false);
		// 빈의 init() 안에서 lookup 할 수 있도록 refresh 전에 등록한다.
		context = ctx;
		ctx.registerShutdownHook();
		try {
			ctx.refresh();
		} catch (RuntimeException e) {
			context = null;
			throw e;
		}
	}

	/**
	 * 컴포넌트를 찾는다. 없으면 예외를 던진다.
	 */
	public static Object lookup(String id) {
		return getContext().getBean(id);
	}

	public static boolean hasComponent(String id) {
		ClassPathXmlApplicationContext ctx = context;
		return ctx != null && ctx.containsBean(id);
	}

	private static ClassPathXmlApplicationContext getContext() {
		ClassPathXmlApplicationContext ctx = context;
		if (ctx == null)
			throw new IllegalStateException("ComponentRegistry is not initialized");
		return ctx;
	}
}
