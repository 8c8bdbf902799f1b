/*
 * Uploads local files that match a wildcard pattern to a remote directory, over FTP or SFTP, as a
 * batch component. beforeExecute copies the connection settings, paths, pattern and overwrite flag
 * from the batch context into fields, so it must run before execute, which then picks FtpJobSend
 * or SftpJobSend by transfer type. Both transfer paths connect and log in, try to create the
 * remote directory and move into it, and collect the matching regular files from the local
 * directory. They then skip names that clash with remote entries, upload the rest one at a time,
 * and close the shared stream and connections in finally blocks.
 */
package brariza.framework.bat.agent.ijob;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.UserInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import brariza.framework.bat.IBatchContext;
import brariza.framework.bat.base.AbsBatchComponent;
import brariza.framework.bat.util.Util;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/**
 * 에이전트에서 FTP를 사용하여 파일을 전송하기 위해서 사용하는 컴포넌트
 */
public class FtpSendJob extends AbsBatchComponent {

    /**
     * Every field up to passwd and overwrite is set only by beforeExecute, so both transfer
     * methods depend on that call having happened first.
     */
    protected String local_Path;
    protected String fileName ;
    protected String remote_Path;
    protected String hostAddress;
    protected String id;
    protected String passwd;
    protected String port;
    protected String tr_Type;
    protected String overwrite;
    /**
     * Held as a field rather than a local so that each finally block can close the stream of the
     * file being uploaded when a transfer throws midway.
     */
    protected InputStream fis;

    /**
     * 전송 중 주기적으로 예약되는 백그라운드 작업 (현재 동작 없음)
     * 
     */
    class WorkTask extends TimerTask {
        /**
         * 백그라운드 작업
         */
        public WorkTask() {

        }

        @Override
        public void run() {

        }
    }

    /**
     * 에이전트 FTP Job 실행 전처리
     * @param context IBatchContext
     */
    @Override
    public void beforeExecute(IBatchContext context) {
        // The context parameter keys are ID, PASSWORD, HOSTADDRESS, LOCAL_PATH, REMOTE_PATH,
        // FILENAME, TR_TYPE, PORT and OVERWRITE; FILENAME holds a wildcard pattern, not a single
        // name.
        id = context.getInParameter("ID");
        passwd = context.getInParameter("PASSWORD");
        hostAddress = context.getInParameter("HOSTADDRESS");
        local_Path = context.getInParameter("LOCAL_PATH");
        remote_Path = context.getInParameter("REMOTE_PATH");
        fileName = context.getInParameter("FILENAME");
        tr_Type = context.getInParameter("TR_TYPE");
        port = context.getInParameter("PORT");
        overwrite = Util.nvl(context.getInParameter("OVERWRITE"));
    }

    /**
     * 에이전트 FTP Job 실행
     * @param context IBatchContext
     */
    @Override
    public void execute(IBatchContext context) {

        Log log = getLog(context);

        // If tr_Type is not given, set the tr_Type as ftp
        if (Util.isBlank(tr_Type))
            tr_Type = "FTP";

        // Matching is exact on two spellings only: "FTP" and "ftp" go to FTP, and "SFTP" and
        // "sftp" go to SFTP. A value such as "Ftp" falls through to the error branch.
        if (tr_Type.equals("FTP") || tr_Type.equals("ftp"))
            FtpJobSend(context);

        else if (tr_Type.equals("SFTP") || tr_Type.equals("sftp"))
            SftpJobSend(context);

        else {
            log.error("Neither FTP or SFTP not chosen");
            throw new IllegalArgumentException("Neither FTP or SFTP not chosen");
        }
    }

    /**
     * 에이전트 FTP 방식 파일 송신
     * @param context IBatchContext
     */
    public void FtpJobSend(IBatchContext context) {
        Log log = getLog(context);
        boolean isSuccess = false;
        Timer t = new Timer();

        FTPClient ftpClient = new FTPClient();
        ArrayList<String> fileNameList = new ArrayList<String>();

        try {
            log.debug("Initializing FTP begins");

            // Set before connect so that Korean file and directory names in commands are encoded
            // as euc-kr from the first command onward.
            ftpClient.setControlEncoding("euc-kr");
            // A missing or non-numeric PORT raises NumberFormatException here; the catch below
            // handles only IOException, so that error escapes without being logged.
            ftpClient.connect(hostAddress, Integer.parseInt(port));

            int reply = ftpClient.getReplyCode();

            // Only a 2xx greeting counts as accepted: a 220 reply passes, while 421 disconnects
            // and fails the job.
            if (!FTPReply.isPositiveCompletion(reply)) {
                ftpClient.disconnect();
                log.error("FTP server refused connection.");

                throw new IOException("FTP server refused connection.");
            }

            if (!ftpClient.login(id, passwd)) {
                ftpClient.logout();
                log.error("not log into the ftp server.");
                throw new IOException("not log into the ftp server.");
            }

            // Affects only the data connections opened later, which the client now opens toward
            // the server; the control connection is already set up.
            ftpClient.enterLocalPassiveMode();

            //바이너리 형태의 데이터 파일을 전송시 반드시 사용
            ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
            try {
                // A failure here, such as the directory already existing, is tolerated; the
                // changeWorkingDirectory check below is what decides whether remote_Path is
                // usable.
                ftpClient.makeDirectory(remote_Path);
            } catch (Exception e) {
                log.debug("The directory already exist. Not an error", e);
            }
            if (!ftpClient.changeWorkingDirectory(remote_Path)) {
                throw new IOException("cannot change to " + remote_Path + ": " + ftpClient.getReplyString().trim());
            }

            // local_Path must name an existing, readable directory for listFiles to return
            // entries.
            File theDir = new File(local_Path);
            /* 와일드카드 변환하는 부분 */
            for (File f : theDir.listFiles()) {
                log.debug("f.getName() is " + f.getName());

                // Subdirectories are skipped, and the match is case-sensitive: with pattern
                // "*.txt", "a.txt" is picked but "A.TXT" is not.
                if (!f.isDirectory() && FilenameUtils.wildcardMatch(f.getName(), fileName)) {
                    log.debug("Matched f.getName() is " + f.getName());

                    fileNameList.add(f.getName());
                    log.debug("The current file process is:" + f.getName());
                }
            }

            for (int i = 0; i < fileNameList.size(); i++) {
                String tempFileName = fileNameList.get(i);
                boolean isOperate = true;
                // The remote working directory is listed again for each candidate. An existing
                // regular file blocks the upload only when OVERWRITE equals "no" ignoring case;
                // any other value overwrites it. A directory with the same name always blocks the
                // upload.
                for (FTPFile f : ftpClient.listFiles(ftpClient.printWorkingDirectory()))
                    if (tempFileName.equals(f.getName())) {
                        if (!f.isDirectory()) {
                            if (overwrite.toLowerCase().equals("no")) {
                                log.info(tempFileName + ": the same file name existed");
                                isOperate = false;
                            }
                        } else if (tempFileName.equals(f.getName())) {
                            log.info(tempFileName + ": the same directory name existed");
                            isOperate = false;
                        }
                    }

                if (isOperate) {
                    String sourceFile = local_Path + "/" + fileNameList.get(i);
                    File uploadFile = new File(sourceFile);

                    // Each file gets its own stream, which is closed right after storeFile so that
                    // only the current file's stream is open at any time.
                    fis = new BufferedInputStream(new FileInputStream(uploadFile));

                    log.debug(sourceFile + " : 전송시작 = >");

                    long beginTime = System.currentTimeMillis();
                    isSuccess = ftpClient.storeFile(tempFileName, fis);
                    fis.close();
                    t.schedule(new WorkTask(), 0, 1000);
                    long endTime = System.currentTimeMillis();
                    log.debug("The Time in Upload Miliseconds is " + (endTime - beginTime));

                    log.debug(sourceFile + " : 전송결과 = >" + isSuccess);
                    // storeFile signals failure by returning false, so the server reply is turned
                    // into an IOException. This stops the remaining files, and files already
                    // uploaded stay on the server.
                    if (!isSuccess) {
                        throw new IOException(sourceFile + " : " + ftpClient.getReplyString().trim());
                    }
                }
            }

            // Reached only after every selected file has been handled; an exception skips logout
            // and leaves only the disconnect in finally.
            ftpClient.logout();
            log.info("FTP Transferring succeed");

        } catch (IOException e) {
            log.error("The FTP Connection Failed", e);
            // FtpJobSend declares no checked exceptions, so the caller sees whatever unchecked
            // exception Util.toRuntimeException builds from the IOException.
            throw Util.toRuntimeException(e);
        } finally {
            // Timer threads created by new Timer() are non-daemon, so cancel is needed to end that
            // thread once the method finishes, whether it succeeded or failed.
            t.cancel();
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ioe) {
                }
            }
            // Cleanup errors are swallowed here so that they cannot replace the exception already
            // in flight from the try block.
            if (ftpClient.isConnected()) {
                try {
                    ftpClient.disconnect();

                    log.info("FTP client or connection disconnect");
                } catch (Exception ioe) {
                }
            }
        }
    }

    /**
     * 에이전트 SFTP 방식으로 파일 송신
     * @param context IBatchContext
     */
    public void SftpJobSend(IBatchContext context) {
        Session session = null;
        Channel channel = null;
        ChannelSftp c = null;

        Timer t = new Timer();
        boolean isSuccess = false;
        Log log = getLog(context);
        ArrayList<String> fileNameList = new ArrayList<String>();

        try {
            log.debug("Initialize SFTP");
            JSch jsch = new JSch();
            // Host keys are checked against the known_hosts file in the running user's home
            // directory. Because MyUserInfo answers false to every yes/no prompt, a host that is
            // missing from the file or whose key has changed makes session.connect fail.
            jsch.setKnownHosts(System.getProperty("user.home") + "/.ssh/known_hosts");
            UserInfo ui = new MyUserInfo();
            session = jsch.getSession(id, hostAddress, Integer.parseInt(port));
            session.setUserInfo(ui);
            // Password authentication uses passwd, which JSch obtains through
            // MyUserInfo.getPassword.
            session.connect();

            channel = session.openChannel("sftp");
            channel.connect();

            c = (ChannelSftp) channel;
            // Remote file names are encoded as euc-kr, matching the control encoding used on the
            // FTP path.
            c.setFilenameEncoding("euc-kr");

            if (!session.isConnected()) {
                session.disconnect();
                log.error("SFTP server refused connection.");
                throw new JSchException("SFTP server refused connection.");
            }

            try {
                // mkdir throws when the directory already exists, which is expected. If cd below
                // fails, the outer catch ends the job.
                c.mkdir(remote_Path);
            } catch (Exception e) {
                log.debug("The directory already exist. Not an error", e);
            }

            log.debug("The initial working Directory: " + c.pwd());
            c.cd(remote_Path);
            log.debug("Now Move to the working Directory" + c.pwd());

            File theDir = new File(local_Path);
            for (File f : theDir.listFiles()) {

                log.debug("f.getName() is " + f.getName());
                if (!f.isDirectory() && FilenameUtils.wildcardMatch(f.getName(), fileName)) {

                    log.debug("Matched f.getName() is " + f.getName());
                    fileNameList.add(f.getName());
                    log.debug("The current file process is:" + f.getName());
                }
            }

            //ls는 get이 가능한 현재 디렉토리의 리스트 정보를 가져옴
            Vector vv = c.ls(c.pwd());

            // Unlike the FTP path, the remote listing is taken once before this loop, and the same
            // clash rules apply: a same-named file is skipped only when OVERWRITE is "no", and a
            // same-named directory is always skipped.
            for (int i = 0; i < fileNameList.size(); i++) {
                String tempFileName = fileNameList.get(i);
                boolean isOperate = true;
                if (vv != null) {
                    for (int ii = 0; ii < vv.size(); ii++) {
                        Object obj = vv.elementAt(ii);

                        if (tempFileName.equals(((ChannelSftp.LsEntry) obj).getFilename())) {
                            if (!((ChannelSftp.LsEntry) obj).getAttrs().isDir()) {
                                if (overwrite.toLowerCase().equals("no")) {
                                    log.info(tempFileName + ": the same file name existed");
                                    isOperate = false;
                                }
                            } else if (tempFileName.equals(((ChannelSftp.LsEntry) obj).getFilename())) {
                                log.info(tempFileName + ": the same directory name existed");
                                isOperate = false;
                            }

                        }
                    }
                }

                if (isOperate) {
                    String sourceFile = local_Path + "/" + fileNameList.get(i);
                    File uploadFile = new File(sourceFile);
                    fis = new BufferedInputStream(new FileInputStream(uploadFile));

                    log.debug(sourceFile + " : 전송시작 = >");

                    long beginTime = System.currentTimeMillis();
                    // put writes under the same name in the current remote directory, replacing an
                    // existing file when the clash check allowed the upload.
                    c.put(fis, tempFileName);
                    fis.close();
                    t.schedule(new WorkTask(), 0, 1000);
                    long endTime = System.currentTimeMillis();
                    log.debug("The Time in Download Miliseconds is " + (endTime - beginTime));

                    log.debug(sourceFile + " : 전송결과 = >" + isSuccess);
                }
            }
            log.info("SFTP Transferring succeed");

        } catch (Exception e) {
            log.error("File Transfer Error occurred ", e);
            throw Util.toRuntimeException(e);
        } finally {
            t.cancel();
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ioe) {
                }
            }
            // The SFTP channel and then the session are closed, each only if it was opened and is
            // still connected, so cleanup also works after a failure partway through the
            // connection setup.
            if (c != null && c.isConnected()) {
                c.disconnect();
            }
            if (channel != null && channel.isConnected()) {
                channel.disconnect();
            }
            if (session != null && session.isConnected()) {
                session.disconnect();
            }
        }
    }

    /**
     * SFTP 정보 설정
     * 호스트 키 확인 질문(promptYesNo)에는 false 로 응답하여 known_hosts 에 없거나 바뀐 호스트 키를 거부한다.
     */
    public class MyUserInfo implements UserInfo {
        /**
         * Returns the password captured by beforeExecute; this inner class reads the outer
         * instance's field at the moment JSch asks for it.
         */
        public String getPassword() {
            return passwd;
        }

        public boolean promptYesNo(String message) {
            return false;
        }

        /**
         * No key passphrase is supplied, so key-based login with an encrypted private key is not
         * set up through this class.
         */
        public String getPassphrase() {
            return null;
        }

        public boolean promptPassphrase(String message) {
            return true;
        }

        /**
         * Returning true tells JSch to go ahead with password authentication, using the value from
         * getPassword.
         */
        public boolean promptPassword(String message) {
            return true;
        }

        public void showMessage(String message) {
        }
    }
}
