/*
 * Gson-mapped fields of a login or guest-account reply.
 */
package obnerel.core.beans;

/**
 * Describe: 登录和游客账号的应答
 */
public class AccountLogin {
    public String user_name;
    public String passwd;
    public String token;
    public int idcard_verify;
    public String login_uid;
}
