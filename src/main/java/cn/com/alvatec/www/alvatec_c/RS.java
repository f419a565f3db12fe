/*
 * Encodes and decodes a 17-byte message header (4-byte length, 2-byte event code, 11-byte id) on
 * ByteBuffers, and pushes a filled buffer through the shared writable channel GV.m_cc.
 */
package cn.com.alvatec.www.alvatec_c;

import android.os.SystemClock;

import cn.com.alvatec.www.alvatec_c.global.GV;
import cn.com.alvatec.www.alvatec_c.global.TRACE;
import cn.com.alvatec.www.alvatec_c.myinterface.MSG_H;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;

public class RS {

	/**
	 * Clears req first, so the header always starts at 0. An id longer than 11 bytes is cut; a
	 * shorter one leaves its unused slots holding whatever bytes were there before.
	 */
	public static void write_msghead(ByteBuffer req, MSG_H h) {
		if (req == null || h == null) {
			TRACE.S(1, "write_msghead()入参为空.");
			return;
		}
		((Buffer) req).clear();
		req.putInt(h.len);
		req.putShort(h.ev);
		byte[] by = h.id.getBytes();
		int mark = req.position();
		req.put(by, 0, Math.min(by.length, 11));
		// id 字段固定占 11 字节
		((Buffer) req).position(mark + 11);
	}

	/**
	 * Expects buf in write mode; flip turns the written bytes into the send range. If GV.m_cc is
	 * null it polls once a second, up to three times. A zero-byte write or an IOException drops
	 * the channel.
	 */
	public static void c_senddata(ByteBuffer buf) throws InterruptedException {
		if (buf == null) {
			TRACE.S(0, "发送消息失败，buf为空");
			return;
		}
		((Buffer) buf).flip();
		if (buf.position() == buf.limit()) {
			return;
		}
		if (GV.m_cc == null) {
			TRACE.S(0, "GV.m_cc为空");
			int i;
			for (i = 0; i < 3; i++) {
				SystemClock.sleep(1000);
				if (GV.m_cc != null) {
					break;
				}
			}
			if (i >= 3) {
				return;
			}
		}
		WritableByteChannel cc = GV.m_cc;
		if (cc == null) {
			return;
		}
		if (!cc.isOpen()) {
			TRACE.S(0, "GV.m_cc关闭");
			GV.m_cc = null;
			return;
		}
		int rc = 0;
		try {
			rc = cc.write(buf);
			if (rc == 0) {
				TRACE.S(2, "是这边吗？");
				GV.m_cc = null;
			}
			while (rc > 0 && buf.hasRemaining()) {
				Thread.yield();
				cc.write(buf);
			}
		} catch (IOException e) {
			TRACE.S(2, "还是这边？");
			GV.m_cc = null;
		}
	}

	/**
	 * Reads from the current position; too few bytes or bad input make it return null.
	 */
	public static MSG_H get_msghead(ByteBuffer buf) {
		MSG_H h = new MSG_H();
		if (h == null || buf == null) {
			TRACE.S(1, "getmsg_head()入参为空.");
			return null;
		}
		TRACE.S(2, "get_msghead() bufposition " + buf.position() + " limit " + buf.limit());
		try {
			h.len = buf.getInt();
			h.ev = buf.getShort();
			byte[] by = new byte[11];
			buf.get(by, 0, by.length);
			h.id = new String(by, "utf-8").trim();
		} catch (Exception e) {
			e.printStackTrace();
			h = null;
		}
		return h;
	}
}
