/*
 * Builds a purchase order from one selected car listing and walks the buyer through colours,
 * quantity, optional services, confirmation and the hand-off to the payment screen. onCreate
 * registers the MSG_ORDER receiver first. It then fills the views and a new ORDER_T from the
 * listing whose id equals GV.SELSALEID, and may ask for a missing address. Outgoing requests are
 * fixed-layout ByteBuffer messages started on RSdata. The replies handled here arrive through
 * MSG_ORDER, which moves the flow on: a create-order success leads to sendservies or
 * goPayActivity, a reward reply re-sends the create request, and a service reply opens the pay
 * dialog. The fields ot and orderService are shared by the dialogs and the receiver, which both
 * read and change them.
 */
package cn.com.alvatec.www.alvatec_c.act.pact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.alvatec.www.alvatec_c.Chatmain_Activity;
import cn.com.alvatec.www.alvatec_c.HandlerEvent;
import cn.com.alvatec.www.alvatec_c.MessageActivity;
import cn.com.alvatec.www.alvatec_c.MyApplication;
import cn.com.alvatec.www.alvatec_c.Pay_Activity;
import cn.com.alvatec.www.alvatec_c.R;
import cn.com.alvatec.www.alvatec_c.RS;
import cn.com.alvatec.www.alvatec_c.RSdata;
import cn.com.alvatec.www.alvatec_c.act.BaseActivity;
import cn.com.alvatec.www.alvatec_c.global.AM;
import cn.com.alvatec.www.alvatec_c.global.FINANCE;
import cn.com.alvatec.www.alvatec_c.global.GV;
import cn.com.alvatec.www.alvatec_c.global.TRACE;
import cn.com.alvatec.www.alvatec_c.manager.TipManager;
import cn.com.alvatec.www.alvatec_c.myinterface.HC_T;
import cn.com.alvatec.www.alvatec_c.myinterface.MSG_H;
import cn.com.alvatec.www.alvatec_c.myinterface.ORDER_T;
import cn.com.alvatec.www.alvatec_c.myinterface.PRA_T;
import cn.com.alvatec.www.alvatec_c.myinterface.SALE_T;
import cn.com.alvatec.www.alvatec_c.myinterface.SERVICE_T;
import cn.com.alvatec.www.alvatec_c.myinterface.USER_T;
import cn.com.alvatec.www.alvatec_c.ui.CustomDialog;
import cn.com.alvatec.www.alvatec_c.utils.CarUtils;
import cn.com.alvatec.www.alvatec_c.utils.CityUtils;
import cn.com.alvatec.www.alvatec_c.utils.CommRequest;
import cn.com.alvatec.www.alvatec_c.utils.NumberUtils;
import cn.com.alvatec.www.alvatec_c.utils.OrderServiceUtils;
import cn.com.alvatec.www.alvatec_c.utils.UserUtils;
import cn.com.alvatec.www.alvatec_c.utils.Utils;
import cn.com.alvatec.www.alvatec_c.view.PayOrderDetailView;
import cn.com.alvatec.www.alvatec_c.view.SuserKouBeiView;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Every click listener set in initView is this activity, so onClick picks the action by view id.
 */
public class CreateOrder_Activity extends BaseActivity implements View.OnClickListener{

	/**
	 * Kept in a field so that onActivityResult can refresh the open pay dialog after a deposit has
	 * been bound.
	 */
	PayOrderDetailView PayOrderDetailView;
	CheckBox ch_fuwu;
	CheckBox ch_dianzi;
	CheckBox ch_danbao;
	private TextView submitorder,order_sname,order_addr,order_typename,order_source,order_desti,
			order_pretime,order_time,order_price,order_selfp,order_num,order_total,order_loan,order_fee,order_id,
			notetext,order_inner,order_outter;
	private TextView title;
	private TextView tv_right;
	private TextView tv_left;
	/**
	 * Compared with the "picture" reply extra, so a downloaded file is shown in headpic only when
	 * its name matches.
	 */
	private String headImgname;//头像图片名字
	private ImageView headpic;
	private MSG_ORDER msg_receive;
	private CheckBox ch_note;
	/**
	 * Set to true only by the "yunfei" reply and never reset here; the final confirm button checks
	 * it before any order is created.
	 */
	private boolean isGetYunFeiSuccess=false;//是否获取到了运费
	private TextView order_msg;
	private CheckBox cb_dbpro;
	private CheckBox cb_dkpro;


	/**
	 * Holds the web view of the most recent agreement dialog; the receiver loads db.html or
	 * dz.html into it when that file's "picture" reply arrives.
	 */
	private WebView wv;
	/**
	 * Null until service() first runs. service() builds a new dialog only when this is null or not
	 * showing, so a second submit tap does not stack two dialogs.
	 */
	private AlertDialog servicedialog;
	private TextView loan_orderid;
	private LinearLayout serviceview;
	private TextView order_sregtime;
	private TextView loan_per;
	private TextView loan_loan;
	private TextView loan_loanfee;
	private TextView loan_totalfee;
	private TextView loan_yunfee;
	private TextView tv_callPhone;
	/**
	 * Read from the "whereEnter" extra, defaulting to 99 when absent; filltheorder and
	 * goToChatMain both use it to pick the collection that holds the listing.
	 */
	private int whereEnter;
	private TextView order_shopname;
	private TextView order_kouBei;
	private String inputAddress;
	private AlertDialog jiangjinDialog;
	private TextView order_getKeFu;
	private SERVICE_T orderService;
	private ORDER_T ot;
	/**
	 * The four entry codes compared with whereEnter. Any other value except 99 leaves the listing
	 * unfound, so filltheorder closes the screen.
	 */
	private final int SEARCH_ENTER=1;
	private final int TEMAI_ENTER=2;
	private final int TETUI_ENTER=3;
	private final int TEYUE_ENTER=4;
	/**
	 * Last value parsed from a "yunfei" reply, 0 until one arrives; service() copies it into each
	 * new SERVICE_T as transfee.
	 */
	private int yunFei=0;

	/**
	 * Request code for the deposit-binding screen; onActivityResult accepts only this code paired
	 * with result code 111.
	 */
	private final int BANG_DING_REQUEST_CODE=110;
	private final int BANG_DING_RESULT_CODE=111;
	/**
	 * The receiver is registered before filltheorder so it can receive the reply to the head-image
	 * request made there. initData runs after the order is filled and adjusts titles and
	 * clickability for the user type. checkAddress runs last and may open a blocking address
	 * dialog.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_createorder);
		msg_receive=new MSG_ORDER();
		regLB(msg_receive);
		
		initView();
		//获取不同的车源进入生成订单，生成不同的订单信息
		filltheorder();
		initData();
		
		checkAddress();
	}
	/**
	 * Binds the views that filltheorder and the dialogs write to, and routes nine views' clicks to
	 * onClick.
	 */
	private void initView(){
		title = (TextView) findViewById(R.id.TITLE);

		tv_right = (TextView) findViewById(R.id.T_R);
		tv_left = (TextView) findViewById(R.id.T_L);
		order_sname=(TextView) findViewById(R.id.order_sname);
		order_addr=(TextView) findViewById(R.id.order_addr);
		order_sregtime=(TextView) findViewById(R.id.order_sregtime);
		order_typename=(TextView) findViewById(R.id.order_typename);
		order_source=(TextView) findViewById(R.id.order_source);
		order_desti=(TextView) findViewById(R.id.order_desti);
		order_pretime=(TextView) findViewById(R.id.order_pretime);
		order_time=(TextView) findViewById(R.id.order_time);
		order_price=(TextView) findViewById(R.id.order_price);
		order_selfp=(TextView) findViewById(R.id.order_selfp);
		order_num=(TextView) findViewById(R.id.order_num);
		order_total=(TextView) findViewById(R.id.order_total);
		order_loan=(TextView) findViewById(R.id.order_loan);
		order_fee=(TextView) findViewById(R.id.order_fee);
		order_id=(TextView) findViewById(R.id.order_id);
		submitorder=(TextView) findViewById(R.id.submitorder);
		tv_callPhone = (TextView) findViewById(R.id.tv_callPhone);
		notetext=(TextView) findViewById(R.id.order_notetext);
		ch_note=(CheckBox)findViewById(R.id.order_selectnote);
		order_inner=(TextView) findViewById(R.id.order_inner);
		order_outter=(TextView) findViewById(R.id.order_outter);
		order_msg=(TextView) findViewById(R.id.order_msg);
		order_kouBei=(TextView) findViewById(R.id.order_kouBei);
		order_shopname=(TextView) findViewById(R.id.order_shopname);
		order_getKeFu=(TextView) findViewById(R.id.order_getKeFu);

		tv_left.setOnClickListener(this);
		submitorder.setOnClickListener(this);
		order_inner.setOnClickListener(this);
		order_outter.setOnClickListener(this);
		order_msg.setOnClickListener(this);
		order_num.setOnClickListener(this);
		tv_callPhone.setOnClickListener(this);
		order_kouBei.setOnClickListener(this);
		order_getKeFu.setOnClickListener(this);
	}

	/**
	 * For user types 2, 3 and 4 the screen becomes read-only: the colour and quantity pickers are
	 * made unclickable and the submit button is hidden. Every other type gets the order-creation
	 * title; type 1 also sees the call button relabelled.
	 */
	private void initData() {

		tv_left.setText("返回");
		tv_right.setVisibility(View.GONE);
		if (AM.user_t.utype==1){
			tv_callPhone.setText("询 底 价");
		}
		if (AM.user_t.utype==2||AM.user_t.utype==3||AM.user_t.utype==4){
			title.setText("订单详情");
			order_outter.setClickable(false);
			order_inner.setClickable(false);
			order_num.setClickable(false);
			order_loan.setClickable(false);
			submitorder.setVisibility(View.GONE);
		}else {
			title.setText("生成订单");
		}
	}
	/**
	 * Looks up the listing that matches GV.SELSALEID, then copies seller, buyer, car, route, price
	 * and note data into both the views and ot. Several preconditions hold here: the seller must
	 * be in AM.user_map, the car id must be in AM.type_map, and salep must be a whole-number
	 * string. Example: salep "15" with the default quantity of 1 gives ot.total 15, shown with "
	 * 万".
	 */
	protected void filltheorder(){
		//获取不同的车源进入生成订单，生成不同的订单信息
		whereEnter = getIntent().getIntExtra("whereEnter",99);
		// 99 means the extra was missing, so only a trace is written and no order is built.
		if (whereEnter==99){
			TRACE.S(1,"进入错误");
		}else{
			ot = new ORDER_T();
			SALE_T st = null;
			//在搜索车源进入的分析界面
			if (whereEnter==SEARCH_ENTER){
				// Linear search; null entries are skipped and the first listing whose id matches
				// wins.
				for(int idx=0;idx<AM.sale_vec.size();idx++){
					SALE_T s = AM.sale_vec.get(idx);
					if(s!=null){
						if (s.id.equals(GV.SELSALEID)){
							st = s;
							break;
						}
					}
				}
			}
			//特卖车进入的分析界面
			else if (whereEnter==TEMAI_ENTER){
				for(int idx=0;idx<AM.teMaiList.size();idx++){
					SALE_T s = AM.teMaiList.get(idx);
					if(s!=null){
						if (s.id.equals(GV.SELSALEID)){
							st = s;
							break;
						}
					}
				}
			}//特推车进入的分析界面
			else if(whereEnter==TETUI_ENTER){
				// The single featured listings are used only when their id matches the selected
				// one; a null id counts as no match.
				if (AM.dayTeTui.id!=null){
					if (AM.dayTeTui.id.equals(GV.SELSALEID)){
						st=AM.dayTeTui;
					}
				}
			}
			//特约车进入的分析界面
			else if(whereEnter==TEYUE_ENTER){
				if (AM.teYueSale.id!=null){
					if (AM.teYueSale.id.equals(GV.SELSALEID)){
						st=AM.teYueSale;
					}
				}

			}

			// With no matching listing there is nothing to order, so the screen is closed.
			if(st==null){
				TRACE.S(1,"生成订单时，车源ID找不到对应的车源 "+GV.SELSALEID);
				finisAnimAct();
			}
			else{
				headpic = (ImageView) findViewById(R.id.order_head);
				//获取到用户的头像名字
				headImgname = UserUtils.getUserHeadPicName(AM.user_map.get(GV.SELUSERID));
				//判断本地是否有这张图片
				File file = new File(GV.APPPATH + "/" + headImgname);
				// A local copy of the head image is shown at once; otherwise it is requested, and
				// the receiver displays it when the "picture" reply carries the same file name.
				if (file.exists()) {
					//加载本地图片
					MyApplication.getBitmapUtils().display(headpic,GV.APPPATH + "/" + headImgname);
				} else {
					//请求服务器获取头像
					HandlerEvent.getpicturereq(headImgname);
				}

				//以下是根据直接选取的车源填充信息
				ot.id="";
				// The seller record is dereferenced here and below without a null check, so
				// GV.SELUSERID must be present in AM.user_map.
				order_sname.setText(AM.user_map.get(GV.SELUSERID).name);
				order_shopname.setText("商户名称："+ AM.user_map.get(GV.SELUSERID).shopname);
				ot.sid = GV.SELUSERID ;        //商家Id
				GV.CHATYOUID=GV.SELUSERID;
				ot.sphone = AM.user_map.get(GV.SELUSERID).phone;     //商家电话
				ot.pid = AM.user_t.id; //买家Id
				ot.pphone = AM.user_t.phone;     //买家电话
				order_addr.setText("详细地址："+AM.user_map.get(GV.SELUSERID).addr);

				order_sregtime.setText("注册时间："+AM.user_map.get(GV.SELUSERID).regtime);

				order_typename.setText(CarUtils.getCarAllName(st.carid));
				ot.carid = st.carid;           //车型id
				// The model name comes from AM.type_map and must exist for st.carid.
				ot.carname = AM.type_map.get(st.carid).name;       //车型名字
				// Both colours start empty, and submitNextStep refuses to continue until
				// selectInColor and selectOutColor have filled them.
				ot.innerc = "" ;      //内饰颜色，此处需要额外选择内饰颜色
				ot.outterc = "";
				ot.fromcityid = st.cityid;    //车源所在地 是车的城市id
				order_source.setText(CityUtils.getCityAreaNameForCityId(ot.fromcityid,""));
				ot.tocityid = AM.user_t.cityid;         //拟送车城市id
				order_desti.setText(CityUtils.getCityAreaNameForCityId(ot.tocityid,""));
				order_pretime.setText((int)(st.pretime)+" 天");
				ot.pretime = st.pretime;        //车源所在地送到送车地预计时间

				// The order date is today's date formatted as yyyy-MM-dd, stored both on screen
				// and in ot.ordertime.
				SimpleDateFormat sd=new SimpleDateFormat("yyyy-MM-dd");
				Date date=Calendar.getInstance().getTime();
				String str=sd.format(date);
				order_time.setText(str);
				ot.ordertime=str;

				order_price.setText(NumberUtils.moneyFormat(st.price)+" 万");
				ot.price = st.price;

				order_selfp.setText(NumberUtils.moneyFormat(st.salep)+" 万");
				ot.salep = st.salep;  // 锁卖价格

				ot.num = 1;    //默认数量是1
				order_num.setText(ot.num+" 台");

				// Total is quantity times the integer sale price. Example: 2 cars at salep "15"
				// give 30. selectCarNum recomputes the total the same way whenever the quantity
				// changes.
				String selfp = st.salep;
				int selfprice = Integer.parseInt(selfp);//将字符串转换成int
				int price= ot.num*selfprice;
				ot.total = price;
				order_total.setText(NumberUtils.moneyFormatInt(ot.total)+" 万");



				// The note checkbox only mirrors the listing. A note flag of 1 shows the listing's
				// note text; any other value shows the "无" placeholder and stores an empty note.
				ch_note.setClickable(false);
				ot.note = st.note;
				if (1==st.note){
					ch_note.setChecked(true);
					notetext.setText(st.noteText);
					ot.noteText = st.noteText;
				}else {
					ch_note.setChecked(false);
					notetext.setText("无");
					ot.noteText = "";
				}

				// The financial fields start at zero. Because preward is 0, the confirm step will
				// first call getRandomfee and wait for the "getpfee" reply before creating the
				// order.
				ot.shipprice = 0 ;
				order_loan.setText("0");
				ot.finansvr=0;//默认无融资
				order_fee.setText("0");
				ot.sreward = 0;
				ot.preward = 0;//等待发起订单的时候获取
				ot.state=0;//默认待支付
				ot.allowance=st.allowance;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_callPhone://点击询底价，拨打电话
				// Only user type 1 can call. The dial itself happens in onRequestPermissionsResult
				// when request code 8 is granted.
				if (1==AM.user_t.utype){
					String tetuiPhone = UserUtils.getUserPhoneForMap(GV.SELUSERID);
					//打电话
					requestCallPhonePermission(tetuiPhone);

				}
				break;
			case R.id.order_msg://消息

					goToChatMain();

				break;
			case R.id.order_kouBei:
				//口碑，查看卖家评价
				showHisKouBei();
				break;
			case R.id.order_getKeFu:
				//点击获取客服
				if(AM.user_t.utype==1||AM.user_t.utype==0){
					CommRequest.sendGetKeFu();
				}
				break;
			case R.id.order_outter:
				//选择外观颜色
				selectOutColor();
				break;
			case R.id.order_inner:
				//选择内饰颜色
				selectInColor();
				break;
			case R.id.order_num:
				//选择车的数量
				selectCarNum();
				break;
			case R.id.submitorder:
				//生成订单
				submitNextStep();
				break;
			case R.id.T_L:
				finisAnimAct();
				break;

		}
	}

	/**
	 * The seller's phone is looked up again from the map rather than carried over from the click,
	 * so it reflects the current GV.SELUSERID.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode){
			case 8://打电话权限
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					//权限被允许，拨打电话
					String tetuiPhone = UserUtils.getUserPhoneForMap(GV.SELUSERID);
					callPhone(tetuiPhone);
				} else {
					//权限被拒绝
					Utils.showToast("权限被拒绝",5000);
				}

				break;

		}
	}

	/**
	 * Shows the seller's rating dialog only when the user type is not 0 and both a praise record
	 * and a user record exist for the seller; otherwise nothing happens. The positive button opens
	 * that seller's listings. The negative button collects the seller unless the id is already in
	 * AM.myhc_t.ect; the "collectSuser" reply then adds it.
	 */
	private void showHisKouBei() {
		if (AM.user_t.utype!=0&&AM.praise_map!=null&&AM.user_map!=null){
			PRA_T parInfo = AM.praise_map.get(GV.SELUSERID);
			USER_T userInfo = AM.user_map.get(GV.SELUSERID);
			if (parInfo != null && userInfo != null){
				SuserKouBeiView suserKouBeiView = new SuserKouBeiView();
				View view = suserKouBeiView.getView(this);
				suserKouBeiView.setData(userInfo,parInfo);
				new AlertDialog.Builder(this).setView(view)
						.setPositiveButton("TA的车源", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								startAnimAct(Gethiscar_Activity.class,false,"hisId",GV.SELUSERID);
								dialog.dismiss();
							}
						})
						.setNegativeButton("收藏", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								//收藏该卖家
								if (AM.myhc_t==null){
									AM.myhc_t=new HC_T();
								}
								if (AM.myhc_t.ect==null){
									AM.myhc_t.ect=new Vector<>();
								}
								if (AM.myhc_t.ect.indexOf(GV.SELUSERID)!=-1){
									Utils.showToast("您已收藏过该卖家",3000);
								}else {
									sendCollectData(GV.SELUSERID);
								}
							}
						}).show();
			}
		}
	}

	/**
	 * Closes any open service or reward dialog before explaining the failure. type indexes strs
	 * directly: 1 is a generic failure, 2 means the seller's deposit is insufficient, 3 means the
	 * listing is no longer valid, and 0 gives an empty message, so only 0 to 3 are valid.
	 */
	private void showCreateOrderFail(byte type){
		if (servicedialog!=null){
			servicedialog.dismiss();
		}
		if (jiangjinDialog!=null){
			jiangjinDialog.dismiss();
		}
		String[] strs={"","其他失败","因该订单状态已改变，卖家保证金不足无法下单，请选择其他车源。","该车源已经失效，请选择其他车源。"};

		showSimpeDialog("提示",strs[(int)type]);
	}

	/**
	 * 去支付界面
	 */
	private void goPayActivity() {
		// Shows the order and service summary. Paying sets the GV payment fields and opens
		// Pay_Activity; the neutral button opens the deposit-binding screen.
		if (servicedialog!=null&&servicedialog.isShowing()){
			servicedialog.dismiss();
		}

		// Stored in the field so that onActivityResult can call setData again after ot gains a
		// bound deposit.
		PayOrderDetailView=new PayOrderDetailView();
		View orderDetailView = PayOrderDetailView.getView(this);
		PayOrderDetailView.setData(ot,orderService,false);
		AlertDialog.Builder builder = new AlertDialog.Builder(CreateOrder_Activity.this)
				.setView(orderDetailView)
				.setCancelable(false)
				.setNegativeButton("再考虑一下", null)
				.setPositiveButton("去支付", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						//卖家保证金不足时不可支付
						USER_T user_t = UserUtils.getUserObjectForMap(GV.SELUSERID);
						// The seller's vip flag is checked again at pay time; 0 blocks payment
						// even after the order was created. A missing seller record makes the
						// button do nothing.
						if (user_t!=null){
							if (user_t.vip==0){
								showSimpeDialog("提示","卖家保证金不足\n为安全，您不可以继续支付诚意金");
							}else {
								//提交订单 允许支付
								if (ot.allowance>0){
									GV.PAYTITLE="订单诚意金、小费和服务费";
								}else {
									GV.PAYTITLE="订单诚意金和小费";
								}
								// Amount due: num times FINANCE.cyj, plus the reward, plus
								// allowance per car. Example: num 2, cyj 500, preward 30,
								// allowance 100 give 1000 + 30 + 200 = 1230.
								GV.PAYCOUNT=ot.num*FINANCE.cyj+ot.preward+ot.allowance*ot.num;
								GV.THENEWORDERID=ot.id;
								GV.PAYTYPE=GV.PAYORDER;
								GV.NEXTORDERSTATE=1;
								startAnimAct(Pay_Activity.class,true);
							}
						}
					}
				})
				.setNeutralButton("绑定订金寻车", null);
		AlertDialog orderDetailDialog = builder.create();
		orderDetailDialog.show();
		// The neutral listener is attached to the button after show() instead of through the
		// builder, so a tap opens the binding screen without dismissing the summary dialog.
		Button neutralButton = orderDetailDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
			neutralButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				statAnimActForResult(MessageActivity.class,false, BANG_DING_REQUEST_CODE,"bangDing","bangDing");
			}
		});
	}


	/**
	 * Accepts only a binding result with data. dingCash defaults to 0 when missing, and the
	 * summary view is refreshed only if goPayActivity has already built it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode==BANG_DING_REQUEST_CODE){
			//绑定订金寻车，返回得到订金id和订金金额
			if (resultCode==BANG_DING_RESULT_CODE){
				if (data!=null){
					ot.dingId = data.getStringExtra("dingId");
					ot.dingCash = data.getIntExtra("dingCash", 0);
					if (PayOrderDetailView!=null){
						PayOrderDetailView.setData(ot,orderService,false);
					}
				}
			}
		}
	}

	/**
	 * Lists the fixed interior colours in GV.INNERC. A tap writes the chosen name into both the
	 * view and ot.innerc, then closes the dialog; the content view is set after show().
	 */
	private void selectInColor() {
		RelativeLayout colorView = (RelativeLayout) View.inflate(this,R.layout.order_carcolor,null);
		TextView tv_title = (TextView) colorView.findViewById(R.id.tv_title);
		ListView lv_carcolor = (ListView) colorView.findViewById(R.id.lv_carcolor);
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
		final android.support.v7.app.AlertDialog dialog = builder.create();
		tv_title.setText("选择内饰颜色");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.order_carlv_item,R.id.tv_name,GV.INNERC);
		lv_carcolor.setAdapter(adapter);
		lv_carcolor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				order_inner.setText(GV.INNERC[position]);
				ot.innerc =GV.INNERC[position] ;  //内饰颜色
				dialog.dismiss();
			}
		});
		dialog.show();
		dialog.setContentView(colorView);
	}

	/**
	 * Kept as a field so that the item listener reads the same array the adapter displays.
	 */
	private String[] colorNameStr;
	private void selectOutColor() {
		// The exterior names come from CarUtils for this car. ot.outterc receives a colour id
		// rather than the name, resolved in the item listener.
		List<String> colorNameList = CarUtils.getCarOutColor(ot.carid);
		colorNameStr = new String[colorNameList.size()];
		for (int i=0;i<colorNameList.size();i++){
			colorNameStr[i] = colorNameList.get(i);
		}
		RelativeLayout colorView = (RelativeLayout) View.inflate(this,R.layout.order_carcolor,null);
		TextView tv_title = (TextView) colorView.findViewById(R.id.tv_title);
		ListView lv_carcolor = (ListView) colorView.findViewById(R.id.lv_carcolor);
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
		final android.support.v7.app.AlertDialog dialog = builder.create();
		tv_title.setText("选择外饰颜色");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.order_carlv_item,R.id.tv_name,colorNameStr);
		lv_carcolor.setAdapter(adapter);
		lv_carcolor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				order_outter.setText(colorNameStr[position]);
				// The id is found by matching the name against this series' entries of
				// outColor_map (names repeat across series). If none matches, ot.outterc keeps
				// its old value.
				for (Map.Entry<String,String> entry : AM.outColor_map.entrySet()){
					String colorId = entry.getKey();
					String colorName = entry.getValue();
					if (colorName.equals(colorNameStr[position])&&colorId.startsWith(ot.carid.substring(0,6))){
						ot.outterc = colorId;
						break;
					}
				}
				dialog.dismiss();
			}
		});
		dialog.show();
		dialog.setContentView(colorView);
	}

	/**
	 * Both colours must be chosen first. Next, the seller record is required; if it is missing,
	 * nothing happens. A seller whose vip flag is 0 gets a warning that must be confirmed before
	 * service() opens the service dialog.
	 */
	private void submitNextStep() {

		if (TextUtils.isEmpty(ot.outterc)){
			Utils.showToast("您尚未选择该车的外观颜色，请留意卖家关于颜色的备注",3000);
		}else if (TextUtils.isEmpty(ot.innerc)){
			Utils.showToast("您尚未选择该车的内饰颜色，请留意卖家关于颜色的备注",3000);
		}else {
			//卖家保证金不足时先提示，确认后再弹出服务
			USER_T user_t = UserUtils.getUserObjectForMap(GV.SELUSERID);
			if (user_t!=null){
				if (user_t.vip==0){
					TipManager.showCustomDialog(new CustomDialog.Builder(CreateOrder_Activity.this)
							.setTitle("提示")
							.setMessage("该卖家保证金不足，您可以继续生成临时订单，再与卖家沟通价格、加保等")
							.setNegBtn("取消", null)
							.setPosBtn("继续", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									//查询融资服务
									dialog.dismiss();
									service();
								}
							}),false);
				}
				else {
					service();
				}
			}
		}


	}


	//选车的数量
	private void selectCarNum(){
		// Quantities range from 1 to 5. Each scroll immediately updates ot.num and recomputes the
		// total, so the confirm button needs no listener. Example: moving to 3 with salep "15"
		// sets the total to 45.
		final NumberPicker picker = new NumberPicker(this);
		picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		picker.setMinValue(1);
		picker.setMaxValue(5);
		picker.setValue(ot.num);
		picker.setDisplayedValues(new String[]{"1台","2台","3台","4台","5台"});
		picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
		{
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal){
				ot.num = (short)newVal;
				order_num.setText((int)(ot.num)+" 台");
				int selfprice = Integer.parseInt(ot.salep);
				ot.total = ot.num*selfprice;
				order_total.setText(NumberUtils.moneyFormatInt(ot.total)+" 万");

			}
		});
		CustomDialog.Builder builder = new CustomDialog.Builder(this)
				.setTitle("选择数量")
				.setContentView(picker)
				.setPosBgDraw(R.drawable.dia_sele_onedefbtn)
				.setPosBtn("确定",null);
		TipManager.showCustomDialog(builder,true);

	}

	//去聊天界面
	private void goToChatMain(){
		// Only user type 1 opens the chat. The listing is found again with the same lookup as
		// filltheorder, and the chat receives the car's full name, the guanJia value and the sale
		// price text shown on screen; with no matching listing nothing happens.
		if (1==AM.user_t.utype){
			GV.CHATYOUID=ot.sid;
			SALE_T st = null;
			//在搜索车源进入的分析界面
			if (whereEnter==SEARCH_ENTER){
				for(int idx=0;idx<AM.sale_vec.size();idx++){
					SALE_T s = AM.sale_vec.get(idx);
					if(s!=null){
						if (s.id.equals(GV.SELSALEID)){
							st = s;
							break;
						}
					}
				}
			}
			//特卖车进入的分析界面
			else if (whereEnter==TEMAI_ENTER){
				for(int idx=0;idx<AM.teMaiList.size();idx++){
					SALE_T s = AM.teMaiList.get(idx);
					if(s!=null){
						if (s.id.equals(GV.SELSALEID)){
							st = s;
							break;
						}
					}
				}
			}//特推车进入的分析界面
			else if(whereEnter==TETUI_ENTER){
				if (AM.dayTeTui.id!=null){
					if (AM.dayTeTui.id.equals(GV.SELSALEID)){
						st=AM.dayTeTui;
					}
				}
			}
			//特约车进入的分析界面
			else if(whereEnter==TEYUE_ENTER){
				if (AM.teYueSale.id!=null){
					if (AM.teYueSale.id.equals(GV.SELSALEID)){
						st=AM.teYueSale;
					}
				}

			}
			if (st!=null){
				Class<?> c= Chatmain_Activity.class;
				String carAllName= CarUtils.getCarAllName(st.carid);
				String guanJia = NumberUtils.getGuanJiaForCarId(st.carid,true);
				String price = order_selfp.getText().toString().trim();
				String[] keys= {"carAllName","guanJia","price"};
				String[] values= {carAllName,guanJia,price};
				startAnimAct(c,false,keys,values);
			}
		}
	}

	/**
	 * 显示抽取随机打赏金的对话框
	 */
	public void getRandomfee(){
		LinearLayout gold=(LinearLayout)getLayoutInflater().inflate(R.layout.order_dia_choujiang, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(CreateOrder_Activity.this);
		builder.setView(gold);
		builder.setPositiveButton("抽取随机打赏金", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				sendgetfeemsg();
				servicedialog.dismiss();
			}
		});
		builder.setCancelable(false);
		builder.setNegativeButton("取消", null);

		jiangjinDialog = builder.show();

	}

	/**
	 * 买卖服务的弹出窗口，包括担保、垫款和代办服务
	 */
	public void service(){
		if (servicedialog==null||!servicedialog.isShowing()){
			//请求运费
			String sericesid = ot.carid.substring(0, 6);
			String cartype = AM.series_map.get(sericesid).dis.trim();
			final int cart = Integer.parseInt(cartype)-1;

			// Freight is requested before the dialog is built. Until the "yunfei" reply arrives,
			// orderService.transfee is whatever yunFei held (0 on the first open), so every service
			// checkbox refuses to turn on.
			sendgetyunfeimsg(ot.tocityid, ot.fromcityid,(byte) cart);

			serviceview=(LinearLayout)getLayoutInflater().inflate(R.layout.order_dia_paymode, null);

			loan_orderid = (TextView)serviceview.findViewById(R.id.loan_orderid);
			TextView loan_typename= (TextView)serviceview.findViewById(R.id.loan_typename);
			TextView loan_total=(TextView)serviceview.findViewById(R.id.loan_total);
			loan_per=(TextView)serviceview.findViewById(R.id.loan_per);
			loan_loan=(TextView)serviceview.findViewById(R.id.loan_loan);
			TextView loan_danbf=(TextView)serviceview.findViewById(R.id.loan_danbf);
			TextView loan_yufk=(TextView)serviceview.findViewById(R.id.loan_yufk);
			TextView tv_dbbl = (TextView) serviceview.findViewById(R.id.tv_dbbl);
			loan_loanfee=(TextView)serviceview.findViewById(R.id.loan_loanfee);
			loan_totalfee=(TextView)serviceview.findViewById(R.id.loan_totalfee);
			loan_yunfee=(TextView) serviceview.findViewById(R.id.loan_yunfee);
			TextView loan_svrfee=(TextView)serviceview.findViewById(R.id.loan_svrfee);
			TextView loan_applydate=(TextView)serviceview.findViewById(R.id.loan_applydate);

			ch_danbao =(CheckBox) serviceview.findViewById(R.id.loan_selectDB);
			ch_dianzi =(CheckBox)serviceview.findViewById(R.id.loan_selectDZ);
			ch_fuwu =(CheckBox)serviceview.findViewById(R.id.loan_selectFW);
			final TextView tv_left4 = (TextView) serviceview.findViewById(R.id.tv_left4);

			final TextView loan_weikuan = (TextView) serviceview.findViewById(R.id.loan_weikuan);//尾款
			final TextView loan_allowance = (TextView) serviceview.findViewById(R.id.loan_allowance);

			cb_dbpro = (CheckBox) serviceview.findViewById(R.id.cb_dbpro);
			cb_dkpro = (CheckBox) serviceview.findViewById(R.id.cb_dkpro);
			tv_dbbl.setText("预付　款：("+FINANCE.dbbli+"%)");
			tv_left4.setText("担保费用："+"("+FINANCE.dbflv+"‰"+")");
			// A fresh SERVICE_T each time the dialog is rebuilt, so choices from an earlier open
			// do not carry over; only transfee comes from the last known fee.
			orderService=new SERVICE_T();
			orderService.per = 0;
			orderService.transfee=yunFei;  //单程费用 这个为运费费用

			loan_orderid.setText(ot.id);
			loan_typename.setText(CarUtils.getCarAllName(ot.carid));
			loan_total.setText(ot.total+" 元");
			loan_allowance.setText(ot.allowance+" 元");
			orderService.total=ot.total;
			// The prepayment and guarantee fee are computed once per open, from ot and from the
			// orderService built so far.
			orderService.yufukuan = OrderServiceUtils.getYuFuKuan(ot);
			loan_yufk.setText(orderService.yufukuan+" 元");
			orderService.danbaofei = OrderServiceUtils.getDanBaoFei(ot,orderService);
			loan_danbf.setText(orderService.danbaofei+" 元");
			orderService.svrfee = FINANCE.fwflv;                  //服务费
			loan_svrfee.setText(orderService.svrfee+" 元");
			loan_yunfee.setText(orderService.transfee+" 元(单程)");

			//设置当前申请日期
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			Date curDate = new Date(System.currentTimeMillis());//获取当前时间
			String time = formatter.format(curDate);

			loan_applydate.setText(time);
			orderService.applytime=time;


			// Picker index i maps to a ratio of (i+2)*10 percent, covering 20 to 80. The ratio can
			// be changed only while the advance checkbox is checked.
			loan_per.setOnClickListener(new View.OnClickListener() {
				String[] per = {"20","30","40", "50", "60", "70",
						"80" };
				String[] perStr = {"20%","30%","40%", "50%", "60%", "70%",
						"80%" };


				@Override
				public void onClick(View v) {
					if (!ch_dianzi.isChecked()){
						Utils.showToast("请先选择垫款服务方可更改",3000);
					}else {
						NumberPicker picker = new NumberPicker(v.getContext());
						picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
						picker.setMinValue(0);
						picker.setMaxValue(perStr.length-1);
						// The picker opens on the chosen ratio, or on 50% when none is chosen yet,
						// and that shown value is applied at once so confirming without moving
						// the picker keeps it.
						picker.setValue(orderService.per!=0 ? orderService.per/10-2 : 3);
						picker.setDisplayedValues(perStr);
						final NumberPicker.OnValueChangeListener perListener = new NumberPicker.OnValueChangeListener() {
							@Override
							public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
								loan_per.setText(per[newVal]+" %");
								// Example: index 3 gives a ratio of 50, so a total of 200000 gives
								// a loan of 200000*5/10 = 100000. The multiplication comes before
								// the integer division, so 12345 at index 1 gives 37035/10 = 3703.
								// The total fee is loanfee + total - loan + (2*transfee +
								// svrfee)*num, and the remaining balance is loan - transfee*num.
								orderService.per = (byte) ((newVal + 2) * 10);
								orderService.loan = ot.total * (newVal + 2) / 10;
								loan_loan.setText(orderService.loan + " 元");
								orderService.loanfee = OrderServiceUtils.getDianKuanFei(orderService);
								loan_loanfee.setText(orderService.loanfee + " 元");
								orderService.totalfee = orderService.loanfee+orderService.total-orderService.loan+(orderService.transfee*2+ orderService.svrfee)*ot.num;
								loan_totalfee.setText(orderService.totalfee+" 元");
								int weikuan = orderService.loan-orderService.transfee*ot.num;
								loan_weikuan.setText(weikuan+" 元");
							}
						};
						picker.setOnValueChangedListener(perListener);
						perListener.onValueChange(picker, picker.getValue(), picker.getValue());
						CustomDialog.Builder builder = new CustomDialog.Builder(CreateOrder_Activity.this)
								.setTitle("选择垫款比例")
								.setContentView(picker);
						TipManager.showCustomDialog(builder,true);
					}

				}
			});

		    //担保
			ch_danbao.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (ch_danbao.isChecked()){
						if (orderService.transfee==0){
							//显示未覆盖该区域时，我们不提供挖车服务
							Utils.showToast("您所在的区域,挖车服务暂没有覆盖",3000);
							ch_danbao.setChecked(false);
						}else {
							if (AM.user_map.get(GV.SELUSERID).sign==0){
								ch_danbao.setChecked(false);
								Utils.showToast("该用户为非签约用户，不提供担保服务",3000);
							}else {
								ch_dianzi.setChecked(false);
								ch_fuwu.setChecked(true);
								ch_fuwu.setClickable(false);

								cb_dbpro.setChecked(true);
								cb_dkpro.setChecked(false);
								orderService.loan = 0;
								loan_loan.setText(orderService.loan + " 元");
								orderService.loanfee = 0;
								loan_loanfee.setText(orderService.loanfee + " 元");
								orderService.per = 0;
								loan_per.setText("请选择");
								// The guarantee total is prepayment + guarantee fee + (2*transfee
								// + svrfee)*num; the loan fields were zeroed just above so that
								// they cannot leak into a later choice.
								orderService.totalfee=orderService.yufukuan+orderService.danbaofei+(orderService.transfee*2+ orderService.svrfee)*ot.num;
								loan_totalfee.setText(orderService.totalfee+" 元");
								int weikuan = orderService.total*(100 - FINANCE.dbbli)/100-orderService.transfee*ot.num;
								loan_weikuan.setText(weikuan+" 元");
							}
						}
					}else {
						ch_fuwu.setChecked(false);
						ch_fuwu.setClickable(true);
						cb_dbpro.setChecked(false);
						cb_dkpro.setChecked(false);
						orderService.totalfee=0;
						loan_totalfee.setText(orderService.totalfee+" 元");
						loan_weikuan.setText(0+" 元");
					}

				}
			});
			//垫资
			ch_dianzi.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (ch_dianzi.isChecked()) {
						if (orderService.transfee==0){
							//显示未覆盖该区域时，我们不提供挖车服务
							Utils.showToast("您所在的区域,挖车服务暂没有覆盖",3000);
							ch_dianzi.setChecked(false);
						}else {
							ch_danbao.setChecked(false);
							ch_fuwu.setChecked(true);
							ch_fuwu.setClickable(false);
							cb_dbpro.setChecked(false);
							cb_dkpro.setChecked(true);
							if (orderService.per != 0) {
								orderService.totalfee = orderService.loanfee+orderService.total-orderService.loan+(orderService.transfee*2+ orderService.svrfee)*ot.num;
								loan_totalfee.setText(orderService.totalfee+" 元");
								int weikuan = orderService.loan-orderService.transfee*ot.num;
								loan_weikuan.setText(weikuan+" 元");
							}else {
								orderService.totalfee=0;
								loan_totalfee.setText(orderService.totalfee+" 元");
								loan_weikuan.setText(0+" 元");
							}
						}
					} else {
						ch_fuwu.setChecked(false);
						ch_fuwu.setClickable(true);
						cb_dbpro.setChecked(false);
						cb_dkpro.setChecked(false);
						orderService.totalfee=0;
						loan_totalfee.setText(orderService.totalfee+" 元");
						orderService.loan = 0;
						loan_loan.setText(orderService.loan + " 元");
						orderService.loanfee = 0;
						loan_loanfee.setText(orderService.loanfee + " 元");
						orderService.per = 0;
						loan_per.setText("请选择");
						loan_weikuan.setText(0+" 元");
					}

				}
			});
			//代办服务
			ch_fuwu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (ch_fuwu.isChecked()) {

						if (orderService.transfee==0){
							//显示未覆盖该区域时，我们不提供挖车服务
							Utils.showToast("您所在的区域,挖车服务暂没有覆盖",3000);
							ch_fuwu.setChecked(false);
						}else {
							//单程运费加代办服务费
							orderService.totalfee = (orderService.transfee+ orderService.svrfee)*ot.num;
							loan_totalfee.setText(orderService.totalfee+" 元");
						}

					} else {
						orderService.totalfee=0;
						loan_totalfee.setText(orderService.totalfee+" 元");
					}
				}
			});

			// The tap has already toggled the box, so setting it to its opposite undoes the
			// toggle; the box stays driven by the service checkboxes while the agreement is shown.
			cb_dbpro.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cb_dbpro.setChecked(!cb_dbpro.isChecked());
					showProWebView("挖车担保协议","db.html",null,"确定",null);
				}
			});

			cb_dkpro.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cb_dkpro.setChecked(!cb_dkpro.isChecked());
					showProWebView("事关权益 请仔细阅读","dz.html",null,"确定",null);
				}
			});


			// The builder's positive listener is null and the real one is attached after show(),
			// so a failed check such as a missing ratio leaves the dialog open instead of
			// dismissing it.
			servicedialog=new AlertDialog.Builder(CreateOrder_Activity.this)
					.setView(serviceview)
					.setPositiveButton("确定",null)//监听需要点完第一个确定后，还需要打开第二个对话框
					.setNegativeButton("取消", null)
					.create();
			servicedialog.show();
			servicedialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An advance without a ratio would send per 0, so the choice is rejected here.
					if (ch_dianzi.isChecked()&&orderService.per==0) {
						Utils.showToast("请选择垫款比例", 3000);
					}else {
						TipManager.showCustomDialog(new CustomDialog.Builder(CreateOrder_Activity.this)
								.setTitle("提示")
								.setMessage("已核对订单支付数据并确定提交？")
								.setNegBtn("想再核对一下",null)
								.setPosBtn("确定无误", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										//判断是否获取到了运费
										if (!isGetYunFeiSuccess){
											TipManager.closeCustomDialog();
											//没有，重新获取
											if (servicedialog!=null){
												servicedialog.dismiss();
											}
											Utils.showToast("获取运费失败，请重试",3000);
											sendgetyunfeimsg(ot.tocityid, ot.fromcityid,(byte) cart);
										}else {
											ot.state=0;
											//担保为1，垫资为2，代办服务为3，否则为0
											if (ch_danbao.isChecked()) {
												ot.finansvr = 1;
											}
											else if (ch_dianzi.isChecked()) {
												//跳转到协议界面，然后点确定下单
												TipManager.closeCustomDialog();

												showProWebView("事关权益 请仔细阅读","dz.html",null,"我已阅读", new DialogInterface.OnClickListener() {

													@Override
													public void onClick(DialogInterface dialog, int which) {
														//垫资
														ot.finansvr = 2;
														//如果打赏金为0，则去抽取,如果不为0，则直接下单
														if (ot.preward==0){
															getRandomfee();
														}
														else{
															CommRequest.sendCreateOrder(ot);
														}
													}
												});
												return;
											}
											else if (ch_fuwu.isChecked()) {
												ot.finansvr = 3;
											} else {
												ot.finansvr = 0;
											}
											//如果打赏金为0，则去抽取,如果不为0，则直接下单
											if (ot.preward==0){
												getRandomfee();
											}
											else{
												CommRequest.sendCreateOrder(ot);
											}
											TipManager.closeCustomDialog();
										}
									}
								}),true);
					}
				}
			});
		}
	}

	/**
	 * Shows the dialog at once and stores its web view in wv, then requests the html file; the
	 * receiver loads it when the "picture" reply names db.html or dz.html. A negative button is
	 * added only for a non-empty negStr, and every call here passes null.
	 */
	private void showProWebView(String title
			, String fileName
			, String negStr
			, String posStr
			, DialogInterface.OnClickListener posClickListener){
		String htmlName = fileName;
		LinearLayout aboutView = (LinearLayout)View.inflate(this,R.layout.comm_dia_webview,null);
		TextView tv_title = (TextView)aboutView.findViewById(R.id.tv_title);
		tv_title.setText(title);
		wv = (WebView) aboutView.findViewById(R.id.wv);
		AlertDialog.Builder builder = new AlertDialog.Builder(CreateOrder_Activity.this);
		builder.setView(aboutView);
		if (negStr != null && !negStr.equals("")) {
			builder.setNegativeButton(negStr, null);
		}
		builder.setPositiveButton(posStr,posClickListener);
		builder.show();
		HandlerEvent.getpicturereq(htmlName);
	}

	/**
	 * Runs when the user's address is empty or still the "选填" placeholder; addr must not be null.
	 * Type 0 and type 1 get their own title and message, and other types get the generic title
	 * with no message. The "下次填写" button closes the whole screen.
	 */
	private void checkAddress() {
		if (AM.user_t.addr.equals("选填")||AM.user_t.addr.equals("")){
			View addressView = View.inflate(CreateOrder_Activity.this, R.layout.comm_edit_address, null);
			TextView tv_message = (TextView) addressView.findViewById(R.id.tv_message);
			final EditText et_address = (EditText) addressView.findViewById(R.id.et_address);
			String title = "填写地址";
			String message = "";
			if (AM.user_t.utype==0){
				title = "填写车源地址";
				message = "详细的车源地址有助于您达成交易";
			}else if (AM.user_t.utype==1){
				title = "填写送货地址";
				message = "详细的送货地址有助于您达成交易";
			}
			tv_message.setText(message);
			TipManager.showCustomDialog(new CustomDialog.Builder(CreateOrder_Activity.this)
					.setTitle(title)
					.setContentView(addressView)
					.setNegBtn("下次填写",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finisAnimAct();
						}
					})
					.setPosBtn("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							//修改地址
							inputAddress = et_address.getText().toString().trim();
							// The placeholder, empty input and more than the record's 100 GBK bytes
							// are refused. The dialog closes only when the "modifyinfo" reply arrives.
							if (inputAddress.getBytes(Charset.forName("GBK")).length > 100) {
								Utils.showToast("输入内容过长",3000);
							} else if (inputAddress!=null&&!inputAddress.equals("")&&!inputAddress.equals("选填")){
								sendUpdateMyAddress(inputAddress);
							}else {
								Utils.showToast("输入内容不可为空",3000);
							}
						}
					}),false);
		}
	}

	/**
	 * Sends only a header, with a body length of 0; the reply comes back as the "getpfee" extra.
	 */
	public void sendgetfeemsg(){
		MSG_H h = new MSG_H();
		h.ev=5515;
		h.id=GV.MYPHONE;
		h.len=0;
		ByteBuffer req = ByteBuffer.allocate(h.len+GV.HEADLEN);
		((Buffer) req).clear();
		RS.write_msghead(req,h);
		new RSdata(req).start();
	}

	/**
	 * The 13-byte body holds codeD in 6 bytes, codeS in the next 6, then the type byte.
	 * ByteBuffer.allocate zero-fills memory, so shorter codes are zero-padded, and each code must
	 * fit in 6 bytes. service() passes the buyer's city as codeD and the listing's city as codeS.
	 */
	public void sendgetyunfeimsg(String codeD,String codeS,byte type){
		MSG_H h = new MSG_H();
		h.ev=5211;
		h.id= GV.MYPHONE;
		h.len=13;
		ByteBuffer req = ByteBuffer.allocate(h.len+GV.HEADLEN);
		((Buffer) req).clear();
		RS.write_msghead(req,h);
		byte[] by = codeD.getBytes();
		// The position is reset to mark plus the field width after each put, so each field starts
		// at its fixed offset whatever the string's byte length.
		int mark=req.position();
		req.put(by,0,by.length);
		((Buffer) req).position(mark+6);
		by = codeS.getBytes();
		mark=req.position();
		req.put(by,0,by.length);
		((Buffer) req).position(mark+6);
		req.put(type);
		new RSdata(req).start();
	}

	/**
	 * Fills the fields the server expects on a new service record, then writes the 74-byte body:
	 * id in 16 bytes, userid in 15, three ints, the per byte, five ints, and applytime in 10. That
	 * is 16+15+12+1+20+10 = 74, with ints in ByteBuffer's default big-endian order. A "loanrsp"
	 * success reply stores the record and opens the pay dialog.
	 */
	public void sendservies(){
		orderService.id=ot.id;
		orderService.userid=ot.pid;
		orderService.transferidx=0;
		orderService.approvetime="";
		orderService.state=0;
		orderService.reason=0;
		MSG_H h = new MSG_H();
		h.ev=5205;
		h.id= GV.MYPHONE;
		h.len=74;
		ByteBuffer req = ByteBuffer.allocate(h.len+GV.HEADLEN);
		((Buffer) req).clear();
		RS.write_msghead(req,h);
		byte[] by = orderService.id.getBytes();
		int mark=req.position();
		req.put(by,0,by.length);
		((Buffer) req).position(mark+16);
		by = orderService.userid.getBytes();
		mark=req.position();
		req.put(by,0,by.length);
		((Buffer) req).position(mark+15);
		req.putInt(orderService.total);
		req.putInt(orderService.danbaofei);
		req.putInt(orderService.yufukuan);
		req.put(orderService.per);
		req.putInt(orderService.loan);
		req.putInt(orderService.loanfee);
		req.putInt(orderService.svrfee);
		req.putInt(orderService.transfee);
		req.putInt(orderService.totalfee);
		by = orderService.applytime.getBytes();
		mark=req.position();
		req.put(by,0,by.length);
		((Buffer) req).position(mark+10);
		new RSdata(req).start();
	}

	/**
	 * The body is only the user id padded to 15 bytes; a "collectSuser" reply adds the id to the
	 * local collection list.
	 */
	public void sendCollectData(String userid){
		MSG_H h = new MSG_H();
		h.ev=5208;
		h.id= GV.MYPHONE;
		h.len=15;
		ByteBuffer req = ByteBuffer.allocate(h.len+GV.HEADLEN);
		((Buffer) req).clear();
		RS.write_msghead(req,h);
		byte[] by = userid.getBytes();
		int mark=req.position();
		req.put(by,0,by.length);
		((Buffer) req).position(mark+15);
		new RSdata(req).start();
	}

	@Override
	public void onBackPressed() {
		finisAnimAct();
		super.onBackPressed();
	}

	/**
	 * Pairs with the regLB call in onCreate, so no replies reach this activity after it is
	 * destroyed.
	 */
	@Override
	protected void onDestroy() {
		unregLB(msg_receive);
		super.onDestroy();
	}

	//下单后的回调
	public class MSG_ORDER extends BroadcastReceiver  {

		/**
		 * One intent may carry several extras, and each block checks its own extra in turn. A
		 * return in the create-order or reward block skips every later block for that intent.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			//创建订单成功 回调下单业务
			String createorder = intent.getStringExtra("createorder");
			if (createorder!=null){
				if (createorder.equals("创建订单成功")){
					//订单ID为空时，生成的是临时订单
					if (ot.id.equals("")){
						Utils.showToast("临时订单已生成", 5000);
					}
					ot.id = GV.NEWORDERID;
					if (ot.id.equals("")){
						TRACE.S(1,"创建订单时ID为空");
						return;
					}else {
						// The order is cached under its new id and the id is shown on both
						// screens. When a financing service is selected, its record is sent first
						// and the pay dialog waits for the "loanrsp" reply.
						AM.order_map.put(ot.id,ot);
						//在生成订单界面显示订单ID
						order_id.setText("订单编号："+ot.id);
						if (loan_orderid!=null){
							loan_orderid.setText(ot.id);
						}
						if (ot.finansvr!=0){
								sendservies();
						}else {
							goPayActivity();
						}
					}
				}
			}


			String pfee = intent.getStringExtra("getpfee");//获取感谢金
			if (pfee!=null&&!pfee.equals("")){
				// The reward value is read from GV.PREWARD. A 0 means no reward was obtained, so
				// nothing is created; otherwise the reward is shown and the create request is
				// sent, which completes the getRandomfee path.
				ot.preward=GV.PREWARD;
				if(ot.preward==0){
					TRACE.S(1,"买家获取感谢金时出现异常，感谢金没有获取到");
					return;
				}else{
					order_fee.setText(""+((int)ot.preward));
					CommRequest.sendCreateOrder(ot);
				}

			}

			String loanrsp = intent.getStringExtra("loanrsp");
			if (loanrsp!=null){
				// The service record is cached under the order id that sendservies copied into it,
				// then the pay dialog opens.
				if (loanrsp.equals("支付服务发送成功")){
					AM.service_map.put(orderService.id, orderService);
					goPayActivity();
				}
			}
			String yunfeiText= intent.getStringExtra("yunfei");
			// Parsing the fee and copying it into the open dialog's SERVICE_T lets the service
			// checkboxes pass their non-zero fee check.
			if (yunfeiText!=null&&!yunfeiText.equals("")){
				isGetYunFeiSuccess=true;
				yunFei = Integer.parseInt(yunfeiText);
				orderService.transfee=yunFei;
				if (loan_yunfee!=null){
					loan_yunfee.setText(orderService.transfee+" 元(单程)");
				}
			}
			byte createOrderFail = intent.getByteExtra("createOrderFail", (byte) 99);
			// 99 is the default meaning no failure extra was sent; any other byte indexes the
			// messages in showCreateOrderFail.
			if (createOrderFail!=99){
				showCreateOrderFail(createOrderFail);
			}

			String picture = intent.getStringExtra("picture");
			if (picture!=null&&!picture.equals("")){
				// Agreement files go to the current web view and a matching head-image name goes
				// to headpic; other names are ignored.
				if (picture.equals("db.html")||picture.equals("dz.html")){
					if (wv != null) {
						wv.loadUrl("file://" + GV.APPPATH + "/" + picture);
					}
				}else if (picture.equals(headImgname)){
					MyApplication.getBitmapUtils().display(headpic,GV.APPPATH + "/" + picture);
				}
			}

			String modifyinfo = intent.getStringExtra("modifyinfo");
			if (modifyinfo!=null){
				// The success toast and the local address update happen only when inputAddress
				// holds a real entry; closing the custom dialog ends the address prompt from
				// checkAddress.
				if (inputAddress!=null&&!inputAddress.equals("")&&!inputAddress.equals("选填")){
					Utils.showToast("修改地址成功", 3000);
					AM.user_t.addr=inputAddress;
					TipManager.closeCustomDialog();
				}
			}

			boolean collectSuser = intent.getBooleanExtra("collectSuser",false);
			if (collectSuser){
				// The seller is inserted at the front of the collection list; AM.myhc_t and its
				// list were created in showHisKouBei before the request was sent.
				AM.myhc_t.ect.add(0,GV.SELUSERID);
				Utils.showToast("收藏该卖家成功",3000);
			}

			boolean getKefu = intent.getBooleanExtra("getKefu", false);
			if (getKefu){
				// GV.chatingPager is set before the chat screen opens.
				GV.chatingPager=true;
				startAnimAct(Chatmain_Activity.class,false);
			}
		}
	}
}
