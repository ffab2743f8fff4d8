/*
 * Runs a one-to-one, group or chat-room chat screen on top of the base chat fragment, acting as
 * its own listener to add video, file and call menu items, custom rows for call records and a row
 * of three order buttons above the messages. onCreateView reads the arguments, fetches the other
 * user when none was passed and starts GetDetailQuestTask. That task stores orderDetailVO and
 * calls setTopBtn, which shows or enables each button from the user's role and the service status.
 * Button clicks lead to payment screens, CompleteQuestTask or the comment screen. A new questId
 * from order selection or editing comes back through onActivityResult and reloads the order the
 * same way.
 */
package com.easemob.chatuidemo.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvenor.baselib.view.ProgressHUD;
import com.dalvenor.baselib.view.flycodialog.dialog.listener.OnBtnClickL;
import com.dalvenor.baselib.view.flycodialog.dialog.widget.MaterialDialog;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.chatuidemo.DemoHelper;
import com.easemob.chatuidemo.domain.EmojiconExampleGroupData;
import com.easemob.chatuidemo.domain.RobotUser;
import com.easemob.chatuidemo.widget.ChatRowVoiceCall;
import com.easemob.easeui.R;
import com.easemob.easeui.ui.EaseChatFragment;
import com.easemob.easeui.widget.chatrow.EaseChatRow;
import com.easemob.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.easemob.easeui.widget.emojicon.EaseEmojiconMenu;
import com.easemob.util.PathUtil;
import com.mirito.android.park.BaseApplication;
import com.mirito.android.park.Constant;
import com.mirito.android.park.activity.ConfirmPayActivity;
import com.mirito.android.park.activity.EditConfirmPayActivity;
import com.mirito.android.park.activity.personCenter.MyFocusUserActivity;
import com.mirito.android.park.activity.personCenter.MyWantOrderActivity;
import com.mirito.android.park.activity.personCenter.PersonDetailActivity;
import com.mirito.android.park.activity.personCenter.ServiceCommentActivity;
import com.mirito.android.park.entity.OrderDetailVO;
import com.mirito.android.park.entity.ResultDataVO;
import com.mirito.android.park.entity.UserVO;
import com.mirito.android.park.service.CompleteRequestService;
import com.mirito.android.park.service.FocusUserService;
import com.mirito.android.park.service.GetQuestDetailService;
import com.mirito.android.park.service.GetUserByEasymodService;
import com.mirito.android.park.utils.BaseUtil;
import com.mirito.android.park.utils.DensityUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

/**
 * Demo UI： chat fragment
 * 
 */
public class ChatFragment extends EaseChatFragment implements EaseChatFragment.EaseChatFragmentListener,View.OnClickListener{
	// record voice call
    private static final int MESSAGE_TYPE_SENT_VOICE_CALL = 1;
    /**
     * Values returned by CustomChatRowProvider.getCustomChatRowType for call-record rows, split by
     * call kind and direction; 0 there means no custom row, so these start at 1.
     */
    private static final int MESSAGE_TYPE_RECV_VOICE_CALL = 2;
    private static final int MESSAGE_TYPE_SENT_VIDEO_CALL = 3;
    private static final int MESSAGE_TYPE_RECV_VIDEO_CALL = 4;
    
    /**
     * Ids given to inputMenu.registerExtendMenuItem and switched on in onExtendMenuItemClick.
     */
    private static final int ITEM_VIDEO = 11;
    private static final int ITEM_FILE = 12;
    private static final int ITEM_VOICE_CALL = 13;
    private static final int ITEM_VIDEO_CALL = 14;
    /**
     * The other party in the chat, taken from the "user" argument or fetched by
     * GetUserByEasymodTask; it stays null until then, so paying, following and avatar actions
     * check it first.
     */
    private UserVO userVO;
    /**
     * Null until GetDetailQuestTask succeeds; submitOrder reads null as no existing order and
     * opens the new-order screen.
     */
    private OrderDetailVO orderDetailVO;
    private String type = "sprt";//服务类型
    /**
     * Empty means the chat is not tied to an order: the button row is hidden and the title-bar
     * menu works; non-empty hides the title-bar icon. It is replaced when order selection or
     * editing returns a result.
     */
    private String questId;//当前订单ID

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     */
    private static final int REQUEST_CODE_SELECT_VIDEO = 11;
    private static final int REQUEST_CODE_SELECT_FILE = 12;
    private static final int REQUEST_CODE_GROUP_DETAIL = 13;
    private static final int REQUEST_CODE_CONTEXT_MENU = 14;

    
    /**
     * top_txt1 pays, top_txt2 confirms completion and top_txt3 opens the comment screen, as
     * onClick routes them.
     */
    private TextView top_txt1,top_txt2,top_txt3;
    private LinearLayout btn_layout;
    private boolean isRobot;
    private PopupWindow popMenu;
    private boolean	isNewGradBill;//是否是当前订单中
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class builds the layout, and the order buttons are looked up inside it.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // The fragment must be created with an arguments bundle, because getArguments() is used
        // here without a null check.
        questId = getArguments().getString("questId");//订单ID
        UserVO user = (UserVO) getArguments().get("user");//用户
        // Must run before getDetailQuest, which may set btn_layout to GONE and needs the field to
        // be set.
        initTopBtn(v);
        if (user == null) {
        	// The user is fetched by the "userId" argument; the title is set when the task
        	// returns, since setUpView could not set it.
        	new GetUserByEasymodTask().execute(getArguments().getString("userId"));
		}else{
	        try {
				// If cloning throws, the trace is printed and userVO stays null, so the null
				// checks downstream skip paying and avatar actions.
				userVO = (UserVO) user.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			
		}
        isNewGradBill = getArguments().getBoolean("isNewGradBill");
        // Starts the order fetch when questId is present; otherwise it hides the button row at
        // once.
        getDetailQuest();
        
        return v;
    }
    
    /**
     * 获取订单详情
     */
	private void getDetailQuest() {
		// With an empty id no request is made and the row stays hidden until onActivityResult
		// supplies a questId and calls this again.
		if (!TextUtils.isEmpty(questId)) {
			new GetDetailQuestTask().execute(questId);
		}else{
			btn_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化顶部的按钮
	 * @param v
	 */
	private void initTopBtn(View v) {
		top_txt1 = (TextView) v.findViewById(R.id.top_txt1);
		top_txt2 = (TextView) v.findViewById(R.id.top_txt2);
		top_txt3 = (TextView) v.findViewById(R.id.top_txt3);
		btn_layout =  (LinearLayout) v.findViewById(R.id.btn_layout);
		top_txt1.setOnClickListener(this);
		top_txt2.setOnClickListener(this);
		top_txt3.setOnClickListener(this);
		// INVISIBLE keeps the row's space in the layout until setTopBtn shows it or getDetailQuest
		// removes it.
		btn_layout.setVisibility(View.INVISIBLE);
	}
	private void setTopBtn(){
		// The row is shown before the role check, so for a user who is neither publisher nor
		// receiver it is visible but its three buttons are GONE.
		btn_layout.setVisibility(View.VISIBLE);
		if(orderDetailVO != null){
			if (!TextUtils.isEmpty(questId)) {//若是下单聊天 则不显示
				titleBar.findViewById(com.mirito.android.park.R.id.right_image).setVisibility(View.GONE);
			}
			// Publisher branch: all three buttons are made visible first, undoing any GONE left by
			// an earlier pass. Statuses other than 0, 2, 3, 4 and 5 keep the previous enabled
			// states.
			if (orderDetailVO.isIsloginUserPublish()) {//当前用户是发布者
				top_txt1.setVisibility(View.VISIBLE);
				top_txt2.setVisibility(View.VISIBLE);
				top_txt3.setVisibility(View.VISIBLE);
				
				switch (orderDetailVO.getServicestatus()) {
				case 0:
					top_txt1.setEnabled(true);
					top_txt1.setText("付款");
					// For status 0, completion is enabled only when the service quota string
					// equals "0"; for example, quota "2" gives pay enabled, complete disabled and
					// comment disabled.
					if (orderDetailVO.getServiceVO().getQuata().equals("0")) {
						top_txt2.setEnabled(true);
					} else {
						top_txt2.setEnabled(false);
					}
					top_txt3.setEnabled(false);
					break;
				case 2:
					// This label is what submitOrder compares against, so it changes what the pay
					// button opens: the status-0 label opens confirmation of the loaded order, and
					// this one opens the edit screen to add payment to questId.
					top_txt1.setText("追加付款");
					top_txt1.setEnabled(true);
					top_txt2.setEnabled(true);
					top_txt3.setEnabled(false);
					break;
				case 3:
					top_txt1.setEnabled(false);
					top_txt2.setEnabled(false);
					// In status 3 the comment button stays enabled only until the publisher's own
					// appraisal is recorded.
					if (orderDetailVO.isRequestorAppraise()) {
						top_txt3.setEnabled(false);
					} else {
						top_txt3.setEnabled(true);
					}
					break;
				case 4:
				case 5:
					top_txt1.setEnabled(false);
					top_txt2.setEnabled(false);
					top_txt3.setEnabled(false);
					break;
				default:
					break;
				}
			} else if (orderDetailVO.isIsloginUserReceived()) {
				switch (orderDetailVO.getServicestatus()) {
				case 0:
					top_txt1.setVisibility(View.GONE);
					top_txt2.setVisibility(View.GONE);
					top_txt3.setVisibility(View.GONE);
					break;
				// Status 1 keeps whatever visibility the buttons already have and disables all
				// three.
				case 1:
					top_txt1.setEnabled(false);
					top_txt2.setEnabled(false);
					top_txt3.setEnabled(false);
					break;
				case 2:
					top_txt1.setVisibility(View.GONE);
					top_txt2.setVisibility(View.GONE);
					// shown again after a status-0 pass hid it
					top_txt3.setVisibility(View.VISIBLE);
					top_txt3.setEnabled(true);
					break;
				case 3:
					top_txt1.setVisibility(View.GONE);
					top_txt2.setVisibility(View.GONE);
					top_txt3.setVisibility(View.VISIBLE);
					// Here the receiver's appraisal flag is checked, not the publisher's.
					if (orderDetailVO.isReceivorAppraise()) {
						top_txt3.setEnabled(false);
					} else {
						top_txt3.setEnabled(true);
					}
					break;
				case 4:
				case 5:
					top_txt1.setEnabled(false);
					top_txt2.setEnabled(false);
					top_txt3.setEnabled(false);
					break;
				default:
					break;
				}
			} else {
				top_txt1.setVisibility(View.GONE);
				top_txt2.setVisibility(View.GONE);
				top_txt3.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * 当重订单信息后回来时需要重新拉取当前订单的状态
	 */
	@Override
	public void onResume() {
		// The flag lives on the application object and is cleared right after use, so each time it
		// is set causes one reload on the next resume.
		if (BaseApplication.getInstance().needFreshDetailOrder) {
			getDetailQuest();
			BaseApplication.getInstance().needFreshDetailOrder = false;
		}
		super.onResume();
	}
	/**
	 * 发单
	 */
	private void submitOrder() {
		// With no user loaded yet there is nothing to pass to the payment screens, so the click
		// does nothing.
		if(userVO == null){
			return;
		}
		if(orderDetailVO == null) {//拉取的订单为空时则代表是新单
			Intent intent = new Intent(getActivity(), EditConfirmPayActivity.class);//新订单
			intent.putExtra("user", userVO);
			startActivityForResult(intent, Constant.REQUEST_CODE_Edit_Order);
		}else{//不空的情况下有两种情况 1、初次 2、当前订单上加价
			// The branch is chosen by comparing the button's current label with the two labels
			// setTopBtn writes; any other text does nothing. The confirm screen is started without
			// a result, so a later refresh depends on the onResume flag.
			if (top_txt1.getText().equals("付款")) {
				Intent intent = new Intent(getActivity(), ConfirmPayActivity.class);
				intent.putExtra("order_detail", orderDetailVO);
				intent.putExtra("user", userVO);
				getActivity().startActivity(intent);
			} else if (top_txt1.getText().equals("追加付款")) {
				// The result comes back through onActivityResult with REQUEST_CODE_Edit_Order and
				// a "questId" extra.
				Intent intent = new Intent(getActivity(), EditConfirmPayActivity.class);//这种情况下账当前订单上加价
				intent.putExtra("questId", questId);
				intent.putExtra("user", userVO);
				startActivityForResult(intent, Constant.REQUEST_CODE_Edit_Order);
			}
		}

	}
    @Override
    public void onClick(View v){
		switch (v.getId()) {
		case R.id.top_txt1://付款
			submitOrder();
			break;
		case R.id.top_txt2://后续完成
			// Confirmation dialog; only the second button starts the completion request.
			final MaterialDialog dialog = new MaterialDialog(getActivity());
			dialog.content("对方为您的服务已经完成了吗？")
				  .btnText("取消", "确定")
				  .btnNum(2)
				  .show();
			dialog.setOnBtnClickL(new OnBtnClickL(){//取消
		        @Override
		        public void onBtnClick() {
		        	dialog.dismiss();
		        }

				},
				new OnBtnClickL() {//确定
					@Override
					public void onBtnClick() {
						dialog.dismiss();
						// An empty id is sent if the other user has not loaded yet.
						String userId = "";
						if (null != userVO) {
							userId = userVO.getId();
						}
						// Parameters go to CompleteRequestService.getResult in this order:
						// questId, then userId.
						new CompleteQuestTask().execute(questId, userId);
					}
				});
			break;
	    case R.id.top_txt3://评价
	    	Intent comment = new Intent(getActivity(), ServiceCommentActivity.class);
	    	comment.putExtra("questId", questId);
	    	startActivity(comment);
	    	break;
		default:
			break;
		}
	}

	@Override
    protected void setUpView() {
        // Robot detection runs before super.setUpView, so isRobot is already set when messages are
        // sent.
        setChatFragmentListener(this);
        if(chatType == CHATTYPE_SINGLE){//单聊的话
            Map<String, RobotUser> robotMap = DemoHelper.getInstance().getRobotList();
            // The chat counts as a robot chat only when the peer's id is a key in the helper's
            // robot map; onSetMessageAttributes then tags each outgoing message.
            if(robotMap!=null && robotMap.containsKey(toChatUsername)){
                isRobot = true;
            }
        }
        super.setUpView();
        //下面为设置当前输入栏的表情
        ((EaseEmojiconMenu)inputMenu.getEmojiconMenu()).addEmojiconGroup(EmojiconExampleGroupData.getData());

        // This sets the title only if userVO came from the arguments; a fetched user sets it later
        // in GetUserByEasymodTask.
        if(null != userVO){
        	titleBar.setTitle(userVO.getNickname());
        }
        if(!TextUtils.isEmpty(questId)){//若是下单聊天 则不显示
        	titleBar.findViewById(com.mirito.android.park.R.id.right_image).setVisibility(View.GONE);
        }
       
        // The icon and its click handler are set even when the icon was hidden above; showPop also
        // checks questId.
        titleBar.setRightImageResource(com.mirito.android.park.R.drawable.icon_chat_pay);
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPop();
			}
		});
    }

    /**
     * 弹出发单选项
     */
	private void showPop() {
		// The menu is built again on each open and only when no order is tied to the chat.
		if(TextUtils.isEmpty(questId)){//若是下单聊天 则不显示
			ListView listView = new ListView(getActivity());
			String[] menu = {"新的订单","已有的订单"};
			// Position 0 starts a new order through submitOrder; position 1 opens the order list
			// to pick an existing order.
			listView.setAdapter(new ArrayAdapter<String>(getActivity(), com.mirito.android.park.R.layout.list_textview_item,menu));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					switch (position) {
						case 0:
							if(TextUtils.isEmpty(questId)){//若是下单聊天 则不显示
								submitOrder();
							}
							break;
						case 1:
							Intent Intent_order = new Intent(getActivity(), MyWantOrderActivity.class);
							Intent_order.putExtra("from","select");
							// The list screen is opened in selection mode and returns "questId",
							// which onActivityResult loads.
							startActivityForResult(Intent_order, Constant.REQUEST_SELECT_ORDER);
							break;
						default:
							break;
					}
					// The popup closes after any item, including positions that do nothing.
					popMenu.dismiss();
				}
			});
			// Width is 110 dp converted to pixels; focusable is true, and a background drawable is
			// set with outside-touchable so a touch outside closes the popup.
			popMenu = new PopupWindow(listView, DensityUtil.dp2px(getActivity(), 110), ViewGroup.LayoutParams.WRAP_CONTENT, true);
			popMenu.setOutsideTouchable(true);
			popMenu.setBackgroundDrawable(getResources().getDrawable(com.mirito.android.park.R.drawable.sous_xiala_bg2));
			popMenu.showAsDropDown(titleBar.findViewById(com.mirito.android.park.R.id.right_image));
		}
		
	}
    
    @Override
    protected void registerExtendMenuItem(){
    	//use the menu in base class
    	super.registerExtendMenuItem();
    	//extend menu items
    	inputMenu.registerExtendMenuItem(R.string.attach_video, com.mirito.android.park.R.drawable.em_chat_video_selector, ITEM_VIDEO, extendMenuItemClickListener);
    	inputMenu.registerExtendMenuItem(R.string.attach_file, com.mirito.android.park.R.drawable.em_chat_file_selector, ITEM_FILE, extendMenuItemClickListener);
    	// Voice and video call items are added only for one-to-one chats.
    	if(chatType == CHATTYPE_SINGLE){
    		inputMenu.registerExtendMenuItem(R.string.attach_voice_call, com.mirito.android.park.R.drawable.em_chat_voice_call_selector, ITEM_VOICE_CALL, extendMenuItemClickListener);
            inputMenu.registerExtendMenuItem(R.string.attach_video_call, com.mirito.android.park.R.drawable.em_chat_video_call_selector, ITEM_VIDEO_CALL, extendMenuItemClickListener);
    	}
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Context menu results act on contextMenuMessage, the message that was long-pressed. Copy
        // casts its body to TextMessageBody.
        if (requestCode == REQUEST_CODE_CONTEXT_MENU) {
            switch (resultCode) {
            case ContextMenuActivity.RESULT_CODE_COPY: // 复制消息
                clipboard.setText(((TextMessageBody) contextMenuMessage.getBody()).getMessage());
                break;
            case ContextMenuActivity.RESULT_CODE_DELETE: // 删除消息
                // The message is removed from the local conversation and the list is redrawn.
                conversation.removeMessage(contextMenuMessage.getMsgId());
                messageList.refresh();
                break;
            case ContextMenuActivity.RESULT_CODE_FORWARD: // 转发消息

            	// Forwarding passes only the message id to the user-picker screen.
            	Intent intent = new Intent(getActivity(), MyFocusUserActivity.class);
            	intent.putExtra("forward_msg_id", contextMenuMessage.getMsgId());
            	startActivity(intent);
                break;
            
            default:
                break;
            }
        }
        // Selecting or editing an order both replace questId with the returned "questId" and
        // reload the order, so the buttons follow the new order.
        if (resultCode == getActivity().RESULT_OK) {
        	if (requestCode == Constant.REQUEST_SELECT_ORDER) {
        		questId = data.getStringExtra("questId");
        		getDetailQuest();
        	}else if(requestCode == Constant.REQUEST_CODE_Edit_Order){
        		questId = data.getStringExtra("questId");
        		getDetailQuest();
        	}else if (resultCode == getActivity().RESULT_OK) {
        		switch (requestCode) {
        		case REQUEST_CODE_SELECT_VIDEO: //send the video
        			if (data != null) {
        				int duration = data.getIntExtra("dur", 0);
        				String videoPath = data.getStringExtra("path");
        				// The thumbnail file is named with the current millisecond time under the
        				// image path. It holds a MICRO_KIND frame as JPEG at quality 100.
        				File file = new File(PathUtil.getInstance().getImagePath(), "thvideo" + System.currentTimeMillis());
        				try {
        					FileOutputStream fos = new FileOutputStream(file);
        					Bitmap ThumbBitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MICRO_KIND);
        					ThumbBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        					fos.close();
        					// Any exception, including a thumbnail that could not be made, is
        					// printed and no video message is sent.
        					sendVideoMessage(videoPath, file.getAbsolutePath(), duration);
        				} catch (Exception e) {
        					e.printStackTrace();
        				}

        			}
        			break;
        		case REQUEST_CODE_SELECT_FILE: //send the file
        			if (data != null) {
        				// A null Uri is ignored, so cancelling the picker sends nothing.
        				Uri uri = data.getData();
        				if (uri != null) {
        					sendFileByUri(uri);
        				}
        			}
        			break;
        		default:
        			break;
        		}
        	}
        }
    }

    @Override
    public void onSetMessageAttributes(EMMessage message) {
        // Called for each outgoing message; the robot flag becomes a message attribute.
        if(isRobot){//设置消息extension
            message.setAttribute("em_robot_message", isRobot);
        }
        // Messaging a user who is not yet a friend also follows them; FocusUserTask marks them as
        // a friend on success, but until it returns each new message starts another request.
        if (null != userVO && !userVO.isFriend()) {
    		new FocusUserTask().execute(userVO.getId());//并且关注对方
		}
    }

	@Override
    public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
        return new CustomChatRowProvider();
    }

    @Override
    public void onEnterToChatDetails() {
        // A group missing from the local group manager shows a toast and opens nothing.
        if (chatType == CHATTYPE_GROUP) {
            EMGroup group = EMGroupManager.getInstance().getGroup(toChatUsername);
            if(group == null){
                Toast.makeText(getActivity(), com.mirito.android.park.R.string.gorup_not_found, Toast.LENGTH_SHORT).show();
                return;
            }
            startActivityForResult(
                    (new Intent(getActivity(), GroupDetailsActivity.class).putExtra("groupId", toChatUsername)),
                    REQUEST_CODE_GROUP_DETAIL);
        }else if(chatType == CHATTYPE_CHATROOM){
            startActivityForResult(new Intent(getActivity(), ChatRoomDetailsActivity.class).putExtra("roomId", toChatUsername), REQUEST_CODE_GROUP_DETAIL);
        }
    }

    @Override
    public void onAvatarClick(String username) {
    	Intent intent = new Intent(getActivity(), PersonDetailActivity.class);
    	// Tapping another user's avatar opens userVO's profile and does nothing if userVO is null;
    	// tapping one's own avatar opens the current user's profile.
    	if (!username.equals(BaseApplication.getInstance().currentUser.getEasemobId())) {
			if (userVO == null) return;
			intent.putExtra("userId", userVO.getId());
		}else{
			intent.putExtra("userId", BaseApplication.getInstance().currentUser.getId());
		}
		intent.putExtra("from", "chat");
        startActivity(intent);
    }

    @Override
    public boolean onMessageBubbleClick(EMMessage message) {
        // Returning false leaves bubble clicks to the base class.
        return false;
    }

    @Override
    public void onMessageBubbleLongClick(EMMessage message) {
        // The chosen action returns as a result code handled under REQUEST_CODE_CONTEXT_MENU in
        // onActivityResult.
        startActivityForResult((new Intent(getActivity(), ContextMenuActivity.class)).putExtra("message", message), REQUEST_CODE_CONTEXT_MENU);
    }

    @Override
    public boolean onExtendMenuItemClick(int itemId, View view) {
        switch (itemId) {
        case ITEM_VIDEO:
        		Intent intent = new Intent(getActivity(), ImageGridActivity.class);
        		startActivityForResult(intent, REQUEST_CODE_SELECT_VIDEO);
            break;
        case ITEM_FILE: //文件
            selectFileFromLocal();
            break;
        case ITEM_VOICE_CALL: //语音电话
            startVoiceCall();
            break;
        case ITEM_VIDEO_CALL: //视频通话
            startVideoCall();
            break;
        }
        // Returns false for every id, including ones the switch does not handle.
        return false;
    }
    
    /**
     * select file
     */
    protected void selectFileFromLocal() {
        Intent intent = null;
        // Below API 19 any openable file can be picked; from 19 on only an image from the media
        // gallery is picked.
        if (Build.VERSION.SDK_INT < 19) { //19以后这个api不可用，demo这里简单处理成图库选择图片
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);

        } else {
            intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        }
        startActivityForResult(intent, REQUEST_CODE_SELECT_FILE);
    }
    
    /**
     * make a voice call
     */
    protected void startVoiceCall() {
        // Without a server connection only a toast appears; otherwise the call screen opens as an
        // outgoing call and the extend menu closes.
        if(!EMChatManager.getInstance().isConnected()){
            Toast.makeText(getActivity(), R.string.not_connect_to_server, Toast.LENGTH_SHORT).show();
        }else{
            startActivity(new Intent(getActivity(), VoiceCallActivity.class).putExtra("username", toChatUsername).putExtra("isComingCall", false));
            inputMenu.hideExtendMenuContainer();
        }
    }
    
    /**
     * make a video call
     */
    protected void startVideoCall() {
        if(!EMChatManager.getInstance().isConnected())
            Toast.makeText(getActivity(), R.string.not_connect_to_server, Toast.LENGTH_SHORT).show();
        else {
            startActivity(new Intent(getActivity(), VideoCallActivity.class).putExtra("username", toChatUsername).putExtra("isComingCall", false));
            inputMenu.hideExtendMenuContainer();
        }
    }
    
    /**
     * Lets the base adapter draw call records with their own row type and view.
     */
    private final class CustomChatRowProvider implements EaseCustomChatRowProvider {
        @Override
        public int getCustomChatRowTypeCount() {
            //here the number is the message type in EMMessage::Type
            //which is used to count the number of different chat row
            return 1 + 3; //此处默认返回0 所以为type+1
        }
        @Override
        public int getCustomChatRowType(EMMessage message) {
            // Only text messages with the call attributes get a custom type; for example, a
            // received voice call gives 2, a sent video call gives 3, and any other message gives
            // 0.
            if(message.getType() == EMMessage.Type.TXT){
            	//record voice and video call
                if(message.getBooleanAttribute("is_voice_call", false))
                    return message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_VOICE_CALL : MESSAGE_TYPE_SENT_VOICE_CALL;
                else if (message.getBooleanAttribute("is_video_call", false))
                	return message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_VIDEO_CALL : MESSAGE_TYPE_SENT_VIDEO_CALL;
            }
            return 0;
        }
        @Override
        public EaseChatRow getCustomChatRow(EMMessage message, int position, BaseAdapter adapter) {
            // Voice and video call records share the same row view; null for other messages.
            if(message.getType() == EMMessage.Type.TXT){
            	//voice and video call
                if(message.getBooleanAttribute("is_voice_call", false)
                        || message.getBooleanAttribute("is_video_call", false))
                    return new ChatRowVoiceCall(getActivity(), message, position, adapter);
            }
            return null;
        }
    }
    /**
     * Follows the user whose id is passed; a successful result marks userVO as a friend.
     */
    public class FocusUserTask extends AsyncTask<String, Integer, ResultDataVO>{
		private ProgressHUD mProgressHUD;
		@Override
		protected ResultDataVO doInBackground(String... params) {
			return new FocusUserService().getResult(params);
		}

		@Override
		protected void onPostExecute(ResultDataVO result) {
			if (result.isSuccess()) {
				userVO.setFriend(true);
			}
			super.onPostExecute(result);
		}

    }
    /**
     * 通过环信帐号获取用户信息
     *
     */
    public class GetUserByEasymodTask extends AsyncTask<String, Integer, ResultDataVO> implements DialogInterface.OnCancelListener {
		private ProgressHUD mProgressHUD;
		@Override
		protected ResultDataVO doInBackground(String... params) {
			return new GetUserByEasymodService().getResult(params);
		}

		@Override
		protected void onPreExecute() {
			// The progress dialog can be cancelled, but cancelling only closes it; the request
			// keeps running and onPostExecute still applies its result.
			mProgressHUD = ProgressHUD.show(getActivity(), "加载中..", false, true, this);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(ResultDataVO result)
		{
			mProgressHUD.cancel();
			if (result.isSuccess()) {
				// userVO is replaced by the fetched user, whose nickname becomes the title.
				userVO = (UserVO) result.getReturnData();
				if (null != userVO) {
					titleBar.setTitle(userVO.getNickname());
				}
			}else{
				// On failure userVO stays null and the server's message is shown.
				BaseUtil.showToast(getActivity(), result.getMessage());
			}
			super.onPostExecute(result);
		}

		@Override
		public void onCancel(DialogInterface d) {
			mProgressHUD.cancel();
		}
    }
    /**
     * Loads one order by id; its result drives setTopBtn.
     */
    public class GetDetailQuestTask extends AsyncTask<String, Integer, ResultDataVO> implements DialogInterface.OnCancelListener {
		private ProgressHUD mProgressHUD;
		@Override
		protected ResultDataVO doInBackground(String... params) {
			return new GetQuestDetailService().getResult(params);
		}
		
		@Override
		protected void onPreExecute() {
			mProgressHUD = ProgressHUD.show(getActivity(), "加载中..", false, true, this);
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(ResultDataVO result)
		{
			mProgressHUD.cancel();
			if (result.isSuccess()) {
				// On success the order is replaced and the buttons are re-evaluated; on failure
				// the previous order and button states stay.
				orderDetailVO = (OrderDetailVO) result.getReturnData();
				setTopBtn();
			}else{
				BaseUtil.showToast(getActivity(), result.getMessage());
			}
			super.onPostExecute(result);
		}
		@Override
		public void onCancel(DialogInterface d) {
			mProgressHUD.cancel();
		}
    }
    public class CompleteQuestTask extends AsyncTask<String, Integer, ResultDataVO> implements DialogInterface.OnCancelListener {
		private ProgressHUD mProgressHUD;
		@Override
		protected ResultDataVO doInBackground(String... params) {
			return new CompleteRequestService().getResult(params);
		}
		
		@Override
		protected void onPreExecute() {
			// As with the other tasks, cancelling the dialog does not stop the request.
			mProgressHUD = ProgressHUD.show(getActivity(), "处理中..", false, true, this);
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(ResultDataVO result)
		{
			mProgressHUD.cancel();
			if (result.isSuccess()) {
				BaseUtil.showToast(getActivity(), "完成服务成功");
				// After completion a broadcast with this action goes out to other components, then
				// the order is reloaded so the buttons show the new status.
				getActivity().sendBroadcast(new Intent("com.mirito.android.finish_pushing_action"));
				getDetailQuest();
			}else{
				BaseUtil.showToast(getActivity(), result.getMessage());
			}
			super.onPostExecute(result);
		}
		@Override
		public void onCancel(DialogInterface d) {
			mProgressHUD.cancel();
		}
    }
}
