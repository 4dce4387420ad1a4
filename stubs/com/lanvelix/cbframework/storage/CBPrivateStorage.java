// Stand-in for the payment SDK's CBPrivateStorage: the private storage kind named in the storage map.
package com.lanvelix.cbframework.storage;

public class CBPrivateStorage {
}
