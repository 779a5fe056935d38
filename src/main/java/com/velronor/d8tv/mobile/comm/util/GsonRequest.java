/*
 * A Volley request that sends its params as a form-encoded body and turns the response bytes into
 * a T with Gson. The target is chosen by either a Class or a reflective Type, depending on which
 * constructor built the request. parseNetworkResponse decodes the body with the charset named in
 * the response headers, deserializes it and attaches cache metadata taken from the headers, and
 * any failure there becomes a ParseError. deliverResponse then hands the parsed object to the
 * success listener.
 */
package com.velronor.d8tv.mobile.comm.util;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * 使用Gson解析JSON数据
 */
public class GsonRequest<T> extends Request<T> { 
	/**
	 * The same content type is reported whatever the HTTP method; Volley's default params encoding
	 * is also UTF-8, so it matches the charset declared here.
	 */
	private static final String PROTOCOL_CONTENT_TYPE = 
			String.format("application/x-www-form-urlencoded;charset=%s", "UTF-8"); 

	private final Gson gson = new Gson(); 
	private Class<T> clazz; 
	private final Listener<T> listener; 
	private Map<String, String> urlParams;
	//当服务器返回的是JSON数据时，使用此构造函数去实例化对象
	public GsonRequest(String url, int method, Class<T> clazz, Map<String, String> params, Listener<T> listener, ErrorListener errorListener) { 
		// method is one of Volley's Request.Method codes. typeOfT stays null here, so parsing goes
		// through clazz.
		super(method, url, errorListener); 
		this.clazz = clazz; 
		this.urlParams = params; 
		this.listener = listener; 
	} 
	//不指定请求方法，默认为POST请求
	public GsonRequest(String url, Class<T> clazz, Map<String, String> params, Listener<T> successListener, 
			ErrorListener errorListener) {
		super(Method.POST, url, errorListener);
		this.clazz = clazz;
		this.urlParams = params;
		this.listener = successListener;
	}
	
	//如果服务器返回数据是集合，可使用此构造函数实例化对象
	private Type typeOfT;
	/**
	 * clazz stays null here, so parsing takes the typeOfT branch; this covers generic targets such
	 * as a List of beans, which a Class cannot describe.
	 */
	public GsonRequest(String url, Type typeOfT,Map<String, String> params, Listener<T> successListener, 
			ErrorListener errorListener) {
		super(Method.POST, url, errorListener);
		this.typeOfT = typeOfT;
		this.urlParams = params;
		this.listener = successListener;
	}
	
	/**
	 * Volley encodes this map into the request body; a null or empty map gives no body at all.
	 */
	protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
		return urlParams;
	};
	
	/**
	 * This is Volley's deprecated POST-params hook; returning the same map keeps it in step with
	 * getParams.
	 */
	protected Map<String, String> getPostParams() throws AuthFailureError {
		return urlParams;
	};
	
	@Override
	public String getBodyContentType() {
		return PROTOCOL_CONTENT_TYPE;
	}
	
	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) { 
		Response<T> result;
		try {
			String jsonString = new String(response.data, 
					HttpHeaderParser.parseCharset(response.headers));
			// clazz is checked first, so a request built with a Class never consults typeOfT.
			if (clazz != null) {
				result= Response.success(gson.fromJson(jsonString, clazz), 
						HttpHeaderParser.parseCacheHeaders(response)); 
			}else if(typeOfT != null){
				T obj = gson.fromJson(jsonString, typeOfT);
				result= Response.success(obj, 
						HttpHeaderParser.parseCacheHeaders(response)); 
			}else{
				// Thrown inside the try, so it is caught below and reported as a ParseError
				// instead of escaping.
				throw new RuntimeException("clazz and typeOfT are null");
			}
		} catch (Exception e) {
			// Catching Exception also covers Gson syntax errors and an unsupported charset; Volley
			// then sends this error to the error listener and never calls deliverResponse.
			result= Response.error(new ParseError(e));
		}
		return result;
	} 

	@Override 
	protected void deliverResponse(T response) { 
		// Precondition: the success listener must be non-null, because it is called without a
		// check.
		listener.onResponse(response); 
	} 
}
