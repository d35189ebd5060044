/*
 * Four request kinds; Request sets Content-Type only for FORM and JSON.
 */
package obnerel.union.http.core;

public enum RequestType {
	FORM, JSON, FileUpload, Download
}
