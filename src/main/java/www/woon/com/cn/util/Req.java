package www.woon.com.cn.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import www.woon.com.cn.Functions;

/**
 * Volley 请求构造器. 回复先解密再解析成 Map (对象转 Map, 数组转 List).
 * GET: 参数拼到地址上; POST: type 1 以 JSON 发送, type 0 以表单发送.
 */
public class Req {

	public interface success {
		void resp(Map<String, Object> resp);
	}

	public interface error {
		void err(Map<String, Object> msg);
	}

	public interface data {
		void parame(Map<String, Object> da);
	}

	private String url;
	private Map<String, Object> params;
	private int method = Request.Method.GET;
	private int type;
	private int resType;
	private success onSuccess;
	private Rsuccess onRsuccess;
	private error onError;
	private data onData;

	public Req(String url) {
		this(url, getParame());
	}

	public Req(String url, Map<String, Object> data) {
		this.url = url;
		this.params = data;
	}

	public static Map<String, Object> getParame() {
		return new HashMap<String, Object>();
	}

	public Req setMethod(int method) {
		this.method = method;
		return this;
	}

	public Req setType(int type) {
		this.type = type;
		return this;
	}

	public Req setResType(int resType) {
		this.resType = resType;
		return this;
	}

	public Req success(success s) {
		this.onSuccess = s;
		return this;
	}

	public Req success(Rsuccess s) {
		this.onRsuccess = s;
		return this;
	}

	public Req error(error e) {
		this.onError = e;
		return this;
	}

	public Req setData(data d) {
		this.onData = d;
		return this;
	}

	public Request<?> done() {
		if (onData != null) {
			onData.parame(params);
		}
		String u = url;
		if (method == Request.Method.GET && !params.isEmpty()) {
			u += (u.contains("?") ? "&" : "?") + query();
		}
		return new Request<JSONObject>(method, u, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError e) {
				if (onError != null) {
					Map<String, Object> msg = new HashMap<String, Object>();
					msg.put("error", String.valueOf(e.getMessage()));
					onError.err(msg);
				}
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> form = new HashMap<String, String>();
				for (Map.Entry<String, Object> e : params.entrySet()) {
					form.put(e.getKey(), String.valueOf(e.getValue()));
				}
				return form;
			}

			@Override
			public String getBodyContentType() {
				return type == 1 ? "application/json; charset=utf-8" : super.getBodyContentType();
			}

			@Override
			public byte[] getBody() throws com.android.volley.AuthFailureError {
				if (type != 1) {
					return super.getBody();
				}
				try {
					return new JSONObject(params).toString().getBytes("UTF-8");
				} catch (UnsupportedEncodingException e) {
					return null;
				}
			}

			@Override
			protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
				try {
					String body = Encrypt.desDecrypt(new String(response.data, "UTF-8"));
					return Response.success(new JSONObject(body), HttpHeaderParser.parseCacheHeaders(response));
				} catch (Exception e) {
					return Response.error(new ParseError(e));
				}
			}

			@Override
			protected void deliverResponse(JSONObject json) {
				if (resType == 1 && onRsuccess != null) {
					onRsuccess.resp(json);
				} else if (onSuccess != null) {
					onSuccess.resp(Functions.jsonToMap(json));
				}
			}
		};
	}

	private String query() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, Object> e : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		return sb.toString();
	}
}
