package com.ib.utils;

/** The app object that the shared IB libraries are given; it marks the app's factory as theirs. */
public interface ICommonFactory {
}
