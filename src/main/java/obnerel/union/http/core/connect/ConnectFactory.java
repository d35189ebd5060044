/*
 * Eagerly created singleton that picks the connection class from the request type. FileUpload and
 * Download get their own classes, and every other type gets the string-based connection.
 */
package obnerel.union.http.core.connect;

import obnerel.union.http.core.IHttpListener;
import obnerel.union.http.core.Request;

public class ConnectFactory {

	private static ConnectFactory instance = new ConnectFactory();

	private ConnectFactory(){

	}

	public static ConnectFactory getInstance(){
		return instance;
	}

	public IHttpUrlConnect createConnect(Request request, IHttpListener listener){
		IHttpUrlConnect connect = null;
		switch(request.getRequestType()){
			case FileUpload:
				connect = new FileHttpUrlConnect(request,listener);
				break;
			case Download:
				connect = new DownLoadConnect(request,listener);
				break;
			// Any type other than the two above, such as JSON, falls through to the string
			// connection.
			default:
				connect = new StringHttpUrlConnect(request,listener);
				break;
		}
		return connect;
	}
}
