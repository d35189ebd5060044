package obnerel.core.beans;

/**
 * Describe: 服务器应答,code 为 1 时成功
 */
public class Code<T> {
    public int code;
    public String message;
    /**
     * Gson leaves data null when the reply has none; message is shown to the user on failure.
     */
    public T data;
}
