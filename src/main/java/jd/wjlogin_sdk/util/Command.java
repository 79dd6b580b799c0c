/*
 * Holds short constants for command and sub-command codes, each value matching the hex digits in
 * its name; the class has no methods and no state beyond these compile-time constants.
 */
package jd.wjlogin_sdk.util;

public class Command {
	/**
	 * Command codes run from 0x0 to 0x5 and then jump to 0x7, so no constant is defined for 0x6.
	 */
	public static final short cmd0x0 = 0x0;
	public static final short cmd0x1 = 0x1;
	public static final short cmd0x2 = 0x2;
	public static final short cmd0x3 = 0x3;
	public static final short cmd0x4 = 0x4;
	public static final short cmd0x5 = 0x5;
	public static final short cmd0x7 = 0x7;
	
	/**
	 * Sub-command codes cover every value from 0x0 through 0xf, one constant each, sixteen in all.
	 */
	public static final short subcmd0x0 = 0x0;
	public static final short subcmd0x1 = 0x1;
	public static final short subcmd0x2 = 0x2;
	public static final short subcmd0x3 = 0x3;
	public static final short subcmd0x4 = 0x4;
	public static final short subcmd0x5 = 0x5;
	public static final short subcmd0x6 = 0x6;
	public static final short subcmd0x7 = 0x7;
	public static final short subcmd0x8 = 0x8;
	public static final short subcmd0x9 = 0x9;
	public static final short subcmd0xa = 0xa;
	public static final short subcmd0xb = 0xb;
	public static final short subcmd0xc = 0xc;
	public static final short subcmd0xd = 0xd;
	public static final short subcmd0xe = 0xe;
	public static final short subcmd0xf = 0xf;
}
