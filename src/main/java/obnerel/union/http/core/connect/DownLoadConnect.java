/*
 * Downloads a URL with GET into the file at the request's save path and reports through
 * IHttpListener. A code of 400 or more reports the error body with that code. Success reports the
 * file's absolute path. A thrown exception reports code 0. Streams and the connection are closed
 * in finally on every path.
 */
package obnerel.union.http.core.connect;

import obnerel.union.http.core.IHttpListener;
import obnerel.union.http.core.Request;
import obnerel.union.http.core.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadConnect implements IHttpUrlConnect {

	private HttpURLConnection urlConnection = null;
	private Request request = null;
	private IHttpListener httpListener = null;

	/**
	 * The listener is called on whichever thread runs connect().
	 */
	DownLoadConnect(Request myRequest,IHttpListener myHttpListener){
		this.request = myRequest;
		this.httpListener = myHttpListener;
	}

	/**
	 * Always a GET; the body is written to the request's save path and the result is that
	 * file's absolute path.
	 */
	@Override
	public void connect(){
		InputStream is = null;
		OutputStream os = null;
		try{
			URL url = new URL(request.getUrl());
			urlConnection = (HttpURLConnection) url.openConnection();

			urlConnection.setConnectTimeout(request.getConnectTimeOut());
			urlConnection.setUseCaches(false);
			urlConnection.setInstanceFollowRedirects(true);
			urlConnection.setReadTimeout(request.getReadTimeOut());

			urlConnection.setRequestMethod("GET");
			urlConnection.connect();
			int responseCode = urlConnection.getResponseCode();
			// A value of -1 means no valid HTTP status was read. Throwing sends it to the catch,
			// which reports code 0.
			if(responseCode == -1){
				throw new IOException("Could not retrieve response code from HttpUrlConnection.");
			}
			// Checked explicitly rather than by catching getInputStream's IOException, so a failure
			// writing the file is not mistaken for an HTTP error.
			if(responseCode >= 400){
				is = urlConnection.getErrorStream();
				httpListener.onFailure(new Exception(StringHttpUrlConnect.getContent(is)),responseCode);
				return;
			}
			// getAbsoluteFile gives a bare name such as "a.apk" a parent directory, so the check
			// below can create it.
			File file = new File(request.getSavePath());
			File parent = file.getAbsoluteFile().getParentFile();
			if(null != parent && !parent.exists()){
				// If mkdirs fails, FileOutputStream below throws, and the catch reports code 0.
				parent.mkdirs();
			}
			is = urlConnection.getInputStream();
			os = new FileOutputStream(file);
			// Copies in 8 KB chunks until read returns -1. A 20000-byte reply takes at least three
			// reads, for example 8192, 8192 and 3616.
			byte[] buffer = new byte[8192];
			int len;
			while((len = is.read(buffer)) != -1){
				os.write(buffer, 0, len);
			}
			os.flush();
			// The stream is closed before onSuccess, so the file is complete when the listener
			// uses it. Setting os to null keeps finally from closing it again.
			os.close();
			os = null;
			Response response = new Response();
			response.result = file.getAbsolutePath();
			response.responseCode = responseCode;
			httpListener.onSuccess(response);

		} catch (Exception e){
			e.printStackTrace();
			// Code 0 marks a failure with no usable HTTP status, such as a file write error after
			// a 200.
			httpListener.onFailure(e,0);
		} finally {
			if(null != os){
				try {
					os.close();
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
}
