/*
 * Issues job execution IDs made of the job id, the current YYYYMMDD date, the agent id and a
 * six-digit sequence kept per job for each day. Each issued sequence is appended as a "jobId:seq"
 * line to a per-day file under the home directory. init reloads today's file so a restart
 * continues from the highest stored number. newJobExecutionIdForAgentOnlyMode is synchronized, and
 * it first calls checkDailyRolling, which opens a new file and resets the counters once the date
 * changes. destroy closes the open writer.
 */
package brariza.framework.bat.agent.internal;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import brariza.framework.bat.agent.IJobExeIdMakerForAgentOnlyMode;
import brariza.framework.bat.util.Util;

public class DefaultJobExeIdMakerForAgentOnlyMode implements IJobExeIdMakerForAgentOnlyMode{

    /**
     * Relative to Util.getHomeDirectory(); each day gets one file named by its date.
     */
    public static final String JOBEXEID_LOG_DIR = "/batch/jeid";

    private String uniqueAgentId = null;
    /**
     * Replaced by a ConcurrentHashMap on reload or day change; all updates happen under the
     * synchronized issuing method or during init.
     */
    private Map<String,AtomicInteger> jobexeIdCache = new HashMap<String,AtomicInteger>();
    private String currentDate;
    private PrintWriter currentLogWriter;
    
    public void init(){
        try {
            readFromLogFile(Util.getCurrentYYYYMMDD());
        }
        catch (IOException e) {
            throw Util.toRuntimeException(e);
        }
    }
    public void destroy(){
        if(currentLogWriter != null){
            currentLogWriter.close();
        }
    }
    
    public String getUniqueAgentId() {
        return uniqueAgentId;
    }
    public void setUniqueAgentId(String uniqueAgentId) {
        this.uniqueAgentId = uniqueAgentId;
    }
    
    /**
     * Synchronized because the counters, the date and the writer are swapped together on rollover.
     */
    public synchronized String newJobExecutionIdForAgentOnlyMode(String jobId){
        checkDailyRolling();
        
        AtomicInteger seq = jobexeIdCache.get(jobId);
        if(seq == null){
            seq = new AtomicInteger();
            jobexeIdCache.put(jobId, seq);
        }
        // The first ID of a job on a new day gets 1.
        int newSeq = seq.incrementAndGet();
        // Flushed at once, so a restart later the same day reads back every number already handed
        // out.
        writeNewSeqToLogFile(jobId, newSeq);
        
        // Job "J01", agent "A1" and sequence 7 give "J01" + date + "A1" + "000007"; a blank agent
        // id contributes nothing, and sequences above 999999 simply grow longer.
        return jobId + currentDate + Util.nvlBlank(uniqueAgentId, "") + String.format("%06d", newSeq);
    }    
    
    /**
     * Acts only when the date differs from currentDate and the new day's file does not yet exist;
     * then it switches writer, counters and date together.
     */
    private void checkDailyRolling(){
        String date = Util.getCurrentYYYYMMDD();
        
        if(Util.equals(currentDate, date)){
            return;
        }
        File f = new File(Util.getHomeDirectory() + JOBEXEID_LOG_DIR + "/" + date);
        
        if(! f.exists()){
            if(currentLogWriter != null){
                currentLogWriter.close();
            }
            try{
                if(f.getParentFile().exists() == false){
                    f.getParentFile().mkdirs();
                }
                currentLogWriter = new PrintWriter(new FileWriter(f));
            }
            catch (IOException e) {
                throw Util.toRuntimeException(e);
            }
            // A new map restarts every job's sequence at 1 for the new day.
            jobexeIdCache = new ConcurrentHashMap<String,AtomicInteger>();
            currentDate = date;
        }
    }
    private void writeNewSeqToLogFile(String jobId, int seq){
        
        currentLogWriter.println(jobId + ":" + seq);
        currentLogWriter.flush();
    }
    
    /**
     * Returns false without touching state when the file is missing; currentDate then stays unset,
     * so the first ID request creates the file. Lines without ":" or with a non-numeric sequence
     * are skipped, and the highest value per job wins, so "J01:3", "J01:5", "J01:4" leave 5 and
     * the next ID uses 6.
     */
    private boolean readFromLogFile(String date) throws IOException{
        BufferedReader in = null;
        String line = null;
        int idx;
        
        File logfile = new File(Util.getHomeDirectory() + JOBEXEID_LOG_DIR + "/" + date);
        if(logfile.exists() == false){
            return false;
        }
                        
        Map<String,AtomicInteger> jobexeIdCacheTemp = new ConcurrentHashMap<String,AtomicInteger>();
        
        try{
            in = new BufferedReader(new FileReader(logfile));
            
            // each line is "jobId:seq"; keep the highest seq per job
            while ((line = in.readLine()) != null) {
                idx = line.indexOf(":");
                
                if(idx < 0){
                    continue;
                }
                try{
                    String jobId = line.substring(0,idx);
                    int seq = Integer.parseInt(line.substring(idx+1));
                    AtomicInteger seqAI = jobexeIdCacheTemp.get(jobId);
                    if(seqAI == null){
                        seqAI = new AtomicInteger();
                        jobexeIdCacheTemp.put(jobId, seqAI);
                    }
                    if(seqAI.intValue() < seq){
                        seqAI.set(seq);
                    }
                }
                catch(NumberFormatException e){
                }
            }
        }
        finally{
            try {
                if(in != null){
                    in.close();
                }
            }
            catch (IOException ignore) {}
        }            
        
        jobexeIdCache = jobexeIdCacheTemp;
        currentDate = date;
        
        try {
            // Opened in append mode so existing lines survive and later IDs add to them.
            currentLogWriter = new PrintWriter(new FileWriter(logfile,true));
        }
        catch (IOException e) {
            throw Util.toRuntimeException(e);
        }
        
        return true;
    }
}
