/*
 * Holds the custom permission name used for JPush broadcasts.
 */
package com.alnero.etc;

/**
 * 自定义权限
 */
public final class Manifest { 
	public static final class permission{
		/** JPush自定义广播权限 */
		public static final String JPUSH_MESSAGE="com.alnero.etc.permission.JPUSH_MESSAGE";
	}
}
