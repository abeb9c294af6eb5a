/*
 * A callback that receives one untyped result through done.
 */
package cylerel.shared.util;

public interface IBaseCallBack {

    void done(Object result);
}
