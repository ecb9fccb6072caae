/*
 * Wraps one Apache HttpClient bound to a single URL and sends GET, POST, PUT, DELETE and multipart
 * upload requests to it. Every public method builds a request and funnels it through execute,
 * which checks connectivity, sets the URI and turns the response or any failure into an
 * HttpResponseObject instead of throwing. The caller owns the returned Data stream and must read
 * and close it; upload does this itself after parsing the JSON reply. The client lives until
 * closeConnection.
 */
package com.ralvoria.mobileportal.lib.helpers;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.ralvoria.mobileportal.lib.exception.DeserializationException;
import com.ralvoria.mobileportal.lib.exception.NoInternetConnectionException;
import com.ralvoria.mobileportal.lib.exception.NotRespondingException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpHelper {

	/**
	 * Every request goes to this URL; an empty value makes execute return without sending
	 * anything.
	 */
	protected String mUrl;
	protected HttpClient mClient;
	Context mApplicationContext;

	/**
	 * Defaults of 60 seconds each, used by the two-argument constructor.
	 */
	private static final int CONNECTION_TIMEOUT_IN_MILISECONDS = 60000;
	private static final int SOCKET_TIMEOUT_IN_MILISECONDS = 60000;
	
	public static final int SHORT_CONNECTION_TIMEOUT =8000;
	public static final int LONG_CONNECTION_TIMEOUT = 60000;
	
	/**
	 * One request header; addHeaders drops items whose key or value is null or empty.
	 */
	public static class HeaderItem {
		public String key;
		public String value;

		public HeaderItem(String key, String value) {
			this.key = key;
			this.value = value;
		}
	}

	public HttpHelper(String url, Context applicationContext) {
		
		this(url,CONNECTION_TIMEOUT_IN_MILISECONDS,SOCKET_TIMEOUT_IN_MILISECONDS, applicationContext);
	}
	
	public HttpHelper(String url, int ConnectionTimeout,int SocketTimeout ,Context applicationContext) {
		
		mApplicationContext = applicationContext;
		mUrl = url;
		
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params,ConnectionTimeout);
		HttpConnectionParams.setSoTimeout(params,SocketTimeout);
		// Sets the socket buffer size in bytes for the client's connections.
		HttpConnectionParams.setSocketBufferSize(params, 8192);

		mClient = new DefaultHttpClient(params);
	}
	
	/**
	 * After this call mClient is null, so a later request fails inside execute and the resulting
	 * NullPointerException is returned in Ex.
	 */
	public void closeConnection() {
		
		if(mClient != null) {
			mClient.getConnectionManager().shutdown();
			mClient = null;
		}
	}
	
	/**
	 * Sends the request with no headers; the URI is filled in by execute.
	 */
	public HttpResponseObject get() {

		HttpGet httpGet = new HttpGet();
		
		return execute(httpGet);
	}
	
	public HttpResponseObject get(List<HeaderItem> headerList ) {

		HttpGet httpGet = new HttpGet();
		
		addHeaders(httpGet, headerList);
		
		return execute(httpGet);
	}
	
	/**
	 * Sends an empty string body.
	 */
	public HttpResponseObject post( List<HeaderItem> headerList ) {
		
		return post("",headerList);
	}

	/**
	 * The body is sent as UTF-8 text; an encoding failure is reported through Ex, and no request
	 * is made in that case.
	 */
	public HttpResponseObject post(String jsonData , List<HeaderItem> headerList ) {
		
		HttpResponseObject responseObject = new HttpResponseObject();
		
		try {
			StringEntity entity = new StringEntity(jsonData, "UTF-8");	
			responseObject = post(entity,headerList);
		} catch (UnsupportedEncodingException e) {

			responseObject.Ex = e;
		}
		
		return responseObject;
	}
	
	/**
	 * Sends the data under the default part file name that the overload below substitutes.
	 */
	public HttpUploadResponseObject upload(byte[] data) {
		return upload("",data);
	}
	
	/**
	 * Posts the bytes as a browser-compatible multipart part named "FileUpload", using "FileName"
	 * when no name is given, then reads the JSON reply into the result. A transport error is
	 * copied from the POST result. A reply that fails to parse, including one with no "status"
	 * field (null cannot unbox into the boolean), becomes a DeserializationException. The status
	 * code and text are copied in every case.
	 */
	public HttpUploadResponseObject upload(String fileName, byte[] data) {
		
		HttpUploadResponseObject uploadResponse = new HttpUploadResponseObject();
		
		String partFileName = fileName;
		
		if(TextUtils.isEmpty(partFileName)) {
			partFileName = "FileName";
		}
		
		MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		entity.addPart("FileUpload", new ByteArrayBody(data, partFileName));
		
		// Sent with no extra headers.
		HttpResponseObject response = post(entity, null);
		
		if(response.Ex == null) {
			
			if(response.Data != null) {

				try {
					
					Gson gson = new GsonHelper().Create();

					FileUploadResponseObject fileUploadResponse = gson.fromJson(response.getDataReader(), FileUploadResponseObject.class);
					
					uploadResponse.FileName= fileUploadResponse.FileName;
					uploadResponse.Status = fileUploadResponse.Status;
					
				} catch (Exception ex) {

					ex.printStackTrace();
					uploadResponse.Ex = new DeserializationException(ex.getMessage());
				} finally {
					// closing the body releases the client's single connection for later requests
					try {
						response.Data.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			uploadResponse.Ex = response.Ex;
		}
		
		uploadResponse.StatusCode = response.StatusCode;
		uploadResponse.StatusText = response.StatusText;
		
		return uploadResponse;	
	}
	
	/**
	 * Shared by the string and multipart posts; the entity is attached after the headers and sent
	 * unchanged.
	 */
	private HttpResponseObject post(HttpEntity httpEntity, List<HeaderItem> headerList) {
		HttpPost httpPost = new HttpPost();
		
		addHeaders(httpPost, headerList);

		httpPost.setEntity(httpEntity);

		return execute(httpPost);
	}
	
	public HttpResponseObject put(List<HeaderItem> headerList) {
		
		return put("",headerList);
	}
	
	/**
	 * Mirrors post(String, ...) but builds the PUT itself; on an encoding failure it returns at
	 * once with Ex set and nothing sent.
	 */
	public HttpResponseObject put(String jsonData, List<HeaderItem> headerList) {
		
		HttpResponseObject responseObject = new HttpResponseObject();
		
		HttpPut httpPut = new HttpPut();
		
		addHeaders(httpPut, headerList);
		
		try {
			httpPut.setEntity(new StringEntity(jsonData, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			
			responseObject.Ex = e;
			
			return responseObject;
		}

		responseObject = execute(httpPut);
		
		return responseObject;
	}	
	
	/**
	 * Sends the request with no headers or body.
	 */
	public HttpResponseObject delete() {
		
		HttpDelete httpDelete = new HttpDelete();
		
		return execute(httpDelete);
	}
	
	/**
	 * Never throws; exactly one of these outcomes holds: Ex set, status and Data filled, or (for
	 * an empty mUrl) an empty object with StatusCode 0. The URI is set on each request here, so
	 * callers never set it themselves.
	 */
	protected HttpResponseObject execute(HttpRequestBase request) {
		
		HttpResponseObject responseObject = new HttpResponseObject();
		
		if(!ConnectionHelper.isConnected(mApplicationContext)) {
			
			responseObject.Ex = new NoInternetConnectionException();
		} else if(!TextUtils.isEmpty(mUrl)) {
			
    		try {
    			
    			request.setURI(new URI(mUrl));
    			
    			// Blocks for up to the configured connect and socket timeouts, so it must not run
    			// on the main thread.
    			HttpResponse response = mClient.execute(request);

    			if(response != null) {

    				HttpEntity responseEntity = response.getEntity();

    				if(responseEntity != null) {
    					
    					// The raw, unread entity stream; it stays null when the response has no
    					// body.
    					responseObject.Data = responseEntity.getContent();
    				}

    				responseObject.StatusCode = response.getStatusLine().getStatusCode();
    				responseObject.StatusText = response.getStatusLine().getReasonPhrase();
    			}
    			
    		} catch (URISyntaxException e) {
    			
    			Log.i("RALVORIA-Exception","URISyntaxException - ex : "+ e.toString());
    			e.printStackTrace();
    			responseObject.Ex = e;
    		}catch (ClientProtocolException e) {
    			Log.i("RALVORIA-Exception","ClientProtocolException - ex : "+ e.toString());
    			e.printStackTrace();
    			
    			responseObject.Ex = e;
    			
			} catch (HttpHostConnectException e) {
				Log.i("RALVORIA-Exception","HttpHostConnectException - ex : "+ e.toString());
				
				Log.i("RALVORIA-Exception","NotRespondingException");
								
				responseObject.Ex = new NotRespondingException();
								
    		}catch (ConnectTimeoutException e) {
    			Log.i("RALVORIA-Exception","ConnectTimeoutException - ex : "+ e.toString());
				
    			Log.i("RALVORIA-Exception","NotRespondingException");
							
    			responseObject.Ex = new NotRespondingException();
    						
    		} catch (SocketTimeoutException e) {
    			Log.i("RALVORIA-Exception","SocketTimeoutException - ex : "+ e.toString());
				
    			Log.i("RALVORIA-Exception","NotRespondingException");
							
    			responseObject.Ex = new NotRespondingException();
    						
    		} catch (SocketException e) {
    			Log.i("RALVORIA-Exception","SocketException - ex : "+ e.toString());
				e.printStackTrace();
				responseObject.Ex = e;
	
			} catch (IOException e) {
				
				Log.i("RALVORIA-Exception","IOException - ex : "+ e.toString());
				e.printStackTrace();
				
				responseObject.Ex = e;
				
			} catch (Exception ex) {
				
				Log.i("RALVORIA-Exception","Exception - ex : "+ ex.toString());
				ex.printStackTrace();
				
				responseObject.Ex = ex;
				
			}
    	} 
		// Index 0 is getStackTrace, 1 is execute and 2 is its caller, so the log names the method
		// that called execute, for example "get" or "post".
		Log.i("RALVORIA-Exception","End - Class : " + getClass().getSimpleName() + " Method  : "+ Thread.currentThread().getStackTrace()[2].getMethodName());
		
		return responseObject;
	}
	
	/**
	 * setHeader replaces any header of the same name, so with duplicate keys the last valid item
	 * in the list wins. A null or empty list adds nothing.
	 */
	private void addHeaders(HttpRequestBase request, List<HeaderItem> headerList ) {
		
		if(request != null && headerList != null && headerList.size() != 0) {
			
			for(HeaderItem header : headerList) {
				
				// skip headers with a missing or empty key or value
				if(header != null && header.key != null && !header.key.isEmpty() && header.value != null && !header.value.isEmpty() ) {
					
					request.setHeader(header.key, header.value);
				}
			}
		}
	}
	
	/**
	 * Java picks this more specific overload at compile time for HttpGet arguments; the filtering
	 * is the same as in the general version.
	 */
	private void addHeaders(HttpGet request, List<HeaderItem> headerList ) {
		
		if(request != null && headerList != null && headerList.size() != 0) {
			
			for(HeaderItem header : headerList) {
				
				// skip headers with a missing or empty key or value
				if(header != null && header.key != null && !header.key.isEmpty() && header.value != null && !header.value.isEmpty() ) {
					
					request.setHeader(header.key, header.value);
				}
			}
		}
	}
}
