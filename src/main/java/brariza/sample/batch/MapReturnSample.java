/*
 * Shows two ways to load a query result into a map. execute1 maps one key column to one value
 * column as strings; execute2 combines several key columns with a delimiter and maps each combined
 * key to the whole record. Both run query S001 with an empty parameter map through dbSelect, and
 * execute itself does nothing.
 */
package brariza.sample.batch;

import java.util.HashMap;
import java.util.Map;

import brariza.framework.bat.IBatchContext;
import brariza.framework.bat.base.AbsBatchComponent;
import brariza.framework.bat.util.IRecordTypeValueMapReturnRecordHandler;
import brariza.framework.bat.util.StringTypeValueMapReturnRecordHandler;
import brariza.framework.core.data.IRecord;

public class MapReturnSample extends AbsBatchComponent {

    public void execute1(final IBatchContext context) {
        StringTypeValueMapReturnRecordHandler handler = new StringTypeValueMapReturnRecordHandler(context, 1000);
        handler.setKeyColumn("STOCK_NO");
        handler.setValueColumn("CURRENT_PRICE");
        handler.setPermitDuplicatedKey(false);

        Map sqlin = new HashMap();
        dbSelect("S001", sqlin, handler);

        Map<String, String> mapData = handler.getMap();

        String skccStockPrice = mapData.get("034730");
    }

    public void execute2(final IBatchContext context) {
        IRecordTypeValueMapReturnRecordHandler handler = new IRecordTypeValueMapReturnRecordHandler(context, 1000);
        handler.setKeyList(new String[] { "DEPT_NO", "EMP_NO" });
        // The lookup below uses the key 001/12345, meaning DEPT_NO and EMP_NO joined by this
        // delimiter.
        handler.setKeyDelimiterChar("/");
        handler.setPermitDuplicatedKey(false);

        Map sqlin = new HashMap();
        dbSelect("S001", sqlin, handler);

        Map<String, IRecord> mapData = handler.getMap();

        IRecord empInfo = mapData.get("001/12345");
    }

    @Override
    public void execute(IBatchContext context) {
    }
}
