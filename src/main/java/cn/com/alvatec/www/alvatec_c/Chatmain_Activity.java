/*
 * Runs a one-to-one chat screen for the partner whose id sits in GV.CHATYOUID: it builds a
 * time-sorted list of message maps from AM.mymsg_list and shows them through an inner adapter with
 * text and picture rows for each side. Sending text encodes it to GBK in a byte packet and waits
 * for a local broadcast; only a "sendMsgSuccess" broadcast appends the message to the screen and
 * to AM.mymsg_list, while an 8 second handler message re-enables the button if none arrives.
 * Sending a picture runs in order: resize and upload the file, receive "uploadFileResult" 0, then
 * send "[％name％]" as an ordinary text message. Drafts are saved to AM.inputCache on destroy and
 * restored on load.
 */
package cn.com.alvatec.www.alvatec_c;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.alvatec.www.alvatec_c.act.BaseActivity;
import cn.com.alvatec.www.alvatec_c.global.AM;
import cn.com.alvatec.www.alvatec_c.global.GV;
import cn.com.alvatec.www.alvatec_c.global.TRACE;
import cn.com.alvatec.www.alvatec_c.manager.ThreadManager;
import cn.com.alvatec.www.alvatec_c.manager.TipManager;
import cn.com.alvatec.www.alvatec_c.myinterface.MSG_H;
import cn.com.alvatec.www.alvatec_c.myinterface.MSG_T;
import cn.com.alvatec.www.alvatec_c.myinterface.PRA_T;
import cn.com.alvatec.www.alvatec_c.myinterface.USER_T;
import cn.com.alvatec.www.alvatec_c.ui.ChatRlMsgMe;
import cn.com.alvatec.www.alvatec_c.ui.ChatRlMsgYou;
import cn.com.alvatec.www.alvatec_c.ui.ChatRlPicMe;
import cn.com.alvatec.www.alvatec_c.ui.ChatRlPicYou;
import cn.com.alvatec.www.alvatec_c.ui.ClearEditText;
import cn.com.alvatec.www.alvatec_c.utils.CommRequest;
import cn.com.alvatec.www.alvatec_c.utils.EmojiParser;
import cn.com.alvatec.www.alvatec_c.utils.NumberUtils;
import cn.com.alvatec.www.alvatec_c.utils.ParseEmojiMsgUtil;
import cn.com.alvatec.www.alvatec_c.utils.PictureUtils;
import cn.com.alvatec.www.alvatec_c.utils.UserUtils;
import cn.com.alvatec.www.alvatec_c.utils.Utils;
import cn.com.alvatec.www.alvatec_c.view.PuserKouBeiView;
import cn.com.alvatec.www.alvatec_c.view.SelectFaceHelper;
import cn.com.alvatec.www.alvatec_c.view.SuserKouBeiView;
import cn.com.alvatec.www.alvatec_c.view.UserInfoView;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 *
 * @ClassName: Chatmain_Activity
 * @Description: 聊天页面
 */
public class Chatmain_Activity extends BaseActivity implements View.OnLayoutChangeListener, View.OnClickListener {
	/**
	 * Rows read by the adapter; each map holds "person" (ME or YOU), "image" (head picture file
	 * name), "text" and "time" as a "yyyy-MM-dd HH:mm" string.
	 */
	ArrayList<HashMap<String, Object>> chatList = new ArrayList<HashMap<String, Object>>();

	protected ListView chatListView = null;
	protected TextView chatSendButton = null;
	protected ClearEditText editText = null;
	protected MyChatAdapter adapter = null;
	private MSG_CHARMAIN msg_receive;
	private String sendImageName;
	private RelativeLayout rl_root;

	private int screenHeight = 0;
	/**
	 * A change of the root view's bottom edge larger than this, a quarter of the screen height,
	 * counts as the soft keyboard opening or closing.
	 */
	private int keyHeight = 0;
	public static final int ME = 0;
	public static final int YOU = 1;
	/**
	 * What value the send timeout handler message carries; it shares the value 0 with ME, but the
	 * two are used in separate places.
	 */
	private final int SENDERROR = 0;
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册获得

	private ImageView iv_rightIcon;//拨打电话图标

	/**
	 * The text and minute stamp of the send in flight; sendSuccessInit appends exactly these once
	 * the success broadcast arrives.
	 */
	private String preSendTxt;
	private String preTime;
	private TextView tv_left;
	private TextView tv_right;
	private TextView tv_title;

	private ImageView iv_jia;
	private ImageView iv_face;
	private SelectFaceHelper mFaceHelper;
	private View addFaceToolView;
	/**
	 * True while the emoji panel is shown; the back key and a touch on the input field close the
	 * panel before anything else happens.
	 */
	private boolean isVisbilityFace;

	/**
	 * Head picture file names under GV.APPPATH; addTextToList copies one of them into every row,
	 * so they must be set before fillthechatlist runs.
	 */
	private String hisPicName = "";
	private String myPicName = "";

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chatmain);
		// The receiver is registered before initData and autoSendMessage, so a reply to the
		// automatic first message cannot be missed.
		msg_receive = new MSG_CHARMAIN();
		regLB(msg_receive);
		GV.chatingPager = true;
		screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
		// For example, a 1920 pixel tall display gives keyHeight 480.
		keyHeight = screenHeight / 4;
		String chatid = getIntent().getStringExtra("chatid");
		// With no "chatid" extra, GV.CHATYOUID keeps whatever value it already had.
		if (chatid != null && !chatid.equals("")) {
			GV.CHATYOUID = chatid;
		}
		initView();
		initListener();
		initData();
		//发送消息
		autoSendMessage();
	}

    private void initView() {
        tv_left = (TextView) findViewById(R.id.T_L);
        chatSendButton = (TextView) findViewById(R.id.chat_send);
        editText = (ClearEditText) findViewById(R.id.chat_msg);
        chatListView = (ListView) findViewById(R.id.chat_list);
        tv_title = (TextView) findViewById(R.id.TITLE);
        rl_root = (RelativeLayout) findViewById(R.id.rl_root);
        tv_right = (TextView)findViewById(R.id.T_R);
        iv_rightIcon = (ImageView) findViewById(R.id.iv_rightIcon);
        iv_jia = (ImageView) findViewById(R.id.iv_jia);
        iv_face = (ImageView) findViewById(R.id.iv_face);
        addFaceToolView = findViewById(R.id.add_tool);
    }

    private void initListener() {
        rl_root.addOnLayoutChangeListener(this);
        tv_left.setOnClickListener(this);
        chatSendButton.setOnClickListener(this);
        tv_title.setOnClickListener(this);
        iv_rightIcon.setOnClickListener(this);
        iv_jia.setOnClickListener(this);
        iv_face.setOnClickListener(this);
        // Touching the list hides the keyboard but returns false, so scrolling and row clicks
        // still work.
        chatListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //将键盘隐藏
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                return false;
            }
        });
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                isVisbilityFace = false;
                addFaceToolView.setVisibility(View.GONE);
                return false;
            }
        });

        // Any relayout of the input field, such as it growing by a line, scrolls the list back to
        // its last row.
        editText.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                    int oldRight, int oldBottom) {
                if (chatListView != null && chatList != null) {
                    chatListView.setSelection(chatList.size() - 1);
                }
            }
        });
    }

	private void initData() {
        //显示草稿
        String cacheInput = AM.inputCache.get(GV.CHATYOUID);
        if (!TextUtils.isEmpty(cacheInput)) {
            editText.setText(cacheInput);
        }
		tv_left.setText("返回");
        tv_right.setVisibility(View.GONE);
		// A 15 character partner id yields the notification id from its last eight characters; for
		// example an id ending in "00001234" cancels notification 1234. Integer.parseInt throws if
		// those characters are not all digits.
		if (MyApplication.notifyManager != null && GV.CHATYOUID != null
				&& GV.CHATYOUID.length() == 15) {
			String substring = GV.CHATYOUID.substring(GV.CHATYOUID.length() - 8,
					GV.CHATYOUID.length());
			int notifyId = Integer.parseInt(substring);
			MyApplication.notifyManager.cancel(notifyId);
		}

		// Clearing unread flags here makes sure the list screen's red dot goes away once the
		// conversation has been opened.
		deleteThisMsg();

		USER_T user_t = UserUtils.getUserObjectForMap(GV.CHATYOUID);
		String title = "新的消息";
		if (user_t != null) {
			title = user_t.name;

            duiFangPhone = user_t.realPhone;
            // The phone icon stays hidden for partners whose utype is 3.
            if(user_t.utype!=3) {
                iv_rightIcon.setVisibility(View.VISIBLE);
            }
		}
		// Both names are read before fillthechatlist, because addTextToList stores them into each
		// row map.
		hisPicName = UserUtils.getUserHeadPicNameForId(GV.CHATYOUID);
		myPicName = UserUtils.getUserHeadPicName(AM.user_t);
		tv_title.setText(title);
		fillthechatlist();
		adapter = new MyChatAdapter();
		chatListView.setAdapter(adapter);
		// Scrolls to the newest row; with an empty list this passes -1.
		chatListView.setSelection(chatList.size() - 1);
	}

    /**
     * Holds the child views of one row; the text rows use tv_content and the picture rows use
     * iv_pic, so each kind leaves the other field null.
     */
    private static class ViewHolder {
        ImageView iv_head;
        ImageView iv_pic;
        TextView tv_time;
        TextView tv_content;
    }

	// 数据填充
	protected void fillthechatlist() {
		// Clearing and refilling the same list object keeps the adapter pointed at it when this
		// runs again from the receiver.
		if (chatList == null) {
			chatList = new ArrayList<HashMap<String, Object>>();
		} else {
			chatList.clear();
		}
		List<MSG_T> l = new ArrayList<>();
		// Finds the conversation whose first message has yid equal to GV.CHATYOUID, so each
		// conversation in AM.mymsg_list needs at least one message; with no match the screen stays
		// empty.
		for (int i = 0; i < AM.mymsg_list.size(); i++) {
			List<MSG_T> list = AM.mymsg_list.get(i);
			if (list.get(0).yid.equals(GV.CHATYOUID)) {
				l = list;
				break;
			}
		}
		for (int x = 0; x < l.size(); x++) {
			MSG_T mt = l.get(x);
			// A message belongs to the partner when msgfrom equals GV.CHATYOU; every other message
			// is drawn as the user's own.
			if (GV.CHATYOU == mt.msgfrom) {

				addTextToList(mt.text, YOU, mt.time);
			} else {
				addTextToList(mt.text, ME, mt.time);
			}
		}
		// Removing "-", ":" and spaces turns a "yyyy-MM-dd HH:mm" stamp into a 12-digit number
		// yyyyMMddHHmm, so numeric order is time order. Collections.sort is stable, so messages
		// from the same minute keep their stored order.
		Collections.sort(chatList, new Comparator<HashMap<String, Object>>() {
			@Override
			public int compare(HashMap<String, Object> lhs, HashMap<String, Object> rhs) {
				String time1 = (String) lhs.get("time");
				String time2 = (String) rhs.get("time");
				time1 = time1.replace("-", "");
				time1 = time1.replace(":", "");
				time1 = time1.replace(" ", "");

				time2 = time2.replace("-", "");
				time2 = time2.replace(":", "");
				time2 = time2.replace(" ", "");
				long l1 = Long.parseLong(time1);
				long l2 = Long.parseLong(time2);

				return l1 < l2 ? -1 : (l1 > l2 ? 1 : 0);
			}
		});
	}

	/**
	 * who 0 means ME and takes myPicName; any other value takes hisPicName.
	 */
	private void addTextToList(String text, int who, String time) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("person", who);
		String imgname;
		if (who == 0) {
			imgname = myPicName;
		} else {
			imgname = hisPicName;
		}
		map.put("image", imgname);
		map.put("text", text);
		map.put("time", time);
		chatList.add(map);
	}

	/**
	 * Only when the opening intent carries all three of "carAllName", "guanJia" and "price" does
	 * it send a greeting built from them. Unlike perSendMsg it leaves the send button and timeout
	 * alone, but it sets preSendTxt and preTime so the success broadcast still appends the
	 * message.
	 */
	private void autoSendMessage() {
		String carAllName = getIntent().getStringExtra("carAllName");
		String guanJia = getIntent().getStringExtra("guanJia");
		String price = getIntent().getStringExtra("price");
		if (TextUtils.isEmpty(carAllName) || TextUtils.isEmpty(price) || TextUtils.isEmpty(guanJia)) {
			return;
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		preTime = sdf.format(System.currentTimeMillis());
		preSendTxt = "您好，我在关注你的车源：" + carAllName + "  官价：" + guanJia + "  报价：" + price;
		try {
			sendmsgtoyou(preSendTxt);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sets isNew to 0 on every message of this conversation; only if one of them was new and sent
	 * by someone other than AM.user_t.phone does it broadcast "deleteRedDotId" and call
	 * CommRequest.sendDeleteNew. The labelled break stops after the first matching conversation.
	 */
	private void deleteThisMsg() {
		boolean hasNewFlag = false;
		if (AM.mymsg_list != null) {
			loop1: for (List<MSG_T> msgList : AM.mymsg_list) {
				if (msgList.get(0).yid.equals(GV.CHATYOUID)) {
					for (MSG_T msg : msgList) {
						if (!hasNewFlag && !msg.sPhone.equals(AM.user_t.phone) && msg.isNew == 1) {
							hasNewFlag = true;
						}
						msg.isNew = 0;
					}
					break loop1;
				}
			}
		}

		if (hasNewFlag) {
			Intent intent = new Intent();
			intent.putExtra("deleteRedDotId", GV.CHATYOUID);
			sendLB(intent);
			CommRequest.sendDeleteNew(GV.CHATYOUID);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chat_send:
			// Trimmed text; an empty or blank field sends nothing because perSendMsg returns on
			// length 0.
			String msg = editText.getText().toString().trim();
			perSendMsg(msg);
			break;
		case R.id.iv_jia:
			startSelectPhoto();
			break;
		case R.id.iv_face:
            // The helper is built on the first tap and reused, so its listener is only set once.
            if (mFaceHelper == null) {
                mFaceHelper = new SelectFaceHelper(this, addFaceToolView);
                mFaceHelper.setFaceOpreateListener(mOnFaceOprateListener);
            }

            if(isVisbilityFace == true){
                isVisbilityFace = false;
                addFaceToolView.setVisibility(View.GONE);
            }else{
                isVisbilityFace = true;
                // The keyboard hide comes first and the panel appears 100 ms later; the list then
                // scrolls to its last row after 200 ms in both the open and close cases.
                hideInputManager(this);
                addFaceToolView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        addFaceToolView.setVisibility(View.VISIBLE);
                    }
                }, 100);
            }
            chatListView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    chatListView.setSelection(adapter.getCount() - 1);
                }
            }, 200);
			break;
		case R.id.TITLE:
			showUserInfo();
			break;
		case R.id.T_L:
			finisAnimAct();
			break;
            case R.id.iv_rightIcon:
                requestCallPhonePermission(duiFangPhone);
                break;
		default:
			break;
		}
	}

    /**
     * Selected emoji are appended at the end of the text, not inserted at the cursor.
     */
    SelectFaceHelper.OnFaceOprateListener mOnFaceOprateListener = new SelectFaceHelper.OnFaceOprateListener() {

        @Override
        public void onFaceSelected(SpannableString spanEmojiStr) {
            if (spanEmojiStr != null) {
                editText.append(spanEmojiStr);
            }
        }

        @Override
        public void onFaceDeleted() {
            int selection = editText.getSelectionStart();
            String text = editText.getText().toString();
            if (selection > 0) {
                // text2 is everything from the character before the cursor to the end. It equals
                // "]" only when the cursor is at the end after a "]". Then, if the text holds a "[",
                // the whole emoji code back to the last "[" is removed in one step. Otherwise one
                // character is removed.
                String text2 = text.substring(selection - 1);
                if ("]".equals(text2) && text.contains("[")) {
                    int start = text.lastIndexOf("[");
                    int end = selection;
                    editText.getText().delete(start, end);
                    return;
                }
                editText.getText().delete(selection - 1, selection);
            }
        }
    };

	private void startSelectPhoto() {
		Intent getAlbum = new Intent(Intent.ACTION_PICK);
		getAlbum.setType("image/*");
		this.startActivityForResult(getAlbum, PHOTO_REQUEST_GALLERY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a returned Intent starts an upload; a cancelled pick usually returns none and does
		// nothing.
		switch (requestCode) {
		case PHOTO_REQUEST_GALLERY:
			if (data != null) {
				// 得到图片的全路径
				Uri selectedImageUri = data.getData();
				genPicAndUpload(selectedImageUri);
			}
			break;
		default:
			break;
		}
	}

	private void genPicAndUpload(final Uri uri) {
		// The source path is resolved on the UI thread before the background work starts; it is
		// null when the picker gives no file path.
		final String orgPath = GetPicPath(uri);
		// This name is kept in a field because the upload packet carries it and the receiver later
		// sends it as "[％name％]" once the upload succeeds.
		sendImageName = NumberUtils.getRandom8() + ".jpg";
		TipManager.showProgressDialog(this, "请稍后", "正在上传图片", true, false);
		// The progress dialog opened above stays open on success until a send success or a nonzero
		// "uploadFileResult" broadcast closes it; only an exception here closes it from this
		// thread.
		ThreadManager.getInstance().createLongPool().excute(new Runnable() {

			@Override
			public void run() {
				try {
					String outPath = GV.APPPATH + "/" + sendImageName;
					String tempPath = GV.APPPATH + "/" + "temp" + sendImageName;
					//缩放生成预处理图片
					PictureUtils.ratioAndGenThumb(orgPath, tempPath, 500f, 500f, false);
					//再次压缩生成最终图片
					PictureUtils.compressAndGenImage(tempPath, outPath, 80, true);
					File file = new File(outPath);
					FileInputStream fin = new FileInputStream(file);
					// For a plain file available() gives its remaining length, so the whole
					// compressed image is read into one array.
					int length = fin.available();
					byte[] buffer = new byte[length];
					fin.read(buffer); 
					fin.close();
					sendUploadPic2(buffer);
					TRACE.S(2, "发送图片大小：" + buffer.length);
				} catch (Exception e) {
					e.printStackTrace();
					// Toast and dialog calls must run on the UI thread, hence runOnUiThread from
					// this worker.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							TipManager.closeProgressDialog();
							Utils.showToast("上传失败",5000);
						}
					});
				}
			}
		});

	}

	// 将选中图片的绝对路径取得来
	private String GetPicPath(final Uri uri) {
		String path;
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = this.managedQuery(uri, proj, null, null, null);
		// A picker whose address has no file path column gives no path, and the upload then fails.
		if (cursor == null) {
			return null;
		}
		// A negative column index or an empty cursor both give null instead of throwing.
		int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
		if (column_index < 0 || !cursor.moveToNext()) {
			return null;
		}
		path = cursor.getString(column_index); // 获得用户选择的图片的路径
		return path;
	}

	private void sendUploadPic2(byte[] imgByteArray) {
		// Without an 11 character GV.MYPHONE nothing is sent and the method returns silently.
		if (GV.MYPHONE == null || GV.MYPHONE.length() != 11) {
			return;
		}
		MSG_H h = new MSG_H();
		h.ev = 5574;
		h.id = GV.MYPHONE;
		// The body is a 12 byte file name slot followed by the image bytes; for a 30000 byte image
		// len is 30012 and the buffer is GV.HEADLEN plus 30012.
		h.len = imgByteArray.length + 12;

		ByteBuffer req = ByteBuffer.allocate(GV.HEADLEN + h.len);
		req.clear();
		RS.write_msghead(req, h);
		// 文件名
		byte[] by = sendImageName.getBytes();// 文件名的字节流
		int mark = req.position();
		req.put(by, 0, by.length);
		// Skips to the end of the 12 byte slot; ByteBuffer.allocate fills with zeros, so a shorter
		// name leaves zero padding.
		req.position(mark + 12);// 留下空间;

		// 文件内容
		mark = req.position();
		req.put(imgByteArray, 0, imgByteArray.length);
		req.position(mark + imgByteArray.length);// 留下空间;

		RSdata rb = new RSdata(req);
		rb.start();
	}

    /**
     * Partner's phone number from USER_T.realPhone; it stays empty when the partner is not found
     * in initData.
     */
    private String duiFangPhone="";
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
			// Request code 8 is the only one handled; on grant it dials duiFangPhone, on denial it
			// shows a toast.
			case 8: {
				if(grantResults.length>0 && grantResults[0]== PackageManager.PERMISSION_GRANTED) {
                    callPhone(duiFangPhone);
				}else{
					Utils.showToast("权限被拒绝",5000);
				}
				break;
			}

		}
	}

	private void showUserInfo() {
		// Nothing is shown unless both the user and praise maps hold an entry for this partner.
		if (AM.user_map == null || AM.praise_map == null) {
			return;
		}
		USER_T userInfo = AM.user_map.get(GV.CHATYOUID);
		PRA_T praInfo = AM.praise_map.get(GV.CHATYOUID);
		if (userInfo == null || praInfo == null) {
			return;

		}
		View view = null;
		// When the current user has utype 0 or 1, a partner of utype 1 or 0 gets the matching
		// KouBei view and other types get none; any other current user sees UserInfoView for
		// partners whose utype is not 3. With no view no dialog opens.
		if(AM.user_t.utype == 1 || AM.user_t.utype == 0) {
            if(userInfo.utype == 1){
                PuserKouBeiView puserKouBeiView = new PuserKouBeiView();
                view = puserKouBeiView.getView(this);
                puserKouBeiView.setData(userInfo, praInfo);

            }else if(userInfo.utype == 0){
                SuserKouBeiView suserKouBeiView = new SuserKouBeiView();
                view = suserKouBeiView.getView(this);
                suserKouBeiView.setData(userInfo, praInfo);
            }
        }else if(userInfo.utype != 3){
            UserInfoView userInfoView = new UserInfoView();
            view = userInfoView.getView(this);
            userInfoView.setData(userInfo);
        }
		if(view!=null) {
            new AlertDialog.Builder(this)
                    .setView(view)
                    .setPositiveButton("确定", null).show();
        }
	}


	private void perSendMsg(String msg) {
		if (msg == null || msg.length() == 0) {
			return;
		}
		//转换表情
		String unicode = EmojiParser.getInstance(this).parseEmoji(msg);

		preSendTxt = unicode;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		preTime = sdf.format(System.currentTimeMillis());
        // The button stays disabled until sendSuccessInit or the 8 second timeout in handler
        // re-enables it.
        chatSendButton.setEnabled(false);
        chatSendButton.setText("发送中...");
		try {
			sendmsgtoyou(unicode);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Any earlier pending timeout is dropped so only the newest send is timed; handler is null
		// after onDestroy.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler.sendEmptyMessageDelayed(SENDERROR, 8000);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// An empty or missing "chatid" leaves the current conversation as it is; a new id reloads
		// title, rows and adapter through initData.
		String chatid = intent.getStringExtra("chatid");
		if (chatid != null && !chatid.equals("")) {
			GV.CHATYOUID = chatid;
			initData();
		}
		super.onNewIntent(intent);
	}

	/** 发送成功修改界面显示数据 **/
	private void sendSuccessInit() {
		// Runs only when a send has stored both text and time; otherwise a stray success broadcast
		// adds nothing.
		if (preSendTxt == null || preSendTxt.equals("") || preTime == null || preTime.equals("")) {
			return;
		}
		addTextToList(preSendTxt, ME, preTime);
		MSG_T mt = new MSG_T();
		mt.text = preSendTxt;
		mt.time = preTime;
		mt.yid = GV.CHATYOUID;
		mt.msgfrom = GV.CHATME;
		mt.sPhone = GV.MYPHONE;
		List<MSG_T> l = null;
		// Appends to the conversation whose first message has this partner's yid, or starts a new
		// conversation list when none matches or AM.mymsg_list is empty.
		if (AM.mymsg_list.size() != 0) {
			for (int i = 0; i < AM.mymsg_list.size(); i++) {
				List<MSG_T> list = AM.mymsg_list.get(i);

				if (list.get(0).yid.equals(GV.CHATYOUID)) {
					// 已经存在此人的信息
					list.add(mt);
					l = list;
					break;
				}
			}
			if (l == null) {
				l = new ArrayList<MSG_T>();
				l.add(mt);
				AM.mymsg_list.add(l);
			}
		} else {
			l = new ArrayList<MSG_T>();
			l.add(mt);
			AM.mymsg_list.add(l);
		}
		adapter.notifyDataSetChanged();
		editText.setText("");
		chatSendButton.setEnabled(true);
        chatSendButton.setText("发 送");
		// Cancels the pending 8 second timeout so no failure toast follows a successful send.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
        // Scrolling is posted so it runs after the list has taken in notifyDataSetChanged.
        chatListView.post(new Runnable() {
            @Override
            public void run() {
                chatListView.setSelection(adapter.getCount() - 1);
            }
        });
		//通知列表更改头条信息
		Intent intent = new Intent();
		intent.putExtra("sendSuccessUpdate", mt.yid);
		sendLB(intent);
	}

	/**
	 * Sends only; nothing is added to the screen here, as the success broadcast triggers
	 * sendSuccessInit later.
	 */
	protected void sendmsgtoyou(String msg) throws UnsupportedEncodingException {
		if (msg == null) {
			return;
		}
		byte[] textBy = msg.getBytes("GBK");

		MSG_H temp_h = new MSG_H();

		temp_h.ev = 5509;
		temp_h.id = GV.MYPHONE;
		// The body is a 15 byte partner id slot, a 4 byte int text length and the GBK text, so 19
		// plus the text length; for "hi" that is 21 and bufsize 17 plus 21, 38.
		temp_h.len = textBy.length + 19;

		int bufsize = 17 + temp_h.len;
		ByteBuffer ind = ByteBuffer.allocate(bufsize);
		ind.clear();
		// 写消息头
		RS.write_msghead(ind, temp_h);
		// 对方ID
		byte[] by = GV.CHATYOUID.getBytes();// 对方ID的字节流
		int mark = ind.position();
		ind.put(by, 0, by.length);
		// Skips to the end of the 15 byte id slot; ids shorter than 15 bytes leave zero padding
		// there.
		ind.position(mark + 15);// 留下空间;
		// 文本长度和文本内容
		by = msg.getBytes("GBK");// 要发送文本的字节流
		// putInt writes the length big-endian, the ByteBuffer default order.
		ind.putInt(by.length);
		mark = ind.position();
		ind.put(by, 0, by.length);
		ind.position(mark + by.length);// 留下空间;

		RSdata rb = new RSdata(ind);
		rb.start();
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
			int oldBottom) {
		// Both branches need nonzero bottoms, so the first layout pass is ignored; a shrink or
		// growth beyond keyHeight, say 1800 to 1000 pixels against 480, scrolls to the newest row.
		if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyHeight)) {
			chatListView.setSelection(chatList.size() - 1);
		} else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyHeight)) {
			chatListView.setSelection(chatList.size() - 1);
		}
	}

	public void hideInputManager(Context ct) {
		try {
			// Any exception, such as getCurrentFocus returning null when no view has focus, is
			// swallowed, so the call may simply do nothing.
			InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(((Activity) ct).getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			;
		}
	}

	@Override
	protected void onDestroy() {
		if (editText != null) {
			//保存草稿
			String text = editText.getText().toString().trim();
			if (!TextUtils.isEmpty(GV.CHATYOUID) && !TextUtils.isEmpty(text)) {
				AM.inputCache.put(GV.CHATYOUID, text);
			} else {
				AM.inputCache.remove(GV.CHATYOUID);
			}
			Intent intent = new Intent().putExtra("caoGaoUpdate", true);
			sendLB(intent);
		}
		unregLB(msg_receive);
		GV.chatingPager = false;
		// Pending timeouts are dropped and handler set to null so perSendMsg's null check skips it
		// afterwards.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// The first back press only closes an open emoji panel; the next one leaves the screen.
		if (isVisbilityFace) {
			isVisbilityFace = false;
			addFaceToolView.setVisibility(View.GONE);
		} else {
			finisAnimAct();
			super.onBackPressed();
		}
	}

	private class MyChatAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return chatList == null ? 0 : chatList.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem is not used here; getView reads chatList directly.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final HashMap<String, Object> chatMap = chatList.get(position);
			HashMap<String, Object> oldChatMap = null;
			// The first row has no previous row, so oldTime stays empty and its time label always
			// shows.
			if (position != 0) {
				oldChatMap = chatList.get(position - 1);
			}
			int who = (Integer) chatMap.get("person");
			String oldTime = "";
			if (oldChatMap != null) {
				oldTime = oldChatMap.get("time").toString().trim();
			}
			String nowTime = chatMap.get("time").toString().trim();
			final String content = chatMap.get("text").toString().trim();
			String imageVal = (String) chatMap.get("image");
			// A picture message is exactly 16 characters: "[％" (2), a 12 character file name, "％]"
			// (2); any other content is shown as text.
			if (content.length() == 16 && content.contains("[％") && content.contains("％]")) {//说明是图片
				if (who == 0) {
                    ViewHolder holder;
					// A recycled row is reused only when it is of the matching row class, so a
					// text row is never filled as a picture row; otherwise a new row is inflated
					// and its holder stored as the tag.
					if (convertView != null && convertView instanceof ChatRlPicMe) {
                        holder = (ViewHolder) convertView.getTag();
					} else {
                        holder = new ViewHolder();
						convertView = View.inflate(Chatmain_Activity.this, R.layout.chat_lv_pic_me, null);
                        holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                        holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);//头像
                        holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
                        convertView.setTag(holder);
					}
                    fillPicTypeData(holder, nowTime, oldTime, content, imageVal);
				} else {
                    ViewHolder holder;
					if (convertView != null && convertView instanceof ChatRlPicYou) {
                        holder = (ViewHolder) convertView.getTag();
					} else {
                        holder = new ViewHolder();
						convertView = View.inflate(Chatmain_Activity.this, R.layout.chat_lv_pic_you, null);
                        holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                        holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);//头像
                        holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
                        convertView.setTag(holder);
					}
                    fillPicTypeData(holder, nowTime, oldTime, content, imageVal);
				}
			} else {
				if (who == 0) {
                    ViewHolder holder;
					if (convertView != null && convertView instanceof ChatRlMsgMe) {
                        holder = (ViewHolder) convertView.getTag();
					} else {
                        holder = new ViewHolder();
						convertView = View.inflate(Chatmain_Activity.this, R.layout.chat_lv_msg_me, null);
                        holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                        holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                        holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);//头像
                        convertView.setTag(holder);
					}
                    fillMsgTypeData(holder, nowTime, oldTime, content, imageVal);
				} else {
                    ViewHolder holder;
					if (convertView != null && convertView instanceof ChatRlMsgYou) {
                        holder = (ViewHolder) convertView.getTag();
					} else {
                        holder = new ViewHolder();
						convertView = View.inflate(Chatmain_Activity.this, R.layout.chat_lv_msg_you, null);
                        holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                        holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                        holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);//头像
                        convertView.setTag(holder);
					}
                    fillMsgTypeData(holder, nowTime, oldTime, content, imageVal);
				}
			}
			return convertView;
		}

        private void fillPicTypeData(ViewHolder holder, String nowTime, String oldTime, String content, final String headImageName) {
            // The time label shows only when this row's minute differs from the row above, which
            // groups messages sent in the same minute.
            if (nowTime.equals(oldTime)) {
                holder.tv_time.setVisibility(View.GONE);
            } else {
                holder.tv_time.setVisibility(View.VISIBLE);
                holder.tv_time.setText(nowTime);
            }
            // Characters 2 to 13 are the file name between "[％" and "％]".
            String picImageName = content.substring(2, 14);
            final String picFileName = GV.APPPATH + "/" + picImageName;
            // The tag lets the receiver find this ImageView with findViewWithTag when the
            // downloaded picture arrives.
            holder.iv_pic.setTag(picImageName);
            File file1 = new File(picFileName);
            // A missing file is requested with HandlerEvent.getpicturereq and the view is left as
            // it is; the receiver's "picture" broadcast fills it in later.
            if (!file1.exists()) {
                HandlerEvent.getpicturereq(picImageName);
            } else {
                MyApplication.getBitmapUtils().display(holder.iv_pic, GV.APPPATH + "/" + picImageName);
            }

            //头像显示
            String headFileName = GV.APPPATH + "/" + headImageName;
            File file2 = new File(headFileName);
            if (!file2.exists()) {
                //请求
                HandlerEvent.getpicturereq(headImageName);
            } else {
                //显示
                MyApplication.getBitmapUtils().display(holder.iv_head, GV.APPPATH + "/" + headImageName);
            }

            holder.iv_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActYouAnim(ZoomImageActivity.class, false, "imageFile", picFileName, R.anim.zoom_start_in,
                            R.anim.zoom_start_out);
                }
            });
        }

        private void fillMsgTypeData(ViewHolder holder, String nowTime, String oldTime, final String content, String imageName) {
            if (nowTime.equals(oldTime)) {
                holder.tv_time.setVisibility(View.GONE);
            } else {
                holder.tv_time.setVisibility(View.VISIBLE);
                holder.tv_time.setText(nowTime);
            }
            // The content is parsed for emoji codes and drawn with images 22 dp in size.
            SpannableString spannableString = ParseEmojiMsgUtil.getExpressionString(Chatmain_Activity.this, content,Utils.dip2px(22));
            holder.tv_content.setText(spannableString);
            //头像显示
            String filename = GV.APPPATH + "/" + imageName;
            File f = new File(filename);
            if (!f.exists()) {
                //请求
                HandlerEvent.getpicturereq(imageName);
            } else {
                //显示
                MyApplication.getBitmapUtils().display(holder.iv_head, GV.APPPATH + "/" + imageName);
            }
            // Long-press offers to copy the trimmed text to the clipboard; returning false lets
            // the view handle the long press too.
            holder.tv_content.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showTwoButtomDialog("提示", "是否复制聊天内容", true, new  DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                            cmb.setText(content);
                            Utils.showToast("复制成功",3000);
                        }
                    }, null);
                    return false;
                }
            });
        }
	}

	// 发送超时处理
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SENDERROR:
				Utils.showToast("发送失败,请重试", 3000);
				chatSendButton.setEnabled(true);
		        chatSendButton.setText("发 送");
				break;
			}
			super.handleMessage(msg);
		}
	};

	/*** 广播 接收数据 **/
	public class MSG_CHARMAIN extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			// A new message in this conversation refills and scrolls the list and clears its
			// unread flags again.
			boolean thisSessionMsg = intent.getBooleanExtra("thisSessionMsg", false);
			if (thisSessionMsg) {
				fillthechatlist();
				adapter.notifyDataSetChanged();
				chatListView.setSelection(chatList.size() - 1);
				deleteThisMsg();
			}
			String picName = intent.getStringExtra("picture");
			if (picName != null && !picName.equals("")) {
				// The picture's ImageView is found by the name set as its tag; when that row is
				// off-screen the adapter is refreshed instead, so the picture is drawn when the
				// row is next built.
				View view = chatListView.findViewWithTag(picName);
				if (view != null) {
					MyApplication.getBitmapUtils().display((ImageView) view, GV.APPPATH + "/" + picName);
				} else {
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
			String sendMsgSuccess = intent.getStringExtra("sendMsgSuccess");
			// Closes any upload progress dialog, then adds the pending text to the screen and to
			// AM.mymsg_list.
			if (sendMsgSuccess != null && !sendMsgSuccess.equals("") && sendMsgSuccess.equals("sendMsgSuccess")) {
				TipManager.closeProgressDialog();
				sendSuccessInit();

			}
			// Any "myAllMessage" value, even empty, reloads the whole screen through initData,
			// which also builds a new adapter.
			String myAllMessage = intent.getStringExtra("myAllMessage");
			if (myAllMessage != null) {
				initData();
			}
			// 99 means the extra is absent; 0 means the upload worked and the picture is then sent
			// as a "[％name％]" text message, while any other value closes the dialog and reports
			// failure.
			int uploadFileResult = intent.getIntExtra("uploadFileResult", 99);
			if (uploadFileResult != 99) {
				if (uploadFileResult == 0) {
					if (sendImageName != null && !sendImageName.equals("")) {
						perSendMsg("[％" + sendImageName + "％]");
					}

				}else {
					TipManager.closeProgressDialog();
					Utils.showToast("上传失败",5000);
				}
			}
		}
	}
}
