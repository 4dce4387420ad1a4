// Replacement of the payment SDK's CBBaseLayout: the base of the log layouts.
package com.lanvelix.cbframework.log;

public abstract class CBBaseLayout implements CBLayout {
}
