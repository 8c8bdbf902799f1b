package brariza.framework.bat.util;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;

/**
 * Map 파라메터의 데이터를 VO Bean 의 setter 를 통해 설정한다.
 * 
 */
public class BeanMaker {
    /**
     * Map 파라메터의 VALUE 가 단일 항목이면 바로 그 값을 리턴한다. 복수개 이면 첫번째 항목만 리턴한다.
     */
    public static Object getValue(Object array) {
        // Precondition: array is not null. An array yields its first element, so {"a", "b"} gives
        // "a", and an empty array gives null. Any other object is returned as it is.
        if (array.getClass().isArray()) {
            if (Array.getLength(array) > 0) {
                return Array.get(array, 0);
            } else {
                return null;
            }
        } else {
            return array;
        }
    }

    /**
     * Map 파라매터객체를 VO Bean 에 매핑한다.
     * @param httpParameterMap Map
     * @param beanObject 대상 VO Bean
     */
    public static void makeFromHttpParameter(Map httpParameterMap, Object beanObject) {
        Class beanClass = beanObject.getClass();

        /*
         * 값의 유형을 미리 알 수 없으므로 String, int, long, boolean, double, float 순으로 setter 를 찾아서 호출한다.
         */
        Iterator iter = httpParameterMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();

            // Keys must be Strings. This cast sits outside the try blocks, so any other key type
            // ends the whole mapping with a ClassCastException.
            String param = (String) entry.getKey();
            /*
             * 이름이 없는 엔트리는 건너뛴다.
             */
            if (Util.isBlank(param)) {
                continue;
            }

            // 메소드를 확인한다.
            String methodName = "set" + param.substring(0, 1).toUpperCase() + param.substring(1);

            Method m = null;
            Object setValue = null;

            try {
                // String
                m = beanClass.getMethod(methodName, new Class[] { String.class });
                // Only a String setter gets a trimmed value. The numeric and boolean branches
                // parse the value untrimmed, so " 12" gives a NumberFormatException there.
                setValue = Util.trimIfNotNull(getValue(entry.getValue()));
                m.invoke(beanObject, new Object[] { setValue });
                continue;
            } catch (NoSuchMethodException nsme) {
                // int
                try {
                    m = beanClass.getMethod(methodName, new Class[] { int.class });
                    // A value that does not parse leaves the int setter uncalled and falls through
                    // to the long lookup. A null value also lands in the NumberFormatException
                    // branch.
                    setValue = Integer.valueOf((String) getValue(entry.getValue()));
                    m.invoke(beanObject, new Object[] { setValue });
                    continue;
                } catch (NoSuchMethodException nsme2) {
                    ;
                } catch (NumberFormatException e) {
                    ;
                    // 숫자 형식이 아니면 값을 넣지 않고 진행한다.
                } catch (Exception ee) {
                    throw Util.toRuntimeException(ee);
                }

                // long
                try {
                    m = beanClass.getMethod(methodName, new Class[] { long.class });
                    setValue = Long.valueOf((String) getValue(entry.getValue()));
                    m.invoke(beanObject, new Object[] { setValue });
                    continue;
                } catch (NoSuchMethodException nsme2) {
                    ;
                } catch (NumberFormatException e) {
                    ;
                    // 숫자 형식이 아니면 값을 넣지 않고 진행한다.
                } catch (Exception ee) {
                    throw Util.toRuntimeException(ee);
                }

                try {
                    m = beanClass.getMethod(methodName, new Class[] { boolean.class });
                    // Any text other than "true" (case ignored), and null, gives false. There is
                    // no continue here, but nothing follows the outer try, so the next entry comes
                    // next.
                    setValue = Boolean.valueOf((String) getValue(entry.getValue()));
                    m.invoke(beanObject, new Object[] { setValue });
                } catch (NoSuchMethodException nsme2) {
                    ;
                    // double
                    try {
                        // The double and float setters are tried only when there is no boolean
                        // setter.
                        m = beanClass.getMethod(methodName, new Class[] { double.class });
                        setValue = Double.valueOf((String) getValue(entry.getValue()));
                        m.invoke(beanObject, new Object[] { setValue });
                        continue;
                    } catch (NoSuchMethodException nsme3) {
                        ;
                    } catch (NumberFormatException e) {
                        ;
                        // 숫자 형식이 아니면 값을 넣지 않고 진행한다.
                    } catch (Exception ee) {
                        throw Util.toRuntimeException(ee);
                    }

                    // float
                    try {
                        m = beanClass.getMethod(methodName, new Class[] { float.class });
                        setValue = Float.valueOf((String) getValue(entry.getValue()));
                        m.invoke(beanObject, new Object[] { setValue });
                    } catch (NoSuchMethodException nsme3) {
                        ;
                    } catch (NumberFormatException e) {
                        ;
                        // 숫자 형식이 아니면 값을 넣지 않고 진행한다.
                    } catch (Exception ee) {
                        throw Util.toRuntimeException(ee);
                    }
                } catch (Exception ee) {
                    throw Util.toRuntimeException(ee);
                }
            } catch (Exception e) {
                // Reached when a String setter exists but fails. The cause, such as an
                // InvocationTargetException, is rethrown unchecked.
                throw Util.toRuntimeException(e);
            }
        } // while()

    }

}
