/*
 * One phone area code entry together with its display name.
 */
package obnerel.core.beans;

/**
 * Describe: 手机区号
 */
public class PhoneCode {
    public String code;
    public String name;
}
