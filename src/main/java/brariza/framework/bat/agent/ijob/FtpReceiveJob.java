/*
 * Downloads the files that match a wildcard from a remote directory over FTP or SFTP into a local
 * directory. beforeExecute copies the in-parameters into fields, and execute then picks the
 * protocol from TR_TYPE, with FTP as the default. Each branch connects and logs in, creates the
 * local directory, lists the remote entries that are not directories and whose names match
 * FILENAME, skips names already taken locally, and streams each remaining file to local_Path/name.
 * The current output stream is kept in the shared fos field so the finally block can close it.
 * Failures are rethrown through Util.toRuntimeException.
 */
package brariza.framework.bat.agent.ijob;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.UserInfo;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import brariza.framework.bat.IBatchContext;
import brariza.framework.bat.base.AbsBatchComponent;
import brariza.framework.bat.util.Util;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/** 배치 FTP/SFTP Receive Job을 수행한다. 
 * 설정에서 id, passwd, local_Path, remote_Path FTP의 수신서버의 주소(hostAddress), filename 을 설정하는 부분이 필요하다.
 * FTP 와 SFTP 의 공통 설정 값들이다. 
 * ID : Server USER ID       <BR> PASSWORD : Server PASSWORD  <BR> TR_TYPE : FTP/SFTP 구분   <BR> LOCAL_PATH : 저장 경로       <BR>
 * FILENAME : 파일명          <BR> REMOTE_PATH : Server 경로   <BR> HOSTADDRESS : 서버주소     <BR> PORT : 포트                <BR> OVERWRITE : 덮어씌우기 여부 <BR> 
 *
 * 
 */
public class FtpReceiveJob extends AbsBatchComponent
{
	protected String local_Path;
	protected String fileName;
	protected String remote_Path;
	protected String hostAddress;
	protected String id;
	protected String passwd;
	protected String port;
	protected String tr_Type;
	protected String overwrite;
	protected OutputStream fos;
	
	public FtpReceiveJob()
	{
	}

	@Override
	public void beforeExecute(IBatchContext context)
	{
		// These fields are instance state read later by execute, so beforeExecute must run first
		// on the same object.
		id = context.getInParameter("ID");
		passwd = context.getInParameter("PASSWORD");
		hostAddress = context.getInParameter("HOSTADDRESS");
		local_Path = context.getInParameter("LOCAL_PATH"); 
		remote_Path = context.getInParameter("REMOTE_PATH");
		fileName = context.getInParameter("FILENAME");
		tr_Type = context.getInParameter("TR_TYPE");
		port = context.getInParameter("PORT");
		// The value is later lower-cased and compared with "no". Only "no", in any case, stops an
		// existing local file from being replaced; any other value lets it be overwritten.
		overwrite = Util.nvl(context.getInParameter("OVERWRITE"));
	}

	@Override
	public void execute(IBatchContext context)
	{
		Log log = this.getLog(context);
		
		if(Util.isBlank(tr_Type)){
			tr_Type = "FTP";
		}

		// Matching is exact, so a value such as "Ftp" falls through to the error branch.
		if(tr_Type.equals("FTP") || tr_Type.equals("ftp")){
			FtpJobReceive(context);
		}else if (tr_Type.equals("SFTP") || tr_Type.equals("sftp")){
			SftpJobReceive(context);
		}else{
			log.error("Neither FTP or SFTP not chosen");
			throw new IllegalArgumentException("Neither FTP or SFTP not chosen");
		}
	}

	/** FTP Job을 수행한다. 
	 *  FTPClient 사용하여 서버와 접속을 연결하고 Job 수행이 끝나면 연결을 끊는다.
	 *  파일 속성(NameList)에 따른 다양한 Loop를 사용하여 서버와 통신한다.
	 * @param context IBatchContext 형태로 배치 프로세스에 대한 모든 요소를 담고있다.
	 */
	public void FtpJobReceive(IBatchContext context)
	{
		Log log = this.getLog(context);

		boolean isSuccess = false;
		Timer t = new Timer();
		FTPClient ftpClient = new FTPClient();
		ArrayList<String> fileNameList = new ArrayList<String>();

		try{
			log.debug("Initializing FTP begins");
			// Remote file names in listings and commands are decoded with this charset, so
			// wildcard matching and local file names depend on it.
			ftpClient.setControlEncoding("euc-kr");
			// If PORT does not parse, a NumberFormatException is thrown. It is not an IOException,
			// so it escapes the catch unwrapped, although finally still runs.
			ftpClient.connect(hostAddress,Integer.parseInt(port));
			int reply = ftpClient.getReplyCode();

			// Connecting can succeed at the socket level while the server still refuses the
			// session, so the greeting reply code is checked as well.
			if (!FTPReply.isPositiveCompletion(reply)) {
			ftpClient.disconnect();
				log.error("FTP server refused connection.");
				throw new IOException("FTP server refused connection.");
			}
			if (!ftpClient.login(id, passwd)){
				ftpClient.logout();
				log.error("not log into the ftp server.");
				throw new IOException("not log into the ftp server.");
			}
			
			ftpClient.enterLocalPassiveMode();
			
			// In binary mode the bytes are copied unchanged, with no line-ending conversion.
			ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);

			// Errors while creating the directory are only logged at debug level, and the transfer
			// goes on.
			try {
				File theDir = new File(local_Path);
				if (!theDir.exists()) {
					theDir.mkdirs();
				}
				log.debug("Create the Directories :" + theDir.getName());
				log.debug("The Full Path :" + theDir.getPath());
			} catch (Exception e) {
				log.debug("The directory already exist. Not an error", e);
			}
			
			if (!ftpClient.changeWorkingDirectory(remote_Path)) {
				throw new IOException("cannot change to " + remote_Path + ": " + ftpClient.getReplyString().trim());
			}
			
			// Only plain files whose names match the pattern are kept. FilenameUtils.wildcardMatch
			// treats * and ? as wildcards and is case-sensitive, so "*.dat" matches "a.dat" but
			// not "a.DAT".
			for(FTPFile f : ftpClient.listFiles(ftpClient.printWorkingDirectory())){
				log.debug("f.getName() is " + f.getName());
				if( f.isDirectory()==false && FilenameUtils.wildcardMatch(f.getName(), fileName) ){
					log.debug("Matched f.getName() is " + f.getName());
					fileNameList.add(f.getName());
				}
			}
			
			String tempFileName;

			log.debug("Init Transfering and the sourceFile");
			File theDir = new File(local_Path);
			
			for(int i = 0; i < fileNameList.size(); i++){
				boolean isOperate = true;
				tempFileName = fileNameList.get(i);
				
				// A local directory with the same name always blocks the download. A local file
				// with the same name blocks it only when overwrite is "no".
				for(File f : theDir.listFiles())
				{
					if(tempFileName.equals(f.getName()))
					{
						if(f.isDirectory()==false)
						{
							if(overwrite.toLowerCase().equals("no"))
							{
								log.info(tempFileName + ": the same file name existed");
								isOperate = false;
							}
						}
						else
						{
							if(tempFileName.equals(f.getName()))
							{
								log.info(tempFileName + ": the same directory name existed");
								isOperate = false;
							}
						}
					}
				}
				
				if(isOperate)
				{
					String sourceFile = local_Path+"/"+fileNameList.get(i);
					File downloadFile = new File(sourceFile);
					// The stream is stored in the field so that finally can still close it if
					// retrieveFile throws.
					fos = new BufferedOutputStream(new FileOutputStream(downloadFile));
					log.debug(sourceFile + " : 전송시작 = >");
					
					long beginTime = System.currentTimeMillis();
					
					// retrieveFile returns false on a negative server reply. The IOException below
					// then carries the server's reply text and stops the remaining files.
					isSuccess = ftpClient.retrieveFile(tempFileName, fos);
					fos.close();
					// Schedules a task that does nothing, once a second; the timer is cancelled in
					// finally.
					t.schedule(new WorkTask(), 0, 1000);
					
					long endTime = System.currentTimeMillis();
					// The measured time includes both the retrieve and the close; for example, a
					// begin of 1000 and an end of 3500 gives 2500 ms.
					long resultTime = endTime - beginTime;
					log.debug("The Time in Upload Miliseconds is " + resultTime);
					log.debug(sourceFile + " : 전송결과 = >" + isSuccess);
					if (!isSuccess) {
						throw new IOException(sourceFile + " : " + ftpClient.getReplyString().trim());
					}
				}
			}
			
			ftpClient.logout();
			log.info("FTP Transferring succeed");
			
		} catch (IOException e) {
			log.error("The FTP Connection Failed", e);
			throw Util.toRuntimeException(e);
		}finally{
			// Cleanup cancels the timer, closes the last stream and disconnects. Errors here are
			// swallowed so they do not replace the exception already being thrown.
			t.cancel();
			if(fos!=null){
				try{
					fos.close();
				}
				catch (IOException ioe){
				}
			}
			if(ftpClient.isConnected()){
				try{
					ftpClient.disconnect();
					log.info("FTP client or connection disconnect");
				}
				catch (Exception ioe){
				}
			}
		}
	}
	
	/** SFTP(SSH File Transfer Protocol) Job을 수행한다. 
	 * JSch를 사용하여 서버와 접속을 연결하고 Job 수행이 끝나면 연결을 끊는다.
	 * 파일 속성(NameList)에 따른 다양한 Loop를 사용하여 서버와 통신한다.
	 * @param context IBatchContext 형태로 배치 프로세스에 대한 모든 요소를 담고있다.
	 */
	public void SftpJobReceive(IBatchContext context){
		
		Timer t = new Timer();
		boolean isSuccess = false;
		Log log = this.getLog(context);
		ArrayList<String> fileNameList = new ArrayList<String>();
		Session session = null;
		Channel channel = null;
		
		try{
			log.debug("Initialize SFTP");
			JSch jsch = new JSch();
			// Because promptYesNo answers false, a host missing from this known_hosts file, or one
			// whose key has changed, makes session.connect fail.
			jsch.setKnownHosts(System.getProperty("user.home") + "/.ssh/known_hosts");
			
			MyUserInfo ui = new MyUserInfo();
			
			// Only the user, host and port are given here; the password reaches JSch through
			// MyUserInfo.getPassword.
			session = jsch.getSession(id, hostAddress, Integer.parseInt(port));
			session.setUserInfo(ui);
			session.connect();

			channel = session.openChannel("sftp");
			channel.connect();
			
			ChannelSftp c = (ChannelSftp) channel;			
			c.setFilenameEncoding("euc-kr");
			
			if (!session.isConnected()) {
				session.disconnect();
				log.error("SFTP server refused connection.");
				throw new JSchException("SFTP server refused connection.");
			}

			try {
				File theDir = new File(local_Path);
				if (!theDir.exists()) {
					theDir.mkdirs();
					log.debug("Create the directories: " + theDir.getName());
				}
			} catch (Exception e) {
				log.debug("The directory already exist. Not an error", e);
			}

			log.debug("The initial working Directory: " + c.pwd());
			log.debug("Now Move to the working Directory" + c.pwd());

			// A missing or unreadable remote path throws an SftpException, which the outer catch
			// wraps.
			c.cd(remote_Path);
			
			// The listing also holds the "." and ".." entries; they are directories, so the isDir
			// test leaves them out.
			Vector vv = c.ls(c.pwd());

			if(vv != null){
				 for(int ii=0;ii<vv.size();ii++)
				 {
					Object obj = vv.elementAt(ii);
					log.debug("The files in the directory is" + ((ChannelSftp.LsEntry) obj).getFilename());
					if(((ChannelSftp.LsEntry) obj).getAttrs().isDir()==false
							&& FilenameUtils.wildcardMatch(((ChannelSftp.LsEntry) obj).getFilename(), fileName) ){
						log.debug("Matched f.getName() is " + ((ChannelSftp.LsEntry) obj).getFilename());
						fileNameList.add(((ChannelSftp.LsEntry) obj).getFilename());
					}
				 }
			 }
			
			log.debug("Init Transfering and the sourceFile");
			File theDir = new File(local_Path);
			
			for(int i = 0; i < fileNameList.size(); i++){
				String tempFileName = fileNameList.get(i);
				boolean isOperate = true;
				
				for(File f : theDir.listFiles())
				{
					if(tempFileName.equals(f.getName()))
					{
						if(f.isDirectory()==false)
						{
							if(overwrite.toLowerCase().equals("no")){
								log.info(tempFileName + ": the same file name existed");
								isOperate = false;
							}
						}
						else
						{
							log.info(tempFileName + ": the same directory name existed after check the directory");
							if(tempFileName.equals(f.getName()))
							{
								log.info(tempFileName + ": the same directory name existed");
								isOperate = false;
							}
						}
					}
				}
				
				if(isOperate)
				{
					String sourceFile = local_Path+"/"+fileNameList.get(i);
					File downloadFile = new File(sourceFile);
					fos = new BufferedOutputStream(new FileOutputStream(downloadFile));
					log.debug(sourceFile + " : 전송시작 = >");
					
					long beginTime = System.currentTimeMillis();

					// get reports failure by throwing rather than by returning a status, so no
					// result check follows.
					c.get(tempFileName,fos);
					fos.close();
					t.schedule(new WorkTask(), 0, 1000);
					
					long endTime = System.currentTimeMillis();
					long resultTime = endTime - beginTime;
					log.debug("The Time in Download Miliseconds is " + resultTime);
					log.debug(sourceFile + " : 전송결과 = >" + isSuccess);
				}
			}
			
			log.info("SFTP Transferring succeed");
			
		} catch (Exception e) {
			log.error("SFTP Error occurred ", e);
			throw Util.toRuntimeException(e);
		} finally {
			t.cancel();
			if(fos!=null){
				try{
					fos.close();
				}
				catch (IOException ioe){
				}
			}
				
			// The channel is closed before the session that carries it.
			if(channel!=null && channel.isConnected()){
				channel.disconnect();
			}
				
			if(session!=null && session.isConnected()){
				session.disconnect();
			}
		}
	}

	/** JSch 사용시 필요한 UserInfo 인터페이스 구현 내부 클래스.<BR>
	 * JSch가 UserInfo를 통해 사용자에게 질문(passphrase or password prompt)을 통해 상호 통신할 수 있도록 해준다.<BR>
	 * 여기서는 getPassword() 로 설정된 비밀번호를 돌려주고, 호스트 키 확인 질문(promptYesNo)에는 false 로 응답하여
	 * known_hosts 에 없거나 바뀐 호스트 키를 거부한다.<BR>
	 */
	public class MyUserInfo implements UserInfo
	{
		public MyUserInfo()
		{
			super();
		}

		public String getPassword()
		{
			// Returns the PASSWORD value that beforeExecute read, so beforeExecute must have run
			// before connect.
			return FtpReceiveJob.this.passwd;
		}

		public String getPassphrase()
		{
			return null;
		}

		public boolean promptPassphrase(String message)
		{
			return true;
		}

		public boolean promptPassword(String message)
		{
			// Returning true tells JSch to go ahead with password authentication and call
			// getPassword.
			return true;
		}

		public boolean promptYesNo(String str)
		{
			return false;
		}

		public void showMessage(String message)
		{
		}
	}

	/** 아무 작업도 하지 않는 TimerTask.
	 * 전송이 끝나면 Timer 를 cancel(); 한다.<BR>
	 */
	class WorkTask extends TimerTask
	{
		@Override
		public void run()
		{
		}
	}
}
