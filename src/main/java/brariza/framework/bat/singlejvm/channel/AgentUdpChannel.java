package brariza.framework.bat.singlejvm.channel;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;

import brariza.framework.bat.util.Util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AgentUdpChannel implements IAgentChannel
{
    private int              agentPort;
    private DatagramSocket   socket;
    
    /**
     * Reused for every message; sendProgressAndMem fills only the first 170 bytes.
     */
    private byte [ ]         sendBuffer  = new byte[512];
    private byte [ ]         zeroBuffer  = new byte[512];
    
    private Log              log;
    
    public AgentUdpChannel ( )
    {
        
    }
    
    public void init ( )
    {
        log = LogFactory.getLog("batch");
        
        try
        {
            this.connectSocket();
        }
        catch ( Exception e )
        {
            throw Util.toRuntimeException(e);
        }
    }
    
    public void destroy ( )
    {
        
    }
    
    public int getAgentPort ( )
    {
        return this.agentPort;
    }
    
    public void setAgentPort ( int agentPort )
    {
        this.agentPort = agentPort;
    }
    
    private void connectSocket ( ) throws SocketException
    {
        // On reconnect the old socket is closed first. A failure to close is only logged, so a new
        // socket is still created.
        if ( this.socket != null)
        {
            try
            {
                this.socket.close();
            }
            catch ( Exception e )
            {
                Util.logWarn(log, "[AgentUdpChannel] socket close error. (reconnect)", e);
            }
        }
        
        this.socket = new DatagramSocket();
        // Connecting fixes the destination, so packets sent later need no address of their own.
        this.socket.connect(new InetSocketAddress("127.0.0.1", this.agentPort)); 
        Util.logInfo(log, "[AgentUdpChannel] socket created. port=" + this.socket.getPort());
    }
    
    public void sendProgressAndMem ( String jobexeId
                                   , long progressTotal
                                   , long progressCurrent
                                   , long heapCommitted
                                   , long heapUsed
    ) throws IOException
    {
        // zeroBuffer is never written, so this copy resets sendBuffer to zero bytes. Without it,
        // a field shorter than its width would keep bytes from the previous message instead of
        // zero padding.
        System.arraycopy(zeroBuffer, 0, sendBuffer, 0, zeroBuffer.length);
        
        // length of the message body, without the 4 byte length field
        int  tLen = 4 + 100 + 15 + 15 + 15 + 15 + 2;
        // Write offset. Each field moves it by its full width, so the layout is fixed:
        // 4+4+100+15*4+2 gives h = 170. tLen is 166 because it leaves out the first 4-byte field.
        int  h = 0;
        
        h += putFieldToSendBuffer(tLen + "", h, 4);
        h += putFieldToSendBuffer("1003", h, 4);
        h += putFieldToSendBuffer(jobexeId, h, 100);
        h += putFieldToSendBuffer(progressTotal + "", h, 15);
        h += putFieldToSendBuffer(progressCurrent + "", h, 15);
        h += putFieldToSendBuffer(heapCommitted + "", h, 15);
        h += putFieldToSendBuffer(heapUsed + "", h, 15);
        h += putFieldToSendBuffer("@@", h, 2);
        
        // Only the first h bytes go out, not the whole 512-byte buffer.
        DatagramPacket packet = new DatagramPacket(sendBuffer, 0, h); 
        this.socket.send(packet);
    }
    
    /**
     * Copies the text as default-charset bytes, left-aligned and cut at maxLength; a 19-digit long
     * keeps only its first 15 digits. The unused bytes stay zero from the earlier reset. It
     * returns maxLength rather than the count written, so the caller's offset keeps the fixed
     * layout.
     */
    private int putFieldToSendBuffer ( String text, int offset, int maxLength )
    {
        byte [ ] textBytes = text.getBytes();
        
        System.arraycopy(textBytes, 0, sendBuffer, offset, Math.min(textBytes.length, maxLength));
        return maxLength;
    }
}
