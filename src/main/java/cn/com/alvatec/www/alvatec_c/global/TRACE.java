package cn.com.alvatec.www.alvatec_c.global;

public class TRACE {

	// Logging is disabled; calls are no-ops.
	public static void S(int L, String str) {

	}
}
