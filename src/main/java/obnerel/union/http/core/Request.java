/*
 * Holds what a connection needs: url, method, params, headers, files, save path, type, and
 * 15-second timeouts. The constructor sets Content-Type from the type. The two body methods render
 * params as form text or as JSON.
 */
package obnerel.union.http.core;

import org.json.JSONObject;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

public class Request {

	private String url;
	/**
	 * POST by default. DownLoadConnect and FileHttpUrlConnect each set their own method, whatever
	 * is stored here.
	 */
	private String method = "POST";
	private Map<String,String> params;
	/**
	 * getHeaders() returns this map itself, so headers added there reach the connection.
	 * FileHttpUrlConnect then replaces Content-Type with its multipart value.
	 */
	private Map<String,String> headers = new HashMap<String,String>();
	private Map<String,File> files;
	private String savePath;
	private RequestType requestType;
	/**
	 * Both timeouts are in milliseconds: 15000 is 15 seconds. No setter exists for either.
	 */
	private int connectTimeOut = 15000;
	private int readTimeOut = 15000;

	/**
	 * FORM and JSON requests get the matching Content-Type header; more can be added through
	 * getHeaders().
	 */
	public Request(String url, Map<String,String> params, RequestType requestType){
		this.url = url;
		this.params = params;
		this.requestType = requestType;
		// FileUpload and Download requests get no Content-Type here.
		if(requestType == RequestType.JSON){
			headers.put("Content-Type", "application/json; charset=utf-8");
		}else if(requestType == RequestType.FORM){
			headers.put("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
		}
	}

	public void setMethod(String method){
		this.method = method;
	}

	public void setFiles(Map<String,File> files){
		this.files = files;
	}

	public void setSavePath(String savePath){
		this.savePath = savePath;
	}

	public String getUrl(){
		return url;
	}

	public String getMethod(){
		return method;
	}

	public Map<String,String> getParams(){
		return params;
	}

	public Map<String,String> getHeaders(){
		return headers;
	}

	public Map<String,File> getFiles(){
		return files;
	}

	public String getSavePath(){
		return savePath;
	}

	public RequestType getRequestType(){
		return requestType;
	}

	public int getConnectTimeOut(){
		return connectTimeOut;
	}

	public int getReadTimeOut(){
		return readTimeOut;
	}

	/**
	 * The params URL-encoded as UTF-8, e.g. "a=1&b=2"; empty when there are none.
	 */
	public String getRequestBodyString() throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		if(params != null){
			for(Entry<String,String> entry : params.entrySet()){
				// A separator goes only before the second and later pairs. For example, {a=1, b=x
				// y} gives "a=1&b=x+y", in the map's iteration order.
				if(sb.length() > 0){
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), "utf-8")).append('=');
				// A null value is sent as empty, so key c becomes "c=".
				sb.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "utf-8"));
			}
		}
		return sb.toString();
	}

	public String getRequestBodyJSONString(){
		// Null params give "{}". Values are strings, so {n=1} becomes {"n":"1"}.
		return params == null ? "{}" : new JSONObject(params).toString();
	}
}
