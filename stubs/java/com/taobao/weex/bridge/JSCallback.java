// Stand-in for the Weex host runtime: a JS function that a module calls back.
package com.taobao.weex.bridge;

public interface JSCallback {
    /** Calls back once; the host then releases the function. */
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
