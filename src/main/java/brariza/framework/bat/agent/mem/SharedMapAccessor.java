/*
 * Gives one job execution a handle onto a SharedMap and forwards each Map-style call to it.
 * SharedMap.createAccessor builds the handle and keeps it in the map's accessor list.
 * SharedMap.destroy later calls destroy here, after which sharedMap is null and any forwarded call
 * throws NullPointerException.
 */
package brariza.framework.bat.agent.mem;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * 같은 Java Heap 안의 Job간에 통신하기 위한 공유 Map의 Accessor 클래스
 * 
 *
 * @param <K>
 * @param <V>
 */
public class SharedMapAccessor<K, V> {
    

    private SharedMap<K, V> sharedMap;
    /**
     * Job execution id given at creation; SharedMap.getMemberList reports these ids.
     */
    private String accessorId;
    private long createTime;

    /**
     * 생성자
     */
    SharedMapAccessor(SharedMap<K,V> map, String accessorId) {
        this.sharedMap = map;
        this.accessorId = accessorId;
        this.createTime = System.currentTimeMillis();
    }

    public String getAccessorId() {
        return accessorId;
    }

    public V put(K key, V value) {
        return sharedMap.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public void putAll(Map m) {
        sharedMap.putAll(m);
    }

    /**
     * Stores the value only when the key is absent, via putIfAbsent, and returns the existing
     * value or null.
     */
    public V putAll(K key, V value) {
        return sharedMap.putIfAbsent(key, value);
    }

    public boolean contains(Object value) {
        return sharedMap.contains(value);
    }

    public boolean containsKey(Object key) {
        return sharedMap.containsKey(key);
    }

    public boolean containsValue(Object value) {
        return sharedMap.containsValue(value);
    }

    public V get(Object key) {
        return sharedMap.get(key);
    }

    public boolean isEmpty() {
        return sharedMap.isEmpty();
    }

    /**
     * keySet, values and entrySet are views of the backing ConcurrentHashMap, so they reflect
     * later writes by other accessors.
     */
    @SuppressWarnings("unchecked")
    public Set<K> keySet() {
        return sharedMap.keySet();
    }

    public V remove(Object key) {
        return sharedMap.remove(key);
    }

    @SuppressWarnings("unchecked")
    public boolean remove(Object key, Object value) {
        return sharedMap.remove(key, value);
    }

    public V replace(K key, V value) {
        return sharedMap.replace(key, value);
    }

    /**
     * SharedMap passes the arguments to ConcurrentHashMap.replace as (key, oldvalue, value), so
     * the entry becomes value only when it currently equals oldvalue.
     */
    public boolean replace(K key, V value, V oldvalue) {
        return sharedMap.replace(key, value, oldvalue);
    }

    @SuppressWarnings("unchecked")
    public Collection<V> values() {
        return sharedMap.values();
    }

    @SuppressWarnings("unchecked")
    public Set<Map.Entry<K, V>> entrySet() {
        return sharedMap.entrySet();
    }

    @Override
    public boolean equals(Object obj) {
        // True for this accessor itself, or for whatever SharedMap.equals accepts: the SharedMap
        // instance itself or a map with the same entries.
        return obj == this || sharedMap.equals(obj);
    }

    @Override
    public int hashCode() {
        return sharedMap.hashCode();
    }
    
    public long getCreateTime() {
        return createTime;
    }

    public int size() {
        return sharedMap.size();
    }

    /**
     * Only detaches this handle; the entry stays in SharedMap's accessor list until removeAccessor
     * is called.
     */
    public void destroy() {
        this.sharedMap = null;
    }
}
