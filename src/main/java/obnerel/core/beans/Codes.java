/*
 * Server reply whose data field is a list of items.
 */
package obnerel.core.beans;

import java.util.ArrayList;

/**
 * Describe: 数据为列表的服务器应答
 */
public class Codes<T> {
    public int code;
    public String message;
    public ArrayList<T> data;
}
