// Stand-in for the payment SDK's CBConstant: the folder of released template packages (none are downloaded).
package com.lanvelix.cbframework;

public class CBConstant {

	public static final String PATH_RELEASE = "release/";
}
