/*
 * A LinearLayout panel that shows a Facebook share-for-gift activity and reports a finished share
 * back to the server. The full constructor inflates the layout, creates the handler, sets up the
 * shared image loader and at once posts a request for the activity info. handleResult parses each
 * reply and passes all view changes to ShareHandler as messages. A tap on the share button sends
 * the link from shareInfo through FacebookHelper, and a positive result leads to onShareSuccess,
 * which posts the request again with sendpack "1". shareInfo, hasShared and isEnded are state
 * shared by the HTTP callbacks, the Facebook callback and the handler.
 */
package com.zalbezo.sdkactivity.fb;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalbezo.gp.config.SdkConfig;
import com.zalbezo.gp.facebook.FacebookHelper;
import com.zalbezo.gp.utils.ClickGuard;
import com.zalbezo.gp.utils.HttpCallback;
import com.zalbezo.gp.utils.HttpUtil;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.PrefsUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;

/**
 * FB分享类请求分享
 **/
public class UIShareLayout extends LinearLayout implements
		View.OnClickListener {
	Activity activity;
	String sdkUid;
	private int titleWidth;
	private TextView directionView;
	private ImageView shareImage;
	private Button shareButton;
	ImageLoader imageLoader;
	DisplayImageOptions displayOptions;
	// 游戏相关信息
	String serverId;
	String roleId;
	/** 描述文本 */
	private String cText;
	// 玩家礼包分享信息
	HashMap<String, String> shareInfo;

	/**
	 * Values of Message.what read by ShareHandler; codes 4 and 5 are not used here.
	 */
	private final int msgShowPicture = 1;
	private final int msgShowError = 2;
	private final int msgNoEvent = 3;
	private final int msgCanShare = 6;
	private final int msgAlreadyShared = 7;
	
	/** 是否已经分享的标志位 */
	private boolean hasShared;
	/** 是否已经分享成功*/
	private boolean isEnded;

	// 暂时不用
	private ShareState state = ShareState.NONE;

	private enum ShareState {
		NONE, POST_PHOTO, POST_STATUS_UPDATE
	}

	ShareHandler handler;
	String shareExplain;

	/**
	 * The order matters: the views, handler and image loader must all exist before requestShare,
	 * because its reply reaches handleResult, which sends to handler, and ShareHandler then
	 * displays into shareImage. Passing null sends no gift report.
	 */
	public UIShareLayout(Activity act, String serverid, String roleid,
			String sdkuid, String cText, int titleWidthParams) {
		super(act);
		this.activity = act;
		serverId = serverid;
		roleId = roleid;
		sdkUid = sdkuid;
		this.titleWidth = titleWidthParams;
		this.cText = cText;
		initViews();
		handler = new ShareHandler();
		initImageLoader(this.activity);
		requestShare(null);
	}

	/**
	 * Inflation-only constructor: it sets none of the fields and adds no child views.
	 */
	public UIShareLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The layout and view ids are looked up by name at runtime through MResource rather than
	 * through generated R constants.
	 */
	private void initViews() {
		View layoutView = activity.getLayoutInflater().inflate(
				MResource.getIdByName(activity, "layout", "layout_share_gift"),
				null);
		this.addView(layoutView, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		shareImage = (ImageView) findViewById(MResource.getIdByName(activity,
				"id", "img_share_gift"));
		shareImage.setBackgroundColor(Color.parseColor("#FDF7EB"));
		shareButton = (Button)findViewById(MResource.getIdByName(activity, "id", "img_gift_has_sended"));
		directionView = (TextView) findViewById(MResource.getIdByName(activity,
				"id", "img_activite_direction"));
		directionView.setOnClickListener(this);
		shareButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == MResource.getIdByName(activity, "id", "img_activite_direction")) {
			// shareExplain stays null until a reply with Status "2" has arrived.
			new ShareExplainDialog(activity,
					shareExplain);
		} else if (v.getId() == MResource.getIdByName(activity, "id", "img_gift_has_sended")) {
			// Only the share button is guarded against fast repeated taps.
			if(ClickGuard.isFastDoubleClick(v.getId())){
				return;
			}
			
			//分享
			shareToFacebook();
		}

	}

	/**
	 * Created in the constructor, so messages are handled on the looper of the thread that built
	 * the view.
	 */
	class ShareHandler extends android.os.Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case msgShowPicture:
				// The obj is the shareInfo map sent with msgShowPicture.
				HashMap<String, String> map = (HashMap<String, String>) msg.obj;
				imageLoader.displayImage(map.get("sharepic"), shareImage,
						displayOptions);
				break;
			case msgShowError:
				showToast((String) msg.obj);
				break;
			case msgNoEvent:
				resetShareState();
				// When hasShared is set, this reply answers the gift report, so the button
				// switches to the sent state instead of showing the no-event toast.
				if(!hasShared){
					Toast.makeText(activity, MResource.getIdByName(activity, "string", "has_no_share_event"), Toast.LENGTH_LONG).show();
				}else{
					shareButton.setBackgroundResource(MResource.getIdByName(activity, "drawable", "gift_has_sended"));
					shareButton.setText(MResource.getIdByName(activity, "string", "share_gift_hadsend"));
				}
				break;
			case msgCanShare:
			{
				shareButton.setBackgroundResource(MResource.getIdByName(activity, "drawable", "gift_immediate_share"));
				shareButton.setText(MResource.getIdByName(activity, "string", "share_gift_send"));
				break;
			}
			case msgAlreadyShared:{
				// Once set, later successful shares no longer decrement the stored quantity.
				isEnded = true;
				shareButton.setBackgroundResource(MResource.getIdByName(activity, "drawable", "gift_has_sended"));
				shareButton.setText(MResource.getIdByName(activity, "string", "share_gift_hadsend"));
				break;
			}
			default:
				break;
			}
		}
	};

	public void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs()
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
		imageLoader = ImageLoader.getInstance();
		displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).build();

	}

	/**
	 * 完成分享之后请求数据
	 */
	final void onShareSuccess(){
		
		// Example: a stored quantity of 3 becomes 2; with nothing stored, the default -1 becomes
		// -2.
		if(!isEnded){
			int quantity = (Integer) PrefsUtil.get(activity, "quantity", -1);
			quantity--;
			PrefsUtil.put(activity, "quantity", quantity);
		}
		
		// This must be set before requestShare, which adds sendpack and shareid only when
		// hasShared is true.
		hasShared = true;
		//回传礼包领取结果
		requestShare("1");
	}
	
	private void resetShareState(){
		
	}
	
	/**
	 * 请求分享活动信息，sendGift 非空且已分享时回传礼包领取结果
	 */
	private void requestShare(String sendGift){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Client_id", SdkConfig.getInstance(activity).gameId);
		map.put("Client_secret", SdkConfig.getInstance(activity).clientSecret);
		// Both conditions are needed: the constructor passes null, and shareInfo exists here
		// because shareToFacebook returns early when it is null.
		if(sendGift != null && hasShared){
			map.put("sendpack", sendGift);
			map.put("shareid", shareInfo.get("id"));
		}
		map.put("uid", sdkUid);
		map.put("serverid", serverId);
		map.put("roleid", roleId);
		map.put("Ctext", cText);

		String url = SdkConfig.getInstance(activity).getBaseUrl()
				+ SdkConfig.getInstance(activity).sharePath;
		// A failed request does nothing, so the panel keeps its inflated defaults.
		HttpUtil.post(url, map, new HttpCallback(){
			@Override
			public void onSuccess(String content, int requestId) {
				handleResult(content);
			}
			
			@Override
			public void onFailure(Call call, Exception e, int id) {
			}
		});
	}

	/**
	 * 处理结果
	 * @param content
	 */
	private void handleResult(String content) {
		try {
			JSONObject json = new JSONObject(content);
			// optString gives "" for a missing key, so a reply without Status matches no branch
			// and changes nothing.
			String Status = json.optString("Status");
			String Code = json.optString("Code");
			
			// The Code text is shown as a toast; an empty Code shows nothing (see showToast).
			if("0".equals(Status)){
				//错误
				Message msg = handler.obtainMessage();
				msg.obj = Code;
				msg.what = msgShowError;
				handler.sendMessage(msg);
			}else if("1".equals(Status)){
				//无活动
				handler.sendEmptyMessage(msgNoEvent);
			}else if("2".equals(Status)){
				// Each Status "2" reply replaces shareInfo, including a reply to the gift report.
				shareInfo = new HashMap<String, String>();
				shareInfo.put("title", json.optString("title"));
				shareInfo.put("atitle", json.optString("atitle"));
				shareInfo.put("id", json.optString("id"));
				shareInfo.put("comtent", json.optString("comtent"));
				shareInfo.put("sharelink", json.optString("sharelink"));
				shareInfo.put("sharepic", json.optString("sharepic"));
				shareInfo.put("sharelogo", json.optString("sharelogo"));
				shareInfo.put("isend", json.optString("isend"));
				shareInfo.put("iso", json.optString("iso"));
				
				shareExplain = json.optString("shareExplain");
				
				// An isend value other than "0" or "1" leaves the button as it is.
				if(!TextUtils.isEmpty(json.optString("isend"))){
					if("0".equals(json.optString("isend"))){
						handler.sendEmptyMessage(msgCanShare);
					}else if("1".equals(json.optString("isend"))){
						handler.sendEmptyMessage(msgAlreadyShared);
					}
				}
				
				// This is queued after any button-state message, so the button updates before the
				// picture load starts.
				Message msg = handler.obtainMessage();
				msg.obj = shareInfo;
				msg.what = msgShowPicture;
				handler.sendMessage(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void showToast(String Code) {
		if (!TextUtils.isEmpty(Code)) {
			Toast.makeText(activity, Code, Toast.LENGTH_LONG).show();
		}
	}

	private void shareToFacebook() {
		// 分享信息尚未获取到时无法分享
		if (shareInfo == null) {
			return;
		}
		// FacebookHelper receives only the share link; the other values in shareInfo are not
		// passed.
		FacebookHelper.getInstance().share(activity, shareInfo.get("sharelink"), new FacebookHelper.FacebookShareListener(){

			@Override
			public void onResult(int result, String info) {
				
				//根据返回结果处理逻辑
				if(result > 0){
					//分享成功，持久化并同时请求接口
					onShareSuccess();
				}
				
			}
		});
	}

}
