/*
 * Keeps a control report in memory as three maps keyed by caller-chosen indices, one each for
 * read, process and write rows, plus a free-text message. Each map starts as the shared immutable
 * empty map and is replaced by a HashMap on the first put of that kind; getters, removers and size
 * methods work on whichever map is current. Index lists come back sorted so a writer can print
 * rows in index order.
 */
package brariza.framework.bat.agent.ctrlrpt;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 
 * 기본 {@link IControlReport} 구현
 * 
 */
public class DefaultControlReport implements IControlReport {

    /**
     * Collections.emptyMap() returns the same instance as Collections.EMPTY_MAP, which the put
     * methods test by identity to know that no HashMap has been created yet.
     */
    private Map<Integer, ReadInfo>    readInfoMap             = Collections.emptyMap();
    private Map<Integer, ProcessInfo> processInfoMap          = Collections.emptyMap();
    private Map<Integer, WriteInfo>   writeInfoMap            = Collections.emptyMap();
    private String message = null;

    /**
     * Returns how many rows were removed; an empty map returns 0 without calling clear, so the
     * shared placeholder is never touched, and after clearing the HashMap stays in place for later
     * puts.
     */
    public int clearProcessInfos() {

        int size = processInfoMap.size();
        if (size <= 0) {
            return size;
        }
        else {
            processInfoMap.clear();
        }

        return size;
    }

    public int clearReadInfos() {

        int size = readInfoMap.size();
        if (size <= 0) {
            return size;
        }
        else {
            readInfoMap.clear();
        }

        return size;
    }

    public int clearWriteInfos() {

        int size = writeInfoMap.size();
        if (size <= 0) {
            return size;
        }
        else {
            writeInfoMap.clear();
        }

        return size;
    }

    public String getMessage() {
        return message;
    }

    public ProcessInfo getProcessInfo(int index) {
        // Returns null when no row was stored under the index, including before any put.
        return processInfoMap.get(new Integer(index));
    }

    public ReadInfo getReadInfo(int index) {
        return readInfoMap.get(new Integer(index));
    }

    public WriteInfo getWriteInfo(int index) {
        return writeInfoMap.get(new Integer(index));
    }

    public int[] indexOfProcessInfos() {

        // An empty map yields a fresh zero-length array instead of walking the iterator.
        if (processInfoMap.size() == 0) {
            return new int[0];
        }

        return integerIteratorToArray(processInfoMap.keySet().iterator(), processInfoMap.size());
    }

    public int[] indexOfReadInfos() {

        if (readInfoMap.size() == 0) {
            return new int[0];
        }

        return integerIteratorToArray(readInfoMap.keySet().iterator(), readInfoMap.size());
    }

    public int[] indexOfWriteInfos() {

        if (writeInfoMap.size() == 0) {
            return new int[0];
        }

        return integerIteratorToArray(writeInfoMap.keySet().iterator(), writeInfoMap.size());
    }

    /**
     * Copies the keys into an array of the map's size and sorts it, since HashMap iteration order
     * is not numeric; keys 7, 2, 4 come back as [2, 4, 7].
     */
    private int[] integerIteratorToArray(Iterator<Integer> iterator, int arrayLen) {

        int[] intArry = new int[arrayLen];

        int idx = 0;
        while (iterator.hasNext()) {
            Integer integer = iterator.next();
            intArry[idx++] = integer;
        }

        Arrays.sort(intArry); // 추출시 순서대로 정렬 보장

        return intArry;
    }

    /**
     * The int count is widened to long and passed to the long overload, so both forms store the
     * same ProcessInfo.
     */
    public ProcessInfo putProcessInfo(int index, String procTitle, String procName, int procCnt) {

        long lProcCnt = procCnt;
        return putProcessInfo(index, procTitle, procName, lProcCnt);
    }

    public ProcessInfo putProcessInfo(int index, String procTitle, String procName, long procCnt) {

        // The first put swaps the placeholder for a HashMap of initial capacity 5; putting at an
        // existing index replaces that row and returns the previous one, otherwise null.
        if (processInfoMap == Collections.EMPTY_MAP) {
            processInfoMap = new HashMap<Integer, ProcessInfo>(5);
        }
        return processInfoMap.put(new Integer(index), new ProcessInfo(procTitle, procName,
                                                                      procCnt));
    }

    public ReadInfo putReadInfo(int index, String readName, int readCnt, int skipCnt) {

        long lReadCnt = readCnt;
        long lSkipCnt = skipCnt;
        return putReadInfo(index, readName, lReadCnt, lSkipCnt);
    }

    public ReadInfo putReadInfo(int index, String readName, long readCnt, long skipCnt) {

        if (readInfoMap == Collections.EMPTY_MAP) {
            readInfoMap = new HashMap<Integer, ReadInfo>(5);
        }

        return readInfoMap.put(new Integer(index), new ReadInfo(readName, readCnt, skipCnt));
    }

    public WriteInfo putWriteInfo(int index, String writeName, int writeCode, int writeCnt) {

        long lWriteCnt = writeCnt;
        return putWriteInfo(index, writeName, writeCode, lWriteCnt);
    }

    public WriteInfo putWriteInfo(int index, String writeName, int writeCode, long writeCnt) {

        if (writeInfoMap == Collections.EMPTY_MAP) {
            writeInfoMap = new HashMap<Integer, WriteInfo>(5);
        }

        return writeInfoMap.put(new Integer(index), new WriteInfo(writeName, writeCode, writeCnt));
    }

    public ProcessInfo removeProcessInfo(int index) {
        return processInfoMap.remove(new Integer(index));
    }

    public ReadInfo removeReadInfo(int index) {
        return readInfoMap.remove(new Integer(index));
    }

    public WriteInfo removeWriteInfo(int index) {
        return writeInfoMap.remove(new Integer(index));
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int sizeOfProcessInfos() {
        return processInfoMap.size();
    }

    public int sizeOfReadInfos() {
        return readInfoMap.size();
    }

    public int sizeOfWriteInfos() {
        return writeInfoMap.size();
    }

    /**
     * To string.
     * 
     * @return the string
     */
    @Override
    public String toString() {
        // Each map prints through its own toString, which shows entries as index=row using the row
        // classes' toString.
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append("\nREAD    영역 : " + readInfoMap).append("\n");
        sBuilder.append("PROCESS 영역 : " + processInfoMap).append("\n");
        sBuilder.append("WRITE   영역 : " + writeInfoMap).append("\n");
        return sBuilder.toString();
    }
}
