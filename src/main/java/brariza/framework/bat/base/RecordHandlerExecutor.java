/*
 * Drives one AbsRecordHandler through a fetch: start runs its pre-fetch hook, execute passes each
 * row on, and end runs the post-fetch hook and then onFinally. A failed row sets a flag, so end
 * skips postEndFetch but still calls onFinally.
 */
package brariza.framework.bat.base;

import brariza.framework.bat.util.Util;
import brariza.framework.core.data.IRecord;

public class RecordHandlerExecutor {

   /**
    * Set by execute when a row fails; nothing in this class clears it.
    */
   private boolean                errorWhileHandleRecord;
   
   public RecordHandlerExecutor() {
      // Do nothing.
   }

   public RecordHandlerExecutor( AbsRecordHandler recordHandler ) {
      this.recordHandler = recordHandler;
   }

   public AbsRecordHandler getRecordHandler() {
      return recordHandler;
   }

   public void setRecordHandler( AbsRecordHandler recordHandler ) {
      this.recordHandler = recordHandler;
   }

   private AbsRecordHandler recordHandler;

   /**
    * A handler must be given by constructor or setter first.
    */
   public void start() {
      recordHandler.preStartFetch();
   }

   public void execute( IRecord row ) {
      try {
         recordHandler._handleRecord( row );
      }
      catch( Exception e ) {
         errorWhileHandleRecord = true;
         throw Util.toRuntimeException( e );
      }
   }

   public void end() {
      try {
         if ( false == errorWhileHandleRecord )
            recordHandler.postEndFetch();
      }
      finally {
         recordHandler.onFinally();
      }
   }

}
