/*
 * Runs one network task on its own thread. Given a buffer, it passes it to RS.c_senddata; given
 * none, it opens the client connection and keeps reading from it. The read loop splits the byte
 * stream into messages, each starting with a 4-byte length field that leaves out 17 further bytes,
 * and gathers partial data in tempbuf across reads. Each complete message is copied into a new
 * DATA entry and appended to AM.data_vec with its channel. GV.m_cc holds the open channel and is
 * set to null when sending or connecting fails.
 */
package cn.com.alvatec.www.alvatec_c;

import cn.com.alvatec.www.alvatec_c.global.AM;
import cn.com.alvatec.www.alvatec_c.global.DATA;
import cn.com.alvatec.www.alvatec_c.global.GV;
import cn.com.alvatec.www.alvatec_c.global.TRACE;
import cn.com.alvatec.www.alvatec_c.utils.CommRequest;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ExecutionException;

public class RSdata extends Thread {
	private SocketChannel c_clientChannel = null;

	/**
	 * Holds the outgoing data when passed in; connect replaces it with the read buffer.
	 */
	private ByteBuffer buf = null;

	public RSdata(ByteBuffer buf) {
		this.buf = buf;
	}

	@Override
	public void run() {
		if (buf != null) {
			try {
				RS.c_senddata(buf);
			} catch (InterruptedException e) {
				e.printStackTrace();
				GV.m_cc = null;
			}
		} else
			try {
				connect();
			} catch (ExecutionException e) {
				GV.m_cc = null;

			} catch (InterruptedException e1) {
				GV.m_cc = null;

			} catch (Exception e1) {
				GV.m_cc = null;

			}

	}

	/**
	 * tempbuf gathers the message being built, datalen is its full size (0 while not yet known),
	 * and templen counts the bytes received toward it.
	 */
	private ByteBuffer tempbuf;
	private int datalen = 0;
	private int templen = 0;

	public void connect() throws IOException, InterruptedException,
			ExecutionException {

		InetSocketAddress SuperP = new InetSocketAddress(GV.currServer, 8888);
		Selector st = Selector.open();
		try {

		c_clientChannel = SocketChannel.open();

		c_clientChannel.socket().connect(SuperP, 3000);
		// The channel must be non-blocking before it can be registered with the selector.
		c_clientChannel.configureBlocking(false);
		c_clientChannel.register(st, SelectionKey.OP_READ);

		TRACE.S(2, "连接示例超级主机成功.");

		GV.m_cc = c_clientChannel;

		buf = ByteBuffer.allocateDirect(2048 * 1000);
		tempbuf = ByteBuffer.allocateDirect(2048 * 1000);
		datalen = 0;
		templen = 0;

		CommRequest.sendDeviceToken();

		if ((!GV.isLogin) && (!GV.qiangZhiLogout))
			CommRequest.sendLogin(GV.MYPHONE, GV.MYPASS);

		while (st.select() > 0) {
			Set<SelectionKey> s = st.selectedKeys();
			Iterator<SelectionKey> it = s.iterator();
			while (it.hasNext()) {

				SelectionKey sk = it.next();
				if (sk.isReadable()) {
					st.selectedKeys().remove(sk);
					SocketChannel sc = (SocketChannel) sk.channel();

					int n;
					while ((n = sc.read(buf)) > 0) {

						sc.read(buf);
						buf.flip();
						int forepoint = templen;
						templen += buf.limit();
						TRACE.S(2, "templen " + templen + ", 此时 datalen "
								+ datalen);

						// A new message starts here, so its length field must be read first.
						if (datalen == 0) {
							if (buf.limit() < 4) {
								// Keeps the partial length field in buf until more bytes arrive.
								templen = forepoint;
								buf.position(buf.limit());
								buf.limit(buf.capacity());
								continue;
							}
							datalen = readMsgLen(buf);
							TRACE.S(2, "新消息大小 " + datalen);
						}

						// Rewinds past the length field so the header is copied into tempbuf along
						// with the body.
						buf.position(0);

						byte tab = 0;

						while (templen > datalen) { // #1 如果多于一条消息

							tab = 1;

							// Bytes still missing from the current message; for example, datalen
							// 117 with 50 bytes already held and 100 just read gives templen 150,
							// so 67 bytes are copied and 33 remain.
							int gap = datalen - forepoint;
							byte[] by = new byte[gap];
							buf.get(by, 0, by.length);
							tempbuf.put(by);

							newmsgdata(sc, tab); // # 得了一条完整消息，立即提交

							TRACE.S(2, "旧 templen " + templen + ", 旧 datalen "
									+ datalen);

							templen = templen - datalen;

							if (templen >= 4) {
								datalen = readMsgLen(buf);
								// Steps back over the length field so it stays at the head of the
								// next message.
								buf.position(buf.position() - 4);
								TRACE.S(2, "产生粘连，截断后新消息大小 " + datalen);
								TRACE.S(2, "templen " + templen + ", 此时 datalen "
										+ datalen);
							} else {
								TRACE.S(1, "产生粘连，截断后缓冲不足4字节 "
										+ templen);
								datalen = 0;
								templen = 0;
							}

							forepoint = 0;

						}

						if (1 == tab) { // 如果已经处理了多于一条完整消息，则此时把剩余buf放入
										// tembuf

							byte[] by = new byte[templen];
							buf.get(by, 0, by.length);
							tempbuf.put(by);

						} else
							tempbuf.put(buf);

						// 普通的只缓冲了 1 条（或不足 1 条）完整消息数据的情况,及上述情况中处理缓冲区的最后一条消息

						// Keeps any unconsumed bytes at the front of buf for the next read.
						buf.compact();

						// Only an exact match with no leftover bytes is sent here; messages
						// completed inside the loop above were already queued.
						if (templen == datalen) { // 如果tembuf刚好处理成功完整的一条消息

							newmsgdata(sc, 0);

							break;
						}
					}
					// A read of -1 means the server closed the stream; the exception ends the loop
					// and reaches run, which clears GV.m_cc.
					if (n < 0)
						throw new IOException("connection closed by server");
					sk.interestOps(SelectionKey.OP_READ);
				}
			}
		}
		} finally {
			if (c_clientChannel != null)
				c_clientChannel.close();
			st.close();
		}

	}

	/**
	 * 读取消息长度字段，返回整条消息大小
	 */
	private int readMsgLen(ByteBuffer b) throws IOException {
		// Reads a big-endian int at the current position and moves past it.
		int len = b.getInt();
		if (len < 0 || len > tempbuf.capacity() - 17) {
			throw new IOException("invalid message length " + len);
		}
		// The returned size includes 17 bytes beyond the field's value, so a field of 100 means
		// 117 bytes.
		return len + 17;
	}

	/**
	 * 处理完整的新消息
	 */
	public void newmsgdata(SocketChannel sc, int tab) {

		// Only the exact-fit case resets the counters here; inside the split loop the caller
		// updates them itself.
		if (tab == 0) { // # 如果tembuf刚好处理成功完整的一条消息
			datalen = 0;
			templen = 0;
		}

		tempbuf.flip();
		TRACE.S(2,
				"新消息缓冲 newinfo " + tempbuf.position() + " " + tempbuf.limit());

		DATA d = new DATA();
		d.buf = ByteBuffer.allocateDirect(tempbuf.limit());
		d.buf.put(tempbuf);
		d.buf.flip();
		d.ch = sc;
		AM.data_vec.add(d);

		tempbuf.clear();
	}
}
