/*
 * Runs one request over HttpURLConnection and hands the response body to a listener as text. A
 * method of exactly "GET" goes to get(), and any other method string goes to post(). post() adds
 * the request headers and, only for "POST", writes a UTF-8 body. Both paths read the body with
 * getContent and call onSuccess with the text and status code. If reading the input stream fails,
 * they call onFailure with the error-stream text and the real code. Any other failure calls
 * onFailure with code 0. Each call overwrites the shared connection field.
 */
package obnerel.union.http.core.connect;

import obnerel.union.http.core.IHttpListener;
import obnerel.union.http.core.Request;
import obnerel.union.http.core.RequestType;
import obnerel.union.http.core.Response;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class StringHttpUrlConnect implements IHttpUrlConnect {

	private HttpURLConnection urlConnection = null;
	private Request request = null;
	private IHttpListener httpListener = null;

	StringHttpUrlConnect(Request myRequest,IHttpListener myHttpListener){
		this.request = myRequest;
		this.httpListener = myHttpListener;
	}

	@Override
	public void connect(){
		// The comparison is case-sensitive, so "get" takes the post() path.
		if(request.getMethod().equals("GET")){
			this.get();
		}else {
			this.post();
		}
	}
	
	 /**
	  * Unlike post(), this path does not add the request's headers.
	  */
	 private void get(){
		InputStream is = null;
		try {
			URL url = new URL(request.getUrl());
			urlConnection = (HttpURLConnection) url.openConnection();
			
			urlConnection.setConnectTimeout(request.getConnectTimeOut());
			urlConnection.setUseCaches(false);
			urlConnection.setInstanceFollowRedirects(true);
			urlConnection.setReadTimeout(request.getReadTimeOut());
			
			urlConnection.setRequestMethod(request.getMethod());
			urlConnection.connect();
			int responseCode = urlConnection.getResponseCode();
			// HttpURLConnection returns -1 when the reply is not valid HTTP. Throwing here sends
			// control to the outer catch, which reports code 0.
			if(responseCode == -1){
				throw new IOException("Could not retrieve response code from HttpUrlConnection.");
			}
			String content = null;
			try{
				is = urlConnection.getInputStream();
				content = this.getContent(is);
				Response response = new Response();
				response.result = content;
				response.responseCode = responseCode;
				httpListener.onSuccess(response);
			}catch (IOException e){
				is = urlConnection.getErrorStream();
				content = this.getContent(is);
				httpListener.onFailure(new Exception(content),responseCode);
			}

		} catch (Exception e){
			e.printStackTrace();
			httpListener.onFailure(e,0);
		} finally{
			if(null != is){
				try {
					is.close();
				} catch (Exception e) {

				}
			}
			if(null != urlConnection){
				urlConnection.disconnect();
			}
		}
		
	}
	
	private void post(){
		
		OutputStream os = null;
		BufferedOutputStream bos = null;
		InputStream is = null;
		try{
			URL url = new URL(request.getUrl());
			urlConnection = (HttpURLConnection) url.openConnection();
			
			urlConnection.setConnectTimeout(request.getConnectTimeOut());
			urlConnection.setUseCaches(false);
			urlConnection.setInstanceFollowRedirects(true);
			urlConnection.setReadTimeout(request.getReadTimeOut());
			
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			urlConnection.setRequestMethod(request.getMethod());
			
			// Headers are added before connect(), because request properties cannot be changed
			// once the connection is open.
			Map<String,String> headers = request.getHeaders();
			if(null != headers){
				Iterator<Entry<String, String>> iter = headers.entrySet().iterator();
		        while (iter.hasNext()) {
		            Entry<String, String> entry = iter.next();
		            urlConnection.addRequestProperty(entry.getKey(), entry.getValue());
		        }
			}
			urlConnection.connect();
			
			// The output stream is opened for every non-GET method, but a body is written only for
			// "POST".
			os = urlConnection.getOutputStream();
			bos = new BufferedOutputStream(os);
			
			
			if(request.getMethod().equals("POST")){
				// A JSON request sends its JSON string, and every other type sends the plain body
				// string, both encoded as UTF-8.
				if(request.getRequestType() == RequestType.JSON){
					String jsonString = request.getRequestBodyJSONString();
					bos.write(jsonString.getBytes("utf-8"));
				}else{
					String paramString = request.getRequestBodyString();
					bos.write(paramString.getBytes("utf-8"));
				}
			}
			
			// Flushing pushes the buffered bytes before getResponseCode completes the exchange.
			bos.flush();
			
			int responseCode = urlConnection.getResponseCode();
			if(responseCode == -1){
				throw new IOException("Could not retrieve response code from HttpUrlConnection.");
			}
			String content = null;
			try{
				is = urlConnection.getInputStream();
				content = this.getContent(is);
				Response response = new Response();
				response.result = content;
				response.responseCode = responseCode;
				httpListener.onSuccess(response);
			}catch (IOException e){
				is = urlConnection.getErrorStream();
				content = this.getContent(is);
				httpListener.onFailure(new Exception(content),responseCode);
			}

		} catch (Exception e){
			e.printStackTrace();
			httpListener.onFailure(e,0);
		} finally {
			if(null != os){
				try {
					os.close();
				} catch (Exception e) {

				}
			}
			if(null != bos){
				try {
					bos.close();
				} catch (Exception e) {

				}
			}
			if(null != is){
				try {
					is.close();
				} catch (Exception e) {

				}
			}
			if(null != urlConnection){
				urlConnection.disconnect();
			}
		}
	}

	/**
	 * Reads the stream line by line and appends "\n" after each line. For example, "a\r\nb"
	 * becomes "a\nb\n", and an empty stream gives "". The stream is decoded with the platform
	 * default charset and closed here. A read error returns the text read so far.
	 */
	static String getContent(InputStream is){
		BufferedReader bReader = new BufferedReader(new InputStreamReader(is));
		String line = "";
		StringBuilder sb = new StringBuilder();
		try {
			while((line = bReader.readLine()) != null){
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
}
