/*
 * Merges every file in DIRECTORY whose name matches the FILENAME wildcard into OUTPUT_FILE,
 * choosing at each step the buffered line with the smallest key. beforeExecute reads the
 * parameters, creates a line buffer, a length slot and an EOF flag for each input at the same list
 * index, and opens all streams. execute reads the first line of each input, then repeatedly writes
 * the smallest buffered line and reads the next line from that input only, until every input is at
 * EOF. afterExecute closes the streams. If each input is already sorted by the key, the output is
 * sorted too.
 */
package brariza.sample.batch;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import brariza.framework.bat.IBatchContext;
import brariza.framework.bat.agent.log.ILogger;
import brariza.framework.bat.base.AbsBatchComponent;
import brariza.framework.bat.util.SAMFileTool;
import brariza.framework.bat.util.Util;

import org.apache.commons.io.filefilter.WildcardFileFilter;

public class FileMerge extends AbsBatchComponent {

    /**
     * The key is keyLength bytes starting at keyBeginIdx in every buffered line; keyLength is read
     * from the KEY_END parameter.
     */
    private int keyBeginIdx;
    private int keyLength;

    private String directory;
    private String filename;

    private String outputFile;

    private int maxLineSize;

    private int fileCount;
    private List<File> fileList;
    private List<InputStream> fileInList;

    /**
     * Indexed like fileList: bufferList holds the current line of input i, bufferLengthList its
     * byte count and isEofList whether input i is exhausted.
     */
    private List<byte[]> bufferList;
    private List<Integer> bufferLengthList;
    private List<Boolean> isEofList;

    /**
     * Number of inputs marked EOF; execute stops when this equals fileCount, so each input must be
     * counted exactly once.
     */
    private int eofFileCount;

    private int outputFileLineCount;

    private OutputStream fileOut;

    private byte[] separator;

    private ILogger log;

    @Override
    @SuppressWarnings("unchecked")
    public void beforeExecute(IBatchContext context) {

        log = context.getLogger();

        keyBeginIdx = toInt(context.getInParameter("KEY_BEGIN"));
        keyLength = toInt(context.getInParameter("KEY_END"));

        directory = context.getInParameter("DIRECTORY");
        filename = context.getInParameter("FILENAME");

        // Each per-input buffer is MAX_LINE_SIZE bytes, defaulting to 1024.
        maxLineSize = toInt(context.getInParameter("MAX_LINE_SIZE"), 1024);

        File dir = new File(directory);
        fileList = Arrays.asList(dir.listFiles((FilenameFilter) new WildcardFileFilter(filename)));
        fileCount = fileList.size();
        log.info("FILE COUNT: " + fileCount);
        log.info("FILE LIST : " + fileList);

        fileInList = new ArrayList<InputStream>(fileCount);
        bufferList = new ArrayList<byte[]>(fileCount);
        bufferLengthList = new ArrayList<Integer>(fileCount);
        isEofList = new ArrayList<Boolean>(fileCount);

        outputFile = context.getInParameter("OUTPUT_FILE");

        separator = System.getProperty("line.separator").getBytes();

        for (int i = 0; i < fileCount; i++) {
            bufferList.add(new byte[maxLineSize]);
            bufferLengthList.add(0);
            isEofList.add(false);
        }

        openFiles();
    }

    private void openFiles() {
        try {
            for (int i = 0; i < fileCount; i++) {
                fileInList.add(new BufferedInputStream(new FileInputStream(fileList.get(i))));
            }

            fileOut = new BufferedOutputStream(new FileOutputStream(outputFile));
        } catch (Exception e) {
            throw Util.toRuntimeException(e);
        }
    }

    private void closeFiles() {
        for (int i = 0; i < fileCount; i++) {
            try {
                fileInList.get(i).close();
            } catch (Throwable e) {
            }
        }

        try {
            fileOut.close();
        } catch (Throwable e) {
        }
    }

    @Override
    public void execute(IBatchContext context) {
        try {
            for (int i = 0; i < fileCount; i++) {
                readNextLine(i);
            }

            // Each pass outputs one line and advances one input; inputs at EOF are never read
            // again because findMinFromBufferList skips them.
            while (eofFileCount < fileCount) {
                waitIfSuspend(); // 중지/재시작시 동작

                int minidx = findMinFromBufferList();

                fileOut.write(bufferList.get(minidx), 0, bufferLengthList.get(minidx));
                fileOut.write(separator, 0, separator.length);

                // progress 정보 갱신
                context.setProgressCurrent(++outputFileLineCount);

                readNextLine(minidx);
            }
        } catch (Exception e) {
            throw Util.toRuntimeException(e);
        }
    }

    /**
     * Returns the line length, or -1 when the input is exhausted. An EOFException is logged and
     * treated as a normal end of input; any other failure aborts the job.
     */
    private int readNextLine(int fileIdx) throws IOException {
        try {
            int readLen = SAMFileTool.readToEol(fileInList.get(fileIdx), bufferList.get(fileIdx));
            if (readLen == -1) {
                isEofList.set(fileIdx, true);
                eofFileCount++;
            } else {
                bufferLengthList.set(fileIdx, readLen);
                // Clears what is left of a longer earlier line, so a short line's key ends in zero bytes.
                Arrays.fill(bufferList.get(fileIdx), readLen, bufferList.get(fileIdx).length, (byte) 0);
            }

            return readLen;
        } catch (Exception e) {
            Util.logError(log, fileList.get(fileIdx) + " read error. buffer size=" + bufferList.get(fileIdx).length);

            if (e instanceof EOFException) {
                isEofList.set(fileIdx, true);
                eofFileCount++;
                return -1;
            }

            throw Util.toRuntimeException(e);
        }
    }

    private int findMinFromBufferList() {
        int startIdx = -1;
        int minIdx = -1;

        // Starts from the first input not at EOF; execute calls this only while at least one input
        // remains.
        for (int i = 0; i < fileCount; i++) {
            if (!isEofList.get(i)) {
                startIdx = i;
                minIdx = i;
                break;
            }
        }

        // If that is the last input, no other input can compete with it.
        if (startIdx == fileCount - 1) {
            return startIdx;
        }

        for (int i = startIdx + 1; i < fileCount; i++) {
            if (isEofList.get(i)) {
                continue;
            }
            final int comp = compareByteArray(bufferList.get(minIdx), keyBeginIdx, keyLength, bufferList.get(i), keyBeginIdx, keyLength);
            // Only a strictly greater key moves the minimum, so on equal keys the lower file index
            // wins: keys B, A, A in inputs 0, 1, 2 select input 1.
            if (comp > 0) {
                minIdx = i;
            }
        }

        return minIdx;
    }

    /**
     * Compares bytes as signed Java bytes, so values 0x80 and above sort before ASCII; returns 0
     * when the first min(length1, length2) bytes match.
     */
    private int compareByteArray(final byte[] b1, final int offset1, final int length1, final byte[] b2, final int offset2, final int length2) {
        for (int i = 0; i < Math.min(length1, length2); i++) {
            final byte b1Temp = b1[offset1 + i];
            final byte b2Temp = b2[offset2 + i];

            if (b1Temp < b2Temp) {
                return -1;
            }

            if (b1Temp > b2Temp) {
                return 1;
            }
        }

        return 0;
    }

    @Override
    public void afterExecute(IBatchContext context) {
        closeFiles();

        // 정상처리 된 경우에만 건수 출력한다.
        if (exceptionInExecute == null) {
            log.info(outputFile + ". LINE:" + outputFileLineCount);
        }
    }
}
