/*
 * Sends one file to the web relay's direct-upload endpoint as a multipart POST and turns the reply
 * into a response or an exception. UploadArtifact builds field names and values from an UploadItem
 * and hands them to CallFunction. If the token is blank, it first fetches a fresh configuration
 * from AWSMemo. CallFunction creates a new HTTP client for the call, sends the fields sorted by
 * name plus the file, and parses the XML reply with DirectUpload. On status 0 it also updates the
 * queue row of the item being uploaded. reportUploadProgress broadcasts a percentage through one
 * shared Intent.
 */
package net.obmevia.aws.model.http;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.Xml;

import com.brireria.memo.AWSMemo;
import com.ecareme.utils.codec.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.Attribute;
import net.obmevia.aws.api.exception.AAAException;
import net.obmevia.aws.api.exception.AAAFreezeException;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.exception.CIDCountException;
import net.obmevia.aws.api.exception.CaptchaException;
import net.obmevia.aws.api.exception.FileExistedException;
import net.obmevia.aws.api.exception.HttpException;
import net.obmevia.aws.api.exception.NoMoreWSSpaceException;
import net.obmevia.aws.api.exception.OTPAuthException;
import net.obmevia.aws.api.exception.OTPCidException;
import net.obmevia.aws.api.exception.OTPLockException;
import net.obmevia.aws.api.exception.RegisterException;
import net.obmevia.aws.api.exception.TokenOutOfTimeException;
import net.obmevia.aws.api.exception.UnknowErrorException;
import net.obmevia.aws.api.exception.UrlException;
import net.obmevia.aws.api.sax.DirectUpload;
import net.obmevia.aws.sqlite.entity.UploadItem;
import net.obmevia.aws.sqlite.helper.UploadQueueHelper;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.xml.sax.SAXException;

public class RestClient {
	static final boolean DEBUG = false;
	static final String TAG = "RestClient";
	/**
	 * Used both as the connect timeout and as the socket read timeout, in milliseconds, which is
	 * two minutes.
	 */
	private static final int CONNECTION_TIMEOUT = 120000;
	/**
	 * Created on first use by reportUploadProgress and reused for every later broadcast, with its
	 * extras overwritten each time.
	 */
	private static Intent m_broadcast_intent = null;
	
	/**
	 * Reads with the platform default charset and ends every line with "\n", so "\r\n" endings
	 * become "\n" and a non-empty result ends in a newline. An IOException returns what was read
	 * so far, and the stream is closed either way.
	 */
	private static String convertStreamToString(InputStream is) {
	    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	    StringBuilder sb = new StringBuilder();
	    String line = null;
	    try {
	        while ((line = reader.readLine()) != null) {
	            sb.append(line + "\n");
	        }
	    } catch (IOException e) {
	        e.printStackTrace();
	    } finally {
	        try {
	            is.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }
	    return sb.toString();
	}
	
	public static ApiResponse UploadArtifact(ApiConfig apicfg, UploadItem uitem, Context context, boolean isAutoRename) throws APIException {
		Vector<String> pNames = new Vector<String>();
		Vector<String> pVals = new Vector<String>();
		// Add fields
		if((apicfg == null || apicfg.token == null || apicfg.token.trim().length() == 0) && AWSMemo.haveInternet())
			apicfg = AWSMemo.getApiCfg("0");
		
		// A blank token is replaced only when there is a network connection. The URL is built
		// before the check so the HttpException message can include it, and it reads "null" when
		// there is no configuration.
		String url = apicfg == null ? null : "https://"+apicfg.webRelay+"/webrelay/directupload/"+apicfg.token+"/";
		if(apicfg == null || apicfg.token == null || apicfg.token.trim().length() == 0)
			throw new HttpException("connect fail! " + url);
		
		Log.d(TAG, "https://"+apicfg.webRelay+"/webrelay/directupload/");
		
		pNames.add("upid");
		// The upload id is the server file id once one is known, otherwise the queue idx; for
		// example, uploadFileId 0 and idx 12 send "12". CallFunction applies this same choice to
		// AWSMemo.uploadingItem before updating the queue.
		if(uitem.uploadFileId > 0)
			pVals.add(String.valueOf(uitem.uploadFileId));
		else
			pVals.add(String.valueOf(uitem.idx));
		
		pNames.add("at");
		pVals.add(URLEncoder.encode(getUploadAttribute(uitem)));

		pNames.add("pa");
		pVals.add(String.valueOf(uitem.uploadFolder));
		
		if(isAutoRename) {
			pNames.add("ar");
			pVals.add("1");
		}
		
		pNames.add("rn");
		// The target name is Base64-encoded first and then URL-encoded.
		pVals.add(URLEncoder.encode(new String(Base64.encodeToBase64String(uitem.uploadFileName))));
		
		pNames.add("filename");
		// Not sent as a text field: CallFunction takes this value as the path of the file part.
		pVals.add(uitem.path);

		// The empty array only gives toArray the element type; neither Vector fits in it, so each
		// call returns its own new array.
		String[] paramVals = new String[0];
	    String[] paramNames = paramVals;
	    
	    String[] paramNames1 = pNames.toArray(paramNames);
	    String[] paramVals1 = pVals.toArray(paramVals);
		return CallFunction(apicfg, url, paramNames1, paramVals1, context);
	}
	
	/**
	 * Posts a multipart upload and parses the XML reply. It returns only when the reply status is
	 * 0 or 218 (the folder is gone, which the caller handles). Every other outcome throws an
	 * APIException.
	 */
	public static ApiResponse CallFunction(ApiConfig apicfg, String url, String[] paramNames, String[] paramVals, Context context) throws APIException {
		DirectUpload handler = new DirectUpload();
		
		// Each call builds its own connection manager and client, which the finally block shuts
		// down on every way out, return or throw.
		SchemeRegistry supportedSchemes = new SchemeRegistry();
		supportedSchemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		supportedSchemes.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
	    
		HttpParams http_params = new BasicHttpParams();
		ClientConnectionManager ccm = new ThreadSafeClientConnManager(http_params, supportedSchemes);
		http_params.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
	    // Set the timeout in milliseconds until a connection is established.
	    int timeoutConnection = CONNECTION_TIMEOUT;
	    HttpConnectionParams.setConnectionTimeout(http_params, timeoutConnection);
	    // Set the default socket timeout (SO_TIMEOUT) 
	    // in milliseconds which is the timeout for waiting for data.
	    int timeoutSocket = CONNECTION_TIMEOUT;
	    HttpConnectionParams.setSoTimeout(http_params, timeoutSocket);
	    
	    DefaultHttpClient httpclient = new DefaultHttpClient(ccm, http_params);
		
		if(paramNames == null)
			paramNames = new String[0];
		
		if(paramVals == null)
			paramVals = new String[0];
		
		if(paramNames.length != paramVals.length) {
			Log.w(TAG, "Incompatible nuber of param names and values, bailing on upload!");
			throw new UnknowErrorException(TAG);
		}

		// A TreeMap sends the text parts in name order, for example ar, at, pa, rn, upid.
		SortedMap<String, String> sig_params = new TreeMap<String, String>();
		File file = null;

		try {
			String upid = "";
			for(int i = 0; i != paramNames.length; i++) {
				// upid is remembered for the status check after the reply and also sent as a
				// field, since only filename skips the put.
				if(paramNames[i].equals("upid")) 
					upid = paramVals[i];
				else
					if(paramNames[i].equals("filename")) {
						file = new File(paramVals[i]);
						continue;
					}

				sig_params.put(paramNames[i], paramVals[i]);
			}
			

			HttpPost httppost = new HttpPost(url);
			
			MultipartEntity mp_entity = new MultipartEntity();

			for(Map.Entry<String, String> entry : sig_params.entrySet()) {
				mp_entity.addPart(entry.getKey(), new StringBody(entry.getValue()));

			}

			FileBody filebody = new FileBody(file);

			// The file part always comes after all text parts, under the name "userfile".
			mp_entity.addPart("userfile", filebody);
			httppost.setEntity(mp_entity);
			
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity resEntity = response.getEntity();

			if(resEntity == null) {
				throw new UnknowErrorException(TAG);
			}


			String content = convertStreamToString(resEntity.getContent());
			Log.d(TAG+"::CallFunction", "StatusCode: " + response.getStatusLine().getStatusCode());

			// The whole body is read before this check. HTTP 403 maps to TokenOutOfTimeException
			// and any other non-200 code to UnknowErrorException.
			if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				if(response.getStatusLine().getStatusCode() == HttpStatus.SC_FORBIDDEN)
					throw new TokenOutOfTimeException(TAG);
				else
					throw new UnknowErrorException(TAG);
			} else {
				InputStream is;
				is = new ByteArrayInputStream( content.toString().getBytes("UTF-8") );

				try {  
					Xml.parse( is, Xml.Encoding.UTF_8, handler );  
					ApiResponse upresponse = handler.getResponse();
					// The queue row is updated only on a success for the item AWSMemo is uploading
					// now, and it stores that item's own name and id rather than values from the
					// reply. If this comparison is reached with a upid that isn't a number, the
					// NumberFormatException is caught as IllegalArgumentException and ends as
					// UnknowErrorException.
					if(AWSMemo.applicationContext != null && upresponse.getStatus() == 0
						&& AWSMemo.uploadingItem != null && (AWSMemo.uploadingItem.uploadFileId > 0 ? AWSMemo.uploadingItem.uploadFileId : AWSMemo.uploadingItem.idx) == Long.valueOf(upid))
						UploadQueueHelper.updateItemStatus(AWSMemo.applicationContext, AWSMemo.uploadingItem.idx, 
							upresponse.getStatus(), AWSMemo.uploadingItem.uploadFileName, AWSMemo.uploadingItem.uploadFileId);
					Log.d(TAG, "upload "+ file.getAbsolutePath() + " Status : " +upresponse.getStatus());
				switch (upresponse.getStatus()){
					case 0:
					case 218:
						return upresponse;
					case 214:
						throw new FileExistedException(TAG);
					case 504:
						throw new OTPAuthException(TAG);
					case 505:
						throw new OTPLockException(TAG);
					case 508:
						throw new CaptchaException(TAG, null);
					case 506:
						throw new CIDCountException(TAG);
					case 507:
						throw new OTPCidException(TAG);
					case 2:
						throw new AAAException(TAG);
					case 234:
						throw new  RegisterException(TAG);
					case 226:
						throw new  AAAFreezeException(TAG);
					case 224:
						AWSMemo.isSpaceEnough = false;
						throw new NoMoreWSSpaceException(TAG);
					case 403:
						throw new TokenOutOfTimeException(TAG);
					case 999:
						throw new UnknowErrorException(TAG);
					// Unlisted statuses leave the switch and end in the UnknowErrorException
					// thrown after the finally block.
					default:
						break;
				}
				} catch(MalformedURLException e) { 
					Log.w(TAG+"::CallFunction", e.getMessage());
					throw new UrlException(e.getMessage());
				} catch(ProtocolException e){ 
					Log.w(TAG+"::CallFunction", e.getMessage());
					throw new HttpException(e.getMessage());
				} catch(IOException e){ 
					Log.w(TAG+"::CallFunction", e.getMessage());
					throw new HttpException(e.getMessage());
				} catch ( SAXException e ) {
					// A reply that isn't well-formed XML is only logged here and ends as
					// UnknowErrorException.
					Log.e(TAG+"::CallFunction", e.getMessage());
				}
			}
		} catch (ClientProtocolException e) {
			// Failures from execute or from reading the body are only logged, and control then
			// reaches the final UnknowErrorException.
			Log.e(TAG+"::CallFunction", e.getMessage());
		} catch (IOException e) {
			Log.e(TAG+"::CallFunction", e.getMessage());
		} catch (IllegalStateException e) {
			Log.e(TAG+"::CallFunction", e.getMessage());
		} catch (IllegalArgumentException e) {
			Log.e(TAG+"::CallFunction", e.getMessage());
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		throw new UnknowErrorException(TAG);
	}
	
	/**
	 * Uses the item's own attribute text when it is non-blank. Otherwise the creation, access and
	 * write times are the current time in whole seconds; for example, 1,234,567 ms gives "1234".
	 */
	private static String getUploadAttribute(UploadItem uitem) {
		String attr = "";
		if(uitem.attr != null && uitem.attr.trim().length() >= 1) {
			attr = uitem.attr;
		} else {
			String dateStr = String.valueOf(new Date().getTime()/1000L);
			Attribute at = new Attribute();
        	at.setCreationtime(dateStr);
        	at.setLastaccesstime(dateStr);
        	at.setClienttype(ApiCookies.sid);
        	at.setLastwritetime(dateStr);
        	at.setxMachinename("android");
        	attr = at.toXml();
		}
		return attr;
	}
	
	/**
	 * Encodes s as UTF-8 and decodes those bytes as Big5, returning "" if either charset is
	 * unsupported; s must not be null.
	 */
	public static String ChineseToUnicode(String s){   
		String rtn = "";
		try {
			rtn = new String(s.getBytes("utf-8"), "Big5");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return rtn;
	}
	
	//=====broadcast percent=========
	protected static void reportUploadProgress(Context ctx, long upid, int progress) {
		// The action is set only once; later calls just replace the "percent" and "upid" extras.
		if(m_broadcast_intent == null) {
			m_broadcast_intent = new Intent();
			m_broadcast_intent.setAction(AWSMemo.UPLOADPERCENTUPDATE);
		}
		m_broadcast_intent.putExtra("percent", progress);
		m_broadcast_intent.putExtra("upid", upid);
		// With a null context the extras are still written to the shared Intent, but nothing is
		// broadcast.
		if(ctx != null) ctx.sendBroadcast(m_broadcast_intent);
    }
}
