/*
 * Plain mutable holder pairing one ByteBuffer with one SocketChannel.
 */
package cn.com.alvatec.www.alvatec_c.global;

import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

public class DATA {
	public ByteBuffer buf;
	public SocketChannel ch;	
}
