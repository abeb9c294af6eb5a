package com.ib.keystore;

/** A key store alias under which a group of keys lives. */
public interface IStoreKeyAlias {
    String alias();
}
