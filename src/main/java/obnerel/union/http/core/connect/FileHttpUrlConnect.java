/*
 * Sends params and files as one multipart/form-data POST, then reports the reply or error body
 * through IHttpListener. Each param becomes a text part and each file a binary part named after
 * the file. BOUNDARY separates the parts, and a final boundary line closes the body. If the
 * reply's input stream cannot be opened, the error body goes to onFailure with the code.
 * Exceptions before that report code 0.
 */
package obnerel.union.http.core.connect;

import obnerel.union.http.core.IHttpListener;
import obnerel.union.http.core.Request;
import obnerel.union.http.core.Response;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Map.Entry;

public class FileHttpUrlConnect implements IHttpUrlConnect {

	/**
	 * The boundary is built once per class load from the current time, so every upload in the
	 * process shares it. Its text must not occur inside any part's data.
	 */
	private static final String BOUNDARY = "----HTBFormBoundary" + System.currentTimeMillis();

	private HttpURLConnection urlConnection = null;
	private Request request = null;
	private IHttpListener httpListener = null;

	FileHttpUrlConnect(Request myRequest,IHttpListener myHttpListener){
		this.request = myRequest;
		this.httpListener = myHttpListener;
	}

	/**
	 * Always a multipart/form-data POST: the params as text fields, then the files as file parts.
	 */
	@Override
	public void connect(){
		DataOutputStream dos = null;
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
			urlConnection.setRequestMethod("POST");

			Map<String,String> headers = request.getHeaders();
			if(null != headers){
				// Request headers are added first, so the line below replaces the FORM or JSON
				// Content-Type set by the Request constructor.
				for(Entry<String,String> entry : headers.entrySet()){
					urlConnection.addRequestProperty(entry.getKey(), entry.getValue());
				}
			}
			urlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			urlConnection.connect();

			dos = new DataOutputStream(urlConnection.getOutputStream());
			Map<String,String> params = request.getParams();
			if(null != params){
				for(Entry<String,String> entry : params.entrySet()){
					// For name "a" and value "1", the part is the boundary line,
					// Content-Disposition with name="a", a blank line, then 1 and CRLF. A null
					// value is sent as empty.
					dos.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
							+ "\"\r\n\r\n" + (entry.getValue() == null ? "" : entry.getValue()) + "\r\n").getBytes("utf-8"));
				}
			}
			Map<String,File> files = request.getFiles();
			if(null != files){
				for(Entry<String,File> entry : files.entrySet()){
					File file = entry.getValue();
					// The filename is File.getName(), without directories, and every file part is
					// typed application/octet-stream.
					dos.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
							+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("utf-8"));
					// Each file stream is closed in its own finally, so a read error still closes
					// it before the outer catch reports code 0.
					FileInputStream fis = new FileInputStream(file);
					try{
						byte[] buffer = new byte[8192];
						int len;
						while((len = fis.read(buffer)) != -1){
							dos.write(buffer, 0, len);
						}
					}finally{
						fis.close();
					}
					// CRLF ends the file data, so the next boundary starts on its own line.
					dos.write("\r\n".getBytes("utf-8"));
				}
			}
			// The trailing "--" after the boundary marks the end of the multipart body.
			dos.write(("--" + BOUNDARY + "--\r\n").getBytes("utf-8"));
			dos.flush();

			// Reading the code sends the body and waits for the reply. A value of -1 means no
			// status could be parsed.
			int responseCode = urlConnection.getResponseCode();
			if(responseCode == -1){
				throw new IOException("Could not retrieve response code from HttpUrlConnection.");
			}
			String content = null;
			try{
				is = urlConnection.getInputStream();
				content = StringHttpUrlConnect.getContent(is);
				Response response = new Response();
				response.result = content;
				response.responseCode = responseCode;
				httpListener.onSuccess(response);
			}catch (IOException e){
				is = urlConnection.getErrorStream();
				content = StringHttpUrlConnect.getContent(is);
				httpListener.onFailure(new Exception(content),responseCode);
			}

		} catch (Exception e){
			e.printStackTrace();
			// Code 0 means no HTTP status applies, for example a missing file or a failed
			// connection.
			httpListener.onFailure(e,0);
		} finally {
			if(null != dos){
				try {
					dos.close();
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
