/*
 * Account details reply, with the user as a nested Gson-mapped class.
 */
package obnerel.core.beans;

/**
 * Describe: 个人中心的账号信息
 */
public class BallInfo {
    public User user;

    public static class User {
        public String user_name;
        public String head;
        public String phone;
        public int idcard_verify;
    }
}
