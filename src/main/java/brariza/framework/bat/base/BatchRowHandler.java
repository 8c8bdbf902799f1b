/*
 * Turns each row map delivered by the query layer into an IRecord and hands it to an
 * AbsRecordHandler, one row per handleRow call. On the first row it builds the column headers, or
 * reads them from a map shared across handlers and keyed by statement name, and creates one record
 * set that every later row reuses. For each row it converts LOB values, turns Oracle timestamp
 * objects into java.sql.Timestamp through reflection, optionally replaces null with "", counts the
 * row and runs the optional output filter. It then links the record to the set and passes it on. A
 * forced job stop is checked before each row.
 */
package brariza.framework.bat.base;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import brariza.framework.bat.BatchFwkException;
import brariza.framework.bat.IBatchContext;
import brariza.framework.core.data.IRecord;
import brariza.framework.core.data.IRecordHeader;
import brariza.framework.core.data.IRecordSet;
import brariza.framework.core.data.RecordHeader;
import brariza.framework.core.data.RecordSet;
import brariza.framework.core.util.DataSetUtils;
import brariza.framework.integration.ibatis.IRowHandler;

/**
 * 사용자 IRowHandler 구현 클래스
 */
public class BatchRowHandler implements IRowHandler {
    
    /**
     * Key into recordHeaderCache and name of the record set built from the first row.
     */
    private String stmtName;
    
    private IBatchContext batchContext;
    
    protected AbsRecordHandler recordHandler;
  
    protected IRecordSet recSet;
    protected int rowSize;
    private IDBOutputValueFilter dbOutputValueFilter;
    
    
    /**
     * Shared across handlers, so the column list and types for a statement are fixed by the first
     * row ever fetched under that name.
     */
    private Map<String, List<IRecordHeader>> recordHeaderCache;
    
    //Null을 빈스트링으로 변경할것인가 여부
    private boolean replaceNullResultToEmptyString = false;
    
    public BatchRowHandler() {
    }
   
    public BatchRowHandler(String stmtName, AbsRecordHandler recordHandler, IBatchContext batchContext, IDBOutputValueFilter dbOutputValueFilter, Map recordHeaderCache, boolean replaceNullResultToEmptyString) {
        this();
        this.stmtName = stmtName;
        this.batchContext = batchContext;
        this.recordHandler = recordHandler;
        this.dbOutputValueFilter = dbOutputValueFilter;
        this.recordHeaderCache = recordHeaderCache;
        this.replaceNullResultToEmptyString = replaceNullResultToEmptyString;
    }

    public AbsRecordHandler getRecordHandler() {
        return recordHandler;
    }

    public void setRecordHandler(AbsRecordHandler recordHandler) {
        this.recordHandler = recordHandler;
    }

    public boolean isReplaceNullResultToEmptyString() {
        return replaceNullResultToEmptyString;
    }

    /**
     * Returns a new empty list on each call; rows are never collected here, because each one goes
     * straight to recordHandler.
     */
    public List getResult() {
        return new ArrayList();
    }

    public Class getResultType() {
        return ArrayList.class;
    }
    
    
    
    private IRecordSet makeRecordSet(Object obj) {
        Map<String, Object> row = (Map<String, Object>)obj;        
        // recordHeaderCache must be non-null here; the no-argument constructor leaves it null.
        List<IRecordHeader> headers = recordHeaderCache.get(stmtName);
        if (headers == null) {           
            headers = new ArrayList<IRecordHeader>();
            for (Iterator i=row.keySet().iterator(); i.hasNext();) {
                Object key = i.next();
                // The column type comes from the first row's value only. A column that is null in
                // that row is typed Types.OTHER, even if later rows hold numbers or strings.
                headers.add(new RecordHeader((String)key, null, getType(row.get(key))));
            }
            // Once cached, later handlers for the same statement skip this loop and reuse these
            // headers as they are.
            recordHeaderCache.put(stmtName, headers);
        }
        return new RecordSet(stmtName, headers);
    }

    public void handleRow(Object obj) {
        // Thrown between rows, so a stop request aborts the fetch at the next row rather than
        // mid-row.
        if (batchContext.getJobExecution().isStopForced()) {
            throw new BatchFwkException("com.stop.force");
        }
        IRecord rec = null;

        // Built once per handler instance, so the headers come from the first row this handler
        // sees.
        if( recSet == null ) {
            // 결과 레코드셋객체 생성
        	this.recSet = makeRecordSet(obj);
        }
        
        // 레코드 생성 및 기본값 대입
       	rec = recSet.newRecord();


        Map<String,Object> row = (Map<String,Object>)obj;

        for(Map.Entry<String,Object> col : row.entrySet()) {
            // convertTimestamp runs only on non-null values; nulls go straight to the empty-string
            // choice below.
            Object value =  DataSetUtils.convertLob(col.getValue());
            
            if (value != null) {
                value = convertTimestamp(value);
            }
            if( replaceNullResultToEmptyString )
                // value가 null이면 "" 값설정
            	rec.set(col.getKey(), (value == null ? "" : value));            
            else
                rec.set(col.getKey(), value);
        }
        // Counted before the filter runs, so getFetchedRowSize includes rows whose filter call
        // throws.
        rowSize++;
        
        if (dbOutputValueFilter != null) {
            dbOutputValueFilter.filter(rec, batchContext);
        }
        // The last record of recSet is removed on each row before the record is linked to the set
        // and passed to recordHandler.
        recSet.removeRecord(recSet.getRecordCount() -1);
        rec.addRecordSet(recSet);
        recordHandler._handleRecord(rec);

    }
    
    /**
     * Maps a sample value to a SQL type: Integer 5 gives NUMERIC, "abc" gives VARCHAR, and a
     * java.util.Date gives OTHER.
     */
    protected int getType(Object obj) {
        if (obj instanceof Number) {
            return Types.NUMERIC;
        }
        if (obj instanceof String) {
            return Types.VARCHAR;
        }
        // Types.OTHER is used for null and for every class other than Number and String.
        return Types.OTHER; 
    }
    
    public int getFetchedRowSize() {
        return rowSize;
    }
    
    /**
     * Matches the Oracle classes by name and calls dateValue through reflection, so no Oracle
     * driver is needed to compile. TIMESTAMPTZ takes a Connection argument, passed here as null.
     * Any reflection failure becomes a RuntimeException that does not carry the cause. Values of
     * other classes are returned unchanged.
     */
    private Object convertTimestamp(Object value) {
        if (value.getClass().getName().equals("oracle.sql.TIMESTAMPTZ")) {
            try {               
                Method dateValueMethod = value.getClass().getMethod("dateValue", new Class[]{Connection.class});
                java.sql.Date dateValue = (java.sql.Date)dateValueMethod.invoke(value, new Object[]{null});
                return new Timestamp(dateValue.getTime());
            } catch (Exception e) {
               throw new RuntimeException("Error occurred when handling Oracle systimestamp");
            }
        }
        else if (value.getClass().getName().equals("oracle.sql.TIMESTAMP")) {
            try {
                Method dateValueMethod = value.getClass().getMethod("dateValue");
                java.sql.Date dateValue = (java.sql.Date)dateValueMethod.invoke(value);
                return new Timestamp(dateValue.getTime());
            } catch (Exception e) {
               throw new RuntimeException("Error occurred when handling Oracle timestamp");
            }
        } else {
            return value;
        }
    }
}
