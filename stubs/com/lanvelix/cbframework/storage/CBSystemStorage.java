// Stand-in for the payment SDK's CBSystemStorage: the system storage kind named in the storage map.
package com.lanvelix.cbframework.storage;

public class CBSystemStorage {
}
