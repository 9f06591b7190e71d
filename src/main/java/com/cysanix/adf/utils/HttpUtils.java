/*
 * Sends protocol requests as HTTP POSTs and turns each JSON reply into a response object.
 * requestSync sends the request on the calling thread, with progress broadcasts around it. Plain
 * form or JSON posts go through Apache HttpClient, while multipart uploads go through
 * HttpURLConnection. requestAsync instead hands the request to AsyncHttp. Both synchronous paths
 * fill a new instance of the request's response class with JSONParser and report failures as
 * ProtocolException. HTTPS in the HttpClient path uses a TLS socket factory that checks the host
 * name against the platform default verifier, and the multipart path sets the same verifier.
 */
package com.cysanix.adf.utils;

import android.content.Intent;

import com.cysanix.adf.utils.http.ProtocolException;
import com.cysanix.adf.utils.http.ProtocolRequest;
import com.cysanix.adf.utils.http.ProtocolResponse;
import com.cysanix.adf.utils.jsonparser.JSONParser;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {

	private static final String TAG = HttpUtils.class.getSimpleName();
	/**
	 * Created lazily, and guarded by the synchronized getInstance.
	 */
	private static HttpUtils mInstance = null;
	
	/**
	 * Connection and socket timeouts shared by every HttpClient built in sendPost; the static
	 * block fills them in.
	 */
	private static final BasicHttpParams sHttpParams = new BasicHttpParams();
	/**
	 * Maps "http" and "https" to socket factories and default ports for the connection manager
	 * made on each request.
	 */
	private static final SchemeRegistry sSupportedSchemes = new SchemeRegistry();

	/**
	 * Serves requestAsync; created once in init when the singleton is constructed.
	 */
	private AsyncHttp mAsyncHttp = null;
	
	static {
		sHttpParams.setParameter(CoreConnectionPNames.SO_TIMEOUT, Constants.SOCKET_TIME_OUT);
		sHttpParams.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, Constants.CONNECTION_TIME_OUT);
		// Plain sockets serve port 80, while HTTPS on port 443 uses the TLS factory below, which
		// checks the host name after the handshake.
		sSupportedSchemes.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		sSupportedSchemes.register(new Scheme("https",
				TlsSocketFactory.getSocketFactory(), 443));
	}

	/**
	 * Private, so instances come only from getInstance.
	 */
	private HttpUtils() {
		init();
	}

	/**
	 * Returns the shared instance, creating it on first use.
	 */
	public static synchronized HttpUtils getInstance() {
		if (mInstance == null) {
			mInstance = new HttpUtils();
		}

		return mInstance;
	}

	private void init() {
		mAsyncHttp = new AsyncHttp();
	}

	/**
	 * Reads the stream to its end as UTF-8. The raw bytes are collected first, so multi-byte
	 * characters are not split across reads. The caller closes the stream.
	 */
	public static String readBody(InputStream is) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int bytesRead;
		while((bytesRead = is.read(buffer)) != -1)
			b.write(buffer, 0, bytesRead);
		return b.toString("UTF-8");
	}

	/**
	 * Reads the connection's response body as readBody(InputStream) does, then closes the stream
	 * and disconnects, also when reading fails.
	 */
	public static String readBody(HttpURLConnection conn) throws IOException {
		try {
			InputStream in = conn.getInputStream();
			try {
				return readBody(in);
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Hands the request to AsyncHttp and returns at once; AsyncHttp decides how and where the
	 * response is delivered.
	 */
	public void requestAsync(ProtocolRequest item) {
		mAsyncHttp.request(item);
	}

	/**
	 * Returns the parsed response, or null when a non-multipart reply carries no entity.
	 */
	public ProtocolResponse requestSync(ProtocolRequest item) throws ProtocolException {
		// Locking the singleton serializes synchronous requests, so only one runs at a time across
		// all threads calling this method.
		synchronized (this) {
			// Progress broadcasts go out only for requests that show progress and carry a
			// callback; the index lets the receiver match the show and hide events.
			if(item.isProgressVisible() && item.getCallback() != null){
				Intent intent = new Intent("com.cysanix.adf.showProgress");
				intent.putExtra("mode", true);
				intent.putExtra("index", item.getRequestIndex());
				AppUtils.getApplicationContext().sendBroadcast(intent);
			}

			ProtocolResponse response = null;
			try{
				// Non-multipart requests go through HttpClient, while multipart uploads use
				// HttpURLConnection so that files can be streamed.
				if(!item.isMultipart()){
					response = sendPost(item);
				}
				else{
					response = requestMultipart(item);
				}
			}
			catch(ProtocolException e){
				LogU.d(TAG,e.toString());
				throw e;
			}
			finally{
				// Runs on success and on failure alike, so the progress shown above is hidden
				// again with the same index.
				if(item.isProgressVisible() && item.getCallback() != null){
					Intent intent = new Intent("com.cysanix.adf.showProgress");
					intent.putExtra("mode", false);
					intent.putExtra("index", item.getRequestIndex());
					AppUtils.getApplicationContext().sendBroadcast(intent);
				}
			}

			return response;
		}
	}

	/**
	 * Builds a POST with either a JSON body or a UTF-8 form body, requires status 200, and maps
	 * the JSON reply onto a new response object.
	 */
	private ProtocolResponse sendPost(ProtocolRequest item) throws ProtocolException {
		HttpResponse httpResponse;
		ProtocolResponse resItem = null;
		
		// A new single-connection manager is made for each call and shut down in the finally at
		// the end, so its socket is released on every exit path.
		final SingleClientConnManager mgr = new SingleClientConnManager(sHttpParams,  sSupportedSchemes);
		try {
		
		HttpClient client = new DefaultHttpClient(mgr, sHttpParams);
		HttpPost post = new HttpPost(item.getUrl());
		
		LogU.d(TAG,"default HTTPS timeout:" + HttpConnectionParams.getConnectionTimeout(sHttpParams));

		// Turns off Expect: 100-continue, so the body is sent with the headers instead of waiting
		// for an interim reply.
		client.getParams().setBooleanParameter("http.protocol.expect-continue", false);
	
		if (item.getHeaders() != null) {
			post.setHeaders(item.getHeaders());
		}
		
		// Only the exact content type "application/json" sends the raw JSON string; any other
		// value, including null, falls back to form-encoding the parameters.
		if (item.getContentType() != null && item.getContentType().equals("application/json")) {
			post.setHeader("Content-Type", "application/json");
			try {
				StringEntity se = new StringEntity(item.getJSONData(), HTTP.UTF_8); 
				post.setEntity(se);
			} catch (java.nio.charset.UnsupportedCharsetException e) {
				LogU.d(TAG,e.toString());
				throw new ProtocolException("UnsupportedEncodingException : " + e.getLocalizedMessage());
			}
		} else {
			List<NameValuePair> nameValuePairs = item.getParameters();

			try {
				UrlEncodedFormEntity encodedFormEntity = new UrlEncodedFormEntity(
						nameValuePairs, HTTP.UTF_8);
				post.setEntity(encodedFormEntity);
			} catch (UnsupportedEncodingException e) {
				LogU.d(TAG,e.toString());
				throw new ProtocolException("UnsupportedEncodingException : " + e.getLocalizedMessage());
			}
		}

		
		try {
			httpResponse = client.execute(post);
		} catch (ClientProtocolException e) {
			LogU.d(TAG,e.toString());
			throw new ProtocolException("ClientProtocolException : " + e.getLocalizedMessage());
		} catch (IOException e) {
			LogU.d(TAG,e.toString());
			throw new ProtocolException("IOException : " + e.getLocalizedMessage());
		} catch (Exception e) {
			LogU.d(TAG,e.toString());
			throw new ProtocolException("Exception : " + e.getLocalizedMessage());
		}

		// Any status other than 200, including other 2xx codes such as 204, becomes a
		// ProtocolException.
		int statusCode = httpResponse.getStatusLine().getStatusCode();
		if (statusCode != HttpStatus.SC_OK) {
			LogU.d(TAG,"http status code = " + statusCode);
			throw new ProtocolException("HTTP Error, code = " + statusCode);
		}

		HttpEntity entity = httpResponse.getEntity();
		// With no entity, resItem stays null and is returned as null.
		if (entity != null) {
			try {
				String t = EntityUtils.toString(entity,HTTP.UTF_8);
				LogU.d(TAG, t);
				JSONObject jobj = new JSONObject(t);

				// Class.newInstance needs an accessible no-argument constructor; if it fails, the
				// generic catch below handles it.
				resItem = item.getResponseClass().newInstance();
				// The parsed object also gets the request index, the URL and the pass value, so
				// the caller can tie it back to its request.
				JSONParser.parseElement(resItem, jobj);
				resItem.setRequestIndex(item.getRequestIndex());
				resItem.setUrl(item.getUrl());
				resItem.setPassValue(item.getPassValue());

				} catch (ParseException e) {
					// Each failure here is logged as an ERROR analytics event named after the
					// exception class, then rethrown as a ProtocolException.
					AnalyticsUtils.getInstance().trackEvent("ERROR", e.getClass().getName(), 1);
					LogU.d(TAG,e.toString());
					throw new ProtocolException("ParseException : " + e.getLocalizedMessage());
				} catch (IOException e) {
					AnalyticsUtils.getInstance().trackEvent("ERROR", e.getClass().getName(), 1);
					LogU.d(TAG,e.toString());
					throw new ProtocolException("IOException : " + e.getLocalizedMessage());
				} catch (JSONException e) {
					AnalyticsUtils.getInstance().trackEvent("ERROR", e.getClass().getName(), 1);
					LogU.d(TAG,e.toString());
					throw new ProtocolException("JSONException : " + e.getLocalizedMessage());
				} catch (Exception e) {
					AnalyticsUtils.getInstance().trackEvent("ERROR", e.getClass().getName(), 1);
					LogU.d(TAG,e.toString());
					throw new ProtocolException("Exception : " + e.getLocalizedMessage());
				}
		}

		
		return resItem;
		} finally {
			// Runs on every return and throw above, including the early ProtocolExceptions.
			mgr.shutdown();
		}
	}

	/**
	 * Streams a multipart/form-data body: one part for each parameter, then one part for each file
	 * path from getMultipartData, ending with the closing boundary. The reply is parsed like
	 * sendPost's, but there is no explicit status check here; for a 4xx or 5xx reply
	 * getInputStream throws, which becomes a ProtocolException.
	 */
	private ProtocolResponse requestMultipart(ProtocolRequest item) throws ProtocolException {

		ProtocolResponse resItem = null;
		
		String lineEnd = "\r\n";
		String twoHyphens = "--";
		// Separates the parts of the body; by the MIME rules it must not occur inside any part's
		// data.
		String boundary = "gc0p4Jq0M2Yt08jU534c0p";
		byte[] buffer = new byte[1024];

		HttpURLConnection conn = null;
		
		try {
			URL connectUrl = new URL(item.getUrl());
			// Only https URLs get the explicit host name verifier; for a non-HTTP URL the cast
			// fails and lands in the generic catch.
			if(connectUrl.getProtocol().toLowerCase(Locale.getDefault()).equals("https")){
				HttpsURLConnection https = (HttpsURLConnection)connectUrl.openConnection();
				https.setHostnameVerifier(DEFAULT_HOSTNAME_VERIFIER);
				conn = https; 
			}
			else{
				conn = (HttpURLConnection)connectUrl.openConnection();
			}
	
			if(conn != null){
				// Allow Inputs & Outputs
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				// Enable POST method
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Connection", "Keep-Alive");
				conn.setRequestProperty("Accept-Charset", HTTP.UTF_8);
				
				if (item.getHeaders() != null) {
					Header[] headers = item.getHeaders();
					for(int i=0;i<headers.length;i++){
						conn.setRequestProperty(headers[i].getName(), headers[i].getValue());
					}
				}

				conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);
				conn.setConnectTimeout(Constants.CONNECTION_TIME_OUT);
				// The read timeout scales with the number of files and is at least one unit: 3
				// files give 3 × SOCKET_MULTIPARTTIME_OUT, and none gives 1 ×.
				conn.setReadTimeout(Constants.SOCKET_MULTIPARTTIME_OUT*Math.max(1, item.getMultipartData().size()));
			}
		} catch (IOException e) {
			if (conn != null)
				conn.disconnect();

			throw new ProtocolException("IOException : " + e.getLocalizedMessage());
		}
		catch (Exception e) {
			if (conn != null)
				conn.disconnect();

			throw new ProtocolException("Exception : " + e.getLocalizedMessage());
		}
		LogU.d(TAG,"before write");
		
		List<NameValuePair> params = item.getParameters();
		
		DataOutputStream dos = null;
		
		if (conn != null) {
			try {
				dos = new DataOutputStream(conn.getOutputStream());
				
				// Each text part is a boundary line, a Content-Disposition line with the name, a
				// blank line, the value as UTF-8, then CRLF. writeBytes keeps only the low byte of
				// each char in the name.
				for(int i=0;i<params.size();i++){
					NameValuePair param = params.get(i);
					dos.writeBytes(twoHyphens + boundary + lineEnd); 
					dos.writeBytes("Content-Disposition: form-data; name=\""+param.getName()+"\"" + lineEnd);
					dos.writeBytes(lineEnd);
					dos.write(param.getValue().getBytes("utf-8"));
					dos.writeBytes(lineEnd);  
				}

				// With no files the closing boundary is written here; otherwise it follows the
				// last file part below.
				if(item.getMultipartData().size() == 0)
					dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
			}catch (IOException e) {
				conn.disconnect();
				throw new ProtocolException("IOException : " + e.getLocalizedMessage());
			}
			catch (Exception e) {
				conn.disconnect();
				throw new ProtocolException("Exception : " + e.getLocalizedMessage());
			}
		}
		
		// The paths are copied to an array in list order, so the file parts go out in that order.
		int imagecount = item.getMultipartData().size();
		if(imagecount > 0){
			String[] images = new String[imagecount];
			item.getMultipartData().toArray(images);
				
			try {
				for(int i=0;i<images.length;i++){
					File file = new File(images[i]);
					FileInputStream fis = new FileInputStream(file);
					// The file stream is closed even if writing to the connection fails partway
					// through a file.
					try {
        	
					dos.writeBytes(twoHyphens + boundary + lineEnd);

					// Every file part uses the field name "uploadedfile" and the file's own name,
					// with no Content-Type line for the part.
					dos.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\";filename=\"" + file.getName() +"\"" + lineEnd);
					dos.writeBytes(lineEnd);

					int bytesRead;

					// Read file
					while ((bytesRead = fis.read(buffer, 0, 1024)) > 0) {
						dos.write(buffer, 0, bytesRead);
					}

					} finally {
						fis.close();
					}
					dos.writeBytes(lineEnd);
				}
	
				dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
	
				// Closing the output stream completes the request body before the reply is read.
				dos.close();
			} catch (IOException e) {
				if(dos != null){
					try {
						dos.close();
					} catch (IOException e1) {
	
					}
				}
	
				if (conn != null)
					conn.disconnect();
	
				throw new ProtocolException("IOException : " + e.getLocalizedMessage());
			} catch (Exception e) {
				if(dos != null){
					try {
						dos.close();
					} catch (IOException e1) {
	
					}
				}
	
				if (conn != null)
					conn.disconnect();
	
				throw new ProtocolException("Exception : " + e.getLocalizedMessage());
			}
		}

		LogU.d(TAG,"write OK");

		//read content
		InputStream is = null;
		
		if(conn != null){
			try {
				is = conn.getInputStream();
				// The stream is passed in directly rather than the connection, so the connection
				// stays open until the disconnect below.
				String body = readBody(is);
				is.close();
	
				LogU.d(TAG,body);
				JSONObject jobj = new JSONObject(body);
				resItem = item.getResponseClass().newInstance();
				JSONParser.parseElement(resItem, jobj);
				resItem.setRequestIndex(item.getRequestIndex());
				resItem.setUrl(item.getUrl());
			} catch (IOException e) {
				if(is != null){
					try {
						is.close();
					} catch (IOException e1) {

					}
				}
	
				conn.disconnect();
	
				throw new ProtocolException("IOException : " + e.getLocalizedMessage());
			} catch (JSONException e) {
				if(is != null){
					try {
						is.close();
					} catch (IOException e1) {
	
					}
				}
	
				conn.disconnect();
	
				throw new ProtocolException("JSONException : " + e.getLocalizedMessage());
			}
			catch (Exception e) {
				if(is != null){
					try {
						is.close();
					} catch (IOException e1) {

					}
				}

				conn.disconnect();

				throw new ProtocolException("Exception : " + e.getLocalizedMessage());
			}
		}

		// On a normal exit the connection is released here, and dos is closed here in the no-file
		// case, where it was not closed above.
		if(conn != null)
			conn.disconnect();

		if(dos != null){
			try {
				dos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return resItem;
	}
	
	/**
	 * Delegates each check to HttpsURLConnection's default verifier, which is looked up on every
	 * call, so a default installed later also takes effect.
	 */
	static final HostnameVerifier DEFAULT_HOSTNAME_VERIFIER = new HostnameVerifier() {


		@Override
		public boolean verify(String hostname, SSLSession session) {
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}
	};
	
	
	/**
	 * A LayeredSocketFactory for HttpClient's https scheme. It builds TLS sockets from a context
	 * using the default key and trust managers, and rejects a connection whose certificate does
	 * not match the host.
	 */
	private static final class TlsSocketFactory implements
			LayeredSocketFactory {

		private SSLContext sslcontext;
		private SSLSocketFactory socketfactory;
		/**
		 * Created eagerly and shared with the scheme registry through getSocketFactory.
		 */
		private static final TlsSocketFactory DEFAULT_FACTORY = new TlsSocketFactory();

		/**
		 * Gets the shared factory.
		 */
		public static TlsSocketFactory getSocketFactory() {
			return DEFAULT_FACTORY;
		}

		private TlsSocketFactory() {
			super();
			try {
				sslcontext = SSLContext.getInstance("TLS");
				// Null key and trust managers make init use the platform defaults.
				sslcontext.init(null, null, new SecureRandom());
				socketfactory = this.sslcontext.getSocketFactory();
			}
			catch (final NoSuchAlgorithmException ignore) {
				LogU.d(TAG, "Failed to instantiate TlsSocketFactory!");
			}
			catch (final KeyManagementException e) {
				LogU.d(TAG, "Failed to instantiate TlsSocketFactory!");
			}
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port,
				boolean autoClose) throws IOException, UnknownHostException {
			// Layers TLS over a socket that is already connected, for example through a tunnel,
			// then checks the host.
			SSLSocket ssl = (SSLSocket) this.socketfactory.createSocket(
					socket, host, port, autoClose);
			verifyHost(host, ssl);
			return ssl;
		}

		/**
		 * @see org.apache.http.conn.scheme.SocketFactory#connectSocket(java.net.Socket,
		 *      java.lang.String, int, java.net.InetAddress, int,
		 *      org.apache.http.params.HttpParams)
		 */
		public Socket connectSocket(Socket sock, String host, int port,
				InetAddress localAddress, int localPort, HttpParams params)
				throws IOException, UnknownHostException,
				ConnectTimeoutException {
			if (host == null) {
				throw new IllegalArgumentException(
						"Target host may not be null.");
			}
			if (params == null) {
				throw new IllegalArgumentException("Parameters may not be null.");
			}
			// Uses createSocket() when no socket is passed; a socket that is not an SSLSocket
			// fails this cast.
			SSLSocket sslsock = (SSLSocket) ((sock != null) ? sock
					: createSocket());

			// Binds locally only when an address or a positive port is requested; for example, a
			// null address with port 8080 binds the wildcard address on port 8080.
			if ((localAddress != null) || (localPort > 0)) {

				// we need to bind explicitly
				if (localPort < 0) {
					localPort = 0; // indicates "any"
				}
				InetSocketAddress isa = new InetSocketAddress(localAddress,
						localPort);
				sslsock.bind(isa);
			}

			// The timeouts come from the params HttpClient passes in, not from fields of this
			// factory.
			int connTimeout = HttpConnectionParams
					.getConnectionTimeout(params);
			int soTimeout = HttpConnectionParams.getSoTimeout(params);

			InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
			sslsock.connect(remoteAddress, connTimeout);
			sslsock.setSoTimeout(soTimeout);
			// The check runs after connect, so the session's certificate can be compared with the
			// host.
			verifyHost(host, sslsock);
			return sslsock;
		}

		private static void verifyHost(String host, SSLSocket sock) throws IOException {
			// getSession starts the handshake if it has not happened yet, so the peer certificate
			// is available to the verifier.
			if (!DEFAULT_HOSTNAME_VERIFIER.verify(host, sock.getSession())) {
				// Closes the socket before throwing, so a rejected connection is not left open.
				sock.close();
				throw new SSLException("certificate is not for " + host);
			}
		}

		/*
		 * @see org.apache.http.conn.scheme.SocketFactory#createSocket()
		 */
		public Socket createSocket() throws IOException {
			return (SSLSocket) this.socketfactory.createSocket();
		}

		/*
		 * @see org.apache.http.conn.scheme.SocketFactory#isSecure(java.net.Socket)
		 */
		public boolean isSecure(Socket sock) throws IllegalArgumentException {
			// Every socket this factory hands out is TLS, so any socket counts as secure.
			return true;
		}

	}
}
