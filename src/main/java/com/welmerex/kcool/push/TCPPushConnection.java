/*
 * Owns the client socket to the TCP push server and its framing. Each frame is a two-byte
 * big-endian total length, then a one-byte command code, then the payload. buildConnection opens
 * the socket from the kcool_tcp_push_server host:port resource and at once sends the client ID as
 * command F. sendMsg and MessageConfirm write encrypted frames, and receiveMsg reads one frame per
 * call. On a broken connection the socket is released and EVENT_CONNECTION_RESET goes to the
 * parent handler.
 */
package com.welmerex.kcool.push;

import android.content.Context;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.welmerex.kcool.R;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Logger;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;

public class TCPPushConnection {

	// 保存系统传送进来的 handler
	private Handler mParent;
	/**
	 * buildConnection sets all three stream fields together and release nulls them together; a
	 * null output stream turns the send methods into no-ops.
	 */
	private Socket mSocket;
	private OutputStream mOutputStream;
	public InputStream mInputStream;

	public TCPPushConnection(Handler parent) {
		mParent = parent;
	}

	/**
	 * 建立socket连接
	 */
	public boolean buildConnection(Context context) {
		try {
			String tcpPushHost;
			String tcpPort;
			String newtcpPath = context.getString(R.string.kcool_tcp_push_server);
			// A resource without a colon makes pushTcpUrl[1] throw, and the catch turns that into
			// a false return.
			String[] pushTcpUrl =newtcpPath.split(":");
			tcpPushHost = pushTcpUrl[0];
			tcpPort = pushTcpUrl[1];

			int tcpPushPort = ActivityUtil.parseToInt(tcpPort, TCPPushConfig.PORT);

			mSocket = new Socket();
			SocketAddress socketAddress = new InetSocketAddress(tcpPushHost, tcpPushPort);
			mSocket.setKeepAlive(true);
			// Closing waits up to 2 seconds for unsent data, and Nagle is off so small frames go
			// out at once.
			mSocket.setSoLinger(true, 2);
			mSocket.setTcpNoDelay(true);
			/**
			 * 设置网络连接超时时间
			 */
			mSocket.connect(socketAddress, TCPPushConfig.CONNECT_TIMEOUT);
			mSocket.setReceiveBufferSize(4096);
			/**
			 * 数据的输入输出流(网络连接通信)
			 */
			mInputStream = mSocket.getInputStream();
			mOutputStream = mSocket.getOutputStream();
			/**
			 * 设置Socket读取数据超时最大等待时间
			 */
			mSocket.setSoTimeout(TCPPushConfig.RECEIVE_TIMEOUT);

			String name = getTCPPushclientID(context);
			// sendMsg reports write failures through the handler, not by exception, so
			// buildConnection returns true even when this frame fails.
			sendMsg(name, "F");

		} catch (Exception e) {
			Logger.debugMessage("TCPPushConnection.buildConnection(): error == " + e.getMessage());
			return false;
		}
		return true;
	}

	
	/**
	 * @param msg
	 *            message content
	 * @param cmdCode
	 *            1 byte request command code
	 */
	public synchronized void sendMsg(String msg, String cmdCode) {
		// Synchronized so that frames from different threads are not interleaved on the stream.
		if (mOutputStream == null) {
			return;
		}
		byte[] line = null;
		try {
			line = KAesUtil.encrypt("YOUR_AES_KEY_16B".getBytes("UTF-8"), msg.getBytes("UTF-8"));
			// A null cipher result counts as a broken connection. Encoding or encryption
			// exceptions, by contrast, only drop the message.
			if (line == null) {
				release();
				mParent.sendEmptyMessage(TCPPushEventHandler.EVENT_CONNECTION_RESET);
				return;
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return;
		} catch (Exception e1) {
			e1.printStackTrace();
			return;
		}

		// 2字节长度 + 1字节命令码 + 加密内容
		try {
			// The length counts the 3 header bytes too: 32 encrypted bytes give cont 35, so the
			// header is 0x00 0x23 followed by the command byte.
			int cont = line.length+3;
			byte[] contByte = int2Byte(cont);
			byte[] cmdCodeByte = cmdCode.getBytes();
			
			byte[] destByte = new byte[cont];
			destByte[0] = contByte[0];
			destByte[1] = contByte[1];
			// Only the first byte of cmdCode is sent.
			destByte[2] = cmdCodeByte[0];
			
			for(int j=3; j< cont; j++) {
				destByte[j] = line[j-3];
			}
			mOutputStream.write(destByte);
			mOutputStream.flush();
		} catch (Exception e1) {
			// A write failure closes everything and tells the parent handler to reset.
			release();
			mParent.sendEmptyMessage(TCPPushEventHandler.EVENT_CONNECTION_RESET);
		}
		
	}

	/**
	 * Tries each close even if an earlier one fails, then nulls the fields, so later sends return
	 * early and receiveMsg signals a reset.
	 */
	public void release() {
		if (mInputStream != null) {
			try {
				mInputStream.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		if (mOutputStream != null) {
			try {
				mOutputStream.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		if (mSocket != null) {
			try {
				mSocket.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		mSocket = null;
		mInputStream = null;
		mOutputStream = null;
	}
	public  String[] receiveMsg() {
		if (mInputStream != null) {
			try {
				// The short timeout covers only the wait for the first byte; a
				// SocketTimeoutException returns null and keeps the connection open.
				mSocket.setSoTimeout(TCPPushConfig.RECEIVE_TIMEOUT);
				String[] ss;
				DataInputStream input = new DataInputStream(mInputStream);
				int high = input.readUnsignedByte();
				// 帧头已开始读取，剩余部分最多等待CONNECT_TIMEOUT，避免丢弃已读字节
				mSocket.setSoTimeout(TCPPushConfig.CONNECT_TIMEOUT);
				// Example: bytes 00 05 41 68 69 give length 5, command A and a 2-byte plain-text
				// payload, so the call returns {"hi", "A"}.
				int length = (high << 8) | input.readUnsignedByte();
				// The length includes the header, so a value under 3 cannot be a frame; the
				// exception path releases the socket and signals a reset.
				if (length < 3) {
					throw new IOException("invalid frame length: " + length);
				}
				int readByte = input.readUnsignedByte();
				byte[] arrayByte = new byte[1];
				arrayByte[0] = (byte) readByte;
				byte[] arr = new byte[length - 3];
				input.readFully(arr, 0, length - 3);
				// 命令码为A时内容不加密
				if("A".equalsIgnoreCase(new String(arrayByte, "UTF-8"))) {
					ss = new String[2];
					ss[0] = new String(arr, "UTF-8");
					ss[1] = new String(arrayByte, "UTF-8");
					System.out.println("不解密，服务器端返回过来的是: "+ss[0]);
					System.out.println("不解密，服务器端返回命令码: "+new String(arrayByte, "UTF-8"));
				} else {
					byte[] listPush = KAesUtil.decrypt("YOUR_AES_KEY_16B".getBytes("UTF-8"), arr);
					ss = new String[2];
					ss[0] = new String(listPush, "UTF-8");
					ss[1] = new String(arrayByte, "UTF-8");
					System.out.println("服务器端返回过来的是: "+ss[0]);
					System.out.println("服务器端返回过来的命令码: "+new String(arrayByte, "UTF-8"));
				}
				return ss;
			} catch (SocketTimeoutException e) {
			} catch (Exception e) {
				Logger.debugMessage("TCPPushConnection.receiveMsg(): error == " + e.getMessage());
				release();
				mParent.sendEmptyMessage(TCPPushEventHandler.EVENT_CONNECTION_RESET);
			}				  
		} else {
			release();
			mParent.sendEmptyMessage(TCPPushEventHandler.EVENT_CONNECTION_RESET);
		}
		return null;
	}
	public byte[] intToNByte(int i, int n) 
	{	
		byte[] abyte0 = new byte[n];
		for (int j = 0; j < n;  j++) 
		{
			abyte0[j] = (byte) ((0xff & i) >> (j * 8));
		}
		return abyte0; 
	}  
	/**
	 * Keeps the low 16 bits in big-endian order: 35 gives {0x00, 0x23} and 300 gives {0x01, 0x2C};
	 * higher bits are dropped.
	 */
	public byte[] int2Byte(int intValue) 
	{	
		byte[] b = new byte[2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) (intValue >> 8 * (b.length - 1 - i) & 0xFF);
		}
		return b; 
	}
    /**
     * Acknowledges a pushed message by sending "$" plus its id, encrypted, as a C frame, and
     * returns true once flushed. Unlike sendMsg, a failure here returns false without releasing
     * the socket or notifying the handler.
     */
    public boolean MessageConfirm(String msgID) {
        
        boolean result = false;
        if(mOutputStream == null) {
            result = false;
        } else {
            String ID = "$" + msgID;
            byte[] line = null;
            try {
                line = KAesUtil.encrypt("YOUR_AES_KEY_16B".getBytes("UTF-8"), ID.getBytes("UTF-8"));
                if(line == null) {
                    return false;
                }
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
                return false;
            } catch (Exception e1) {
                e1.printStackTrace();
                return false;
            }

            try {
            	int cont = line.length+3;
    			byte[] contByte = int2Byte(cont);
    			byte[] cmdCodeByte = "C".getBytes();
    			byte[] destByte = new byte[cont];
    			destByte[0] = contByte[0];
    			destByte[1] = contByte[1];
    			destByte[2] = cmdCodeByte[0];
                
    			for(int j=3; j< cont; j++) {
    				destByte[j] = line[j-3];
    			}
    			Logger.debugMessage("TCPPushConnection.MessageConfirm(): "+" MessageConfirm ===="+ID);
    			mOutputStream.write(destByte);
                mOutputStream.flush();
                result = true;
            } catch (Exception e) {
                result = false;
            }
        }
        return result;
    }
    
    /**
     * 客户端标识：IMEI|IMSI||gaeaclient-android-000004|wifi|cmcc
     */
    public String getTCPPushclientID(Context context) {
        // A null IMEI or IMSI becomes an empty string; with both empty the ID is
        // |||gaeaclient-android-000004|wifi|cmcc, the extra bar coming from the literal.
        TelephonyManager tmManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei_ = tmManager.getDeviceId();
        if (imei_ == null) {
            imei_ = "";
        }
        String imsi_ = tmManager.getSubscriberId();
        if (imsi_ == null) {
            imsi_ = "";
        }
        return imei_ + "|" +imsi_ + "|" + "|gaeaclient-android-000004|" + "wifi" +"|"+ "cmcc";
    }
}
