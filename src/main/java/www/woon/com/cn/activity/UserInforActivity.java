/*
 * Shows the signed-in user's profile and lets them replace their avatar. onCreate reads the JSON
 * "params" extra to fill in the username and face image, and wires three rows to the photo dialog,
 * the address screen and the password screen. A new avatar goes from gallery (request 0) or camera
 * (request 1) to the system crop screen (request 2), with every stage writing the shared File img.
 * onActivityResult then shows that file and uploads it together with the user id.
 * onSaveFocusChangeListener posts one edited field through the Volley queue created in onCreate.
 */
package www.woon.com.cn.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

import www.woon.com.cn.BaseActivity;
import www.woon.com.cn.Const;
import www.woon.com.cn.Functions;
import www.woon.com.cn.MyApplication;
import www.woon.com.cn.R;
import www.woon.com.cn.util.ImageCacheManager;

public class UserInforActivity extends BaseActivity {

	private String postUrl = Const.API_HOST + Const.API_USER_MODIFY;
	private RequestQueue mQueue;
	/**
	 * Order matters: index 0 is the gallery and index 1 is the camera, matching the switch in the
	 * dialog's item listener.
	 */
	private String[] items = { "选择本地图片", "拍照" };
	private String aParams;
	private LinearLayout userLiner;
	private ImageView myPoto;
	private TextView tv1;
	/**
	 * Holds <external files dir for a subfolder named by the user id>/0.png. It stays null when no
	 * external files dir exists. Both the camera capture and the crop write to this same path.
	 */
	private File img = null;

	private MyApplication aMyApplication;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_user_infor);
		initHeader(UserInforActivity.this, "我的资料");
		mQueue = Volley.newRequestQueue(this);
		// The starting intent must carry extras with a "params" string. Below, that JSON must also
		// hold infor.userInfo with "username" and "face".
		aParams = getIntent().getExtras().getString("params");
		userLiner = (LinearLayout) findViewById(R.id._buyer);
		myPoto = (ImageView) userLiner.findViewById(R.id.imageView1);
		if (getExternalFilesDir(null) != null) {
			img = new File(getExternalFilesDir(_getUserInfo("userid"))
					.getPath() + "/0.png");
		}

		tv1 = (TextView) userLiner.findViewById(R.id.textView1);
		// Decodes three levels: the top map, then the "infor" value as a string parsed again, then
		// its "userInfo" value parsed the same way.
		Map<String, Object> aBuyerInfor = Functions.getMapFromJson(Functions.getMapFromJson(
				Functions.getMapFromJson(aParams).get("infor").toString()).get("userInfo").toString());

		tv1.setText(aBuyerInfor.get("username").toString());
		ImageView pic = Functions.GT(myPoto, ImageView.class, R.id.imageView1);
		/* 加载图片,参数：Imageview控件、缺省图、加载失败图 */
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(pic, R.drawable.ic_launcherdefault, R.drawable.ic_launcherdefault);
		/* 加载图片，参数：地址、ImageListener对象 */
		ImageCacheManager.LoadImg(aBuyerInfor.get("face").toString(), listener);

		Functions.GT(userLiner, ViewGroup.class, R.id.frameLayout1)
				.setOnClickListener(new onOpenPhotoClickListener());
		Functions.GT(userLiner, ViewGroup.class, R.id.frameLayout2)
		.setOnClickListener(new onAddressClickListener());
		Functions.GT(userLiner, ViewGroup.class, R.id.frameLayout3)
				.setOnClickListener(new onPwdClickListener());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than cancelled is handled, and requestCode picks the stage of the pick,
		// crop and upload chain.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case 0:
				// Gallery result: crop the picked content URI and write the output into img.
				startPhotoZoom(data.getData(), Uri.fromFile(img));

				break;
			case 1:
				if (getExternalFilesDir(null) != null) {
					// The camera already wrote the full photo into img through EXTRA_OUTPUT, so
					// the crop reads that file and overwrites it.
					startPhotoZoom(Uri.fromFile(img), Uri.fromFile(img));
				} else {
					_showToast("未找到存储卡,无法存储照片!");
				}
				break;
			case 2:
				// The crop is started with return-data false, so the picture lives only in img.
				// data is just checked to be non-null before the file is shown and uploaded.
				if (data != null) {
					setImageToView();
					AsyncHttpClient client = new AsyncHttpClient();
					RequestParams params = new RequestParams();
					try {
						// Sent as a multipart file part named "photo" along with the user id "id".
						params.put("photo", img);
						params.put("id", _getUserInfo("userid"));
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}

					client.post(postUrl, params,
							new AsyncHttpResponseHandler() {
								@Override
								public void onFailure(int statusCode,
										Header[] headers, byte[] responseBody,
										Throwable error) {
								}

								@Override
								public void onSuccess(int statusCode,
										Header[] headers, byte[] responseBody) {
									aMyApplication = (MyApplication) UserInforActivity.this
											.getApplication();
									// Stores an "updateUser" flag of true in the application
									// object after the server accepts the upload.
									aMyApplication.set("updateUser", true);
									_showToast("图片上传成功");
								}
							});
				}
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds the system crop intent with a 1:1 aspect and a 320x320 output, saved as JPEG to
	 * destUri. Its result returns as request code 2.
	 */
	public void startPhotoZoom(Uri srcUri, Uri destUri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(srcUri, "image/*");
		intent.putExtra("crop", "true");// 可裁剪
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("output", destUri);
		// With false, no bitmap comes back in the result extras; the cropped image is read from
		// destUri instead.
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, 2);
	}

	/**
	 * Reloads the cropped file from disk, because the crop result carries no bitmap.
	 */
	private void setImageToView() {
		Drawable drawable = Drawable
				.createFromPath(img.getPath());
		myPoto.setImageDrawable(drawable);
	}

	private class onAddressClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent i = new Intent(UserInforActivity.this,
					UserAddressActivity.class);
			startActivity(i);
		}
	}
	private class onOpenPhotoClickListener implements
			android.view.View.OnClickListener {

		@Override
		public void onClick(View view) {
			new AlertDialog.Builder(UserInforActivity.this)
					.setTitle("设置图片")
					.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								Intent intentFromGallery = new Intent();
								intentFromGallery.setType("image/*"); // 设置文件类型
								intentFromGallery
										.setAction(Intent.ACTION_GET_CONTENT);
								// Request code 0 leads to case 0 of onActivityResult.
								startActivityForResult(intentFromGallery, 0);
								break;
							case 1:
								Intent intentFromCapture = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								// Without external storage, img was never created, so the camera
								// has nowhere to write.
								if (getExternalFilesDir(null) != null) {
									intentFromCapture.putExtra(
											MediaStore.EXTRA_OUTPUT,
											Uri.fromFile(img));
									startActivityForResult(intentFromCapture,1);
								} else {
									_showToast("未找到存储卡,无法存储照片!");
								}
								break;
							}
						}
					})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
		}
	}

	private class onPwdClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent i = new Intent(UserInforActivity.this,
					UserPwdEditActivity.class);
			startActivity(i);
		}
	}

	/**
	 * On focus loss, posts the view's current text under the key given to the constructor,
	 * together with shopId set to the user id, as form fields. The reply is DES-decrypted and
	 * parsed, and any status other than "1" shows its error code.
	 */
	private class onSaveFocusChangeListener implements View.OnFocusChangeListener {

		private String aKey, aVal;

		public onSaveFocusChangeListener(String key) {
			this.aKey = key;
		}

		public void onFocusChange(View view, boolean isfoucs) {
			if (!isfoucs) {// isfoucs==true获得焦点，==false失去焦点，当失去焦点时数据提交
				this.aVal = ((TextView) view).getText().toString();
				String url = Const.API_HOST + Const.API_USER_SHOP_MODIFY;
				StringRequest stringRequest = new StringRequest(
						Request.Method.POST, url,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								Map<String, Object> aResponse = Functions.getMapFromJson(Functions.desDecrypt(response));
								// Status is compared as a string here, so both a numeric 1 and a
								// string "1" count as success.
								if (!aResponse.get("status").toString().equals("1")) {
									_showToast("操作失败,错误码:"+ aResponse.get("error").toString());
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								_showToast("网络错误,错误信息:" + error.getMessage());
							}
						}) {
					@Override
					protected Map<String, String> getParams()
							throws AuthFailureError {
						Map<String, String> params = new HashMap<String, String>();
						params.put("shopId", _getUserInfo("userid"));
						params.put(aKey, aVal);
						return params;
					}

					@Override
					public Map<String, String> getHeaders()
							throws AuthFailureError {
						Map<String, String> params = new HashMap<String, String>();
						params.put("Content-Type",
								"application/x-www-form-urlencoded");
						return params;
					}
				};
				mQueue.add(stringRequest);
			}
		}
	}

}
