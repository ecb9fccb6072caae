/*
 * Wraps the game store's web service calls. Most public methods build a fresh header list from
 * getStoreSiteDeviceHeaders (site, store, device) and add a Content-Type header. User-specific
 * calls also add a Session header read from ApplicationUserContext. Each call then passes a Urls
 * address, an optional form-encoded body and a Gson TypeToken to the inherited getModel,
 * getModelList or post. List getters unwrap one field of the parsed wrapper and return null when
 * no model comes back. Two methods fetch bitmaps directly over HTTP, and openMarket shows a
 * dialog, then opens a link and reports the download on a timer thread.
 */
package com.ralvoria.mary.data;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.ralvoria.mary.R;
import com.ralvoria.mary.context.ApplicationUserContext;
import com.ralvoria.mary.models.ActivityMenuModel;
import com.ralvoria.mary.models.ActivityModel;
import com.ralvoria.mary.models.CategoryGameModel;
import com.ralvoria.mary.models.CategoryGamePayloadModel;
import com.ralvoria.mary.models.CategoryModel;
import com.ralvoria.mary.models.CheckinResultModel;
import com.ralvoria.mary.models.CheckinsMenuModel;
import com.ralvoria.mary.models.CheckinsMenuPayloadModel;
import com.ralvoria.mary.models.GameCategoriesModel;
import com.ralvoria.mary.models.GameDetailModel;
import com.ralvoria.mary.models.LoginResponseModel;
import com.ralvoria.mary.models.PushNotificaitonSettingsModel;
import com.ralvoria.mary.models.RegisterModel;
import com.ralvoria.mary.models.RegisterResponseModel;
import com.ralvoria.mary.models.ReviewModel;
import com.ralvoria.mary.models.ReviewResponseModel;
import com.ralvoria.mary.models.SearchModel;
import com.ralvoria.mary.urls.Urls;
import com.ralvoria.mobileportal.lib.data.BaseDataV2;
import com.ralvoria.mobileportal.lib.helpers.HttpHelper.HeaderItem;
import com.ralvoria.mobileportal.lib.model.Meta;
import com.ralvoria.mobileportal.lib.model.ResponseListModel;
import com.ralvoria.mobileportal.lib.model.ResponseModel;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class ServiceData extends BaseDataV2{
	
	/**
	 * The Context is only handed to the BaseDataV2 constructor; this class keeps no state of its
	 * own.
	 */
	public ServiceData(Context applicationContext) {
		super(applicationContext);
	}

	/**
	 * Credentials are URL-encoded as UTF-8 into a form body, and the GCM registration id is
	 * appended as token. The body and Meta go to the getModel overload that takes a Meta. For
	 * example, username "a b" and password "x&y" give "username=a+b&password=x%26y&token="
	 * followed by the id.
	 */
	public LoginResponseModel login(Context ctx, String username, String password,Meta meta) throws Exception{
		
		List<HeaderItem> headerList = getStoreSiteDeviceHeaders();
		headerList.add(new HeaderItem("Content-Type", ApplicationUserContext.headerContentType));
		
		String url = Urls.LOGIN_SERVICE;
		String request = "username=" + URLEncoder.encode(username, "UTF-8") + "&password="
				+ URLEncoder.encode(password, "UTF-8");

	
			// The token is concatenated as returned by getGcmPropertyRegId and is not passed
			// through URLEncoder like the credentials.
			request =request + "&token=" + ApplicationUserContext.getGcmPropertyRegId();
		
		
		return getModel(url, request,
				new TypeToken<ResponseModel<LoginResponseModel>>() {
				}.getType(),headerList,meta);
		
	}
	
	/**
	 * The auth token is placed into the body with String.format and is not URL-encoded. This call
	 * uses the getModel overload without a Meta argument.
	 */
	public LoginResponseModel facebookLogin(Context ctx,String authToken) throws Exception{
		
		List<HeaderItem> headerList = getStoreSiteDeviceHeaders();		
		headerList.add(new HeaderItem("Content-Type", ApplicationUserContext.headerContentType));
		
		String url = Urls.FACEBOOK_LOGIN_SERVICE;
		String request = String.format("auth=%s", authToken);
		
		request =request + "&token=" + ApplicationUserContext.getGcmPropertyRegId();
 		
		
		return getModel(url, request,
				new TypeToken<ResponseModel<LoginResponseModel>>() {
				}.getType(),headerList);
	}
	
	/**
	 * Returns the gameCategories field of the parsed GameCategoriesModel. It returns null when
	 * getModel yields null.
	 */
	public List<CategoryModel> getCategories(Context ctx) throws Exception{
		List<CategoryModel> retVal = null;
		
		List<HeaderItem> headerList = getStoreSiteDeviceHeaders();
		headerList.add(new HeaderItem("Content-Type", ApplicationUserContext.headerContentType));
		
		String url = Urls.GAME_CATEGORIES;
		GameCategoriesModel result = getModel(url,new TypeToken<ResponseModel<GameCategoriesModel>>() {}.getType(),headerList);
		
		if(result != null)
			retVal = result.gameCategories;
		
		return retVal;
	}
	 /**
	  * categoryID is concatenated straight onto CATEGORY_GAME_LIST, so "12" requests
	  * CATEGORY_GAME_LIST + "12". No body is sent, and the result is the games field or null.
	  */
	 public List<CategoryGamePayloadModel> getCategoryGameList(String categoryID) throws Exception{
		 List<CategoryGamePayloadModel> retVal = null;
		 
		 List<HeaderItem> headerList = getStoreSiteDeviceHeaders();
		 headerList.add(new HeaderItem("Content-Type", ApplicationUserContext.headerContentType));
		 
		 String url = Urls.CATEGORY_GAME_LIST + categoryID;
		 CategoryGameModel model = getModel(url,new TypeToken<ResponseModel<CategoryGameModel>>() {}.getType(),headerList);
		 
		 if(model != null)
				retVal = model.games;
		 return retVal;
	 }
	 
	 /**
	  * This getter and the popular, sales, video and featured getters below differ only in the
	  * Urls constant. Each returns the games field of CategoryGameModel, or null.
	  */
	 public List<CategoryGamePayloadModel> getNewGameList() throws Exception{
		 List<CategoryGamePayloadModel> retVal = null;
		 
		 List<HeaderItem> headerList = getStoreSiteDeviceHeaders();
		 headerList.add(new HeaderItem("Content-Type", ApplicationUserContext.headerContentType));
		 
		 String url = Urls.NEW_GAME_LIST;
		 CategoryGameModel model = getModel(url,new TypeToken<ResponseModel<CategoryGameModel>>() {}.getType(),headerList);
		 
		 if(model != null)
				retVal = model.games;
		 return retVal;
	 }
	 
	 public List<CategoryGamePayloadModel> getPopularGameList() throws Exception{
		 List<CategoryGamePayloadModel> retVal = null;
		 
		 List<HeaderItem> headerList = getStoreSiteDeviceHeaders();
		 headerList.add(new HeaderItem("Content-Type", ApplicationUserContext.headerContentType));
		 
		 String url = Urls.POPULAR_GAME_LIST;
		 CategoryGameModel model = getModel(url,new TypeToken<ResponseModel<CategoryGameModel>>() {}.getType(),headerList);
		 
		 if(model != null)
				retVal = model.games;
		 return retVal;
	 }
	 
	 public List<CategoryGamePayloadModel> getSalesGameList() throws Exception{
		 List<CategoryGamePayloadModel> retVal = null;
		 
		 List<HeaderItem> headerList = getStoreSiteDeviceHeaders();
		 headerList.add(new HeaderItem("Content-Type", ApplicationUserContext.headerContentType));
		 
		 String url = Urls.SALES_GAME_LIST;
		 CategoryGameModel model = getModel(url,new TypeToken<ResponseModel<CategoryGameModel>>() {}.getType(),headerList);
		 
		 if(model != null)
				retVal = model.games;
		 return retVal;
	 }
	 
	 public List<CategoryGamePayloadModel> getVideoGameList() throws Exception{
		 List<CategoryGamePayloadModel> retVal = null;
		 
		 List<HeaderItem> headerList = getStoreSiteDeviceHeaders();
		 headerList.add(new HeaderItem("Content-Type", ApplicationUserContext.headerContentType));
		 
		 String url = Urls.VIDEO_GAME_LIST;
		 CategoryGameModel model = getModel(url,new TypeToken<ResponseModel<CategoryGameModel>>() {}.getType(),headerList);
		 
		 if(model != null)
				retVal = model.games;
		 return retVal;
	 }
	 
	 /**
	  * This is the only game-list getter that sends a Session header, so the result depends on the
	  * logged-in user's session id. The Session header is added after Content-Type.
	  */
	 public List<CategoryGamePayloadModel> getForMeGameList() throws Exception{
		 List<CategoryGamePayloadModel> retVal = null;
		 
		 List<HeaderItem> headerList = getStoreSiteDeviceHeaders();
		 String session = ApplicationUserContext.getSessionId();
		 headerList.add(new HeaderItem("Content-Type", ApplicationUserContext.headerContentType));
		 headerList.add(new HeaderItem("Session",session));
		 
		 String url = Urls.FORME_GAME_LIST;
		 CategoryGameModel model = getModel(url,new TypeToken<ResponseModel<CategoryGameModel>>() {}.getType(),headerList);
		 
		 if(model != null)
				retVal = model.games;
		 return retVal;
	 }
	 
	 public List<CategoryGamePayloadModel> getFeaturedGameList() throws Exception{
		 List<CategoryGamePayloadModel> retVal = null;
		 
		 List<HeaderItem> headerList = getStoreSiteDeviceHeaders();
		 headerList.add(new HeaderItem("Content-Type", ApplicationUserContext.headerContentType));
		 
		 String url = Urls.FEATURED_GAME_LIST;
		 CategoryGameModel model = getModel(url,new TypeToken<ResponseModel<CategoryGameModel>>() {}.getType(),headerList);
		 
		 if(model != null)
				retVal = model.games;
		 return retVal;
	 }
	 
	 /**
	  * Uses getModelList with a ResponseListModel type, so the list comes back directly rather
	  * than as a field of a wrapper. The null check passes through the same value.
	  */
	 public List<ReviewModel> getGameReviewList(String applicationID) throws Exception{
		 List<ReviewModel> retVal = null;
		 
		 List<HeaderItem> headerList = getStoreSiteDeviceHeaders();
		 headerList.add(new HeaderItem("Content-Type", ApplicationUserContext.headerContentType));
		 
		 String url = Urls.GAME_REVIEWS + applicationID;
		 List<ReviewModel> model = getModelList(url,new TypeToken<ResponseListModel<ReviewModel>>() {}.getType(),headerList);
		 
		 if(model != null)
				retVal = model;
		 
		 return retVal;
	 }
	 
	 /**
	  * Unwraps the payload field of ActivityMenuModel, or returns null.
	  */
	 public List<ActivityModel> getAllActivities() throws Exception{
		 List<ActivityModel> retVal = null;
		 List<HeaderItem> headerList = getStoreSiteDeviceHeaders();
		 headerList.add(new HeaderItem("Content-Type", ApplicationUserContext.headerContentType));
		 
		 String url = Urls.ACTIVITIES_ALL;
		 ActivityMenuModel model = getModel(url,new TypeToken<ResponseModel<ActivityMenuModel>>() {}.getType(),headerList);
		 	if(model != null)
				retVal = model.payload;
		 return retVal;
	 }
	 
	 /**
	  * Sends a session-bound review. Only the comment is URL-encoded; id and rating are inserted
	  * as they are. For example, id "7", rating 4 and comment "Nice game" give
	  * "id=7&rating=4&comment=Nice+game".
	  */
	 public ReviewResponseModel setGameReview(String applicationID, String commentMessage, int rating) throws Exception{
		 ReviewResponseModel retVal = null;
		 List<HeaderItem> headerList = getStoreSiteDeviceHeaders();
		 String session = ApplicationUserContext.getSessionId();
		 headerList.add(new HeaderItem("Content-Type", ApplicationUserContext.headerContentType));
		 headerList.add(new HeaderItem("Session",session));
		 
		 String url = Urls.SEND_GAME_REVIEWS;
		 String request = "id=" + applicationID + "&rating=" + rating + "&comment=" + URLEncoder.encode(commentMessage, "UTF-8");
		 
		 retVal = getModel(url, request,new TypeToken<ResponseModel<ReviewResponseModel>>() {}.getType(),headerList);
		 return retVal;
	 }

	 /**
	  * gameID is appended to GAME_DETAIL, and the parsed GameDetailModel is returned as is, with
	  * no field unwrapping.
	  */
	 public GameDetailModel getGameDetail(String gameID) throws Exception{
		 GameDetailModel retVal = null;
		 
		 List<HeaderItem> headerList = getStoreSiteDeviceHeaders();
		 headerList.add(new HeaderItem("Content-Type", ApplicationUserContext.headerContentType));
		 
		 String url = Urls.GAME_DETAIL + gameID ;
		 
		 retVal = getModel(url, new TypeToken<ResponseModel<GameDetailModel>>() {}.getType(),headerList);
		 return retVal;
	 }
	 
	 /**
	  * Requires a session; returns the payload field of CheckinsMenuModel, or null.
	  */
	 public List<CheckinsMenuPayloadModel> getCheckinList() throws Exception{ 
	     List<CheckinsMenuPayloadModel> retVal = null;
	     
	     List<HeaderItem> headerList = getStoreSiteDeviceHeaders();
	     String session = ApplicationUserContext.getSessionId();
	     headerList.add(new HeaderItem("Content-Type", ApplicationUserContext.headerContentType));
	     headerList.add(new HeaderItem("Session", session));
	     
	     String url = Urls.CHECKIN_LIST;
	     CheckinsMenuModel model = getModel(url,new TypeToken<ResponseModel<CheckinsMenuModel>>() {}.getType(),headerList);

	     if(model != null)
	      retVal = model.payload;
	     
	     return retVal;
	    }
	    
	    /**
	     * Posts "id=" plus applicationID with the Session header and returns the parsed
	     * CheckinResultModel.
	     */
	    public CheckinResultModel makeCheckin(String applicationID) throws Exception{ 
	     
	     String session = ApplicationUserContext.getSessionId();
	     List<HeaderItem> headerList = getStoreSiteDeviceHeaders();
	     headerList.add(new HeaderItem("Content-Type", ApplicationUserContext.headerContentType));
	        headerList.add(new HeaderItem("Session", session));
	        
	        String url = Urls.SEND_CHECKIN;
			String request = "id=" + applicationID ;
	        
			return getModel(url, request,new TypeToken<ResponseModel<CheckinResultModel>>() {}.getType(),headerList);
	               
	    }
		    
	    /**
	     * The result is true whenever post returns normally. A failed request surfaces as an
	     * exception thrown by post, not as false, so the initial false is never returned.
	     */
	    public Boolean forgotPassword(String email) throws Exception{
	    	List<HeaderItem> headerList = getStoreSiteDeviceHeaders();
	        headerList.add(new HeaderItem("Content-Type", ApplicationUserContext.headerContentType));
	        
	        String url = Urls.FORGOT_PASSWORD;
	        Boolean retVal = false;

	        String request = "email=" + URLEncoder.encode(email, "UTF-8");
	        post(url, request,headerList);
	        retVal = true;
	        return retVal;
	    }
	  
	    /**
	     * Same pattern as forgotPassword, with a session header. The id is sent unencoded, and
	     * true means only that post did not throw.
	     */
	    public Boolean sendDownloadAction(String apid) throws Exception{
			   
			   String session = ApplicationUserContext.getSessionId();
			   List<HeaderItem> headerList = getStoreSiteDeviceHeaders();
			   headerList.add(new HeaderItem("Content-Type", ApplicationUserContext.headerContentType));
		       headerList.add(new HeaderItem("Session", session));
		       
		       String url = Urls.SEND_DONWLOAD;
		       Boolean retVal = false;
			   String request = "id=" + apid ;
			   
			   post(url, request,headerList);
			   retVal = true;
			   return retVal;
			  }
	    
	    /**
	     * option is sent as its decimal string in status, together with the device token. As
	     * above, true only means post completed without an exception.
	     */
	    public Boolean setPushNotification(int option) throws Exception{
	    	String session = ApplicationUserContext.getSessionId();
			List<HeaderItem> headerList = getStoreSiteDeviceHeaders();
			headerList.add(new HeaderItem("Content-Type", ApplicationUserContext.headerContentType));
	       	headerList.add(new HeaderItem("Session", session));
	       
	       	String url = Urls.SET_PUSH_NOTIFICATION;
	       	Boolean retVal = false;
			String request = "status="+option + "&token=" + ApplicationUserContext.getGcmPropertyRegId();
			
			post(url, request,headerList);
			retVal = true;
			return retVal;
	    }	    
	    
	    /**
	     * Posts the device token with the session and returns the parsed settings model.
	     */
	    public PushNotificaitonSettingsModel getPushNotification() throws Exception{
	    	
	    	String session = ApplicationUserContext.getSessionId();
			List<HeaderItem> headerList = getStoreSiteDeviceHeaders();
			headerList.add(new HeaderItem("Content-Type", ApplicationUserContext.headerContentType));
	       	headerList.add(new HeaderItem("Session", session));
	       
	       	String url = Urls.GET_PUSH_NOTIFICATION;
	       	
	       	String request = "token=" + ApplicationUserContext.getGcmPropertyRegId();
			
			return getModel(url, request,new TypeToken<ResponseModel<PushNotificaitonSettingsModel>>() {}.getType(),headerList);

	    }
	    
	    /**
	     * Opens a plain URLConnection and decodes the response stream into a Bitmap.
	     * BitmapFactory.decodeStream returns null for data it cannot decode. The stream is closed
	     * in the finally block even if decoding throws. Any exception is printed and rethrown, so
	     * callers still see it.
	     */
	    public Bitmap imageDownload(String requestUrl) throws Exception{
	    	try{
	  
	  	      URL url = new URL(requestUrl);
	  	      URLConnection conn = url.openConnection();
	 
	  	      InputStream in = conn.getInputStream();
	  	      try {
	  	      return BitmapFactory.decodeStream(in);
	  	      } finally {
	  	      	in.close();
	  	      }
	  	    }catch(Exception ex){
	  	     ex.printStackTrace();
	  	     throw ex;
	  	    }
	    }   
	    
	    /**
	     * Fetches the image with Apache HttpClient rather than URLConnection. The inner finally
	     * closes the content stream before the outer finally shuts down the client's connection
	     * manager.
	     */
	    public Bitmap imageDownloadProfile(String requestUrl) throws Exception{
	    	HttpGet httpRequest = new HttpGet(URI.create(requestUrl));
		      
		      HttpClient httpclient = new DefaultHttpClient();         //create an HTTP client
		      try {
		      HttpResponse response = httpclient.execute(httpRequest);         //execute the request
		
		      HttpEntity entity = response.getEntity();
		
		      // Wrapping the entity lets BufferedHttpEntity read the body into memory when the
		      // original entity is not repeatable or has no known length, so decoding works from a
		      // complete copy.
		      BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
		
		      InputStream content = bufHttpEntity.getContent();
  		    	try{
  	  		      return BitmapFactory.decodeStream(content);
  	  	        }catch(Exception ex){
  	  	     ex.printStackTrace();
  	  	     throw ex;
  	  	    }finally{
  	  	     content.close();
  	  	    }
		      } finally {
		    	  // Each call makes its own client; its connections are released here.
		    	  httpclient.getConnectionManager().shutdown();
		      }
	    }
	    
	    /**
	     * Shows a cancelable dialog with the KEY173 message. After 3000 ms, on the Timer's own
	     * background thread, it dismisses the dialog, launches an ACTION_VIEW intent for link, and
	     * reports appId through sendDownloadAction.
	     */
	    public void openMarket(Context mContext,final String link,final String appId){

	    	AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
	        builder.setTitle("");
	        builder.setMessage(mContext.getString(R.string.KEY173));
	        builder.setCancelable(true);
	    
	        final AlertDialog dialog = builder.create();
	        dialog.show();
	        
	        // The anonymous TimerTask can only capture final locals, hence this final copy of the
	        // non-final parameter.
	        final Context mainContext = mContext; 
	        	
	        final Timer t = new Timer();
        	t.schedule(new TimerTask() {
        		@Override
        		public void run() {
	  	    	dialog.dismiss();
	  	    	
	  	    	mainContext.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(link)));
	  	    	
	  	    	try {
	  				// The network call runs on the timer thread, not the caller's thread. Its
	  				// exceptions are printed and swallowed, so t.cancel() below still runs.
	  				sendDownloadAction(appId);
	  			} catch (Exception e) {
	  				e.printStackTrace();
	  			} 
	  	    	
        		// new Timer() starts a non-daemon thread that outlives the single task. Cancelling
        		// it here lets that thread end once the task finishes.
        		t.cancel();
        		}
	  	    }, 3000);
	    }
	      
	    /**
	     * Uses the getModelList overload that takes a post body, and returns the SearchModel list,
	     * or null.
	     */
	    public List<SearchModel> searchGame(String searchString) throws Exception{ 
	     List<SearchModel> retVal = null;
	     
	     List<HeaderItem> headerList = getStoreSiteDeviceHeaders();
	     headerList.add(new HeaderItem("Content-Type", ApplicationUserContext.headerContentType));
	     
	     String url = Urls.SEARCH_GAME;
		 // The search text is URL-encoded after q= and posted to the search URL.
		 String postData = "q="+URLEncoder.encode(searchString, "UTF-8");
	     List<SearchModel> model = getModelList(url,postData, new TypeToken<ResponseListModel<SearchModel>>() {}.getType(),headerList);

	     if(model != null)
	     	retVal = model;

	     return retVal;
	    }
	    
		/**
		 * A null registerModel returns null without any network call. Otherwise the body comes
		 * from getAllFields and is parsed with the Meta-taking getModel overload.
		 */
		public RegisterResponseModel registerUser(RegisterModel registerModel,Meta meta) throws Exception {

			RegisterResponseModel result = null;
			if (registerModel == null) {
				return result;
			}
			
			List<HeaderItem> headerList = getStoreSiteDeviceHeaders();
			headerList.add(new HeaderItem("Content-Type", ApplicationUserContext.headerContentType));

			String url = Urls.REGISTER;
			String postData = registerModel.getAllFields();

			result = getModel(url, postData,
					new TypeToken<ResponseModel<RegisterResponseModel>>() {
					}.getType(), headerList,meta);
			return result;
		}
		 
		/**
		 * Builds a new ArrayList on every call, so each request method can append its own
		 * Content-Type and Session headers without affecting other calls. The device value is
		 * computed by getDeviceHeader each time.
		 */
		private List<HeaderItem> getStoreSiteDeviceHeaders() {
			List<HeaderItem> headerList = new ArrayList<HeaderItem>();
			headerList.add(new HeaderItem("site", ApplicationUserContext.headerSite));
			headerList.add(new HeaderItem("store", ApplicationUserContext.headerStore));
			headerList.add(new HeaderItem("device", ApplicationUserContext.getDeviceHeader()));
			return headerList;
		}
		
		private class ExListener implements View.OnClickListener{
			Boolean flag;
			public ExListener(Boolean flag){
				this.flag = flag;
			}
			
			@Override
			public void onClick(View v) {
				
			}
			
		}

}
