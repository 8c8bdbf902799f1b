package brariza.framework.bat.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class BeanMakerTest {

	public static class Bean {
		String name;
		int count;
		long size;
		boolean flag;

		public void setName(String name) {
			this.name = name;
		}

		public void setCount(int count) {
			this.count = count;
		}

		public void setSize(long size) {
			this.size = size;
		}

		public void setFlag(boolean flag) {
			this.flag = flag;
		}
	}

	@Test
	public void beanMakerFillsPropertiesFromAMap() {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("name", new String[] { " kim ", "lee" });
		params.put("count", "12");
		params.put("size", "12345678901");
		params.put("flag", "true");
		Bean bean = new Bean();
		BeanMaker.makeFromHttpParameter(params, bean);
		assertEquals("kim", bean.name);
		assertEquals(12, bean.count);
		assertEquals(12345678901L, bean.size);
		assertTrue(bean.flag);
	}
}
