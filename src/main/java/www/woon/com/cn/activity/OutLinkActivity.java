/*
 * Hosts an arbitrary link in a WebView, with a title bar and back, share, refresh and close
 * buttons. onCreate reads the "link" extra, wires up the buttons, configures the WebView and
 * registers the WeChat share handlers. Each received page title updates the title bar and rebuilds
 * the share content for four platforms. Item and shop links are opened in native screens instead
 * of the WebView.
 */
package www.woon.com.cn.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import www.woon.com.cn.BaseActivity;
import www.woon.com.cn.Const;
import www.woon.com.cn.Functions;
import www.woon.com.cn.R;

public class OutLinkActivity extends BaseActivity implements View.OnClickListener {

	private WebView webView;
	private TextView tv_shopname;
	/** 分享链接 */
	private String link;

	/**
	 * One share controller used across the activity: configured in setShareContent, opened on
	 * share clicks, and its listeners cleared in onDestroy.
	 */
	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				webView.loadUrl(link);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_ac_outlink);

		Intent intent = getIntent();
		link = intent.getStringExtra("link");

		initView();

		initWebView();

		// 添加微信平台
		addWXPlatform();

	}

	private void initView() {
		
		tv_shopname = Functions.GT(this, TextView.class, R.id.tv_shopname);
		Functions.GT(this, ImageView.class, R.id.iv_back).setOnClickListener(this);
		Functions.GT(this, ImageView.class, R.id.iv_share).setOnClickListener(this);
		Functions.GT(this, ImageView.class, R.id.iv_refresh).setOnClickListener(this);
		Functions.GT(this, TextView.class, R.id.tv_close).setOnClickListener(this);
		
	}

	/**
	 * 初始webview
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {

		webView = Functions.GT(this, WebView.class, R.id.webview);

		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setBackgroundColor(Color.TRANSPARENT);

		// Only an empty string skips loading; a null extra still posts the message.
		if (!"".equals(link)) {
			Message msg = new Message();
			msg.what = 1;
			handler.sendMessage(msg);
		}

		WebChromeClient webChromeClient = new WebChromeClient() {

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// Runs for each page title received, so the title bar and share text follow the
				// current page, while the share target stays link.
				tv_shopname.setText(title);
				
				setShareContent();
			}

		};

		webView.setWebChromeClient(webChromeClient);

		WebViewClient webViewClient = new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// The id is the text between the first and second "="; for example, a URL ending
				// in "itemid=123&x=1" yields "123&x".
				if (url.startsWith("http://m.shop.example/page/shop/item.html?itemid=")){
					// 进入商品详情页面
					Intent intent = new Intent(OutLinkActivity.this,NewGoodDetailActivity.class);
					intent.putExtra("id", url.split("=")[1]);
					startActivity(intent);
				}else if (url.startsWith("http://m.shop.example/page/shop/shop.html?itemid=")) {
					Intent intent = new Intent(OutLinkActivity.this,ShopDetailActivity.class);
					intent.putExtra("id", url.split("=")[1]);
					startActivity(intent);
				}else {
					// Any other URL loads in this same WebView; returning true marks the
					// navigation as handled.
					webView.loadUrl(url);
				}

				return true;
			}
		};

		webView.setWebViewClient(webViewClient);
		webView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Back steps through the WebView history first; returning false when there is no
				// history lets the activity handle Back.
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_BACK)) {
					if (webView.canGoBack()) {
						webView.goBack();
						return true;
					}

				}
				return false;
			}
		});

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_back:

			// Mirrors the hardware Back behaviour: go back in the page history, or close when
			// there is none.
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}

			break;

		case R.id.iv_share:

			// The platform list is set just before the share panel opens.
			mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA);

			mController.openShare(OutLinkActivity.this, false);

			break;

		case R.id.iv_refresh:

			webView.reload();

			break;

		case R.id.tv_close:

			finish();

			break;

		default:
			break;
		}

	}

	/**
	 * @功能描述 : 添加微信平台分享
	 */
	private void addWXPlatform() {
		// Two handlers share the same credentials; the second is switched to the moments (circle)
		// target by setToCircle.
		String appId = Const.UM_WEIXINAPPID;
		String appSecret = Const.UM_WEIXINAPPSECRET;
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(OutLinkActivity.this, appId,
				appSecret);
		wxHandler.addToSocialSDK();

		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(OutLinkActivity.this,
				appId, appSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}

	/**
	 * @功能描述 : 设置分享文字和图片
	 */
	private void setShareContent() {

		// Called on every title change, so the Sina and QZone handlers are registered again each
		// time before the four content objects are set.
		mController.getConfig().setSsoHandler(new SinaSsoHandler());

		// 添加QQ空间平台
		// appId是你在QQ开放平台申请的应用ID。appkey是应用开发密钥。
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(
				OutLinkActivity.this,
				Const.UM_QQZONEAPPID,
				Const.UM_QQZONEAPPKEY);
		qZoneSsoHandler.addToSocialSDK();

		// 微信朋友
		setcontent(new WeiXinShareContent());
		// 微信朋友圈
		setcontent(new CircleShareContent());
		// QQ空间
		setcontent(new QZoneShareContent());
		// 新浪微博
		setcontent(new SinaShareContent());

	}

	private void setcontent(BaseShareContent mediaContent) {

		// Title and text are both the current page title; the image is always the app's launcher
		// icon.
		mediaContent.setTitle(tv_shopname.getText().toString());
		mediaContent.setShareContent(tv_shopname.getText().toString());
		mediaContent.setShareMedia(new UMImage(this, R.drawable.ic_launcher));

		// 分享跳转的url
		mediaContent.setTargetUrl(link + "");

		mController.setShareMedia(mediaContent);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		/** SSO授权回调 */
		UMSsoHandler ssoHandler = SocializeConfig.getSocializeConfig().getSsoHandler(
						requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the listeners held by the share controller when the activity is destroyed.
		mController.getConfig().cleanListeners();
	}

}
