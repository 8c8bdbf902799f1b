package brariza.framework.bat.agent.mem;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 같은 Java Heap 안의 Job간에 통신하기 위한 공유 Map
 * 
 *
 * @param <K>
 * @param <V>
 */
public class SharedMap<K, V> extends SharedData {
    private List<SharedMapAccessor> accessorList;
    private ConcurrentHashMap<K, V> map;

    /**
     * The backing ConcurrentHashMap rejects null keys and values with NullPointerException.
     */
    public SharedMap(String id, String desc, int timeToLiveSec) {
        this.dataId = id;
        this.description = desc;
        this.timeToLiveSec = timeToLiveSec;
        createTime = System.currentTimeMillis();        
        type = "MAP";
        map = new ConcurrentHashMap<K, V>();
        // This is a synchronized list. Any iteration over it must hold the list's lock, as destroy
        // and getMemberList do.
        accessorList = Collections.synchronizedList(new LinkedList<SharedMapAccessor>());
    }
    
    @SuppressWarnings("unchecked")
    public SharedMapAccessor<K, V> createAccessor(String jobExeId) {
        SharedMapAccessor<K, V> accessor = new SharedMapAccessor<K, V>(this, jobExeId);
        accessorList.add(accessor);
        return accessor;
    }
    
    /**
     * Same operation as Map.
     * @param key
     * @param value
     * @return
     */
    V put(K key, V value) {
        // The data operations are package-private, so jobs reach the data only through an
        // accessor.
        return map.put(key, value);
    }

    /**
     * Same operation as Map.
     * 
     * @param m
     */
    @SuppressWarnings("unchecked")
    void putAll(Map m) {
        map.putAll(m);
    }

    /**
     * Same operation as Map.
     * 
     * @param key
     * @param value
     * @return
     */
    V putIfAbsent(K key, V value) {
        return map.putIfAbsent(key, value);
    }

    /**
     * Same operation as Map.
     * 
     * @param value
     * @return boolean
     */
    boolean contains(Object value) {
        // Tests values, not keys, like containsValue.
        return map.contains(value);
    }

    /**
     * Same operation as Map.
     * 
     * @param key
     * @return boolean
     */
    boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    /**
     * Same operation as Map.
     * 
     * @param value
     * @return boolean
     */
    boolean containsValue(Object value) {
        return map.containsValue(value);
    }

    /**
     * Same operation as Map.
     * 
     * @param key
     * @return V
     */
    V get(Object key) {
        return map.get(key);
    }

    /**
     * Same operation as Map.
     * 
     * @return boolean
     */
    boolean isEmpty() {
        return map.isEmpty();
    }

    /**
     * Same operation as Map.
     * 
     * @return Set<K>
     */
    @SuppressWarnings("unchecked")
    Set<K> keySet() {
        return ((AbstractMap) map).keySet();
    }

    /**
     * Same operation as Map.
     * 
     * @param key
     * @return V
     */
    V remove(Object key) {
        return map.remove(key);
    }

    /**
     * Same operation as Map.
     * 
     * @param key
     * @param value
     * @return boolean
     */
    boolean remove(Object key, Object value) {
        return map.remove(key, value);
    }

    /**
     * Same operation as Map.
     * 
     * @param key
     * @param value
     * @return
     */
    V replace(K key, V value) {
        return map.replace(key, value);
    }

    /**
     * Same operation as Map.
     * 
     * @param key
     * @param value
     * @param oldvalue
     * @return
     */
    boolean replace(K key, V value, V oldvalue) {
        return map.replace(key, oldvalue, value);
    }

    /**
     * Same operation as Map.
     * 
     * @return Collection<V>
     */
    Collection<V> values() {
        return map.values();
    }

    /**
     * Same operation as Map.
     * 
     * @return Set<Entry<K, V>>
     */
    Set<Map.Entry<K, V>> entrySet() {
        return map.entrySet();
    }

    /**
     * Same operation as Map.
     * 
     * @param obj
     * @return boolean
     */
    @Override
    public boolean equals(Object obj) {
        return obj == this || map.equals(obj);
    }

    /**
     * Same operation as Map.
     */
    public void clear() {
        map.clear();
    }

    @Override
    public void destroy() {
        // Marks the map destroyed, clears its data, then detaches every accessor while holding the
        // list lock.
        this.destroyed = true;
        map.clear();
        synchronized (accessorList) {
            for(SharedMapAccessor accessor : accessorList) {
                accessor.destroy();
            }
        }
        accessorList.clear();
    }

    @Override
    public int size() {
        // Returns -1 when the backing map is absent.
        if (map == null) {
            return -1;
        }
        return map.size();
    }

    void removeAccessor(SharedMapAccessor accessor) {
        if(accessorList != null) {
            accessorList.remove(accessor);
        }
    }

    @Override
    public List<String> getMemberList() {
        // Copies accessor ids under the list lock, so the returned list is a snapshot.
        List<String> accessorIdList = new ArrayList<String>(accessorList.size());
        synchronized (accessorList) {
            for(SharedMapAccessor accessor : accessorList) {
                accessorIdList.add(accessor.getAccessorId());
            }
        }
        return accessorIdList;
    }

    /**
     * Returns the live synchronized list. Callers that iterate it must lock it.
     */
    public List<SharedMapAccessor> getAccessorList() {
        return accessorList;
    }

    @Override
    public int getMemberSize() {
        return accessorList.size();
    }

    
    @Override
    public String toString() {
        return "SharedMap[" + dataId + "] (" + description + ") size:" + size() + ", member:" + getMemberList().size();
    }
    

}
