/*
 * Binds a list of ChatMessage items to a ListView, inflating a left or right bubble per message
 * and rendering text with emoticons, local images or audio clips. refreshList or addListMessage
 * must run first: they flag which items show a timestamp, store the list and scroll, and getCount
 * reports 0 until then. The constructor sets the static context and parentUI, which the static
 * FormatText needs, so an adapter must be built before FormatText is called. Click listeners
 * created in getView delete failed messages, open images in a full-screen dialog, or mark audio as
 * read and play it. Image drawables are cached in drawableMap until recycle detaches them.
 */
package com.solneren.android.prometheus.view.chat;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.AppLog;
import com.solneren.android.prometheus.R;
import com.solneren.android.prometheus.data.item.ChatMessage;
import com.solneren.android.prometheus.util.AudioRecord;
import com.solneren.android.prometheus.util.DateUtil;
import com.solneren.android.prometheus.util.FileUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.XMLReader;

/**
 * 对话信息适配器
 */
@SuppressLint("InflateParams")
public class MessageListAdapter extends BaseAdapter implements
		Html.TagHandler {
	private static final String TAG = "MessageListAdapter";
	/**
	 * Static, so the most recently constructed adapter's context is the one every instance and
	 * FormatText use.
	 */
	private static Context context;
	private LayoutInflater inflater;
	private List<ChatMessage> msgItems;
	private ListView adapterList;
	/**
	 * Supplies the parallel smileys and smileyidnames arrays that FormatText matches emoticon
	 * codes against.
	 */
	private static ChatUI parentUI;
	/**
	 * Drawables loaded by imageGetter, keyed by local file path, so each redraw of an image row
	 * reuses the same object.
	 */
	private Map<String, Drawable> drawableMap;

	public MessageListAdapter(Context context, ListView list,
							  ChatUI parentUI) {
		super();
		MessageListAdapter.context = context;
		this.adapterList = list;
		MessageListAdapter.parentUI = parentUI;
		this.drawableMap = new HashMap<String, Drawable>();
	}

	/**
	 * Replaces the list and scrolls to its last item; on an empty list the selection index passed
	 * is -1.
	 */
	public void refreshList(List<ChatMessage> msgItems) {
		long lastTime = 0;
		for (int i = 0; i < msgItems.size(); i++) {
			ChatMessage item = msgItems.get(i);
			long currTime = item.getTime();
			item.setIfshowtime(1);
			if (lastTime > 0) {
				// Whole-minute integer division: a gap of 179000 ms gives 2, so the time is
				// hidden, while 180000 ms gives 3 and is shown; a negative gap also hides it, and
				// a zero time on the previous item forces the next one to show.
				if ((currTime - lastTime) / (1000 * 60) <= 2) {
					item.setIfshowtime(0);
				}
			}
			lastTime = currTime;
		}
		this.msgItems = msgItems;
		notifyDataSetChanged();
		adapterList.setSelection(msgItems.size()-1);
	}

	/**
	 * Flags timestamps like refreshList, but keeps the viewport at index start instead of jumping
	 * to the end.
	 */
	public void addListMessage(List<ChatMessage> list, int start) {
		long lastTime = 0;
		for (int i = 0; i < list.size(); i++) {
			ChatMessage item = list.get(i);
			long currTime = item.getTime();
			item.setIfshowtime(1);
			if (lastTime > 0) {
				if ((currTime - lastTime) / (1000 * 60) <= 2) {
					item.setIfshowtime(0);
				}
			}
			lastTime = currTime;
		}
		this.msgItems = list;
		notifyDataSetChanged();
		adapterList.setSelection(start);
	}

	@Override
	public int getCount() {
		return (msgItems == null ? 0 : msgItems.size());
	}

	@Override
	public Object getItem(int position) {
		return msgItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {

		// convertView is never reused: a fresh layout is inflated on every call, so the ViewHolder
		// only groups lookups for this call.
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final ChatMessage item = msgItems.get(position);
		ViewHolder holder = new ViewHolder();
		// msgType 0 picks the left layout; any other value picks the right one.
		if (item.getMsgType() == 0) {
			convertView = inflater.inflate(R.layout.chatting_item_msg_text_left, null);
		} else {
			convertView = inflater.inflate(R.layout.chatting_item_msg_text_right, null);
		}
		holder.timeview = convertView.findViewById(R.id.timeview);
		holder.dateView = (TextView) convertView.findViewById(R.id.tv_sendtime);
		holder.msgView = (TextView) convertView.findViewById(R.id.tv_chatcontent);
		holder.erroImg = (ImageView) convertView.findViewById(R.id.erro_img);
		holder.progress = (ProgressBar) convertView.findViewById(R.id.file_load);
		if (item.getIfshowtime() == 1) {
			String time = DateUtil.date2Str(new Date(item.getTime()), "MM-dd  HH:mm");
			holder.dateView.setText(time);
			holder.timeview.setVisibility(View.VISIBLE);
		} else {
			holder.timeview.setVisibility(View.GONE);
		}

		// Type 11 is text, 12 an image and 13 audio; other types leave the layout's text unset.
		switch (item.getType()) {
			case 11:
				holder.msgView.setText(FormatText(item.getContent()));
				break;
			case 12:
				// Image content is "display#full": the part before '#' is rendered inline only
				// when it contains ".jpg", otherwise a progress bar replaces the text.
				String imgpath = item.getContent().split("#")[0];
				AppLog.v(TAG, imgpath);

				if (imgpath.contains(".jpg")) {
					holder.msgView.setText(Html.fromHtml("<img src='" + imgpath + "'/>", imageGetter,	null));
				} else {
					holder.progress.setVisibility(View.VISIBLE);
					holder.msgView.setVisibility(View.GONE);
				}

				break;
			case 13:
				AppLog.v(TAG, item.getContent());

				if (item.getContent().split("#")[0].contains(".amr")) {
					// The clip length from AudioRecord is shown with two apostrophes appended.
					String duration = AudioRecord.getDuration(item.getContent()) + "''";
					if (item.getMsgType() == 0) {
						holder.msgView.setText(FormatText("<img src='chat_audio_from'/>"
								+ "  " + duration));

						// A left-side clip with status 0 shows the audioimg marker, which the
						// click listener hides once played.
						if (item.getMsg_status() == 0) {
							ImageView audioImg = (ImageView) convertView.findViewById(R.id.audioimg);
							audioImg.setVisibility(View.VISIBLE);
						}
					} else {
						holder.msgView.setText(FormatText(duration + "  "
								+ "<img src='chat_audio_to'/>"));
					}
				} else {
					holder.progress.setVisibility(View.VISIBLE);
					holder.msgView.setVisibility(View.GONE);
				}
				break;

		}
		// Status 2 shows the error icon, whose click deletes the message through the chat
		// controller.
		if (item.getMsg_status() == 2) {
			holder.erroImg.setVisibility(View.VISIBLE);
			holder.erroImg.setOnClickListener(new onErroimgClickListener(position,
					item,convertView));
		}
		holder.msgView.setOnClickListener(new onMsgClickListener(position, item,
				convertView));
		return convertView;

	}

	/**
	 * 点击发送失败图标，删除该消息
	 */
	class onErroimgClickListener implements View.OnClickListener {
		int position;
		ChatMessage msg;
		View converView;

		public onErroimgClickListener(int position, ChatMessage msg, View view) {
			this.position = position;
			this.msg = msg;
			this.converView = view;
		}

		@Override
		public void onClick(View v) {
			// Only the controller is asked to delete; this adapter does not remove the item from
			// msgItems itself.
			AppContext.getControllerManager().chat()
					.deleteById(msg.getMessage_id());
		}
	}

	/**
	 * 点击消息列表事件响应控制器
	 */
	class onMsgClickListener implements View.OnClickListener {
		int position;
		ChatMessage msg;
		View converView;

		public onMsgClickListener(int position, ChatMessage msg, View view) {
			this.position = position;
			this.msg = msg;
			this.converView = view;
		}

		@Override
		public void onClick(View v) {
			switch (msg.getType()) {
				case 12:
					// The part after '#' is the path opened in the full-screen dialog.
					String filepath = msg.getContent().split("#")[1];
					ShowImgDialog(filepath);
					break;
				case 13:
					// First play of a status-0 clip marks it read in the controller, hides the
					// marker on this row and sets status 1 on the list item so a redraw does not
					// show the marker again.
					if (msg.getMsg_status() == 0) {
						AppContext.getControllerManager().chat()
								.readChat(msg.getMessage_id());
						ImageView audioImg = (ImageView) converView
								.findViewById(R.id.audioimg);
						if (audioImg != null) {
							audioImg.setVisibility(View.GONE);
						}
						msgItems.get(position).setMsg_status(1);
					}
					// Any exception from playback is caught and reported with a toast instead of
					// escaping the click.
					try {
						TextView txt = (TextView) converView
								.findViewById(R.id.tv_chatcontent);
						AudioRecord.startPlaying(msg, txt);

					} catch (Exception e) {

						e.printStackTrace();
						Toast.makeText(context, "语音文件被损，无法播放",
								Toast.LENGTH_SHORT).show();
					}
					break;

			}
		}
	}

	@SuppressLint("NewApi")
	private void ShowImgDialog(String imgpath) {
		View mView = LayoutInflater.from(context).inflate(
				R.layout.chat_imgs, null);
		final Dialog mdialog = new Dialog(context, R.style.dialog);
		mdialog.setContentView(mView);
		Window window = mdialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(params);

		ImageView img = (ImageView) mView.findViewById(R.id.img);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes at half of each dimension, so a 2000x1000 file becomes a 1000x500 bitmap.
		options.inSampleSize = 2;
		final Bitmap bitmap = BitmapFactory.decodeFile(imgpath,options);
		img.setImageBitmap(bitmap);
		mView.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mdialog.cancel();
				if (bitmap != null) {
					bitmap.recycle();
				}
			}
		});
		mdialog.show();
	}

	private static final class ViewHolder {
		TextView dateView;
		TextView msgView;
		ImageView erroImg;
		ProgressBar progress;
		View timeview;
	}

	/**
	 * Returns null for null or empty input; otherwise turns emoticon codes into img tags and
	 * parses the result as HTML.
	 */
	public static CharSequence FormatText(String string) {

		if (!TextUtils.isEmpty(string)) {
			/**
			 * 采用查找法 以[]符号去判断并分隔出需要格式化的emotion内容
			 */
			StringBuffer sb = new StringBuffer();
			// Splitting "hi[ab]yo" on '[' gives "hi" and "ab]yo"; the second piece's first three
			// characters "ab]" end with ']', so "[ab]" is looked up and "ab]" is replaced by an
			// img tag.
			String[] smileystr = string.split("\\[");
			for (int i = 0; i < smileystr.length; i++) {
				if (smileystr[i].length() > 2) {
					String smileyname = smileystr[i].substring(0, 3);
					if (smileyname.endsWith("]")) {
						String name = "[" + smileyname;
						// Matching is case-insensitive against smileys[j], and the replacement
						// comes from smileyidnames[j] at the same index; an unmatched code keeps
						// its bracketed text as the img source.
						for (int j = 0; j < parentUI.smileyidnames.length; j++) {
							if (name.equalsIgnoreCase(parentUI.smileys[j])) {
								name = parentUI.smileyidnames[j];
							}
						}
						smileystr[i] = smileystr[i].replace(smileyname,"<img src='" + name + "'/>");
					}
				}
				sb.append(smileystr[i]);
			}
			String htmlstr = sb.toString();
			// Img sources are resolved as drawable resources by name; any exception gives a null
			// drawable.
			Html.ImageGetter imageGetter_name = new Html.ImageGetter() {
				@Override
				public Drawable getDrawable(String source) {
					Drawable drawable = null;
					try {
						drawable = context.getResources().getDrawable(FileUtil.getResourceId(source));
						drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
					} catch (Exception e) {
						e.printStackTrace();
						drawable = null;
					}
					return drawable;
				}
			};
			return Html.fromHtml(htmlstr, imageGetter_name, null);
		} else {
			return null;
		}
	}

	@Override
	public void handleTag(boolean opening, String tag, Editable output,
			XMLReader xmlReader) {
	}

	/**
	 *   按本地路径加载图片
	 */
	Html.ImageGetter imageGetter = new Html.ImageGetter() {
		// Loads a drawable from a local file path, going through drawableMap first, and sizes it
		// for inline display.
		@Override
		public Drawable getDrawable(String source) {
			AppLog.v("TAG",source);
			int width = 0;
			int height = 0;
			Drawable drawable = null;
			drawable = drawableMap.get(source);
			if (drawable == null) {
				drawable = Drawable.createFromPath(source);
				drawableMap.put(source, drawable);
			}
			if (drawable == null) {
				return null;
			} else {
				// Wider than 200 px scales to width 200 keeping aspect, so 800x600 becomes
				// 200x150; anything narrower is doubled, so 100x80 becomes 200x160.
				if (drawable.getIntrinsicWidth() > 200) {
					width = 200;
					height = (int) (width * ((double) drawable
							.getIntrinsicHeight() / (double) drawable
							.getIntrinsicWidth()));
				} else {
					width = drawable.getIntrinsicWidth() * 2;
					height = drawable.getIntrinsicHeight() * 2;
				}
				drawable.setBounds(0, 0, width, height);
			}
			return drawable;
		}
	};


	/**
	 * Detaches each cached drawable from its view callback; the map itself keeps its entries.
	 */
	public void recycle() {
		for (Drawable dr : drawableMap.values()) {
			if (dr == null) {
				continue;
			}
			dr.setCallback(null);
		}
	}



}
