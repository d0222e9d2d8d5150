/*
 * Drives the chat screen: it wires up the input bar, the smiley pager, the extra panel and the
 * hold-to-talk button, and shows the message list that its ChatView manager fills. Text, picked or
 * captured images and recorded audio all go through sendMessage, which builds a ChatMessage and
 * hands it to manager.sendChat. The manager echoes that message back through received(item), which
 * appends it to messageList. Older pages arrive through received(page) and loadMoreMessage, both
 * of which insert at the front of the same list. When the list comes to rest at its top, the
 * scroll listener asks the manager for the next page.
 */
package com.solneren.android.prometheus.view.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.Config;
import com.solneren.android.prometheus.R;
import com.solneren.android.prometheus.Stage;
import com.solneren.android.prometheus.core.BaseUI;
import com.solneren.android.prometheus.data.item.ChatMessage;
import com.solneren.android.prometheus.util.AudioRecord;
import com.solneren.android.prometheus.util.DateUtil;
import com.solneren.android.prometheus.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@SuppressLint({ "ClickableViewAccessibility", "InflateParams", "SimpleDateFormat" })
public class ChatUI extends BaseUI<ChatView> implements View.OnClickListener, View.OnTouchListener,
		TextWatcher, AbsListView.OnScrollListener {

	// Smiley strings loaded from resources in initSmileyView; inputSmilely appends entries from
	// this array to the input.
	public String[] smileys;
	public String[] smileyidnames;
	private View view;

	private EditText input;
	private Button moreBtn;
	private Button sendVoiceBtn;
	private Button sendBtn;
	private Button smileyBtn;
	private Button voiceBtn;
	private View moreView;
	private View smileyView;
	private ViewPager smileyPager;
	private ListView messageListView;
	private MessageListAdapter messageListAdapter;
	// Single list backing the adapter: new messages are appended at the end and older pages are
	// inserted at index 0, and each change is followed by refreshList or addListMessage so the
	// adapter sees it.
	private List<ChatMessage> messageList = new ArrayList<ChatMessage>();

	private Button choicePicBtn;
	private Button takePicBtn;
	private static final int TAKEPICTURE_RESULT = 100;
	// Path the camera is told to write to; it is set before the capture starts and read back in
	// onActivityResult, so it must still hold that value when the result arrives.
	private static String takepic_path;
	private static final int PHOTO_RESULT = 18;

	// Current smiley page, which inputSmilely uses to turn a cell position into an overall index.
	private int cursmileyPagerIndex = 0;
	// One page indicator per smiley page; onPageSelected indexes imgViews by page, so this must
	// match the two pages added in initSmileyView.
	private int[] imgIds = new int[] { R.id.img01, R.id.img02 };
	private View[] imgViews = new View[2];
	private List<View> listViews;

	// True between ACTION_DOWN and release, so a repeated DOWN does not start a second recording.
	private boolean startAudioRecord = false;
	private boolean cancelAudio = false;
	// Y of the initial press, the baseline for the slide-to-cancel distance in ACTION_MOVE.
	private int lasty;
	private String filename = null;
	private View mtipview;
	private View tipview01;
	private View tipview02;
	private TimeCount mTimeCount;
	private ImageView tipimg;

	@Override
	protected View doInit(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without attaching; initView needs this field set because every lookup goes
		// through it.
		view = inflater.inflate(R.layout.chat, container, false);
		initView();
		return view;
	}

	@Override
	protected void clean() {
		// The list is emptied, so page 1 is loaded into an empty list when the view shows again.
		messageList.clear();
		messageListAdapter.refreshList(messageList);
	}

	public void initView() {

		this.input = (EditText) view
				.findViewById(R.id.chat_content);
		input.addTextChangedListener(this);
		input.setOnClickListener(this);
		voiceBtn = (Button) view.findViewById(R.id.voicebtn);
		// Tag 1 marks the audio state and 2 the keyboard state; switchViewBg reads and flips it,
		// and the smiley and more branches reset it to 1 along with the audio background so the
		// tag and the image stay matched.
		voiceBtn.setTag(1);
		voiceBtn.setOnClickListener(this);
		smileyBtn = (Button) view.findViewById(R.id.smileybtn);
		smileyBtn.setOnClickListener(this);
		moreBtn = (Button) view.findViewById(R.id.morebtn);
		moreBtn.setOnClickListener(this);
		sendVoiceBtn = (Button) view.findViewById(R.id.sendvoicebtn);
		sendVoiceBtn.setOnTouchListener(this);
		sendBtn = (Button) view.findViewById(R.id.chat_sendbtn);
		sendBtn.setOnClickListener(this);
		choicePicBtn = (Button) view.findViewById(R.id.choice_pic);
		choicePicBtn.setOnClickListener(this);
		takePicBtn = (Button) view.findViewById(R.id.takepic);
		takePicBtn.setOnClickListener(this);
		moreView = view.findViewById(R.id.moreview);
		smileyView = view.findViewById(R.id.smileyview);
		smileyPager = (ViewPager) view.findViewById(R.id.vpager);
		messageListView = (ListView) view.findViewById(R.id.chat_list);
		initSmileyView();
		initMessageList();

	}

	private void initMessageList() {
		messageListAdapter = new MessageListAdapter(getActivity(), messageListView, this);
		messageListView.setAdapter(messageListAdapter);
		messageListAdapter.refreshList(messageList);
		// List touches close the panels and the keyboard in onTouch, which returns false for the
		// list so scrolling still works.
		messageListView.setOnTouchListener(this);
	}

	private void initSmileyView() {
		smileys = this.getResources().getStringArray(R.array.smileys);
		smileyidnames = this.getResources().getStringArray(R.array.smileysidname);
		for (int i = 0; i < imgIds.length; i++) {
			imgViews[i] = view.findViewById(imgIds[i]);
		}
		listViews = new ArrayList<View>();
		LayoutInflater mInflater = getActivity().getLayoutInflater();
		// Two pages inflated from the same layout; SmileyPagerAdapter receives both.
		listViews.add(mInflater.inflate(R.layout.smileyview, null));
		listViews.add(mInflater.inflate(R.layout.smileyview, null));
		smileyPager.setAdapter(new SmileyPagerAdapter(
				listViews, this.getActivity()));
		smileyPager.setCurrentItem(0);
		smileyPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				cursmileyPagerIndex = index;
				// Resets every indicator and then highlights the selected one; selecting page 1
				// gives img01 product_note_02 and img02 product_note_01.
				for (int i = 0; i < imgIds.length; i++) {
					imgViews[i]
							.setBackgroundResource(R.drawable.product_note_02);
				}
				imgViews[index].setBackgroundResource(R.drawable.product_note_01);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {  }

			@Override
			public void onPageScrollStateChanged(int arg0) {  }
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.voicebtn:
			// Flips the button image and tag first; the visibility check below then decides which
			// mode to enter.
			manager.switchViewBg(voiceBtn, R.drawable.chat_btn_audio,
					R.drawable.chat_btn_keyboard);
			if (!sendVoiceBtn.isShown()) {
				sendVoiceBtn.setVisibility(View.VISIBLE);
				input.setVisibility(View.GONE);
				moreView.setVisibility(View.GONE);
				smileyView.setVisibility(View.GONE);
				// The text input is hidden in voice mode, so the keyboard is closed too.
				closeKeybord();
			} else {
				sendVoiceBtn.setVisibility(View.GONE);
				input.setVisibility(View.VISIBLE);
			}
			break;

		// Tapping the input hides both panels so only the keyboard is shown.
		case R.id.chat_content:
			moreView.setVisibility(View.GONE);
			smileyView.setVisibility(View.GONE);
			break;

		case R.id.smileybtn:
			if (smileyView.isShown()) {
				sendVoiceBtn.setVisibility(View.GONE);
				voiceBtn.setBackgroundResource(R.drawable.chat_btn_audio);
				voiceBtn.setTag(1);
				input.setVisibility(View.VISIBLE);
				moreView.setVisibility(View.GONE);
				smileyView.setVisibility(View.GONE);
			} else {
				smileyView.setVisibility(View.VISIBLE);
				moreView.setVisibility(View.GONE);
				sendVoiceBtn.setVisibility(View.GONE);
				voiceBtn.setBackgroundResource(R.drawable.chat_btn_audio);
				voiceBtn.setTag(1);
				input.setVisibility(View.VISIBLE);
				input.requestFocus();
			}
			// Closed in both branches so the keyboard does not cover the smiley panel.
			closeKeybord();
			break;

		case R.id.morebtn:
			if (moreView.isShown()) {
				moreView.setVisibility(View.GONE);
				smileyView.setVisibility(View.GONE);
			} else {
				moreView.setVisibility(View.VISIBLE);
				smileyView.setVisibility(View.GONE);
				sendVoiceBtn.setVisibility(View.GONE);
				input.setVisibility(View.VISIBLE);
				voiceBtn.setBackgroundResource(R.drawable.chat_btn_audio);
				voiceBtn.setTag(1);
			}
			closeKeybord();
			break;

		case R.id.chat_sendbtn:
			try {					
				// Type 11 is text. The input is cleared only if sendMessage does not throw, so
				// text that failed to send stays for another try; clearing it fires onTextChanged,
				// which swaps the send button back to the more button.
				sendMessage(input.getText().toString(), 11,false);
				input.setText("");		
			} catch (Exception e) {
				e.printStackTrace();
				manager.alert("信息发送失败");
			}
			break;

		case R.id.choice_pic:
			try {
				((Stage) AppContext.getContext()).setIsNeedOpenSquarePsw(false);
				Intent picture = new Intent(Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(picture, PHOTO_RESULT);
				AppContext.gotoAnotherActivity(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case R.id.takepic:
			 ((Stage) AppContext.getContext()).setIsNeedOpenSquarePsw(false);
			 final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			 // The name is a yyyyMMddHHmmss stamp, so it is unique only down to the second.
			 String nametime = DateUtil.date2Str(Calendar.getInstance(), "yyyyMMddHHmmss");
			 takepic_path = FileUtil.createFileOnSD("/Prometheus/file/pic/", nametime+".jpg");
			 // The camera writes the full image to this file, and onActivityResult reads the file
			 // rather than the returned intent.
			 intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(takepic_path)));
			 startActivityForResult(intent, TAKEPICTURE_RESULT);
			 AppContext.gotoAnotherActivity(true);
			break;
		}
	}

	// Maps a cell to an overall index as position + page × 21, and index 21 or 32 acts as a delete
	// key. On page 0, position 5 gives i = 5 and appends smileys[4]; on page 1, position 5 gives i
	// = 26 and appends smileys[25].
	public void inputSmilely(int position) {
		int i = position + cursmileyPagerIndex * 21;
		String sendmessage = input.getText().toString();
		
		// Delete: when the text ends in "]" and has at least 4 characters, the last 4 are removed;
		// otherwise one character is removed; on empty text nothing changes.
		if ((i == 21||i == 32) && sendmessage.length() >= 4 && sendmessage.endsWith("]"))
			sendmessage = sendmessage.substring(0, sendmessage.length() - 4);
		else if ((i == 21||i == 32) && sendmessage.length() >= 1)
			sendmessage = sendmessage.substring(0, sendmessage.length() - 1);
		else if ((i == 21||i == 32))
			;
		else
			sendmessage += smileys[(i - cursmileyPagerIndex) - 1];
		// setText fires onTextChanged, which moves the cursor to the end and toggles the send
		// button.
		input.setText(sendmessage);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean flag = false;
		if (v == sendVoiceBtn) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (!startAudioRecord) {
					sendVoiceBtn.setText("松开结束");
					sendVoiceBtn.setBackgroundResource(R.drawable.chat_sendaudio_bg2);
					initAudioTipView();
					// The returned file name is kept and sent as the audio message content on
					// release.
					filename = AudioRecord.startRecording();
					lasty = (int) event.getY();
					cancelAudio = false;
					// Limit of 59999 ms with ticks every 500 ms; the ticks animate the tip image
					// and decide timetooshort.
					mTimeCount = new TimeCount(60000-1, 500);
					mTimeCount.start();
					startAudioRecord = true;
				}
				flag = true;
				break;
			case MotionEvent.ACTION_MOVE:
				int y = (int) event.getY();
				// getY is negative above the button's top edge, and taking the absolute value
				// measures that distance. With lasty = 30, y = -50 gives 50 - 30 = 20 (keep),
				// while y = -110 gives 80 (cancel).
				y = Math.abs(y);
				if ((y - lasty) >= 70) {
					tipview01.setVisibility(View.GONE);
					tipview02.setVisibility(View.VISIBLE);
					cancelAudio = true;
				}else {
					tipview01.setVisibility(View.VISIBLE);
					tipview02.setVisibility(View.GONE);
					cancelAudio = false;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				// A press the system cancels ends the recording like a release, but sends nothing.
				cancelAudio = true;
			case MotionEvent.ACTION_UP:
				mtipview.setVisibility(View.GONE);
				// The timer is cancelled before timetooshort is read, so its value reflects only
				// the ticks that already ran.
				mTimeCount.cancel();
				AudioRecord.stopRecording();
				startAudioRecord = false;
				// A cancelled gesture, from a slide or ACTION_CANCEL, ends the recording without
				// sending it.
				if (!cancelAudio) {
					try {
						if (mTimeCount.timetooshort) {
							manager.alert("录音时间太短");
						} else {
							sendMessage(filename, 13,false);
						}
					} catch (Exception e) {
						e.printStackTrace();
						manager.alert("信息发送失败");
					}
				}
				sendVoiceBtn.setText("按住说话");
				sendVoiceBtn.setBackgroundResource(R.drawable.chat_sendaudio_bg);
				flag = true;
				break;
			default:
				break;
			}

		} else if (v == messageListView) {
			moreView.setVisibility(View.GONE);
			smileyView.setVisibility(View.GONE);
			closeKeybord();
		}

		// True only for the voice button, which consumes its gesture; false for the list so the
		// ListView handles the touch as well.
		return flag;
	}

	// Countdown for one recording: it animates the tip image each tick, records whether more than
	// one interval has passed, and stops the recording when the limit is reached.
	class TimeCount extends CountDownTimer {
		long millisInFuture;
		long countDownInterval;
		int position = 0;
		int[] imgid = new int[]{ R.drawable.chat_audio01,
				 				 R.drawable.chat_audio02,
				 				 R.drawable.chat_audio04,
				 				 R.drawable.chat_audio06 };
		
		/**
		 * Stays true until a tick reports that more than one interval has elapsed; ACTION_UP then
		 * refuses to send.
		 */
		public boolean timetooshort = true;

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			this.millisInFuture = millisInFuture;
			this.countDownInterval = countDownInterval;
		}

		@Override
		public void onFinish() {
			AudioRecord.stopRecording();
			manager.alert("语音最长时间为60秒");
		}

		@Override
		public void onTick(long time) {
			position++;
			// Incremented before use, so successive ticks show images 1, 2, 3, 0, and so on.
			position = position % 4;
			tipimg.setBackgroundResource(imgid[position]);
			// With 59999 and 500 the threshold is 59499, so only a tick reporting less than 59499
			// ms remaining marks the recording long enough.
			if (time < (this.millisInFuture - this.countDownInterval))
				timetooshort = false;
		}
	}


	private void initAudioTipView() {
		// Looked up on each press and reset to the non-cancel tip, so every recording starts from
		// the same state.
		mtipview = view.findViewById(R.id.audiotipview);
		tipview01 = mtipview.findViewById(R.id.audiotip01);
		tipview02 = mtipview.findViewById(R.id.audiotip02);
		mtipview.setVisibility(View.VISIBLE);
		tipview01.setVisibility(View.VISIBLE);
		tipview02.setVisibility(View.GONE);
		tipimg = (ImageView) tipview01.findViewById(R.id.audiotipimg);
		tipimg.setBackgroundResource(R.drawable.chat_audio01);
	}

	// type: 11 text, 12 image, 13 audio
	private void sendMessage(String content,int type,boolean resend) throws Exception {
		// Stays null for any type other than 11, 12 or 13.
		String msgContent = null;
		switch(type){
		case 11:
			msgContent = content;
			break;
		case 13:	
			msgContent = content;
			break;
		case 12:
			// Images are compressed into a new chat file, and the content becomes the new path,
			// then "#", then the source path.
			String mfilename = Config.createChatImageFile("");
			FileUtil.compressAndSave(content, mfilename);
			msgContent = mfilename+"#"+content;
			break;
		}
		ChatMessage newMessage = new ChatMessage();
		newMessage.setMsgType(1);
		newMessage.setContent(msgContent);
		newMessage.setTime(System.currentTimeMillis());
		newMessage.setType(type);
		newMessage.setMsg_status(1);
		// ChatView.sendChat forwards the message to the chat controller and then appends it here
		// through received(item).
		manager.sendChat(newMessage);	
	}

	@Override
	public void afterTextChanged(Editable s) {  }

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) { }

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) { 

		Spannable spanText = this.input.getText();
		int length = spanText.length();
		// Keeps the cursor at the end after programmatic setText calls, such as from inputSmilely.
		Selection.setSelection(spanText, this.input.getText().length());
		if (length > 150) {
			// Truncating calls setText, which fires this method again with length 150, so the
			// second pass does not truncate.
			this.input.setText(spanText.toString().substring(0, 150));
		}
		if (length > 0) {
			moreBtn.setVisibility(View.GONE);
			sendBtn.setVisibility(View.VISIBLE);
		} else {
			moreBtn.setVisibility(View.VISIBLE);
			sendBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PHOTO_RESULT) {
			if (data != null) {
				try {
					Uri originalUri = data.getData();
					String[] proj = { MediaStore.Images.Media.DATA };
					@SuppressWarnings("deprecation")
					Cursor cursor = getActivity().managedQuery(originalUri, proj,
							null, null, null);
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					String path = cursor.getString(column_index);
					sendMessage(path,12,false);
				} catch (Exception e) {
					e.printStackTrace();
					manager.alert("信息发送失败");
				}
			}
		} else if (requestCode == TAKEPICTURE_RESULT) {
			try {
				File file = new File(takepic_path);
				FileInputStream fis = new FileInputStream(file);
				// Sends only when the capture file has bytes available, so an empty file is
				// skipped.
				if (fis.available() > 0) {
					sendMessage(takepic_path,12,false);
				}
				fis.close();
			} catch (Exception e) {
				e.printStackTrace();
				manager.alert("信息发送失败");
			}
		}
	}
	
	public void received(ChatMessage item){
		messageList.add(item);		
		messageListAdapter.refreshList(messageList);
	}
	
	public void received(List<ChatMessage> page){		
		// A page of older messages goes to the front, ahead of what is already shown.
		messageList.addAll(0,page);
		messageListAdapter.refreshList(messageList);
	}
	
	public void loadMoreMessage(List<ChatMessage> page){
		messageList.addAll(0,page);			
		// page.size() - 1 is the index of the last inserted older message, just above the item
		// that was first before the insert.
		messageListAdapter.addListMessage(messageList,page.size()-1);
	}
	
	public void setListViewListener(){		
		// Registered only after the first page is loaded (from ChatView.doAddViewAnimEnd), so
		// reaching the top cannot request a page before then.
		messageListView.setOnScrollListener(this);
	}
	
    
	public void downloadOverMsg(ChatMessage item) {
		// Replaces every entry whose id matches, not just the first one.
		for(int i=0;i<messageList.size();i++){
			if(messageList.get(i).getMessage_id()==item.getMessage_id()){
				messageList.set(i, item);
			}
		}
		messageListAdapter.refreshList(messageList);
	}

	public void recycle() {
		messageListAdapter.recycle();		
	}
		
	 private void closeKeybord() {  
	        InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);  
	            
	        // Hides the keyboard only when some view has focus, since its window token is needed.
	        if(inputMethodManager!=null && getActivity().getCurrentFocus()!=null){  
	            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),   
	                    InputMethodManager.HIDE_NOT_ALWAYS);  
	        }  
	    } 

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {  
        // 当不滚动时  
        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:  
            // 判断滚动到顶部  
            if (messageListView.getFirstVisiblePosition() == 0) { 
            	// Resting at position 0 requests the next older page; ChatView.addMoreMessage
            	// advances its page counter on each call.
            	manager.addMoreMessage();            	
            }  
  
            break;  
        }  	
	}
}
