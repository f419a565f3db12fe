/*
 * Byte codes for the steps of an order and string tables that label each step. Each table has 15
 * entries, indexed 0 to 14, which line up with the codes TEMP (0) through EVA (14). Tables whose
 * names contain p carry buyer-side texts, those with s carry seller-side texts, and the ff/f
 * tables carry neutral step descriptions. Names ending in Out carry status texts where the others
 * carry action texts. The f, fp and fpw prefixes select variants that differ only in a few slots.
 */
package cn.com.alvatec.www.alvatec_c.global;

public class ORDER_S {
	/**
	 * Values 00 to 07 are Java octal literals, which equal their decimal values only because each
	 * is below 8.
	 */
	public static final byte TEMP 	= 00;
	public static final byte EARNEST = 01;

	/**
	 * Several codes share a value (DANBAOYES and EARNEST are 1, LOANYES and FMONEYING are 2,
	 * FUWUYES and FMONEYED are 3). A single switch cannot use both constants of a pair as case
	 * labels.
	 */
	public static final byte LOANYES = 02;
	public static final byte DANBAOYES = 01;
	public static final byte FUWUYES = 03;

	public static final byte FMONEYING = 02;
	public static final byte FMONEYED = 03;	//第一次付款成功

	public static final byte SENDCAR = 04;
	public static final byte REJMONEY = 05;
	public static final byte LMONEYING = 06;
	public static final byte LMONEYED = 07;

	/**
	 * These are written in decimal because 08 and 09 are not valid octal literals and would not
	 * compile.
	 */
	public static final byte GETCAR = 8;	//买家确认提车
	public static final byte REJCAR = 9;	//买家拒绝提车

	public static final byte APPEAL = 10;
	public static final byte APPEAL_S = 11;
	public static final byte APPEAL_P = 12;
	public static final byte JUDGESTOP = 13;

	public static final byte EVA = 14;

	/**
	 * 97, 98 and 99 are beyond the last table index of 14, so indexing any table below with them
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public static final byte EVA1 = 97;//卖家评价
	public static final byte EVA2 = 98;//买家评价

	public static final byte END = 99;


	/**
	 * Slot 0 is the continue-payment action and slot 8 is the review-seller action.
	 */
	public static String[] pDes = new String[]{
			"继续支付",
			"待卖家验车发车",
			"待卖家验车发车",
			"待卖家验车发车",
			"确认收车",
			"平台拒绝放款",
			"确认收车",
			"确认收车",
			"评价卖家",
			"买家拒车",
			"申述中",
			"裁决卖家胜诉",
			"裁决买家胜诉",
			"裁决终止",
			"评价卖家"
	};



	public static String[] fpDes = new String[]{
			"继续支付",
			"继续支付初款",
			"待平台确认初款",
			"待卖家验车发车",
			"确认收车",
			"平台拒绝放款",
			"等待平台操作",
			"确认收车",
			"评价卖家",
			"买家拒车",
			"申述中",
			"裁决卖家胜诉",
			"裁决买家胜诉",
			"裁决终止",
			"评价卖家"
	};

	/**
	 * In this variant slot 4 asks the buyer to continue paying the balance where pDes has confirm
	 * receipt.
	 */
	public static String[] fpwDes = new String[]{
			"继续支付",
			"继续支付初款",
			"待平台确认初款",
			"待卖家验车发车",
			"继续支付尾款",
			"平台拒绝放款",
			"待平台确认尾款",
			"确认收车",
			"评价卖家",
			"买家拒车",
			"申述中",
			"裁决卖家胜诉",
			"裁决买家胜诉",
			"裁决终止",
			"评价卖家"
	};


	/**
	 * Here slot 0 reads as waiting for the deposit instead of continue paying. For example,
	 * LMONEYING (6) in fpwDesOut gives "待平台确认尾款".
	 */
	public static String[] pDesOut = new String[]{
			"待付诚意金",
			"待卖家验车发车",
			"待卖家验车发车",
			"待卖家验车发车",
			"待收车",
			"平台拒绝放款",
			"待收车",
			"待收车",
			"评价卖家",
			"买家拒车",
			"申述中",
			"裁决卖家胜诉",
			"裁决买家胜诉",
			"裁决终止",
			"评价卖家"
	};


	public static String[] fpDesOut = new String[]{
			"待付诚意金",
			"待付初款",
			"待平台确认初款",
			"待卖家验车发车",
			"待收车",
			"平台拒绝放款",
			"等待平台操作",
			"待收车",
			"评价卖家",
			"买家拒车",
			"申述中",
			"裁决卖家胜诉",
			"裁决买家胜诉",
			"裁决终止",
			"评价卖家"
	};


	public static String[] fpwDesOut = new String[]{
			"待付诚意金",
			"待付初款",
			"待平台确认初款",
			"待卖家验车发车",
			"待支付尾款",
			"平台拒绝放款",
			"待平台确认尾款",
			"待收车",
			"评价卖家",
			"买家拒车",
			"申述中",
			"裁决卖家胜诉",
			"裁决买家胜诉",
			"裁决终止",
			"评价卖家"
	};



	/**
	 * Slot 0 offers editing the remark, and slots 1 to 3 offer confirming dispatch.
	 */
	public static String[] sDes = new String[]{
			"修改备注",
			"确认发车",
			"确认发车",
			"确认发车",
			"等待对方操作",
			"平台拒绝放款",
			"等待对方操作",
			"等待买家收车",
			"买家已收车",
			"买家拒车",
			"申述中",
			"裁决卖家胜诉",
			"裁决买家胜诉",
			"裁决终止",
			"评价买家"
	};

	public static String[] fsDes = new String[]{
			"修改备注",
			"等待对方操作",
			"等待对方操作",
			"确认发车",
			"等待买家收车",
			"平台拒绝放款",
			"等待对方操作",
			"等待买家收车",
			"买家已收车",
			"买家拒车",
			"申述中",
			"裁决卖家胜诉",
			"裁决买家胜诉",
			"裁决终止",
			"评价买家"
	};


	public static String[] fswDes = new String[]{
			"修改备注",
			"等待对方操作",
			"等待对方操作",
			"确认发车",
			"等待对方操作",
			"平台拒绝放款",
			"等待对方操作",
			"等待买家收车",
			"买家已收车",
			"买家拒车",
			"申述中",
			"裁决卖家胜诉",
			"裁决买家胜诉",
			"裁决终止",
			"评价买家"
	};


	public static String[] sDesOut = new String[]{
			"待买家付诚意金",
			"待发车",
			"待发车",
			"待发车",
			"等待对方操作",
			"平台拒绝放款",
			"等待对方操作",
			"等待买家收车",
			"买家已收车",
			"买家拒车",
			"申述中",
			"裁决卖家胜诉",
			"裁决买家胜诉",
			"裁决终止",
			"评价买家"
	};

	public static String[] fsDesOut = new String[]{
			"待买家付诚意金",
			"等待对方操作",
			"等待对方操作",
			"待发车",
			"等待买家收车",
			"平台拒绝放款",
			"等待对方操作",
			"等待买家收车",
			"买家已收车",
			"买家拒车",
			"申述中",
			"裁决卖家胜诉",
			"裁决买家胜诉",
			"裁决终止",
			"评价买家"
	};


	public static String[] fswDesOut = new String[]{
			"待买家付诚意金",
			"等待对方操作",
			"等待对方操作",
			"待发车",
			"等待对方操作",
			"平台拒绝放款",
			"等待对方操作",
			"等待买家收车",
			"买家已收车",
			"买家拒车",
			"申述中",
			"裁决卖家胜诉",
			"裁决买家胜诉",
			"裁决终止",
			"评价买家"
	};




	/**
	 * Slots 8 and 14 both read "交易结束", so the evaluation codes and GETCAR show the same text.
	 */
	public static String[] ffwDes = new String[]{
			"待买家付诚意金",
			"买家已付诚意金",
			"确认初款到账",
			"待卖家验车发车",
			"待买家支付尾款",
			"平台拒绝放款",
			"确认尾款到账",
			"等待买家收车",
			"交易结束",
			"买家拒车",
			"申述中",
			"裁决卖家胜诉",
			"裁决买家胜诉",
			"裁决终止",
			"交易结束"
	};

	public static String[] ffDes = new String[]{
			"待买家付诚意金",
			"买家已付诚意金",
			"确认初款到账",
			"待卖家验车发车",
			"等待买家收车",
			"平台拒绝放款",
			"等待买家收车",
			"等待买家收车",
			"交易结束",
			"买家拒车",
			"申述中",
			"裁决卖家胜诉",
			"裁决买家胜诉",
			"裁决终止",
			"交易结束"
	};

	public static String[] fDes = new String[]{
			"待买家付诚意金",
			"买家已付诚意金",
			"待卖家验车发车",
			"待卖家验车发车",
			"等待买家收车",
			"平台拒绝放款",
			"等待买家收车",
			"等待买家收车",
			"交易结束",
			"买家拒车",
			"申述中",
			"裁决卖家胜诉",
			"裁决买家胜诉",
			"裁决终止",
			"交易结束"
	};
}
